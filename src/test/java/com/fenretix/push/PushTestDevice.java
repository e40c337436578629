package com.fenretix.push;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.fenretix.honor.push.EhkHonorPushManager;
import com.fenretix.huawei.push.EhkHuaweiPushManager;
import com.fenretix.meizu.push.EhkMeizuPushManager;
import com.fenretix.oppo.push.EhkOppoPushManager;
import com.fenretix.push.base.EhkPushCallback;
import com.fenretix.vivo.push.EhkVivoPushManager;
import com.fenretix.xiaomi.push.EhkXiaomiPushManager;

import com.fenretix.utils.EhkInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push managers are process singletons and Robolectric runs every test in one process: each test
 * starts the app's process afresh (the installer, the managers) on a device of the given maker.
 */
public final class PushTestDevice {
    private PushTestDevice() {
    }

    public static void freshProcess(String maker) {
        // as at the app's start (the manifest's EhkInstaller provider)
        EhkInstaller.install(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", maker);
        for (Object manager : new Object[]{EhkHonorPushManager.INSTANCE, EhkHuaweiPushManager.INSTANCE, EhkOppoPushManager.INSTANCE,
                EhkMeizuPushManager.INSTANCE, EhkVivoPushManager.INSTANCE, EhkXiaomiPushManager.INSTANCE}) {
            reset(manager);
        }
    }

    /** HMS Core, which Huawei's channel needs on the device. */
    public static void installHmsCore() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.huawei.hwid";
        info.serviceInfo.name = "com.huawei.hms.core.service.HMSCoreService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.huawei.hms.core.aidlservice"), info);
    }

    private static void reset(Object target) {
        try {
            for (Field field : target.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                Object value = field.get(target);
                if (value instanceof AtomicInteger) ((AtomicInteger) value).set(0);
                else if (field.getType().getSimpleName().equals("PushBinder")) reset(value);
                else if (!Modifier.isFinal(field.getModifiers())) field.set(target, null);
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Records what a manager hands to its callback. */
    static final class Recorder implements EhkPushCallback<Map<String, Object>> {
        final List<String> tokens = new ArrayList<>();
        final List<Map<String, Object>> received = new ArrayList<>();
        final List<Map<String, Object>> clicked = new ArrayList<>();

        @Override
        public void onMessageClicked(Map<String, Object> msg) {
            clicked.add(msg);
        }

        @Override
        public void onMessageReceived(Map<String, Object> msg) {
            received.add(msg);
        }

        @Override
        public void onNewToken(String token) {
            tokens.add(token);
        }
    }
}
