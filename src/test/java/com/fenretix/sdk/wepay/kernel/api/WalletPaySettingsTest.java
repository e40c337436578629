package com.fenretix.sdk.wepay.kernel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.interfaces.PayAuthType;
import com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The settings the wbxsdk plugin hands to WalletPay, read back from the services that keep them.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPaySettingsTest {

    /**
     * As at the app's start: the manifest's installers, on a device with an Android id.
     */
    @Before
    public void install() {
        ScreenFlow.startApp();
    }

    @Test
    public void globalSwitchesAreKept() {
        WalletPay.setEnvironment("dev");
        WalletPay.setDebug(true);
        WalletPay.setCertificateDirectory("wbx_certs");
        WalletPay.setDisableSensitivePermissions(true);
        WalletPay.setRandomKeyboard(true);
        WalletPay.setNeedDisplayAppPayPaymentResultPage(true);

        assertEquals(WbxSdkConstants.Environment.DEV, WbxSdkConstants.INSTANCE.getEnvironment());
        assertTrue(WbxSdkConstants.GlobalConfig.isDebug());
        assertEquals("wbx_certs", WbxSdkConstants.GlobalConfig.getCertificateDirectory());
        assertTrue(WbxSdkConstants.GlobalConfig.isDisableSensitivePermissions());
        assertTrue(ServiceManager.getBizApi().isRandomKeyboard());
        assertTrue(((HideApiServiceImpl) ServiceManager.getHideApi()).observable.needDisplayAppPayPaymentResultPage);
    }

    @Test
    public void baseUrlIsTheCurrentEnvironments() {
        WalletPay.setEnvironment("dev");
        WalletPay.setEnvironment("pro");
        assertEquals(WbxSdkConstants.Environment.PRO.getBaseUrl(), WbxNetwork.getInstance().getBaseUrl());
    }

    @Test
    public void defaultValidatePasswordTypeRefusesUnknown() {
        WalletPay.setDefaultValidatePasswordType(PayAuthType.toEnum("FACE_SCAN", WalletPay.getDefaultValidatePasswordType()));
        WalletPay.setDefaultValidatePasswordType(PayAuthType.UNKNOWN);
        assertEquals(PayAuthType.FACE_SCAN, WalletPay.getDefaultValidatePasswordType());
    }

    @Test
    public void colorsAndToolbarStyleReachTheStyleApi() {
        WalletPay.setColor("#FF5252", "#2E7D32", "#FFFFFF", "#666666");
        assertEquals(Color.parseColor("#FFFFFF"), ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.BUTTON).getTextColor().getDefaultColor());
        assertEquals(Color.parseColor("#666666"), ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.TITLE_BAR).getTextColor().getDefaultColor());
        assertEquals(Color.parseColor("#FF5252"), ((GradientDrawable) ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.BUTTON).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#2E7D32"), ((GradientDrawable) ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.TITLE_BAR).getBackground()).getColor().getDefaultColor());

        WalletPay.setWidgetDecoration(Collections.singletonList(new WidgetDecorationImpl(WidgetCate.BUTTON, "#000000", "#123456")));
        assertEquals(Color.parseColor("#123456"), ServiceManager.getStyleApi().getWidgetDecoration(WidgetCate.BUTTON).getTextColor().getDefaultColor());

        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.WHITE, 0.3f);
        assertEquals(ToolBarBackColorStyle.WHITE, ServiceManager.getStyleApi().getToolBarBackColorStyle());
        assertEquals(0.3f, ServiceManager.getStyleApi().getLuminanceLimit(), 0f);
        WalletPay.setToolBarBackImg(ToolBarBackColorStyle.BLACK);
        assertEquals(ToolBarBackColorStyle.BLACK, ServiceManager.getStyleApi().getToolBarBackColorStyle());
    }

    @Test
    public void setWalletStoresTheWallet() {
        WalletPay.setWallet("m-1", "w-1");
        assertEquals("m-1", KeyStorage.getInstance().getWallet().getMerchantId());
        assertEquals("w-1", ServiceManager.getBizApi().getWallet().getWalletId());
    }
}
