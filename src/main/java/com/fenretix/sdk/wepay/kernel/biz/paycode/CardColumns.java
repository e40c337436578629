package com.fenretix.sdk.wepay.kernel.biz.paycode;

/**
 * Columns of the CARD table, in table order; BANK_LOGO_BACKGROUND_URL and BANK_CARD_TYPE_DESC came with version 3. CardBean reads and
 * writes them.
 */
public enum CardColumns {
    @FieldType("TEXT") ID,
    @FieldType("TEXT") WALLET_ID,
    @FieldType("TEXT") BANK_CARD_TYPE,
    @FieldType("TEXT") BANK_NAME,
    @FieldType("TEXT") BANK_CARD_NUMBER_DESC,
    @FieldType("TEXT") BANK_LOGO_URL,
    @FieldType("TEXT") PHONE_NUMBER,
    @FieldType("TEXT") BALANCE,
    @FieldType("TEXT") BALANCE_VALUE,
    @FieldType("INTEGER") USABLE,
    @FieldType("INTEGER") LAST_USE_TIME,
    @FieldType("TEXT") BANK_LOGO_BACKGROUND_URL,
    @FieldType("VARCHAR(32)") BANK_CARD_TYPE_DESC,
    @FieldType("TEXT") WALLET_BIND_NUMBER
}
