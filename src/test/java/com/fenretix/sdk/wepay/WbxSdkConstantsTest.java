package com.fenretix.sdk.wepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenretix.sdk.wepay.WbxSdkConstants.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WbxSdkConstantsTest {

    @Test
    public void environmentNamesIgnoreCaseAndFallBackToPro() {
        assertEquals(Environment.DEV, Environment.toEnum("dev"));
        assertEquals(Environment.QA, Environment.toEnum("QA"));
        assertEquals(Environment.PRO, Environment.toEnum("staging"));
        assertEquals(Environment.PRO, Environment.toEnum(null));
    }

    @Test
    public void setEnvironmentSwitchesTestEnvironmentAndIgnoresNull() {
        WbxSdkConstants.INSTANCE.setEnvironment(Environment.DEV);
        WbxSdkConstants.INSTANCE.setEnvironment(null);
        assertEquals(Environment.DEV, WbxSdkConstants.INSTANCE.getEnvironment());
        assertTrue(WbxSdkConstants.INSTANCE.isTestEnvironment());
        WbxSdkConstants.INSTANCE.setEnvironment(Environment.PRO);
        assertFalse(WbxSdkConstants.INSTANCE.isTestEnvironment());
    }

    @Test
    public void baseUrlFollowsItsSetting() {
        System.setProperty("wbx.baseUrl.DEV", "http://127.0.0.1:9");
        try {
            assertEquals("http://127.0.0.1:9", Environment.DEV.getBaseUrl());
            assertEquals("http://127.0.0.1:9/agreement/service.html", Environment.DEV.getServiceAgreementUrl());
        } finally {
            System.clearProperty("wbx.baseUrl.DEV");
        }
    }
}
