/*
 * Converts a pay code generation response into a PaycodeGenerateResultBean, combining the base
 * status, code and cause result from ResultEntity with the timing fields and the list of pay
 * codes. Missing strings become empty, a missing show time becomes 0, and the switch text becomes
 * a boolean.
 */
package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PaycodeGenerateResultBean;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.StringX;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PaycodeGenerateResultEntity extends ResultEntity<PaycodeGenerateResultBean> {
    private final String currentTime;
    private final String createTime;
    private final String expireTime;
    private final Long eachShowTime;
    private final String payCodeSwitch;
    private final List<PaycodeResultEntity> payCodes;

    /**
     * The parameter order puts expireTime before createTime, unlike the field order, so callers
     * must pass them in this order.
     */
    public PaycodeGenerateResultEntity(String currentTime, String expireTime, String createTime, Long eachShowTime, String payCodeSwitch, List<PaycodeResultEntity> payCodes, String status, String code, String cause) {
        super(status, code, cause);
        this.currentTime = currentTime;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.eachShowTime = eachShowTime;
        this.payCodeSwitch = payCodeSwitch;
        this.payCodes = payCodes;
    }

    private Date parseDate(String data) {
        try {
            return DateFormat.getDateInstance().parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PaycodeGenerateResultBean toBean() {
        // The converted beans are sorted by their natural ordering, so the bean's list comes out
        // in that order whatever order the server sent.
        List paycodeList = ListX.map(payCodes, PaycodeResultEntity::toBean);
        Collections.sort(paycodeList);
        // Only the text OPEN, in any letter case, turns the switch on; null or any other text
        // gives false.
        return new PaycodeGenerateResultBean(
                super.toBean(),
                StringX.orEmpty(currentTime),
                StringX.orEmpty(expireTime),
                StringX.orEmpty(createTime),
                eachShowTime != null ? eachShowTime : 0L,
                StringX.orEmpty(payCodeSwitch).equalsIgnoreCase("OPEN"),
                paycodeList
        );
    }
}
