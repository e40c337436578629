package com.welmebex.plugins.push_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.fenretix.push.PushTestDevice;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.push.PushDevice;

/**
 * The push channel as Dart uses it: on a device of each maker the app registers through EhkPushManager,
 * the token reaches NEW_TOKEN, and a message sent through the vendor's push service reaches
 * MESSAGE_RECEIVED (and its click MESSAGE_CLICKED, where the SDK reports clicks) through the app's own
 * service or receiver; then the plugin's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerPluginTest {
    private static final String CHANNEL = "plugins.welmebex.com/PUSH_MANAGER";
    private static final String EVENTS = "plugins.welmebex.com/PUSH_MANAGER_EVENT:";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, List<Object>> events = new HashMap<>();
    private BinaryMessenger dart;

    /** The app starts on the maker's device; Dart listens to the three streams and initializes. */
    private void start(String maker) {
        PushTestDevice.freshProcess(maker);
        FlutterEngine engine = new FlutterEngine(app);
        engine.getPlugins().add(new PushManagerPlugin());
        dart = engine.getDartExecutor().getDartSide();
        for (String stream : new String[]{"NEW_TOKEN", "MESSAGE_RECEIVED", "MESSAGE_CLICKED"}) {
            List<Object> received = new ArrayList<>();
            events.put(stream, received);
            dart.setMessageHandler(EVENTS + stream, (event, reply) -> received.add(((List<?>) event).get(0)));
            dart.send(EVENTS + stream, new MethodCall("listen", null), null);
        }
        assertEquals(true, call("initialize", null));
    }

    private Object call(String method, Object arguments) {
        Object[] result = new Object[1];
        dart.send(CHANNEL, new MethodCall(method, arguments), reply -> result[0] = ((List<?>) reply).get(0));
        idle();
        return result[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertToken(String vendor) {
        assertEquals(Collections.singletonList(PushDevice.token(app, vendor)), events.get("NEW_TOKEN"));
    }

    private Map<?, ?> received() {
        idle();
        return (Map<?, ?>) events.get("MESSAGE_RECEIVED").get(0);
    }

    private Map<?, ?> tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        idle();
        return (Map<?, ?>) events.get("MESSAGE_CLICKED").get(0);
    }

    private static HashMap<String, String> order() {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("orderId", "42");
        return extra;
    }

    private Object sendXiaomi(String alias) {
        return com.xiaomi.mipush.sdk.StandInPushServer.send(app, alias, "Paid", "Order paid", "{}", order());
    }

    @Test
    public void huawei() {
        PushTestDevice.installHmsCore();
        start("HUAWEI");
        assertToken("huawei");
        assertNotNull(com.huawei.hms.push.StandInPushServer.send(app, null, order()));
        assertEquals("42", ((Map<?, ?>) received().get("dataOfMap")).get("orderId"));
    }

    @Test
    public void honor() {
        start("HONOR");
        assertToken("honor");
        assertNotNull(com.hihonor.push.sdk.StandInPushServer.send(app, "{\"orderId\":\"42\"}"));
        assertEquals("{\"orderId\":\"42\"}", received().get("data"));
    }

    @Test
    public void oppo() {
        start("OPPO");
        assertToken("oppo");
        assertNotNull(com.heytap.msp.push.StandInPushServer.send(app, "Paid", "Order paid"));
        assertEquals("Order paid", received().get("content"));
    }

    @Test
    public void meizu() throws Exception {
        start("Meizu");
        assertToken("meizu");
        assertNotNull(com.meizu.cloud.pushsdk.StandInPushServer.send(app, null, "Paid", "Order paid", "{}"));
        assertEquals("Paid", received().get("title"));
        assertEquals("Order paid", tapNotification().get("content"));
    }

    @Test
    public void vivo() throws Exception {
        start("vivo");
        assertToken("vivo");
        assertNotNull(com.vivo.push.StandInPushServer.send(app, null, "Paid", "Order paid", order()));
        assertEquals("Paid", received().get("title"));
        assertEquals("42", ((Map<?, ?>) tapNotification().get("params")).get("orderId"));
    }

    @Test
    public void xiaomi() throws Exception {
        start("Xiaomi");
        assertToken("xiaomi");
        assertNotNull(sendXiaomi(null));
        assertEquals("Paid", received().get("title"));
        assertEquals("42", ((Map<?, ?>) tapNotification().get("extra")).get("orderId"));
    }

    @Test
    public void getPlatformNamesTheChannelOrNothing() {
        start("vivo");
        assertEquals("VIVO", call("getPlatform", null));
        start("Google");
        assertEquals("", call("getPlatform", null));
    }

    @Test
    public void stopPushAndStartPush() {
        start("Xiaomi");
        assertEquals(true, call("stopPush", null));
        assertNull(sendXiaomi(null));
        assertEquals(true, call("startPush", null));
        assertNotNull(sendXiaomi(null));
    }

    @Test
    public void setAliasAndClearAlias() {
        start("Xiaomi");
        assertEquals(true, call("setAlias", "user-1"));
        assertNotNull(sendXiaomi("user-1"));
        assertEquals(true, call("clearAlias", "user-1"));
        assertNull(sendXiaomi("user-1"));
    }

    @Test
    public void setBadgeTellsTheLauncher() {
        start("Google");
        assertEquals(true, call("setBadge", 3));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        assertEquals(launcher.getComponent().getClassName(), badge.getStringExtra("className"));
        assertEquals(3, badge.getIntExtra("notificationNum", 0));
    }

    @Test
    public void openNotificationSettingsAnswersTrueOnOppoOnly() {
        start("OPPO");
        assertEquals(true, call("openNotificationSettings", null));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        start("Xiaomi");
        assertEquals(false, call("openNotificationSettings", null));
    }
}
