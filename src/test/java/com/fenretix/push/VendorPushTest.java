package com.fenretix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.fenretix.push.base.PushPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.push.PushDevice;

/**
 * Per vendor: the device registers through EhkPushManager, its token reaches the callback, and a message
 * sent through the vendor's push service (and, where the SDK reports it, its click) reaches the callback
 * through the app's own service or receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PushTestDevice.Recorder register(String maker, String vendor, PushPlatform expected) {
        PushTestDevice.freshProcess(maker);
        EhkPushManager pm = new EhkPushManager();
        assertEquals(expected, pm.getPlatform());
        PushTestDevice.Recorder recorder = new PushTestDevice.Recorder();
        pm.setCallback(recorder);
        pm.initialize();
        idle();
        assertEquals(Collections.singletonList(PushDevice.token(app, vendor)), recorder.tokens);
        return recorder;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        idle();
    }

    @Test
    public void huawei() {
        PushTestDevice.installHmsCore();
        PushTestDevice.Recorder r = register("HUAWEI", "huawei", PushPlatform.HUAWEI);
        assertNotNull(com.huawei.hms.push.StandInPushServer.send(app, null, Collections.singletonMap("orderId", "42")));
        idle();
        assertEquals("42", ((Map<?, ?>) r.received.get(0).get("dataOfMap")).get("orderId"));
        assertEquals(r.tokens.get(0), r.received.get(0).get("token"));
    }

    @Test
    public void honor() {
        PushTestDevice.Recorder r = register("HONOR", "honor", PushPlatform.HONOR);
        assertNotNull(com.hihonor.push.sdk.StandInPushServer.send(app, "{\"orderId\":\"42\"}"));
        idle();
        assertEquals("{\"orderId\":\"42\"}", r.received.get(0).get("data"));
    }

    @Test
    public void oppo() {
        PushTestDevice.Recorder r = register("OPPO", "oppo", PushPlatform.OPPO);
        assertNotNull(com.heytap.msp.push.StandInPushServer.send(app, "Paid", "Order paid"));
        idle();
        assertEquals("Order paid", r.received.get(0).get("content"));
    }

    @Test
    public void meizu() throws Exception {
        PushTestDevice.Recorder r = register("Meizu", "meizu", PushPlatform.MEIZU);
        assertNotNull(com.meizu.cloud.pushsdk.StandInPushServer.send(app, null, "Paid", "Order paid", "{}"));
        idle();
        assertEquals("Paid", r.received.get(0).get("title"));
        tapNotification();
        assertEquals("Order paid", r.clicked.get(0).get("content"));
    }

    @Test
    public void vivo() throws Exception {
        PushTestDevice.Recorder r = register("vivo", "vivo", PushPlatform.VIVO);
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", "42");
        assertNotNull(com.vivo.push.StandInPushServer.send(app, null, "Paid", "Order paid", params));
        idle();
        assertEquals("Paid", r.received.get(0).get("title"));
        tapNotification();
        assertEquals("42", ((Map<?, ?>) r.clicked.get(0).get("params")).get("orderId"));
    }

    @Test
    public void xiaomi() throws Exception {
        PushTestDevice.Recorder r = register("Xiaomi", "xiaomi", PushPlatform.XIAOMI);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("orderId", "42");
        assertNotNull(com.xiaomi.mipush.sdk.StandInPushServer.send(app, null, "Paid", "Order paid", "{}", extra));
        idle();
        assertEquals("Paid", r.received.get(0).get("title"));
        tapNotification();
        assertEquals("42", ((Map<?, ?>) r.clicked.get(0).get("extra")).get("orderId"));
    }
}
