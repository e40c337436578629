package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.BindCardBean;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's answer read into a BindCardBean.
 */
public class BindCardEntity extends ResultEntity<BindCardBean> {
    private final String bindCardId;
    private final String bankName;
    private final CardType cardType;
    private final String cardTypeDesc;
    private final String bindStatus;
    private final String kaptchaId;
    private final String needRedirect;
    private final String bindCardRedirectUrl;
    private final String token;
    private final Boolean needKaptcha;

    public BindCardEntity(String status, String code, String cause, String bindCardId, String bankName, CardType cardType, String cardTypeDesc, String bindStatus, String kaptchaId, String needRedirect, String bindCardRedirectUrl, String token, Boolean needKaptcha) {
        super(status, code, cause);
        this.bindCardId = bindCardId;
        this.bankName = bankName;
        this.cardType = cardType;
        this.cardTypeDesc = cardTypeDesc;
        this.bindStatus = bindStatus;
        this.kaptchaId = kaptchaId;
        this.needRedirect = needRedirect;
        this.bindCardRedirectUrl = bindCardRedirectUrl;
        this.token = token;
        this.needKaptcha = needKaptcha;
    }

    @Override
    public BindCardBean toBean() {
        return new BindCardBean(super.toBean(),
                StringX.orEmpty(bindCardId),
                StringX.orEmpty(bankName),
                cardType,
                StringX.orEmpty(cardTypeDesc),
                NetworkApiStatus.toEnum(bindStatus),
                StringX.orEmpty(kaptchaId),
                StringX.orEmpty(needRedirect),
                StringX.orEmpty(bindCardRedirectUrl),
                StringX.orEmpty(token),
                needKaptcha != null && needKaptcha);
    }
}
