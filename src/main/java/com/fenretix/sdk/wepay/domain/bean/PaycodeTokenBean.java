/*
 * Holds a pay-code token response: the token and request id, the merchant order identifiers, the
 * pay-code switch, a next-interval value and a list of password-free orders. Besides plain getters
 * it offers two helpers that render parts of the bean as JSON strings through one shared Gson
 * instance. One helper covers the three merchant identifiers and the other covers the
 * password-free order list.
 */
package com.fenretix.sdk.wepay.domain.bean;

import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PaycodeTokenBean extends ResultBean<PaycodeTokenBean> {
    private final String token;
    private final String requestId;
    private final String merchantOrderId;
    private final boolean payCodeSwitch;
    private final long nextInterval;
    private final String orderMerchantId;
    private final String diversionMerchantId;
    private final List<PasswordfreeOrderBean> passwordfreeOrderList ;

    /**
     * One Gson instance is shared by all beans; Gson instances are thread-safe, so both helpers
     * can be called concurrently.
     */
    private static final Gson GSON = new Gson();

    public PaycodeTokenBean(ResultBean<PaycodeTokenBean> resultBean,
                            String token,
                            String requestId,
                            String merchantOrderId,
                            boolean payCodeSwitch,
                            long nextInterval,
                            String orderMerchantId,
                            String diversionMerchantId,
                            List<PasswordfreeOrderBean> passwordFreeOrderList) {
        super(resultBean);
        this.token = token;
        this.requestId = requestId;
        this.merchantOrderId = merchantOrderId;
        this.payCodeSwitch = payCodeSwitch;
        this.nextInterval = nextInterval;
        this.orderMerchantId = orderMerchantId;
        this.diversionMerchantId = diversionMerchantId;
        this.passwordfreeOrderList = passwordFreeOrderList;
    }

    public String getDiversionMerchantId() {
        return diversionMerchantId;
    }

    /**
     * Uses a LinkedHashMap so the JSON keys keep insertion order. With ids A, B and C the output
     * reads {"merchantOrderId":"A","orderMerchantId":"B","diversionMerchantId":"C"}.
     */
    public String getJsonStringForMerchantOrderId() {
        AbstractMap<String, String> map = new LinkedHashMap<>();
        map.put("merchantOrderId", this.merchantOrderId);
        map.put("orderMerchantId", this.orderMerchantId);
        map.put("diversionMerchantId", this.diversionMerchantId);
        return GSON.toJson(map);
    }

    /**
     * Serializes the stored list as a JSON array of PasswordfreeOrderBean objects, using Gson's
     * field-based mapping for each element.
     */
    public String getJsonStringForPasswordFreeOrderList() {
        return GSON.toJson(this.passwordfreeOrderList);
    }

    public String getMerchantOrderId() {
        return merchantOrderId;
    }

    public long getNextInterval() {
        return nextInterval;
    }

    public String getOrderMerchantId() {
        return orderMerchantId;
    }

    public List<PasswordfreeOrderBean> getPasswordFreeOrderList() {
        return passwordfreeOrderList;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getToken() {
        return token;
    }

    public boolean isPayCodeSwitch() {
        return payCodeSwitch;
    }
}
