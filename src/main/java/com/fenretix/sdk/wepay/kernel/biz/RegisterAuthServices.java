/*
 * Nested services for agreement confirmation, identity checks and token validation. For a node
 * marked as an auth item, agreement confirmation queries the agreements and stores the result in
 * the branch evoke data on businessController. It then either opens one agreement screen per
 * unconfirmed agreement or advances the chain; a node that is not an auth item ends and reports
 * SUCCESS. The portrait, agreement and token services extend RegisterBaseService directly, so they
 * skip the page tracking that the user and ID card services get through RegisterBaseBizService.
 */
package com.fenretix.sdk.wepay.kernel.biz;

import android.util.Pair;

import com.fenretix.sdk.tracker.UserBehaviorTrackService;
import com.fenretix.sdk.wepay.domain.bean.AgreementBean;
import com.fenretix.sdk.wepay.domain.bean.AgreementResultBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.req.AgreementQueryReq;
import com.fenretix.sdk.wepay.features.agreement.AgreementActivity;
import com.fenretix.sdk.wepay.features.auth.AuthPersonPortraitActivity;
import com.fenretix.sdk.wepay.features.auth.AuthenticationActivity;
import com.fenretix.sdk.wepay.features.ocr.OcrIdCardUploadActivity;
import com.fenretix.sdk.wepay.interfaces.Status;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokePlusData;
import com.fenretix.sdk.wepay.platform.app.Navigation;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.sdk.wepay.widget.LoadingTip;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;

import java.util.List;

final class RegisterAuthServices {

  public RegisterAuthServices() {}

  public static final class RegisterAgreementConfirmBizService extends RegisterBaseService {

    /**
     * Records a tracking point carrying the failure's cause, ends the registration, then reports
     * FAIL with a fixed message; the chain does not advance.
     */
    private void onAgreementFailure(Failure failure) {
      LoadingTip.getInstance().hide();
      UserBehaviorTrackService.point(
          getEvokeCode().name(),
          "唤起协议页面",
          null,
          null,
          MapX.toMap(new Pair<String, Object>("cause", failure.getCause())));
      unregisterAndDispose();
      onCallback(Status.FAIL, "用户相关协议暂时无法使用");
    }

    /**
     * Unlike the setup-password service, this writes the bean only to the branch data, through the
     * controller. businessNode keeps its earlier evoke, and that node is what each agreement
     * screen receives.
     */
    private void onAgreementResult(AgreementResultBean agreementResultBean) {
      LoadingTip.getInstance().hide();
      if (agreementResultBean.getStatus() == NetworkApiStatus.SUCCESS) {
        EvokeData originalEvokeData = businessNode.getEvoke();
        EvokePlusData evokePlusData = originalEvokeData.getPlus();
        evokePlusData =
            evokePlusData.copy(
                MapX.toMap(new Pair<String, Object>("agreementResultBean", agreementResultBean)));
        originalEvokeData =
            originalEvokeData.copy(
                MapX.toMap(new Pair<String, Object>("plus", evokePlusData)));
        businessController.updateBranchEvokeData(getEvokeCode(), originalEvokeData);
        // Keeps the unconfirmed agreements and reverses their order before launching. Example: [A
        // confirmed, B, C] filters to [B, C] and reverses to [C, B], so C's screen starts first
        // and B's after it, each carrying its bean under KEY_BEAN.
        if (!agreementResultBean.isAllConfirmed()) {
          List<AgreementBean> agreementList =
              ListX.reversed(
                  ListX.filter(
                      agreementResultBean.getAgreementList(),
                      agreementBean -> !agreementBean.isConfirm()));
          for (AgreementBean agreementBean : agreementList) {
            Navigation.toActivity(
                getContext(), AgreementActivity.class, originEvokeCode, businessNode, getLaunchIntent().putExtra("KEY_BEAN", agreementBean));
          }
        } else {
          // All agreements are already confirmed, so no screen opens and the chain moves on.
          businessController.nextBusiness();
        }
      } else {
        // A non-success status advances the chain just as all-confirmed does, while a transport
        // failure ends it in onAgreementFailure.
        businessController.nextBusiness();
      }
    }

    @Override
    public void handleBusiness() {
      // A node that is no auth item is the root of AGREEMENT_CONFIRM evoked on its own: its turn
      // comes once its auth item has confirmed the agreements, and it reports and ends the chain,
      // leaving no registration behind, as it opens no screen that would remove it.
      if (businessNode.isAuthItem()) {
        // Hidden again in both callbacks before they act on the result.
        LoadingTip.getInstance().show();
        wePayApi.get()
            .agreementQuery(
                AgreementQueryReq.NONE_BANK_CODE, this::onAgreementResult, this::onAgreementFailure);
      } else {
        unregisterAndDispose();
        onCallback(Status.SUCCESS, "");
      }
    }
  }

  /**
   * Runs the base handling and then opens the portrait screen directly, with no page name and no
   * tracking point.
   */
  public static final class RegisterAuthPersonBizService extends RegisterBaseService {

    @Override
    public void handleBusiness() {
      super.handleBusiness();
      Navigation.toActivity(getContext(), AuthPersonPortraitActivity.class, originEvokeCode, businessNode, getLaunchIntent());
    }
  }

  public static final class RegisterAuthUserBizService extends RegisterBaseBizService {

    @Override
    public String getPageName() {
      return "唤起身份验证页面";
    }

    @Override
    public void navigate() {
      Navigation.toActivity(getContext(), AuthenticationActivity.class, originEvokeCode, businessNode, getLaunchIntent());
    }
  }

  public static final class RegisterAuthIdCardPicBizService extends RegisterBaseBizService {

    @Override
    public String getPageName() {
      return "唤起上传身份证页面";
    }

    @Override
    public void navigate() {
      Navigation.toActivity(getContext(), OcrIdCardUploadActivity.class, originEvokeCode, businessNode, getLaunchIntent());
    }
  }

  public static final class RegisterValidateTokenBizService extends RegisterBaseService {

    @Override
    public void handleBusiness() {
      // Hands the controller's original evoke code and data to the hidden API, then disposes this
      // controller instead of advancing it.
      ServiceManager.getHideApi().evoke(businessController.getOriginEvokeCode(), businessController.getOriginEvoke());
      businessController.dispose();
    }
  }
}
