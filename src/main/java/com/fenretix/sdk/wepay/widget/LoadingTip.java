/*
 * Shows and hides one loading dialog per activity, storing it as a tag on the activity's decor
 * view under KEY_LOADING_DIALOG so repeated show calls reuse it and hide can find it. The single
 * instance, held by Helper, registers for activity lifecycle callbacks. When an activity stops
 * while finishing, it dismisses that activity's dialog and clears its UI handler. Each show and
 * hide for one activity runs on that activity's UI thread. When global config allows it, the
 * dialog's back-key listener ignores a set number of presses, then cancels the OIO requests
 * recorded on the decor view and dismisses the dialog.
 */
package com.fenretix.sdk.wepay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.installer.ActivityCompatLifecycleCallbacks;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.volley.oio.OIO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loading
 */
@SuppressWarnings({"unused", "ConstantConditions", "UnusedReturnValue"})
public class LoadingTip implements ProtectedLoadingTip, ActivityCompatLifecycleCallbacks {
    private static final String TAG = "WEBOX-LOADING";

    private static final int KEY_LOADING_DIALOG = R.id.wbx_sdk_tag_page_loading_dialog;
    private static final int KEY_UI_HANDLER = R.id.wbx_sdk_tag_ui_handler;

    // Runs only when Helper creates the single instance, so the callbacks are registered once.
    private LoadingTip() {
        WbxContext.getInstance().registerActivityCompatLifecycleCallbacks(this);
    }

    public static ProtectedLoadingTip getInstance() {
        return Helper.INSTANCE;
    }

    // show and hide return at once if this gives null.
    private Activity peekActivity() {
        return WbxContext.getInstance().peekActivity();
    }

    @Override
    public void show() {
        show(peekActivity());
    }

    @Override
    public void showForSdkActivity() {
        // Shows the dialog only on the top activity, and only if that activity is in the SDK
        // activity list; a null from find makes show(Activity) return at once.
        Activity topActivity = peekActivity();

        Activity hostActivity = ListX.find(
                WbxContext.getInstance().getSdkActivityList(),
                activity -> activity == topActivity);

        show(hostActivity);
    }

    @Override
    public void show(int flags, Class<? extends Activity>[] exclude) {
        // toArray gives a fixed array, so changes to the list during the loop do not change which
        // activities are visited.
        for (Activity activity : WbxContext.getInstance().findActivityList(exclude, flags).toArray(new Activity[0])) {
            show(activity);
        }
    }

    @Override
    public void show(Class<? extends Activity>[] exclude) {
        // Passes flags of 0 to findActivityList along with the exclusions.
        show(0, exclude);
    }

    @Override
    public void show(final Activity activity) {
        if (activity == null) return;
        // A finishing activity gets no dialog, since its window is about to go away.
        if (activity.isFinishing()) return;

        activity.runOnUiThread(() -> {
            View rootView = activity.getWindow().getDecorView();

            Object oldLoadingDialog = rootView.getTag(KEY_LOADING_DIALOG);

            // A tag value that is not an AlertDialog is ignored and replaced by a new dialog.
            Dialog loadingDialog = oldLoadingDialog instanceof AlertDialog
                    ? (AlertDialog) oldLoadingDialog
                    : null;

            if (loadingDialog == null) {
                loadingDialog = ServiceManager.getStyleApi().getCustomLoading(activity);

                // When the back key is disabled in config, no listener is attached here, and the
                // dialog's own cancel setting decides what back does.
                if (!WbxSdkConstants.GlobalConfig.isDisableBackKeyOnLoadingTip()) {
                    loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        private final Activity hostActivity = activity;
                        // Each dialog has its own counter. With a limit of 2, the first two back
                        // releases only count down to 0, and the third cancels requests and
                        // dismisses the dialog. Presses before that return false and leave the
                        // event to the dialog.
                        private int limitCount = WbxSdkConstants.GlobalConfig.getBackKeyLimitCountOnLoadingTip();

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Only key-up counts, so each press is counted once.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                if (this.limitCount <= 0) {
                                    if (hostActivity != null) {
                                        // 取消OurIO请求
                                        View decorView = hostActivity.getWindow().getDecorView();
                                        // Clearing the tag first makes the next show create a new
                                        // dialog instead of reusing this one.
                                        decorView.setTag(KEY_LOADING_DIALOG, null);
                                        Object oioObj = decorView.getTag(R.id.wbx_sdk_tag_oio_obj);
                                        Object oioServiceClass = decorView.getTag(R.id.wbx_sdk_tag_oio_service_class);
                                        Object oioReqStateMap = decorView.getTag(R.id.wbx_sdk_tag_oio_req_state_map);

                                        // Requests are cancelled only when the OIO instance, the
                                        // service class and the request map are all stored with
                                        // these types; otherwise the dialog is just dismissed.
                                        if (oioObj instanceof OIO && oioServiceClass instanceof Class && oioReqStateMap instanceof Map) {
                                            OIO oio = (OIO) oioObj;
                                            Class service = (Class) oioServiceClass;
                                            Map<String, Class<?>> reqStateMap = (Map<String, Class<?>>) oioReqStateMap;

                                            // Entries are removed from a copy while the original
                                            // map is iterated, so the map being iterated is never
                                            // modified. Each cancelled method is dropped from the
                                            // map stored back on the decor view.
                                            Map<String, Class<?>> reqStateMap2 = new HashMap<>(reqStateMap);
                                            for (Map.Entry<String, Class<?>> entry : reqStateMap.entrySet()) {
                                                String method = entry.getKey();
                                                Class<?> reqParamType = entry.getValue();
                                                DebugLogUtils.d(TAG, String.format(Locale.CHINA, "Cancel OurIO >>> ApiMethodName: %s, ReqParameterType: %s", method, reqParamType), null);
                                                // Cancels the OIO requests matching this service,
                                                // method name and request parameter type.
                                                oio.cancelAll(OIO.filter(service, method, reqParamType));
                                                reqStateMap2.remove(entry.getKey());
                                            }

                                            decorView.setTag(R.id.wbx_sdk_tag_oio_req_state_map, reqStateMap2);
                                        }
                                    }

                                    dialog.dismiss();
                                    return true;
                                } else {
                                    this.limitCount--;
                                }
                            }
                            return false;
                        }
                    });
                }

                // Stored on the decor view so that later calls to show, hide and isShowing, and
                // the lifecycle cleanup, all find the same dialog.
                activity.getWindow().getDecorView().setTag(KEY_LOADING_DIALOG, loadingDialog);
            }

            if (loadingDialog != null) {
                try {
                    Window window = loadingDialog.getWindow();
                    // The fade animation is set again on every show.
                    if (window != null)
                        window.setWindowAnimations(R.style.Wbx_SDK_Animation_Fade);
                    // Any exception from show is printed and ignored, so it does not reach the
                    // caller.
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void hide() {
        hide(peekActivity());
    }

    @Override
    public void hideNonSdkActivity() {
        // Hides the dialog on each activity that WbxContext lists as non-SDK.
        for (Activity activity : WbxContext.getInstance().getNonSdkActivityList()) {
            hide(activity);
        }
    }

    @Override
    public void hide(int flags, Class<? extends Activity>[] exclude) {
        AndroidX.runOnUiThread(() -> {
            // Each hide(activity) posts again to its own activity's UI thread.
            for (Activity activity : WbxContext.getInstance().findActivityList(exclude, flags).toArray(new Activity[0])) {
                hide(activity);
            }
        });
    }

    @Override
    public void hide(Class<? extends Activity>[] exclude) {
        hide(0, exclude);
    }

    @Override
    public void hide(final Activity activity) {
        if (activity == null) return;
        if (activity.isFinishing()) return;

        activity.runOnUiThread(() -> {
            // Checked again inside the posted task because the activity may start finishing after
            // the post.
            if (activity.isFinishing()) return;
            if (activity.getWindow() == null) return;
            View rootView = activity.getWindow().getDecorView();
            Object oldLoadingDialog = rootView.getTag(KEY_LOADING_DIALOG);
            AlertDialog loadingDialog = oldLoadingDialog instanceof AlertDialog ? (AlertDialog) oldLoadingDialog : null;
            if (loadingDialog != null) {
                // The key listener is removed and the tag cleared before dismissing, so a late
                // back press cannot run the cancel logic and the next show creates a new dialog.
                loadingDialog.setOnKeyListener(null);
                activity.getWindow().getDecorView().setTag(KEY_LOADING_DIALOG, null);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean isShowing(Activity activity) {
        if (activity == null) return false;
        if (activity.getWindow() == null) return false;
        if (activity.getWindow().getDecorView() == null) return false;
        View rootView = activity.getWindow().getDecorView();
        Object oldLoadingDialog = rootView.getTag(KEY_LOADING_DIALOG);
        return oldLoadingDialog instanceof AlertDialog && ((AlertDialog) oldLoadingDialog).isShowing();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only finishing activities are cleaned up; an activity that is merely stopped keeps its
        // dialog for when it returns.
        if (activity == null
                || activity.getWindow() == null
                || !activity.isFinishing()) return;
        synchronized (LoadingTip.class) {
            View rootView = activity.getWindow().getDecorView();
            // A stored AlertDialog is dismissed and the tag is cleared, so the dialog does not
            // outlive its activity.
            ObjectX.safeConvert(rootView.getTag(KEY_LOADING_DIALOG), obj -> obj instanceof AlertDialog ? (AlertDialog) obj : null, loadingDialog -> {
                loadingDialog.dismiss();
            });
            rootView.setTag(KEY_LOADING_DIALOG, null);

            ObjectX.safeConvert(rootView.getTag(KEY_UI_HANDLER), obj -> obj instanceof Handler ? (Handler) obj : null, handler -> {
                // Drops every pending callback and message on the handler stored under
                // KEY_UI_HANDLER.
                handler.removeCallbacksAndMessages(null);
            });
            rootView.setTag(KEY_UI_HANDLER, null);
        }
    }

    // Nothing to do on resume.
    @Override
    public void onActivityResumed(Activity activity) {

    }

    // Holder class whose static field is initialized on first access, which gives a single
    // instance created lazily.
    public static final class Helper {
        private static final LoadingTip INSTANCE = new LoadingTip();

        private Helper() {
        }
    }
}
