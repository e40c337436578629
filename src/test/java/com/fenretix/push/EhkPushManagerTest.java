package com.fenretix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.fenretix.push.base.PushPlatform;
import com.fenretix.xiaomi.push.EhkXiaomiPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the managers rest on: the choice of channel by device, and the vendor keys of the meta-data. */
@RunWith(RobolectricTestRunner.class)
public class EhkPushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PushPlatform platformOf(String maker) {
        PushTestDevice.freshProcess(maker);
        return new EhkPushManager().getPlatform();
    }

    @Test
    public void choosesTheChannelOfTheDevicesMaker() {
        assertEquals(PushPlatform.HONOR, platformOf("HONOR"));
        assertEquals(PushPlatform.OPPO, platformOf("OPPO"));
        assertEquals(PushPlatform.MEIZU, platformOf("Meizu"));
        assertEquals(PushPlatform.VIVO, platformOf("vivo"));
        assertEquals(PushPlatform.XIAOMI, platformOf("Xiaomi"));
        assertEquals(PushPlatform.NONE, platformOf("Google"));
        // Huawei goes by HMS Core being installed; Honor comes first where both fit
        assertEquals(PushPlatform.NONE, platformOf("HUAWEI"));
        PushTestDevice.installHmsCore();
        assertEquals(PushPlatform.HUAWEI, platformOf("HUAWEI"));
        assertEquals(PushPlatform.HONOR, platformOf("HONOR"));
    }

    @Test
    public void vendorKeysLoseTheirStrPrefix() {
        Bundle metaData = metaData();
        metaData.putString("EHK_XIAOMI_PUSH_APPID", "str-2882303761517");
        PushTestDevice.freshProcess("Xiaomi");
        new EhkPushManager().initialize();
        assertEquals("2882303761517", ReflectionHelpers.getField(EhkXiaomiPushManager.INSTANCE, "appId"));
    }

    @Test
    public void missingVendorKeysRegisterNothing() {
        metaData().remove("EHK_OPPO_PUSH_APPSECRET");
        PushTestDevice.freshProcess("OPPO");
        EhkPushManager pm = new EhkPushManager();
        PushTestDevice.Recorder recorder = new PushTestDevice.Recorder();
        pm.setCallback(recorder);
        pm.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.tokens.isEmpty());
        assertNull(standin.push.PushDevice.token(app, "oppo"));
    }

    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }
}
