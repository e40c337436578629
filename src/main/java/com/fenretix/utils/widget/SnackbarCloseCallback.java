/*
 * Single-method callback that SnackbarX.setCloseCallback accepts for window close.
 */
package com.fenretix.utils.widget;

public interface SnackbarCloseCallback {
    void onSnackbarWindowClose();
}
