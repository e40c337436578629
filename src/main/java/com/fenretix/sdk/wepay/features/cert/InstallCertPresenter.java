/*
 * Requests the certificate-install SMS and pages through the certificate list, reporting each step
 * to the behaviour tracker. On a successful SMS response, the masked identity, name and mobile
 * fields and the captcha id are copied into a new evoke snapshot before the flow advances to the
 * next business step. List queries share one mutable page request, so a caller advances it with
 * increasePageIndex before asking for the next page. totalCount holds the count from the latest
 * successful list response.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean;
import com.fenretix.sdk.wepay.domain.bean.CertListResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.EncryptionReq;
import com.fenretix.sdk.wepay.domain.req.PageRequestReq;
import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegatePresenter;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.kernel.biz.bo.UserData;
import com.fenretix.sdk.wepay.platform.exception.ErrorCode;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Consumer;

public class InstallCertPresenter extends AbstractWbxMixinDelegatePresenter<InstallCertApi>
    implements InstallCertPresenterApi {

  /**
   * One shared paging object is sent with every queryCertList call and mutated in place by
   * increasePageIndex, so pages advance only when the caller asks for it.
   */
  public final PageRequestReq pageRequest = new PageRequestReq(20, 1);
  /**
   * Stays -1 until the first successful list response, which lets callers tell "not loaded yet"
   * apart from an empty list (0).
   */
  public int totalCount = -1;

  @Override
  public PageRequestReq getPageRequest() {
    return this.pageRequest;
  }

  @Override
  public int getTotalCount() {
    return totalCount;
  }

  @Override
  public void increasePageIndex() {
    pageRequest.setPageIndex(pageRequest.getPageIndex() + 1);
  }

  @Override
  public void onHttpAuthSms() {
    // The loading indicator is hidden in handleAuthSmsResult once any result arrives, whether or
    // not its status is SUCCESS.
    handlerLoading(true);

    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起证书下发短信请求");
    getWePayApi().authSms(EncryptionReq.disable(),
        this::handleAuthSmsResult,
        this::handleAuthSmsFailure);

  }

  private void handleAuthSmsResult(AuthSmsResultBean resultBean) {
    handlerLoading(false);
    if (NetworkApiStatus.SUCCESS == resultBean.getStatus()) {
      UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书下发短信请求成功");

      // The evoke data is rebuilt from the inside out: user data first, then the plus data holding
      // it, then the evoke data holding that plus the captcha id, because each level is copied
      // rather than edited.
      UserData userData = bundleDelegateForwarder.getEvoke().getPlus().getUserBO().copy(MapX.toMap(
          Pair.create("idCardNoDesc", resultBean.getIdCardNoDesc()),
          Pair.create("realName", resultBean.getNameDesc()),
          Pair.create("mobileDesc", resultBean.getMobileDesc())
      ));
      EvokePlusData plusData = bundleDelegateForwarder.getEvoke().getPlus().copy(MapX.toMap(
          Pair.create("userData", userData)
      ));
      EvokeData evokeData = bundleDelegateForwarder.getEvoke()
          .copy(MapX.toMap(
              Pair.create("plus", plusData),
              Pair.create("kaptchaId", resultBean.getKaptchaId())
          ));
      // The branch evoke data must be replaced before nextBusiness runs, so the next step reads
      // the new user fields and kaptchaId.
      bundleDelegateForwarder.updateBranchEvokeData(evokeData);

      controllerDelegateForwarder.nextBusiness();
    } else {
      UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书下发短信请求失败", null, null, MapX.toMap(
          Pair.create("cause", resultBean.getCause())
      ));

      // A non-success status arrives through the result callback rather than the failure callback,
      // so its cause is shown here in an alert with a single confirm button.
      postShowAlertDialog(resultBean.getCause(), R.string.wbx_sdk_sure);
    }
  }

  private void handleAuthSmsFailure(Failure failure) {
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "证书下发短信请求失败", null, null, MapX.toMap(
        Pair.create("cause", failure.getCause())
    ));

    handleFailure(failure);
  }

  @Override
  public void onHttpQueryCertList(Consumer<CertListResultBean> consumer) {
    handlerLoading(true);
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "准备发起查询证书列表请求");
    getWePayApi().queryCertList(pageRequest,
        (resultBean) -> handleCertListResult(consumer, resultBean),
        this::handleCertListFailure);

  }

  private void handleCertListFailure(Failure failure) {
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "发起查询证书列表失败", null, null, MapX.toMap(
        Pair.create("cause", failure.getCause())
    ));

    handleFailure(failure);
    // After the generic failure handling, the two error codes EJ0000998 and EM0000998 also tell
    // the view that the certificate is invalid.
    if (failure instanceof Failure.WbxResultError) {
      final Failure.WbxResultError wbxResultError = (Failure.WbxResultError) failure;
      final ErrorCode errorEnum = wbxResultError.getErrorEnum();
      if (errorEnum == ErrorCode.EJ0000998 || errorEnum == ErrorCode.EM0000998) {
        viewApi.postCertInvalid();
      }
    }
  }

  private void handleCertListResult(Consumer consumer, CertListResultBean resultBean) {
    // totalCount is updated before the consumer runs, so the consumer can already compare loaded
    // items against the new total.
    totalCount = resultBean.getTotalCount();
    UserBehaviorTrackService.point(bundleDelegateForwarder.getEvokeCode().name(), "发起查询证书列表成功");

    consumer.accept(resultBean);
    // Loading is hidden only after the consumer has handled the page.
    handlerLoading(false);
  }
}
