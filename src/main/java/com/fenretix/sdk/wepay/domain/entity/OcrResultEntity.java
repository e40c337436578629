package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.domain.bean.NetworkApiStatus;
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean;
import com.fenretix.utils.extentions.StringX;

/**
 * The server's reading of an ID card or bank card photo.
 */
public class OcrResultEntity extends ResultEntity<OcrResultBean> {
    private final String address;
    private final String bankCardNumber;
    private final String bankIdentificationNumber;
    private final String bankName;
    private final String birthday;
    private final String cardName;
    private final CardType cardType;
    private final String idCardNumber;
    private final String issue;
    private final String nation;
    private final String orderStatus;
    private final String period;
    private final String sex;

    public OcrResultEntity(String status, String code, String cause, String address, String bankCardNumber,
                           String bankIdentificationNumber, String bankName, String birthday, String cardName,
                           CardType cardType, String idCardNumber, String issue, String nation, String orderStatus,
                           String period, String sex) {
        super(status, code, cause);
        this.address = address;
        this.bankCardNumber = bankCardNumber;
        this.bankIdentificationNumber = bankIdentificationNumber;
        this.bankName = bankName;
        this.birthday = birthday;
        this.cardName = cardName;
        this.cardType = cardType;
        this.idCardNumber = idCardNumber;
        this.issue = issue;
        this.nation = nation;
        this.orderStatus = orderStatus;
        this.period = period;
        this.sex = sex;
    }

    @Override
    public OcrResultBean toBean() {
        return new OcrResultBean(super.toBean(), StringX.orEmpty(address), StringX.orEmpty(bankCardNumber),
                StringX.orEmpty(bankIdentificationNumber), StringX.orEmpty(bankName), StringX.orEmpty(birthday),
                StringX.orEmpty(cardName), cardType, StringX.orEmpty(idCardNumber), StringX.orEmpty(issue),
                StringX.orEmpty(nation), NetworkApiStatus.toEnum(orderStatus), StringX.orEmpty(period), StringX.orEmpty(sex));
    }
}
