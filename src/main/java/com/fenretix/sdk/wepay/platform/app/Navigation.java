package com.fenretix.sdk.wepay.platform.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.fenretix.sdk.wepay.features.WbxWebActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrCameraActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrSelectPhotoSourceActivity;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;

/**
 * Opens the SDK's screens. A business screen gets its node's data in the extras that
 * WbxBundleActivityDelegateImpl reads: EVOKE, EVOKE_CODE, ORIGIN_EVOKE_CODE and HAS_AUTH_ITEM.
 */
public final class Navigation {
    public static final String EVOKE = "EVOKE";
    public static final String EVOKE_CODE = "EVOKE_CODE";
    public static final String ORIGIN_EVOKE_CODE = "ORIGIN_EVOKE_CODE";
    public static final String HAS_AUTH_ITEM = "HAS_AUTH_ITEM";

    private Navigation() {
    }

    public static void toActivity(Context context, Class<? extends Activity> activityClass, EvokeCode originEvokeCode, BusinessNode node, Intent extras) {
        toActivity(context, activityClass, originEvokeCode, node, -1, extras);
    }

    /**
     * A request code of 0 or more starts the screen for result when context is an activity.
     */
    public static void toActivity(Context context, Class<? extends Activity> activityClass, EvokeCode originEvokeCode, BusinessNode node, int requestCode, Intent extras) {
        Intent intent = new Intent(extras != null ? extras : new Intent())
                .setClass(context, activityClass)
                .putExtra(EVOKE, node.getEvoke())
                .putExtra(EVOKE_CODE, (Parcelable) node.getEvokeCode())
                .putExtra(ORIGIN_EVOKE_CODE, (Parcelable) originEvokeCode)
                .putExtra(HAS_AUTH_ITEM, node.isAuthItem());
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void toWbxWebActivity(Activity activity, String title, String url) {
        WbxWebActivity.toHere(activity, title, url, null, null);
    }

    public static void toWbxWebActivity(Activity activity, String title, String url, Integer requestCode, Intent extras) {
        WbxWebActivity.toHere(activity, title, url, requestCode, extras);
    }

    public static void toOcrSelectPhotoSourceActivity(Activity activity, int takeFlag) {
        OcrSelectPhotoSourceActivity.toHere(activity, takeFlag);
    }

    public static void toOcrCameraActivityForResult(Activity activity, int takeFlag) {
        OcrCameraActivity.toHere(activity, takeFlag);
    }
}
