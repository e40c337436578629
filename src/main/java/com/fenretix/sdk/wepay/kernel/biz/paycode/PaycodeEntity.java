/*
 * Immutable row of the PAYCODE table that holds the paycode as plain text in memory but stores it
 * encrypted. toContentValuesForNewInsert encrypts it with EhkJNI.aesEncrypt under the key from
 * buildCryptKey, and the Cursor constructor decrypts it with the same key. The androidId and
 * batchId values must therefore be the same when the row is written and read.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenretix.crypto.EhkJNI;

import java.io.Serializable;

public class PaycodeEntity implements Serializable {

    /**
     * Filled from the ID column when reading; it is not written on insert, so the database
     * supplies it.
     */
    private final long id;
    private final String androidId;
    private final String merchantId;
    private final String batchId;
    private final String walletId;
    private final String paycode;
    private final long displayTime;
    private final String expireTime;
    private final String createTime;
    private final String updateTime;
    private final PaycodeStatus usageStatus;

    public PaycodeEntity(long id, String androidId, String merchantId, String batchId, String walletId, String paycode,
                         long displayTime, String expireTime, String createTime, String updateTime, PaycodeStatus usageStatus) {
        this.id = id;
        this.androidId = androidId;
        this.merchantId = merchantId;
        this.batchId = batchId;
        this.walletId = walletId;
        this.paycode = paycode;
        this.displayTime = displayTime;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.usageStatus = usageStatus;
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

    public long getDisplayTime() {
        return displayTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public long getId() {
        return id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public PaycodeStatus getUsageStatus() {
        return usageStatus;
    }

    // 16-character key: up to 9 leading chars of the android id, padded with the tail of the batch id
    public final String buildCryptKey() {
        // A null androidId passes the isEmpty check untouched and then makes new StringBuilder
        // throw NullPointerException; an empty one leaves all 16 characters to the batch id.
        String a_id = androidId;
        if (!TextUtils.isEmpty(a_id)) {
            if (a_id.length() > 9) {
                a_id = a_id.substring(0, 9);
            }
        }
        // Example: a 12-character androidId keeps 9 characters plus the last 7 of batchId; a
        // 5-character one keeps all 5 plus the last 11. If batchId is shorter than the part
        // needed, substring throws StringIndexOutOfBoundsException.
        return new StringBuilder(a_id).append(batchId.substring(batchId.length() - (16 - a_id.length())))
                .toString();
    }

    /**
     * ID and UPDATE_TIME are not put, so the database fills them in, and the status is always
     * stored as UNUSED.
     */
    public ContentValues toContentValuesForNewInsert() {
        ContentValues cv = new ContentValues();
        cv.put(PaycodeColumns.ANDROID_ID.name(), androidId);
        cv.put(PaycodeColumns.MERCHANT_ID.name(), merchantId);
        cv.put(PaycodeColumns.BATCH_ID.name(), batchId);
        cv.put(PaycodeColumns.WALLET_ID.name(), walletId);
        cv.put(PaycodeColumns.DISPLAY_TIME.name(), displayTime);
        cv.put(PaycodeColumns.EXPIRE_TIME.name(), expireTime);
        // The stored column holds only the ciphertext; reading it back needs the same androidId
        // and batchId to rebuild the key.
        cv.put(PaycodeColumns.CRYPT_PAYCODE.name(), EhkJNI.aesEncrypt(buildCryptKey(), paycode));
        cv.put(PaycodeColumns.CREATE_TIME.name(), createTime);
        cv.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.UNUSED.getStatus());

        return cv;
    }

    /**
     * The cursor must sit on a row holding every column read here, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public PaycodeEntity(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name()));
        this.androidId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.ANDROID_ID.name()));
        this.merchantId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.MERCHANT_ID.name()));
        this.batchId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.BATCH_ID.name()));
        this.walletId = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.WALLET_ID.name()));
        String pc = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.CRYPT_PAYCODE.name()));
        // androidId and batchId are assigned above this line on purpose, because buildCryptKey
        // reads those fields; moving this line earlier would build the key from nulls.
        this.paycode = EhkJNI.aesDecrypt(buildCryptKey(), pc);
        this.displayTime = cursor.getLong(cursor.getColumnIndexOrThrow(PaycodeColumns.DISPLAY_TIME.name()));
        this.expireTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.EXPIRE_TIME.name()));
        this.createTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.CREATE_TIME.name()));
        this.updateTime = cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.UPDATE_TIME.name()));
        // The integer status column is turned back into an enum through
        // PaycodeStatus.valueOf(int).
        this.usageStatus = PaycodeStatus.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(PaycodeColumns.USAGE_STATUS.name())));
    }


    public String getWalletId() {
        return walletId;
    }

}
