/*
 * Immutable row of the BATCH table. One constructor reads a positioned Cursor row by the column
 * names from BatchColumns, and toContentValuesForNewInsert turns the object into values for a
 * fresh insert. The usage status is kept as a BatchStatus in memory and as an integer in the
 * table.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class BatchEntity implements Serializable {

    private final String androidId;
    private final String merchantId;
    private final String batchId;
    private final String expireTime;
    private final int paycodeCount;
    private final String createTime;
    private final String updateTime;
    private final BatchStatus usageStatus;

    public BatchEntity(String androidId, String merchantId, String batchId, int paycodeCount, String expireTime,
                       String createTime, String updateTime, BatchStatus usageStatus) {
        this.androidId = androidId;
        this.merchantId = merchantId;
        this.batchId = batchId;
        this.paycodeCount = paycodeCount;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.usageStatus = usageStatus;
    }

    /**
     * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * when a column is missing, so the query must select all eight columns read here.
     */
    public BatchEntity(Cursor cursor) {
        androidId = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.ANDROID_ID.name()));
        merchantId = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.MERCHANT_ID.name()));
        batchId = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.BATCH_ID.name()));
        expireTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.EXPIRE_TIME.name()));
        paycodeCount = cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.PAYCODE_COUNT.name()));
        createTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.CREATE_TIME.name()));
        updateTime = cursor.getString(cursor.getColumnIndexOrThrow(BatchColumns.UPDATE_TIME.name()));
        // The status column holds an integer, turned back into an enum by BatchStatus.valueOf(int)
        // rather than by constant name.
        usageStatus = BatchStatus.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.USAGE_STATUS.name())));
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public int getPaycodeCount() {
        return paycodeCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public BatchStatus getUsageStatus() {
        return usageStatus;
    }

    /**
     * The wallet id is not stored on this object, so the caller supplies it. UPDATE_TIME is not
     * put, so a new row gets the table default for that column.
     */
    public ContentValues toContentValuesForNewInsert(String walletId) {

        ContentValues cv = new ContentValues();
        cv.put(BatchColumns.WALLET_ID.name(), walletId);
        cv.put(BatchColumns.BATCH_ID.name(), batchId);
        cv.put(BatchColumns.ANDROID_ID.name(), androidId);
        cv.put(BatchColumns.MERCHANT_ID.name(), merchantId);
        cv.put(BatchColumns.CREATE_TIME.name(), createTime);
        cv.put(BatchColumns.PAYCODE_COUNT.name(), paycodeCount);
        cv.put(BatchColumns.EXPIRE_TIME.name(), expireTime);
        // A new batch is always stored as UNUSED, whatever usageStatus this object holds.
        cv.put(BatchColumns.USAGE_STATUS.name(), BatchStatus.UNUSED.getStatus());

        return cv;
    }
}
