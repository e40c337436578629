package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the PAYCODE table, in table order.
 */
public enum PaycodeColumns {
    @FieldType("INTEGER") @PrimaryKey ID,
    @FieldType("TEXT") ANDROID_ID,
    @FieldType("TEXT") MERCHANT_ID,
    @FieldType("TEXT") BATCH_ID,
    @FieldType("TEXT") WALLET_ID,
    @FieldType("INTEGER") DISPLAY_TIME,
    @FieldType("TEXT") EXPIRE_TIME,
    @FieldType("TEXT") CRYPT_PAYCODE,
    @FieldType("TEXT") CREATE_TIME,
    @FieldType("TEXT") UPDATE_TIME,
    @FieldType("INTEGER") USAGE_STATUS
}
