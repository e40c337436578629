/*
 * Shows a web page in a WebView inside the SDK's base activity and can return a card-binding
 * result to the caller. toHere passes the title, the URL and any extra beans as intent extras.
 * saveInstancePool supplies readers that take those values from the intent, under the same keys as
 * the @SaveInstance fields. onInitViewData sets the bar title, installs a chrome client that gates
 * page permission requests and a web client that watches navigation, then loads the URL. Reaching
 * a jump page or the callback URL ends the screen with RESULT_OK; pressing back ends it with
 * RESULT_CANCELED and both beans.
 */
package com.fenretix.sdk.wepay.features;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.fenretix.dns.web.DnsWebViewClient;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxNotifyActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxSupportBarActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.utils.PLogUtil;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;
import java.util.regex.Pattern;

@WbxMixinActivityDelegate({WbxFailureHandlerActivityDelegateImpl.class,
        WbxBundleActivityDelegateImpl.class,
        WbxSupportBarActivityDelegateImpl.class,
        WebViewDelegateImpl.class,
        WbxNotifyActivityDelegateImpl.class})
public class WbxWebActivity extends WbxBizBaseAppCompatActivity {

    private static final String TITLE = "TITLE";
    private static final String URL = "URL";

    @SaveInstance(value = TITLE)
    private String mTitleContent;
    @SaveInstance(value = URL)
    private String mUrl;
    @SaveInstance("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean")
    private OneStepBindBankCardResultBean mOneStepBindBankCardResultBean;
    @SaveInstance("com.fenretix.sdk.wepay.domain.bean.BindCardBean")
    private BindCardBean mBindCardBean;

    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate webViewDelegate;

    // Extras are merged after the title and URL, so an extras intent that carries TITLE or URL
    // keys replaces them. A null requestCode starts the screen without asking for a result.
    public static void toHere(Activity context, String title, String url, Integer requestCode, Intent extras) {
        // 进入H5界面。
        Intent intent = new Intent(context, WbxWebActivity.class)
                .putExtra(TITLE, title)
                .putExtra(URL, url)
                .putExtras(extras != null ? extras : new Intent());
        if (requestCode != null) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_h5;
    }

    @Override
    public void onBackPressed() {
        // Both beans are returned even when they are null, in which case the extras hold null.
        setResult(Activity.RESULT_CANCELED, new Intent()
                .putExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean", (Parcelable) mOneStepBindBankCardResultBean)
                .putExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean", (Parcelable) mBindCardBean));
        super.onBackPressed();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        getWbxBundle().allowNullEvoke();
        super.onCreate(savedInstanceState);
    }

    @Override public void onInitView() {
        super.onInitView();
        // The delegate's setters and loaders do nothing while it has no WebView, so this must come
        // before the client setup and the load in onInitViewData.
        webViewDelegate.setWebView(findViewById(R.id.wv));
    }

    @Override public void onInitViewData(Bundle savedInstanceState) {
        super.onInitViewData(savedInstanceState);

        getWbxSupportBar().getLabelTextView().setText(mTitleContent);
        webViewDelegate.setWebChromeClient(new WebChromeClient() {
            // Grants every requested resource when the origin's host contains either service host
            // suffix. A null origin or host, or any other host, is denied.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onPermissionRequest(final PermissionRequest request) {
                Uri origin = request.getOrigin();
                if (isServiceHost(origin)) {
                    request.grant(request.getResources()); // 这里可以对权限做判断.
                } else {
                    request.deny();
                }
            }
        });
        // The web client is built with a predicate over the same two host suffixes that
        // isServiceHost checks.
        webViewDelegate.setWebViewClient(new DnsWebViewClient(uri -> uri.getHost().contains(".pay-gateway.example")
                || uri.getHost().contains(".wallet-service.example")) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads, the request-based one and the deprecated string one, share the
                // same checks and fall back to the matching superclass version.
                return proxyShouldOverrideUrlLoading(view, request.getUrl(), () -> superShouldOverrideUrlLoading(view, request));
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return proxyShouldOverrideUrlLoading(view, Uri.parse(url), () -> superShouldOverrideUrlLoading(view, url));
            }

            @SuppressWarnings("BooleanMethodIsAlwaysInverted")
            public boolean proxyShouldOverrideUrlLoading(WebView view, Uri uri, Supplier<Boolean> superEvoke) {
                // This is checked before the callback URL, so when both beans are present a path
                // containing /jumpPage.jsp wins. Example: a path ending in /bind/jumpPage.jsp
                // makes the view's background fully transparent, returns the bind-card bean with
                // RESULT_OK and finishes. Returning false leaves the load to the WebView.
                if (mBindCardBean != null && uri.getPath() != null && uri.getPath().contains("/jumpPage.jsp")) {
                    view.setBackgroundColor(0x00000000);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean", (Parcelable) mBindCardBean));
                    finish();
                    return false;
                }
                // Matches by substring on the whole URL, so a callback value of /cb also matches a
                // URL that continues past /cb with a query.
                if (null != mOneStepBindBankCardResultBean
                        && !TextUtils.isEmpty(mOneStepBindBankCardResultBean.getCallbackUrl())
                        && uri.toString().contains(mOneStepBindBankCardResultBean.getCallbackUrl())) {
                    view.setBackgroundColor(0x00000000);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean", (Parcelable) mOneStepBindBankCardResultBean));
                    finish();
                    return false;
                }
                return superEvoke.get();
            }

            // These helpers let the fallback supplier reach the DnsWebViewClient implementation of
            // each overload.
            private Boolean superShouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            private Boolean superShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page start and page finish turn the failure handler's loading state on and off.
                getWbxFailureHandler().handlerLoading(true);
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getWbxFailureHandler().handlerLoading(false);
                // The page title is used only when the bar label is still empty, that is when no
                // title came in. It must also contain at least one character in the range given by
                // re.
                String title = view.getTitle();
                if (null != getWbxSupportBar()) {
                    if (null != getWbxSupportBar().getLabelTextView()) {
                        if (TextUtils.isEmpty(getWbxSupportBar().getLabelTextView().getText())) {
                            if (!TextUtils.isEmpty(title)) {
                                String re = "[\u4e00-\u9fa5]";
                                if (Pattern.compile(re).matcher(title).find()) {
                                    getWbxSupportBar().getLabelTextView().setText(title);
                                }
                            }
                        }
                    }
                }
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                PLogUtil.e(error.toString());
                // Every certificate error is logged and the load is cancelled; no path lets it
                // proceed.
                handler.cancel();// 证书校验失败时拒绝加载
            }
        });

        // mUrl is the @SaveInstance field kept under the URL key, which saveInstancePool reads
        // from the intent's URL extra.
        webViewDelegate.loadUrl(mUrl);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Each key matches a @SaveInstance key above and pairs with a supplier that reads the
        // intent extra of that same name.
        return MapX.toMap(new Pair[]{
                new Pair<>(TITLE, (Supplier<Object>) () -> getIntent().getStringExtra(TITLE)),
                new Pair<>(URL, (Supplier<Object>) () -> getIntent().getStringExtra(URL)),
                new Pair<>("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean", (Supplier<Object>) () -> getIntent().getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.OneStepBindBankCardResultBean")),
                new Pair<>("com.fenretix.sdk.wepay.domain.bean.BindCardBean", (Supplier<Object>) this::readBindCardBeanExtra)});
    }

    // Uses a substring match, so a host containing either suffix anywhere counts. A null uri or
    // host gives false.
    private static boolean isServiceHost(Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        return host != null && (host.contains(".pay-gateway.example")
                || host.contains(".wallet-service.example"));
    }

    private Object readBindCardBeanExtra() {
        return getIntent().getParcelableExtra("com.fenretix.sdk.wepay.domain.bean.BindCardBean");
    }
}
