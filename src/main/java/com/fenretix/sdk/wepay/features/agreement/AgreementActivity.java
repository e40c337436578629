/*
 * Shows one agreement page in a WebView inside a bottom dialog and decides when the user may
 * confirm it. onInitViewData reads the saved AgreementBean, installs a chrome client that limits
 * permissions, a page client and the "android" script bridge, then loads the agreement URL. When a
 * top-level page finishes, the page client slides in the confirm bar and watches scrolling, while
 * the bridge reports the page height; either path sets agreementUnread to true once the text
 * counts as read. Back or close either steps back in the WebView or finishes with a cancel result
 * or a failure callback.
 */
package com.fenretix.sdk.wepay.features.agreement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.fenretix.dns.web.DnsWebViewClient;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.features.WebViewDelegate;
import com.fenretix.sdk.wepay.features.WebViewDelegateImpl;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxMixinActivityDelegate;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.DebugLogUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Locale;
import java.util.Map;

@WbxMixinActivityDelegate(
        append = true, value = {WebViewDelegateImpl.class}
)
@MixinPresenter(AgreementPresenter.class)
public class AgreementActivity extends WbxBizDialogBaseAppCompatActivity implements AgreementApi, ViewX.OnClickRestrictedListener {

    // Agreement being shown, restored under KEY_BEAN; saveInstancePool supplies its first value
    // from the launching intent, and it is sent back with the cancel result.
    @SaveInstance(value = "KEY_BEAN")
    private AgreementBean agreement;
    // Injected WebView helper; onInitView must hand it the WebView before onInitViewData sets its
    // client and loads the URL.
    @InjectDelegate(WebViewDelegateImpl.class)
    private WebViewDelegate mWebViewDelegate;
    @InjectPresenter
    private AgreementPresenterApi agreementPresenter;

    // True means confirming is allowed: it starts as the negation of isReadTheWhole and is set
    // true once the scroll bottom is reached or the page fits on screen; the confirm button only
    // proceeds while it is true.
    public boolean agreementUnread;
    // Set by a tap on parentLayout; makes onBackPressed close the dialog even when the WebView has
    // history.
    public boolean parentClicked;
    public WebView webView;
    public NestedScrollView scrollView;
    public ViewGroup parentLayout;
    public AppCompatButton confirmButton;
    public AppCompatImageButton closeButton;
    public AppCompatTextView centerHint;
    public AppCompatTextView agreementHint;
    public LinearLayoutCompat bottomLayout;
    // Spacer whose height is set to the confirm bar's height plus its bottom margin, or to zero;
    // that height also sets the scroll threshold for counting the page as read.
    public View bottomSpace;


    @Override
    public void finish() {
        super.finish();
        // Exit animation is applied right after super.finish, as overridePendingTransition
        // requires.
        this.overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_agreement;
    }

    @Override
    public void onBackPressed() {
        // Close the dialog when the background was tapped or the WebView has no history; otherwise
        // step back one page.
        if(this.parentClicked || !this.webView.canGoBack()) {
            // An auth item sets no result; instead the business flow gets a FAIL callback with the
            // user-canceled text and its controller is disposed after super.onBackPressed. Other
            // flows get RESULT_CANCELED carrying the current bean.
            boolean authItem = this.getWbxBundle().isAuthItem();
            if(!authItem) {
                this.setResult(RESULT_CANCELED, new Intent().putExtra("KEY_BEAN", this.agreement));
            }
            super.onBackPressed();
            if(authItem) {
                this.getWbxBizActivityDelegate().onCallback(Status.FAIL, this.getString(R.string.wbx_sdk_biz_user_canceled_agreement_hint));
                this.getWbxController().disposeBusinessController();
            }
        } else {
            this.webView.goBack();
        }

    }

    @Override
    public void onClickRestricted(View v) {
        // A background tap sets parentClicked and falls through to onBackPressed, so it closes the
        // dialog in one step rather than going back a page.
        if(v == this.parentLayout) {
            this.parentClicked = true;
        } else if(v == this.confirmButton) {
            // Only when confirming is allowed does the presenter get agreement.copy with a
            // confirm=true entry; otherwise the presenter animates the center hint instead.
            if(this.agreementUnread) {
                this.agreementPresenter.agreementConfirm(this.agreement.copy(MapX.toMap(new Pair[]{new Pair("confirm", Boolean.valueOf(true))})));
            } else {
                this.agreementPresenter.showCenterHintAnimation(this.centerHint);
            }

            return;
        } else if(v != this.closeButton) {
            // Taps on any other view are ignored.
            return;
        }

        this.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.getWbxBizActivityDelegate().allowNullCallback();
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        this.closeButton = this.findViewById(R.id.btn_close);
        this.scrollView = this.findViewById(R.id.scrollView);
        this.confirmButton = this.findViewById(R.id.btn_confirm);
        this.bottomLayout = this.findViewById(R.id.bottom_layout);
        this.agreementHint = this.findViewById(R.id.tv_agreementHint);
        this.bottomSpace = this.findViewById(R.id.bottom_space);
        this.centerHint = this.findViewById(R.id.tv_centerHint);
        // parentLayout is the container of the view with id parent, not that view itself; taps on
        // it count as background taps.
        this.parentLayout = (ViewGroup) this.findViewById(R.id.parent).getParent();
        this.webView = this.findViewById(R.id.webView);
        // The delegate needs the WebView here, before onInitViewData configures and loads it.
        this.mWebViewDelegate.setWebView(this.webView);
    }

    @Override
    public void onInitViewData(Bundle bundle) {
        super.onInitViewData(bundle);
        String tips = this.agreement.getTips();
        // An agreement that need not be read in full starts confirmable; one that must be read
        // stays blocked until the scroll or height check clears it.
        this.agreementUnread = !this.agreement.isReadTheWhole();
        this.confirmButton.setBackgroundResource(this.agreementUnread?R.drawable.wbx_sdk_selector_agreement:R.drawable.wbx_sdk_bg_b3b3b3_r5);
        ViewX.visibleOrGone(this.agreementHint, !TextUtils.isEmpty(tips));
        this.agreementHint.setText(tips);
        // Without tips the confirm bar also loses its background.
        if(TextUtils.isEmpty(tips)) {
            this.bottomLayout.setBackgroundResource(0);
        }

        ObjectX.safeRun(this.getSupportActionBar(), (bar) -> bar.setDisplayHomeAsUpEnabled(false));
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // Grants the requested resources only to https origins whose host passes
                // isServiceHost; a null origin, another scheme or another host is denied.
                if(origin != null && "https".equalsIgnoreCase(origin.getScheme()) && AgreementActivity.this.isServiceHost(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
        // The DnsWebViewClient predicate checks whether the host contains either service domain
        // suffix.
        this.mWebViewDelegate.setWebViewClient(new DnsWebViewClient((l) -> {
            return l.getHost().contains(".pay-service.example") || l.getHost().contains(".sdk-vendor.example");
        }) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Nothing below runs for an empty url, so the loading indicator is not hidden in
                // that case.
                if(!TextUtils.isEmpty(url)) {
                    // Drop the previous page's read listener and return to the top so each page
                    // starts a fresh read check.
                    AgreementActivity.this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                    AgreementActivity.this.scrollView.scrollTo(0, 0);
                    view.post(this::hideLoading);
                    // A page with history is a followed link rather than the agreement itself: the
                    // confirm bar is hidden and the spacer collapsed to zero.
                    if(view.canGoBack()) {
                        ViewX.gone(AgreementActivity.this.bottomLayout);
                        ViewGroup.LayoutParams spaceLayoutParam = AgreementActivity.this.bottomSpace.getLayoutParams();
                        spaceLayoutParam.height = 0;
                        AgreementActivity.this.bottomSpace.setLayoutParams(spaceLayoutParam);
                    } else {
                        // On the agreement page the bar shows only while the agreement is not yet
                        // confirmed.
                        ViewX.visibleOrGone(AgreementActivity.this.bottomLayout, !AgreementActivity.this.agreement.isConfirm());
                        if(!AgreementActivity.this.agreement.isConfirm()) {
                            int offsetY = AgreementActivity.this.bottomLayout.getMeasuredHeight();
                            ViewGroup.MarginLayoutParams bottomMarginLayoutParam = (ViewGroup.MarginLayoutParams)AgreementActivity.this.bottomLayout.getLayoutParams();
                            ViewGroup.LayoutParams spaceLayoutParam = AgreementActivity.this.bottomSpace.getLayoutParams();
                            // Spacer height is bar height plus bottom margin, e.g. 150 + 24 = 174
                            // px; the bar starts translated down by that amount and the presenter
                            // animates it into view.
                            spaceLayoutParam.height = offsetY + bottomMarginLayoutParam.bottomMargin;
                            AgreementActivity.this.bottomSpace.setLayoutParams(spaceLayoutParam);
                            AgreementActivity.this.bottomLayout.setTranslationY((float)spaceLayoutParam.height);
                            AgreementActivity.this.agreementPresenter.showBottomConfirmAnimation(AgreementActivity.this.bottomLayout);
                            AgreementActivity.this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    // Example: content 3000 px, spacer 200 px, view 1000 px; the
                                    // page counts as read from scrollY 3000 - 40 - 1000 = 1960.
                                    int offsetY1 = v.getScrollY();
                                    View child = v.getChildAt(0);
                                    int viewPorts = v.getHeight() + offsetY1;
                                    // Scrolled close enough to the bottom: the agreement counts as read
                                    if(child.getHeight() - spaceLayoutParam.height / 5 <= viewPorts) {
                                        // Only ever set to true here; scrolling back up does not
                                        // undo it.
                                        AgreementActivity.this.agreementUnread = true;
                                        AgreementActivity.this.confirmButton.setBackgroundResource(R.drawable.wbx_sdk_selector_agreement);
                                    }

                                }
                            });
                            DebugLogUtils.d("WEBOX-WEBVIEW", "Begin evaluate javascript method.", null);
                            // Asks the page for document.body.scrollHeight through the "android"
                            // bridge, so a page short enough to fit can count as read without
                            // scrolling (see AndroidJs).
                            view.post(() -> {
                                view.evaluateJavascript("javascript:window.android.onWindowHeight(document.body.scrollHeight)", null);
                            });
                        }
                    }
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loading toggles are posted to the WebView's queue; showLoading and hideLoading
                // do nothing when there is no failure handler.
                view.post(this::showLoading);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is canceled on any SSL error.
                ObjectX.safeRun(handler, SslErrorHandler::cancel);
            }

            private void hideLoading() {
                if(AgreementActivity.this.getWbxFailureHandler() != null) {
                    AgreementActivity.this.getWbxFailureHandler().handlerLoading(false);
                }

            }

            private void showLoading() {
                if(AgreementActivity.this.getWbxFailureHandler() != null) {
                    AgreementActivity.this.getWbxFailureHandler().handlerLoading(true);
                }

            }
        });
        // Registered under "android", the name the script in onPageFinished calls.
        this.webView.addJavascriptInterface(new AndroidJs(), "android");
        // Loading starts only after both clients and the bridge are in place.
        this.mWebViewDelegate.loadUrl(this.agreement.getUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        this.agreementPresenter.onActivityPause();
        // Click listeners exist only between onResume and onPause, so taps while paused are
        // ignored; the presenter is told of each transition.
        ViewX.setOnClickRestrictedListener(null, new View[]{this.confirmButton, this.closeButton, this.parentLayout});
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, new View[]{this.confirmButton, this.closeButton, this.parentLayout});
        this.agreementPresenter.onActivityResume();
    }

    // Case-insensitive suffix match that needs a dot before the domain, so a bare domain or a name
    // ending without that dot is rejected; null returns false.
    private boolean isServiceHost(String host) {
        if(host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.endsWith(".pay-service.example") || h.endsWith(".sdk-vendor.example");
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        return MapX.toMap(new Pair[]{new Pair("KEY_BEAN", (Supplier<Object>) () -> {
            return this.getIntent().getParcelableExtra("KEY_BEAN");
        })});
    }

    // Receives the page's content height from the loaded page's script
    public class AndroidJs {
        /**
         * JavascriptInterface methods run off the main thread, so the check is posted to the main
         * looper before it touches views.
         */
        @JavascriptInterface
        public void onWindowHeight(int contentHeight) {
            (new Handler(Looper.getMainLooper())).post(() -> {
                this.checkContentHeight(contentHeight);
            });
        }

        private void checkContentHeight(int contentHeight) {
            // Available height is parentLayout's measured height minus 80dp, e.g. 2000 - 240 =
            // 1760 px at 3x density; content of 0 or at most that height counts as read, while
            // 2500 or a negative value leaves the decision to the scroll check.
            int childHeight = AgreementActivity.this.parentLayout.getMeasuredHeight() - (int)AndroidX.dp2px(80.0F);
            DebugLogUtils.d("WEBOX-WEBVIEW", String.format(Locale.CHINA, "onPageFinished >>> ContentHeight = %d, MeasuredHeight = %d", new Object[]{Integer.valueOf(contentHeight), Integer.valueOf(childHeight)}), null);
            if(contentHeight <= childHeight && contentHeight > 0 || contentHeight == 0) {
                AgreementActivity.this.agreementUnread = true;
                AgreementActivity.this.confirmButton.setBackgroundResource(R.drawable.wbx_sdk_selector_agreement);
            }

        }
    }
}
