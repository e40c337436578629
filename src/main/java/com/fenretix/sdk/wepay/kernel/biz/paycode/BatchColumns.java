package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the BATCH table, in table order.
 */
public enum BatchColumns {
    @FieldType("TEXT") BATCH_ID,
    @FieldType("TEXT") WALLET_ID,
    @FieldType("TEXT") ANDROID_ID,
    @FieldType("TEXT") MERCHANT_ID,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("TEXT") EXPIRE_TIME,
    @FieldType("INTEGER") PAYCODE_COUNT,
    @FieldType("INTEGER") USAGE_STATUS
}
