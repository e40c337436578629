package com.fenretix.sdk.wepay.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.WebView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.ResultBean;
import com.fenretix.sdk.wepay.platform.app.Navigation;

import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The H5 page of a bank's card binding: it opens the bank's URL and, once the bank sends the
 * user to the jump page, returns the binding to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class WbxWebActivityTest {

    /**
     * As at the app's start: the manifest's installers.
     */
    @Before
    public void install() {
        EhkInstaller.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(WbxInstaller.class);
    }


    /** The bank bind page, opened for result with card C1's binding. */
    private static WbxWebActivity openBindPage() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BindCardBean bindCard = new BindCardBean(new ResultBean<>(), "C1", "Test Bank", CardType.DEBIT_CARD, "储蓄卡",
                NetworkApiStatus.PROCESS, "K1", "Y", "http://127.0.0.1/bank/bind", "t-1", true);
        Navigation.toWbxWebActivity(caller, "Bind card", "http://127.0.0.1/bank/bind", 100,
                new Intent().putExtra(BindCardBean.class.getName(), (Parcelable) bindCard));

        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WbxWebActivity.class, started).setup().get();
    }

    @Test
    public void bankJumpPageReturnsTheBinding() {
        WbxWebActivity page = openBindPage();
        WebView webView = page.findViewById(R.id.wv);
        assertEquals("http://127.0.0.1/bank/bind", shadowOf(webView).getLastLoadedUrl());

        boolean handled = shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, Uri.parse("http://127.0.0.1/bank/jumpPage.jsp?r=ok").toString());
        assertEquals(false, handled);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        BindCardBean returned = shadowOf(page).getResultIntent().getParcelableExtra(BindCardBean.class.getName());
        assertEquals("C1", returned.getBindCardId());
    }

    @Test
    public void phoneLinkOnTheBankBindPageKeepsThePageOpen() {
        WbxWebActivity page = openBindPage();
        WebView webView = page.findViewById(R.id.wv);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:95588");
        assertFalse(page.isFinishing());
    }
}
