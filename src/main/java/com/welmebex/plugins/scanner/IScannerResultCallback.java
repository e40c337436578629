package com.welmebex.plugins.scanner;

/**
 * Outcome of a scan or decode: status is SUCCESS, FAIL or CANCEL, msg the code's text, result the
 * reason of a failure.
 */
public interface IScannerResultCallback {
    void onQrcodeResult(String status, String msg, String result);
}
