/*
 * A certificate management screen: it lists the user's other devices and offers enabling or
 * updating this device's certificate, or disabling it. Button texts and the disable button's
 * visibility follow KeyStorage.enableCert() and the evoke's certStatus. The list loads page by
 * page only in UPDATE status, and each further page is requested when scrolling stops with the
 * last row on screen. Disable dialogs are started for a result (1122 for a listed device, 2211 for
 * this device), and onActivityResult removes rows, closes the screen, or offers a re-download.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.domain.bean.CertListResultBean;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.kernel.biz.bo.CertStatus;
import com.fenretix.sdk.wepay.network.WbxNetwork;
import com.fenretix.sdk.wepay.platform.app.WbxBizBaseAppCompatActivity;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;
import com.fenretix.sdk.wepay.widget.Alert2ChooseDialog;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ViewX;

import java.util.ArrayList;
import java.util.List;

import app.actionbar.overlay.LogMessage;

@MixinPresenter(InstallCertPresenter.class)
public class InstallCertActivity extends WbxBizBaseAppCompatActivity implements InstallCertApi, ViewX.OnClickRestrictedListener, InstallCertAdapter.OnItemClickListener {

    private @InjectPresenter
    InstallCertPresenterApi mInstallCertPresenterApi;
    public final InstallCertAdapter adapter = new InstallCertAdapter();
    /**
     * Loads more only when scrolling stops and the last visible row has a visible area on screen.
     * The page index is advanced before the load is attempted.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null == layoutManager) {
                return;
            }
            final int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastItemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            final Rect lastItemDisplayFrame = new Rect();
            final View lastItemView = layoutManager.findViewByPosition(lastItemPosition);
            if (null == lastItemView) {
                return;
            }
            final boolean lastItemVisible = lastItemView.getGlobalVisibleRect(lastItemDisplayFrame);
            if (lastItemVisible && newState == RecyclerView.SCROLL_STATE_IDLE) {
                mInstallCertPresenterApi.increasePageIndex();
                loadNextPage();
            }
        }
    };
    public Button enableCertBtn;
    public Button disableCertBtn;
    public TextView certLogoTitleTv;
    public RecyclerView certRecyclerView;
    public TextView certListTipTv;
    /**
     * Counts certificate items received, excluding the placeholder footer row. hasMorePages
     * becomes false once the first response is judged to be the last page.
     */
    public int loadedCount = 0;
    public boolean hasMorePages = true;

    @Override
    public int getLayoutResourcesId() {
        return R.layout.wbx_sdk_activity_certificate;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        enableCertBtn = findViewById(R.id.enable_cert_btn);
        disableCertBtn = findViewById(R.id.disable_cert_btn);
        certLogoTitleTv = findViewById(R.id.cert_logo_title_tv);
        certRecyclerView = findViewById(R.id.recyclerView);
        certListTipTv = findViewById(R.id.cert_list_tip_tv);
    }

    @Override
    public void onInitViewData(Bundle args) {
        super.onInitViewData(args);
        getWbxSupportBar().getLabelTextView().setText(R.string.wbx_sdk_title_digital_certificate);
        // When no certificate is enabled, the screen shows the enable texts and hides the disable
        // button. onResume switches to the update texts when one is enabled and the status is
        // UPDATE.
        if (!KeyStorage.getInstance().enableCert()) {
            enableCertBtn.setText(R.string.wbx_sdk_enable_cert);
            certLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
            ViewX.visibleOrGone(disableCertBtn, false);
        }
        certRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        certRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds 8dp of bottom spacing under view type 1 rows only, which the adapter uses for
            // non-certificate (footer) entries.
            public final int bottomSpacing = (int) AndroidX.dp2px(8.f);

            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                final RecyclerView.Adapter adapter = parent.getAdapter();
                if (null == adapter) {
                    return;
                }
                // The catch keeps any exception from the position or view-type lookup from
                // escaping the layout pass.
                try {
                    final int itemCount = adapter.getItemCount();
                    if (itemCount <= 0) {
                        return;
                    }
                    final int itemViewType = adapter.getItemViewType(parent.getChildAdapterPosition(view));
                    switch (itemViewType) {
                        case 1:
                            outRect.bottom = bottomSpacing;
                            break;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnItemClickListener(this);
        certRecyclerView.setAdapter(adapter);
        // Requests the first page. loadNextPage does nothing unless the status is UPDATE.
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (KeyStorage.getInstance().enableCert() && getWbxBundle().getEvoke().getCertStatus() == CertStatus.UPDATE) {
            enableCertBtn.setText(R.string.wbx_sdk_update_digital_certificate);
            certLogoTitleTv.setText(R.string.wbx_sdk_enabled_digital_cert_title);
            ViewX.visibleOrGone(disableCertBtn, true);
        }
        // The scroll listener lives only between onResume and onPause, so paging never runs while
        // the screen is hidden.
        certRecyclerView.addOnScrollListener(scrollListener);
        ViewX.setOnClickRestrictedListener(this, enableCertBtn, disableCertBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        certRecyclerView.removeOnScrollListener(scrollListener);
        ViewX.setOnClickRestrictedListener(null, enableCertBtn, disableCertBtn);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A listed device was disabled: the row at the returned POSITION is removed and the whole
        // list is refreshed. A missing position (-1) leaves the list unchanged.
        if (requestCode == 1122 && resultCode == RESULT_OK && null != data) {
            final int position = data.getIntExtra("POSITION", -1);
            if (position > -1) {
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 2211 && resultCode == RESULT_OK) {
            ViewX.visibleOrGone(disableCertBtn, false);
            enableCertBtn.setText(getString(R.string.wbx_sdk_enable_cert));
            getWbxController().disposeBusinessController();
            AndroidX.showToast(this, R.string.wbx_sdk_device_cert_has_been_deactivated);
            finish();
        } else if (requestCode == 1122 && resultCode == 21 && null != data) {
            // Picks the message prefix for production ("P") or not ("D"). Confirming the dialog
            // runs onRedownloadConfirmed.
            final String paymentChannel = WbxNetwork.getInstance().isPro() ? "P" : "D";
            new Alert2ChooseDialog()
                    .setOnConfirmClickListener(this::onRedownloadConfirmed)
                    .showMessage(this, LogMessage.buildPrefix(paymentChannel).append(getString(R.string.wbx_sdk_cert_error_need_redownload_for_page)).toString(), "取消", "确定");
        }
    }

    @Override
    public void onClickRestricted(final View view) {
        if (disableCertBtn == view) {
            startActivityForResult(new Intent(this, CertDisableBottomDialogActivity.class)
                    .putExtra("SELF_DEVICES", true), 2211);
        } else if (enableCertBtn == view) {
            // In INSTALL status, enabling starts SMS authentication through the presenter;
            // otherwise the controller moves to the next business step.
            if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.INSTALL) {
                mInstallCertPresenterApi.onHttpAuthSms();
            } else {
                getWbxController().nextBusiness();
            }
        }
    }

    @Override
    public void onItemClick(final int position, final CertItemBean item) {
        // Passes the row position, the own-device flag as false, and the bean, so the dialog
        // deletes that device's certificate and can return the position.
        startActivityForResult(new Intent(this, CertDisableBottomDialogActivity.class)
                .putExtra("POSITION", position)
                .putExtra("SELF_DEVICES", false)
                .putExtra("BEAN", (Parcelable) item), 1122);
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. Then SAFE status continues to the next step, and any
        // other status reports a user cancel.
        super.onBackPressed();
        if (getWbxBundle().getEvoke().getCertStatus() == CertStatus.SAFE) {
            getWbxController().nextBusiness();
        } else {
            getWbxBizActivityDelegate().onCallback(Status.CANCEL, getString(R.string.wbx_sdk_biz_callback_result_user_cancelled));
        }
    }

    @Override
    public void postCertInvalid() {
        // Rewrites certStatus to INSTALL in the evoke copy. As a result, later enable clicks go to
        // SMS authentication and loadNextPage stops requesting pages.
        getWbxBundle().updateBranchEvokeData(getWbxBundle().getEvoke().copy(MapX.toMap(new Pair[]{new Pair("certStatus", CertStatus.INSTALL)})));
        enableCertBtn.setText(R.string.wbx_sdk_enable_cert);
        certLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
        ViewX.visibleOrGone(disableCertBtn, false);
    }

    /**
     * Skips the request when the status is not UPDATE, when hasMorePages is false, or when the
     * known total has been reached. A total of -1 counts as unknown: with 20 loaded and a total of
     * 20 it stops, but with a total of -1 it proceeds. The footer is shown before the request
     * starts.
     */
    public final void loadNextPage() {
        if (getWbxBundle().getEvoke().getCertStatus() != CertStatus.UPDATE) {
            return;
        }
        if ((loadedCount >= mInstallCertPresenterApi.getTotalCount() && mInstallCertPresenterApi.getTotalCount() != -1) || !hasMorePages) {
            return;
        }
        adapter.setBottomFooterVisible(true);
        mInstallCertPresenterApi.onHttpQueryCertList(this::onCertListLoaded);
    }

    private void onCertListLoaded(final CertListResultBean data) {
        List<Object> oldDataList = adapter.getData();
        if (oldDataList.size() > 0) {
            // If the last element is a certificate, new items go in at index 0. Otherwise they go
            // in before the trailing placeholder. For example, with [a, b, placeholder] start is
            // 2, the new items land at index 2, and the placeholder shifts to the end.
            int start = oldDataList.get(oldDataList.size() - 1) instanceof CertItemBean ? 0 : oldDataList.size() - 1;
            int newItemCount = data.getCertItems().size();
            loadedCount += newItemCount;
            adapter.getData().addAll(start, data.getCertItems());
            adapter.notifyItemRangeInserted(start, newItemCount);
        } else {
            // The first response is treated as the last page when pageIndex × limit equals the
            // total and loadedCount does not exceed it. With pageIndex 1, limit 10, total 10 and
            // 10 items, the list is set without a placeholder, the footer is hidden, and paging
            // ends.
            hasMorePages = true;
            loadedCount = data.getCertItems().size();
            final int pageIndex = mInstallCertPresenterApi.getPageRequest().getPageIndex();
            final boolean maybeLastPage = (pageIndex * mInstallCertPresenterApi.getPageRequest().getLimit()) == mInstallCertPresenterApi.getTotalCount() && loadedCount <= mInstallCertPresenterApi.getTotalCount();
            if (maybeLastPage) {
                ViewX.visibleOrGone(certListTipTv, loadedCount > 0);
                adapter.setData(new ArrayList<>(data.getCertItems()));
                adapter.setBottomFooterVisible(false);
                hasMorePages = false;
                return;
            }
            if (loadedCount < mInstallCertPresenterApi.getTotalCount()) {
                final ArrayList<Object> bean = new ArrayList<>(data.getCertItems());
                // Appends a plain Object as the placeholder row, which the adapter renders as the
                // footer (view type 1).
                bean.add(new Object());
                adapter.setData(bean);
            } else {
                adapter.setData(new ArrayList<>(data.getCertItems()));
            }
        }
        // The footer stays visible while fewer items than the total are loaded, and the tip shows
        // once any item is loaded.
        final boolean bottomFooterVisible = loadedCount < mInstallCertPresenterApi.getTotalCount();
        adapter.setBottomFooterVisible(bottomFooterVisible);
        ViewX.visibleOrGone(certListTipTv, loadedCount > 0);
    }

    /**
     * The dialog's argument is unused. The screen switches to the not-enabled texts, hides the
     * tip, list and disable button, and advances to the next business step.
     */
    private void onRedownloadConfirmed(final String to) {
        certLogoTitleTv.setText(R.string.wbx_sdk_not_enabled_digital_cert_title);
        enableCertBtn.setText(R.string.wbx_sdk_enable_cert);
        final View[] views = {certListTipTv, certRecyclerView, disableCertBtn};
        ViewX.gone(views);
        getWbxController().nextBusiness();
    }
}
