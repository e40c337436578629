/*
 * Shows a bottom sheet with three buttons: usage instructions, close payment code, and cancel. Any
 * click finishes the activity. Only the close button also reports RESULT_OK to the caller. Enter
 * and exit use custom slide-fade animations, and onStart stretches the window to full width and
 * pins it to the bottom of the screen.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.utils.extentions.ViewX;

public class OwnPaycodeBottomDialogActivity extends Activity implements ViewX.OnClickRestrictedListener {
    public Button useDescButton;
    public Button closeButton;

    public Button cancelButton;

    @Override
    public void finish() {
        super.finish();
        // Exit animation, paired with the enter animation set in onCreate; it applies to every
        // click, since each one ends in finish().
        overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }

    @Override
    public void onClickRestricted(View v) {
        if (useDescButton == v) {
            Navigation.toWbxWebActivity(this, "使用说明", WbxSdkConstants.INSTANCE.getEnvironment().getDirectionsForUseUrl());
        } else if (closeButton == v) {
            // Only close sets a result. The other buttons finish without one, so the caller gets
            // Android's default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        // Runs for every button, including right after the instructions web page is launched.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Enter animation, set before the content is inflated.
        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_activity_own_paycode_bottom);
        useDescButton = findViewById(R.id.useDescBtn);
        closeButton = findViewById(R.id.closePaycodeBtn);
        cancelButton = findViewById(R.id.cancel);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed while paused and restored in onResume, so clicks are handled only
        // in the foreground.
        ViewX.setOnClickRestrictedListener(null, useDescButton, closeButton,cancelButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, useDescButton, closeButton,cancelButton);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width, height of the content, anchored to the bottom edge, which gives the dialog
        // its bottom-sheet look.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
    }
}
