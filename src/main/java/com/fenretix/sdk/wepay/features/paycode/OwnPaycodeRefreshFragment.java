/*
 * Shows the refresh screen of the own-paycode flow and turns a tap on its button into a new
 * generate request. The button is found in onViewCreated, its click listener is attached in
 * onResume and removed in onPause, and the presenter is fetched lazily from the hosting
 * OwnPaycodeActivity and released in onDestroyView.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.utils.NetUtils;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.utils.property.Lazy;

public class OwnPaycodeRefreshFragment extends Fragment implements ViewX.OnClickRestrictedListener {
  /**
   * Requires the host to be an OwnPaycodeActivity; any other host fails the cast on first use.
   */
  public final Lazy<OwnPaycodePresenterApi> presenter = new Lazy<>(this::getPresenter);

  public Button refreshButton;

  private OwnPaycodePresenterApi getPresenter() {
    return ((OwnPaycodeActivity) getActivity()).getOwnPaycodePresenterApi();
  }

  @Override
  public void onClickRestricted(View view) {
    if (view == refreshButton) {
      // Offline taps only toast the network error; online taps request generation with loading
      // shown.
      if (!NetUtils.isNetworkAvailable(getContext())) {
        AndroidX.showToast(getActivity(), R.string.wbx_sdk_network_abnormal, 0);
        return;
      }
      presenter.get().postPaycodeGenerate(false);
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.wbx_sdk_fragment_own_paycode_refresh, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    presenter.dispose();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clearing the listener while paused stops taps from reaching the presenter until onResume
    // attaches it again.
    ViewX.setOnClickRestrictedListener(null, refreshButton);
  }

  @Override
  public void onResume() {
    super.onResume();
    ViewX.setOnClickRestrictedListener(this, refreshButton);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshButton = view.findViewById(R.id.btn_refresh);
  }
}
