package com.fenretix.sdk.wepay.kernel.biz.paycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The paycode database as PaycodeSQLite uses it: the CARD table made from its column enum holds a
 * card of the wallet and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaycodeDBHelperTest {

    @Test
    public void cardRowsRoundTripThroughCardBean() {
        SQLiteDatabase db = new PaycodeDBHelper(RuntimeEnvironment.getApplication(), "paycode-test.db", null, 3).getWritableDatabase();
        CardBean card = new CardBean("c-1", CardType.CREDIT_CARD, "Bank", "6222 **** 1234", "信用卡",
                "logo", "bg", "138****0000", null, null, true);
        assertTrue(db.insert("CARD", null, card.toContentValuesForNewInsert("w-1")) > 0);

        try (Cursor cursor = db.rawQuery("SELECT * FROM `CARD` WHERE `WALLET_ID`=?", new String[]{"w-1"})) {
            assertTrue(cursor.moveToNext());
            CardBean read = new CardBean(cursor);
            assertEquals(card, read);
            assertEquals("信用卡", read.getBankCardTypeDesc());
            assertTrue(read.isUsable());
        }
    }

    @Test
    public void aVersionOneDatabaseUpgradesToOneThatHoldsCards() {
        Context app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("paycode-v1.db");
        file.getParentFile().mkdirs();
        // version 1 had the PAYCODE and BATCH tables only
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL(PaycodeDBHelper.createTableSQL(PaycodeColumns.values(), "PAYCODE"));
        v1.execSQL(PaycodeDBHelper.createTableSQL(BatchColumns.values(), "BATCH"));
        v1.setVersion(1);
        v1.close();

        SQLiteDatabase db = new PaycodeDBHelper(app, "paycode-v1.db", null, 3).getWritableDatabase();
        CardBean card = new CardBean("c-1", CardType.CREDIT_CARD, "Bank", "6222 **** 1234", "信用卡",
                "logo", "bg", "138****0000", null, null, true);
        assertTrue(db.insert("CARD", null, card.toContentValuesForNewInsert("w-1")) > 0);
        try (Cursor cursor = db.rawQuery("SELECT * FROM `CARD` WHERE `WALLET_ID`=?", new String[]{"w-1"})) {
            assertTrue(cursor.moveToNext());
            assertEquals(card, new CardBean(cursor));
        }
    }
}
