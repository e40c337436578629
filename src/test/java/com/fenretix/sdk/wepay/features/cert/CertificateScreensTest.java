package com.fenretix.sdk.wepay.features.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.features.ScreenFlow;
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity;
import com.fenretix.sdk.wepay.interfaces.AuthType;
import com.fenretix.sdk.wepay.interfaces.WalletPay;
import com.welmebex.server.ScreenWallets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The certificate page as the chain opens it: installing this device's certificate through real
 * name and SMS code (INSTALL_CERT, then AUTH_USER), and disabling this device's or another device's
 * (VERIFY_CERT).
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateScreensTest {
    private ScreenFlow flow;

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void installCertificateWithIdNumberAndSmsCode() throws Exception {
        flow = new ScreenFlow("w-install");
        flow.wallet.open(true);
        flow.evoke("", AuthType.INSTALL_CERT);

        InstallCertActivity certPage = flow.awaitScreen(InstallCertActivity.class);
        flow.click(certPage.enableCertBtn);
        AuthenticationActivity auth = flow.awaitScreen(AuthenticationActivity.class);
        assertEquals("138****0000", auth.mobileText.getText().toString().replace(" ", ""));

        auth.idNumberEdit.setText(ScreenWallets.ID_CARD_NO);
        auth.smsCodeEdit.setText(flow.server.lastSmsCode(ScreenFlow.MERCHANT, "w-install"));
        flow.click(auth.installButton);
        flow.until(() -> WalletPay.existsPrivateKeyCerFile(ScreenFlow.MERCHANT, "w-install"));
        assertTrue(flow.wallet.devices().contains(ScreenFlow.DEVICE_NO));
    }

    @Test
    public void emptyIdNumberAndWrongSmsCodeAreRefused() throws Exception {
        flow = new ScreenFlow("w-refuse");
        flow.wallet.open(true);
        flow.evoke("", AuthType.INSTALL_CERT);
        flow.click(flow.awaitScreen(InstallCertActivity.class).enableCertBtn);
        AuthenticationActivity auth = flow.awaitScreen(AuthenticationActivity.class);

        auth.smsCodeEdit.setText("000000");
        flow.click(auth.installButton);
        flow.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(auth.getString(com.fenretix.sdk.wepay.R.string.wbx_sdk_hint_input_id_card),
                ShadowToast.getLatestToast().getView().getTag(com.fenretix.utils.R.id.ehk_utils_tag_toast_content));

        auth.idNumberEdit.setText(ScreenWallets.ID_CARD_NO);
        String code = flow.server.lastSmsCode(ScreenFlow.MERCHANT, "w-refuse");
        auth.smsCodeEdit.setText(code.equals("000000") ? "111111" : "000000");
        Thread.sleep(500);
        flow.click(auth.installButton);
        flow.settle(2000);
        assertFalse(WalletPay.existsPrivateKeyCerFile(ScreenFlow.MERCHANT, "w-refuse"));
        assertFalse(flow.wallet.devices().contains(ScreenFlow.DEVICE_NO));
    }

    @Test
    public void automaticInstallSavesTheServersCertificateThenAsksForAPassword() throws Exception {
        flow = new ScreenFlow("w-auto");
        flow.wallet.open(true);
        flow.evoke(flow.wallet.order("AUTO_CHECK_CER"), AuthType.AUTO_CHECK_CER);

        flow.until(() -> WalletPay.existsPrivateKeyCerFile(ScreenFlow.MERCHANT, "w-auto"));
        assertTrue(flow.wallet.devices().contains(ScreenFlow.DEVICE_NO));
        flow.awaitScreen(com.fenretix.sdk.wepay.features.password.SetupPwdActivity.class);
    }

    @Test
    public void disableAnotherDevicesCertificate() throws Exception {
        flow = new ScreenFlow("w-devices");
        flow.wallet.open(true).password("135790");
        flow.withCertificate();
        flow.wallet.certificate("other-device", "tablet");
        flow.evoke(flow.wallet.order("VERIFY_CERT"), AuthType.VERIFY_CERT);

        InstallCertActivity certPage = flow.awaitScreen(InstallCertActivity.class);
        flow.until(() -> certPage.adapter.getData().stream().filter(CertItemBean.class::isInstance).count() == 2);
        int position = 0;
        while (!"other-device".equals(((CertItemBean) certPage.adapter.getData().get(position)).getDeviceNo())) {
            position++;
        }
        // the row's disable button
        certPage.onItemClick(position, (CertItemBean) certPage.adapter.getData().get(position));
        CertDisableBottomDialogActivity dialog = flow.awaitScreen(CertDisableBottomDialogActivity.class);
        assertTrue(dialog.tipTv.getText().toString().contains("tablet"));
        flow.click(dialog.disableBtn);
        flow.until(dialog::isFinishing);

        assertFalse(flow.wallet.devices().contains("other-device"));
        assertTrue(flow.wallet.devices().contains(ScreenFlow.DEVICE_NO));
        shadowOf(certPage).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(1, certPage.adapter.getData().stream().filter(CertItemBean.class::isInstance).count());
    }

    @Test
    public void disableThisDevicesCertificate() throws Exception {
        flow = new ScreenFlow("w-self");
        flow.wallet.open(true).password("135790");
        flow.withCertificate();
        flow.evoke(flow.wallet.order("VERIFY_CERT"), AuthType.VERIFY_CERT);

        InstallCertActivity certPage = flow.awaitScreen(InstallCertActivity.class);
        flow.click(certPage.disableCertBtn);
        CertDisableBottomDialogActivity dialog = flow.awaitScreen(CertDisableBottomDialogActivity.class);
        flow.click(dialog.disableBtn);
        flow.until(dialog::isFinishing);

        assertFalse(flow.wallet.devices().contains(ScreenFlow.DEVICE_NO));
        shadowOf(certPage).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(certPage.isFinishing());
    }
}
