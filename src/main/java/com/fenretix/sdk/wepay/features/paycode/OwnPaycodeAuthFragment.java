/*
 * Shows the consent screen that comes before the payment code is opened. Tapping the open button
 * goes on only when the agreement checkbox is ticked and the network is available, and then hands
 * off to the presenter taken lazily from the hosting OwnPaycodeActivity. If the box is unticked,
 * the agreement row shakes sideways instead. Views are looked up in onViewCreated, and click
 * listeners are attached in onResume and removed in onPause. onDestroyView disposes the lazy
 * presenter and cancels a shake that is still running.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.WbxSdkConstants;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.utils.NetUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

public class OwnPaycodeAuthFragment extends Fragment implements ViewX.OnClickRestrictedListener {
    /**
     * Resolved through getPresenter on the first get(), and disposed in onDestroyView.
     */
    public final Lazy<OwnPaycodePresenterApi> presenter;

    public Button paycodeButton;
    public LinearLayoutCompat protocolLayout;
    public CheckBox protocolCheckBox;
    public TextView webProtocolText;
    public ObjectAnimator shakeAnimator;

    public OwnPaycodeAuthFragment() {
        presenter = new Lazy<>(this::getPresenter);
    }

    /**
     * The cast requires the fragment to be hosted by an OwnPaycodeActivity, or a
     * ClassCastException is thrown. It runs only on the first presenter.get(), which here comes
     * from a click while the fragment is resumed.
     */
    private OwnPaycodePresenterApi getPresenter() {
        OwnPaycodeActivity activity = (OwnPaycodeActivity) getActivity();
        return activity.getOwnPaycodePresenterApi();
    }

    @Override
    public void onClickRestricted(View v) {
        if (v == paycodeButton) {
            if (!protocolCheckBox.isChecked()) {
                Animator animator = shakeAnimator;
                // A new shake starts only when none is running, so repeated taps during the
                // animation neither stack nor restart it.
                if (animator == null || !animator.isStarted()) {
                    // The keyframes 20, 0, -20, 0 px move the row right, back, left and back. With
                    // a repeat count of 1 the sequence plays twice, 2 × 200 ms = 400 ms in all.
                    shakeAnimator = ObjectAnimator.ofFloat(protocolLayout, "translationX", 20, 0, -20, 0);
                    shakeAnimator.setDuration(200);
                    shakeAnimator.setRepeatCount(1);
                    shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    shakeAnimator.start();
                }
                return;
            }
            // Checked after the agreement, so an unticked box always shakes, even when offline.
            if (!NetUtils.isNetworkAvailable(getContext())) {
                AndroidX.showToast(getActivity(), R.string.wbx_sdk_network_abnormal);
                return;
            }
            presenter.get().launchCheckPasswordBusiness();
        } else if (v == webProtocolText) {
            // Opens the agreement web page with a fixed title and the agreement URL of the current
            // environment.
            Navigation.toWbxWebActivity(getActivity(),
                    "微包付款码服务协议",
                    WbxSdkConstants.INSTANCE.getEnvironment().getPaymentCodeAgreementUrl());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode_auth, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the lazy presenter here means a recreated view looks it up again from the
        // activity.
        presenter.dispose();
        Animator animator = shakeAnimator;
        // Cancels and clears only a running animator; a finished one stays referenced and is
        // replaced by the next shake.
        if (animator != null && animator.isStarted()) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listeners while paused keeps clicks from reaching the presenter in the
        // background; onResume attaches them again.
        ViewX.setOnClickRestrictedListener(null, paycodeButton, webProtocolText);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, paycodeButton, webProtocolText);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        protocolLayout = view.findViewById(R.id.protocolLayout);
        protocolCheckBox = view.findViewById(R.id.checkbox);
        webProtocolText = view.findViewById(R.id.tv_webProtocol);
        paycodeButton = view.findViewById(R.id.btn_openPaycode);
    }
}
