/*
 * The two sources a scan can come from: an image picked from the album or a live camera capture.
 */
package com.welmebex.plugins.scanner;

enum ScannerOriginType {
    ALBUM,
    CAMERA
}
