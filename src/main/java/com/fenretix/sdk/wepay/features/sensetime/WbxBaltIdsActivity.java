/*
 * Turns the outcome callbacks of EhkBaltIdsApiActivity into Activity results for a caller that
 * used startActivityForResult: RESULT_OK on success, RESULT_CANCELED on back, and
 * RESULT_FIRST_USER on an identify or permission failure, each followed by finish.
 */
package com.fenretix.sdk.wepay.features.sensetime;

import android.content.Intent;

import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.sensebelt.EhkBaltIdsApiActivity;

public abstract class WbxBaltIdsActivity extends EhkBaltIdsApiActivity {

    @Override
    public String getTokenKey() {
        return "KEY_TOKEN";
    }

    @Override
    public String getUUIdKey() {
        return "KEY_UUID";
    }

    @Override
    public void onBackPressed() {
        // The result is set before the superclass handles back, because a result set after the
        // activity has finished is not delivered.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onBaltIdsIdentifyFailure(int code,
                                         String codeName,
                                         String message,
                                         String reason) {
        setResult(RESULT_FIRST_USER, new Intent()
                .putExtra("KEY_CODE", code)
                .putExtra("KEY_CODE_NAME", codeName)
                .putExtra("KEY_MESSAGE", message)
                .putExtra("KEY_REASON", reason));
        finish();
    }

    @Override
    public void onBaltIdsIdentifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCheckPermissionFailure() {
        // Uses the same code as an identify failure but sends no data intent, so the receiver gets
        // null data and no KEY_REASON.
        setResult(RESULT_FIRST_USER);
        DebugLogUtils.e("WEBOX", "人像认证需要开启相关权限", null);
        finish();
    }
}
