/*
 * A bottom-sheet style activity that asks the user to confirm disabling a certificate, either for
 * this device or for a device picked from a list. Its three @SaveInstance fields use the same keys
 * that saveInstancePool fills from the launching intent's extras. A click on disable picks the
 * device number and hands the delete to the presenter. Success finishes with RESULT_OK, one
 * particular failure finishes with result code 21, and cancel or back finishes with
 * RESULT_CANCELED. In every case the launching intent is what gets returned.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.platform.app.WbxBizDialogBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.app.delegate.InjectDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBizActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxBundleActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegate;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxFailureHandlerActivityDelegateImpl;
import com.fenretix.sdk.wepay.platform.bundle.SaveInstance;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.utils.WeboxPermissionUtils;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.function.Supplier;

import java.util.Map;

@MixinPresenter(CertDisableBottomPresenter.class)
public class CertDisableBottomDialogActivity extends WbxBizDialogBaseAppCompatActivity implements CertDisableBottomViewApi, ViewX.OnClickRestrictedListener {
    /**
     * Row position of the chosen device in the caller's list, or -1 when the extra is absent. It
     * is never read here, but it travels back inside the returned intent.
     */
    private @SaveInstance("POSITION")
    int mPosition;
    private @SaveInstance("BEAN")
    CertItemBean mCertItemBean;
    /**
     * Chooses the own-device path (true) or the listed-device path (false). It defaults to true
     * when the extra is missing.
     */
    private @SaveInstance("SELF_DEVICES")
    boolean isSelfDevices;
    private @InjectPresenter
    CertDisableBottomPresenterApi mCertDisableBottomPresenterApi;
    private @InjectDelegate(WbxFailureHandlerActivityDelegateImpl.class)
    WbxFailureHandlerActivityDelegate mWbxFailureHandlerActivityDelegate;
    private @InjectDelegate(WbxBundleActivityDelegateImpl.class)
    WbxBundleActivityDelegate mWbxBundleActivityDelegate;
    private @InjectDelegate(WbxBizActivityDelegateImpl.class)
    WbxBizActivityDelegate mWbxBizActivityDelegate;
    public Button disableBtn;
    public Button cancelBtn;
    public TextView tipTv;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_cert_disable_bottom;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate. finish() sets the matching slide-down
        // exit.
        overridePendingTransition(R.anim.wbx_sdk_anim_fade_in_up, 0);
        mWbxBizActivityDelegate.allowNullCallback();
        // Both delegate calls come before super.onCreate, so the delegates are configured before
        // the base setup runs.
        mWbxBundleActivityDelegate.allowNullEvoke();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        disableBtn = findViewById(R.id.disable_btn);
        cancelBtn = findViewById(R.id.cancel);
        tipTv = findViewById(R.id.tip_tv);
    }

    @Override
    public void onInitViewData(final Bundle args) {
        super.onInitViewData(args);
        // For this device, the tip is filled only when the nickname request calls back. For
        // another device it uses the bean's description, so mCertItemBean must be present whenever
        // isSelfDevices is false.
        if (isSelfDevices) {
            WeboxPermissionUtils.requestDeviceNickname(this, this::updateTipWithDeviceName);
        } else {
            tipTv.setText(getString(R.string.wbx_sdk_disable_tip_prefix) + mCertItemBean.getDeviceDesc() + getString(R.string.wbx_sdk_disable_tip_suffix));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached here and cleared in onPause, so the buttons do nothing while
        // the activity is paused.
        ViewX.setOnClickRestrictedListener(this, disableBtn, cancelBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, disableBtn, cancelBtn);
    }

    @Override
    public void onBackPressed() {
        // The cancel button also routes here, so both paths report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wbx_sdk_anim_fade_out_down);
    }

    @Override
    public Map<String, Supplier<?>> saveInstancePool() {
        // Each supplier reads its intent extra only when invoked. Defaults are -1 for POSITION,
        // true for SELF_DEVICES, and null for BEAN when absent.
        return MapX.toMap(new Pair[]{new Pair("POSITION", (Supplier<Object>) () -> getIntent().getIntExtra("POSITION", -1)),
                new Pair("SELF_DEVICES", (Supplier<Object>) () -> getIntent().getBooleanExtra("SELF_DEVICES", true)),
                new Pair("BEAN", (Supplier<Object>) () -> getIntent().getParcelableExtra("BEAN"))});
    }

    @Override
    public void onClickRestricted(final View view) {
        if (disableBtn == view) {
            String deviceNo;
            // This device's number comes from KeyStorage, while a listed device's number comes
            // from its bean.
            if (isSelfDevices) {
                deviceNo = KeyStorage.getInstance().getDeviceNumber();
            } else {
                deviceNo = mCertItemBean.getDeviceNo();
            }
            // The presenter runs finishWithOk on success and finishOfferingRedownload only for its
            // one recognised error code.
            mCertDisableBottomPresenterApi.onHttpDeleteCert(isSelfDevices, deviceNo, this::finishWithOk, this::finishOfferingRedownload);
        } else if (cancelBtn == view) {
            onBackPressed();
        }
    }

    /**
     * The boolean result is ignored, so the tip shows KeyStorage's device name whether or not the
     * request succeeded.
     */
    private void updateTipWithDeviceName(final boolean bool) {
        tipTv.setText(getString(R.string.wbx_sdk_disable_tip_prefix) + KeyStorage.getInstance().getDeviceName() + getString(R.string.wbx_sdk_disable_tip_suffix));
    }

    private void finishWithOk() {
        // Returning the launching intent hands its POSITION extra back to the caller, which
        // removes that row.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void finishOfferingRedownload() {
        // Result code 21 is what InstallCertActivity matches, together with request code 1122, to
        // offer a certificate re-download.
        setResult(21, getIntent());
        finish();
    }
}
