/*
 * Chooses one vendor push channel when constructed and forwards every push operation to it, so
 * callers deal with a single EhkIPushManager on any device. The constructor asks each vendor
 * singleton's isSupportPush in a fixed order and keeps the first that answers true in pm. If none
 * does, pm stays null. Each forwarding method then returns without effect, except setBadge, which
 * falls back to launcher broadcasts aimed at the app's own launch component.
 */
package com.fenretix.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenretix.honor.push.EhkHonorPushManager;
import com.fenretix.huawei.push.EhkHuaweiPushManager;
import com.fenretix.meizu.push.EhkMeizuPushManager;
import com.fenretix.oppo.push.EhkOppoPushManager;
import com.fenretix.push.base.EhkIPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.push.base.PushPlatform;
import com.fenretix.utils.EhkInstaller;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.vivo.push.EhkVivoPushManager;
import com.fenretix.xiaomi.push.EhkXiaomiPushManager;

import java.util.Map;

/**
 * 推送通道管理类
 */
public class EhkPushManager implements EhkIPushManager {

    private static final String TAG = "EhkPushManager";

    /**
     * Selected channel, assigned only in the constructor; null means no vendor reported support.
     */
    private EhkIPushManager pm;

    public EhkPushManager() {
        // Order decides ties: when several vendor managers report support, the earliest in this
        // chain wins, for example Honor over Huawei when both return true.
        if (EhkHonorPushManager.INSTANCE.isSupportPush()) {
            pm = EhkHonorPushManager.INSTANCE;
        } else if (EhkHuaweiPushManager.INSTANCE.isSupportPush()) {
            pm = EhkHuaweiPushManager.INSTANCE;
        } else if (EhkOppoPushManager.INSTANCE.isSupportPush()) {
            pm = EhkOppoPushManager.INSTANCE;
        } else if (EhkMeizuPushManager.INSTANCE.isSupportPush()) {
            pm = EhkMeizuPushManager.INSTANCE;
        } else if (EhkVivoPushManager.INSTANCE.isSupportPush()) {
            pm = EhkVivoPushManager.INSTANCE;
        } else if (EhkXiaomiPushManager.INSTANCE.isSupportPush()) {
            pm = EhkXiaomiPushManager.INSTANCE;
        }
    }

    @Override
    public void clearAlias(String optOutTags) {
        // Skips the call when ObjectX.checkNotNull rejects pm, so clearing an alias with no chosen
        // channel does nothing; the same guard repeats in the forwarding methods below.
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.clearAlias(optOutTags);
    }

    @Override
    public PushPlatform getPlatform() {
        // Gives NONE when no channel was chosen, consistent with isSupportPush returning false in
        // that case.
        return pm != null ? pm.getPlatform() : PushPlatform.NONE;
    }

    @Override
    public void initialize() {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.initialize();
    }

    @Override
    public boolean isSupportPush() {
        return pm != null;
    }

    @Override
    public void openNotificationSettings() {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.openNotificationSettings();
    }

    @Override
    public void setAlias(String tags) {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.setAlias(tags);
    }

    @Override
    public void setBadge(int num) {
        if (ObjectX.checkNotNull(pm)) {
            pm.setBadge(num);
        } else {
            // Without a vendor channel, the badge count goes out as broadcast intents naming the
            // app's launch activity; nothing is sent if the application context, the launch intent
            // or its component is unavailable.
            Context ctx = EhkInstaller.getApp();
            if (!ObjectX.checkNotNull(ctx)) {
                return;
            }
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (launchIntent == null) {
                return;
            }
            ComponentName componentName = launchIntent.getComponent();
            if (componentName == null) {
                return;
            }

            // Each of the three broadcasts uses its own action name and extra keys but carries the
            // same num, so receivers of any of these actions get the same count.
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", componentName.getPackageName());
            intent.putExtra("className", componentName.getClassName()); // 启动页
            intent.putExtra("notificationNum", num);
            ctx.sendBroadcast(intent);

            Intent intentHtc = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            // This variant names the target by the component's flattened short string instead of
            // separate package and class extras.
            intentHtc.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString());
            intentHtc.putExtra("com.htc.launcher.extra.COUNT", num);
            ctx.sendBroadcast(intentHtc);

            Intent intentHtcShortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            intentHtcShortcut.putExtra("packagename", componentName.getPackageName());
            intentHtcShortcut.putExtra("count", num);
            ctx.sendBroadcast(intentHtcShortcut);
        }
    }

    @Override
    public void setCallback(EhkPushCallback<Map<String, Object>> callback) {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.setCallback(callback);
    }

    @Override
    public void startPush() {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.startPush();
    }

    @Override
    public void stopPush() {
        if (!ObjectX.checkNotNull(pm)) {
            return;
        }
        pm.stopPush();
    }
}
