package com.welmebex.ehb;

import static org.junit.Assert.assertEquals;

import com.fenretix.sdk.wepay.interfaces.WalletPay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class StartWbxSdkTest {
    private static final String WBX_SDK = "plugins.welmebex.com/WBX_SDK";

    @Test
    public void printsTheRepliesAsTheWbxSdkHandlerBuildsThem() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Start.run(new JSONArray()
                        .put(new JSONArray().put(WBX_SDK).put("getSdkVersion"))
                        .put(new JSONArray().put(WBX_SDK).put("getDeviceNumber"))
                        .put(new JSONArray().put(WBX_SDK).put("setColor").put(new JSONObject().put("buttonColor", "#00000000")))
                        .put(new JSONArray().put(WBX_SDK).put("nope")),
                new PrintStream(out, true), new File("target/screens"));
        String[] lines = out.toString().split("\n");
        assertEquals(reply("version", WalletPay.getSdkVersion()), success(lines[0]));
        assertEquals(reply("deviceNumber", WalletPay.getDeviceNumber()), success(lines[1]));
        assertEquals(reply(null, null), success(lines[2]));
        assertEquals("{\"channel\":\"" + WBX_SDK + "\",\"method\":\"nope\",\"notImplemented\":true}", lines[3]);
    }

    @Test
    public void removingTheEvokeResultListenerRepliesSuccess() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Start.run(new JSONArray()
                        .put(new JSONArray().put(WBX_SDK).put("removeWbxSdkEvokeResultListener"))
                        .put(new JSONArray().put(WBX_SDK).put("getSdkVersion")),
                new PrintStream(out, true), new File("target/screens"));
        String[] lines = out.toString().split("\n");
        assertEquals("removeWbxSdkEvokeResultListener", new JSONObject(lines[0]).getString("method"));
        assertEquals(reply(null, null), success(lines[0]));
        assertEquals(reply("version", WalletPay.getSdkVersion()), success(lines[1]));
    }

    /** The reply's fields, in key order. */
    private static Map<String, Object> success(String line) throws Exception {
        JSONObject reply = new JSONObject(line).getJSONObject("success");
        Map<String, Object> fields = new TreeMap<>();
        for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, reply.isNull(key) ? null : reply.get(key));
        }
        return fields;
    }

    private static Map<String, Object> reply(String key, String value) {
        Map<String, Object> fields = new TreeMap<>();
        fields.put("status", "SUCCESS");
        fields.put("errorMsg", "");
        if (key != null) {
            fields.put(key, value);
        }
        return fields;
    }
}
