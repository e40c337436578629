/*
 * Loading dialog built on the SDK loading theme and layout. Its rounded body is dark or light
 * depending on the system night mode, and its spinner is tinted with R.color.wbx_sdk_ea6222 by
 * multiply. It cannot be cancelled by the user.
 */
package com.fenretix.sdk.wepay.widget;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenretix.sdk.wepay.R;

/**
 * 通用Loading对话框
 */
public class LoadingDialog extends AlertDialog implements DismissDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Wbx_SDK_Theme_Dialog_Loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wbx_sdk_dialog_common_loading);

        ViewGroup bodyViewGroup = findViewById(R.id.body);

        UiModeManager uiModeManager = (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);
        // Reads the UiModeManager setting, so only an explicit system night mode counts; an
        // automatic mode or an app-level night setting gets the light background.
        boolean isNight = uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;

        bodyViewGroup.setBackground(ContextCompat.getDrawable(getContext(), isNight
                ? R.drawable.wbx_sdk_bg_333333_r10
                : R.drawable.wbx_sdk_bg_ffffff_r10));

        ((ContentLoadingProgressBar) findViewById(R.id.webox_loadingProgressBar))
                .getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getContext(), R.color.wbx_sdk_ea6222), PorterDuff.Mode.MULTIPLY);

        // Back presses and touches outside do not dismiss it; the caller has to dismiss it in
        // code.
        setCancelable(false);
    }
}
