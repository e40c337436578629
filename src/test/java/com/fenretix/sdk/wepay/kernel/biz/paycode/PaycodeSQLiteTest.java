package com.fenretix.sdk.wepay.kernel.biz.paycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.domain.bean.CardType;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The offline pay code store of a wallet: a stored batch hands out its codes in order, used and
 * expired ones drop out, and the wallet's cards come back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaycodeSQLiteTest {

    static final String ANDROID_ID = "0123456789abcdef";

    @Before
    public void install() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        EhkInstaller.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(WbxInstaller.class);
    }

    private static <T> T get(Future<T> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }

    private static PaycodeEntity code(String paycode, String expireTime) {
        return new PaycodeEntity(-1L, ANDROID_ID, "m-1", "B000000000000001", "w-sql", paycode, 60_000L,
                expireTime, PaycodeSQLite.currentDateTime(), null, null);
    }

    @Test
    public void storedBatchHandsOutUnusedCodesInOrder() throws Exception {
        PaycodeSQLite db = PaycodeSQLite.getInstance("w-sql");
        String later = PaycodeSQLite.DATE_FORMAT.get().format(new Date(System.currentTimeMillis() + 3_600_000L));
        String earlier = PaycodeSQLite.DATE_FORMAT.get().format(new Date(System.currentTimeMillis() - 3_600_000L));
        get(db.batchInsert(new BatchEntity(ANDROID_ID, "m-1", "B000000000000001", 3, later,
                PaycodeSQLite.currentDateTime(), null, null), null));
        get(db.paycodeInsert(Arrays.asList(code("280000000000000011", later), code("280000000000000022", later),
                code("280000000000000033", earlier)), ids -> { }));

        // Stored encrypted, read back in plain text.
        try (Cursor cursor = db.getDatabase().rawQuery("SELECT `CRYPT_PAYCODE` FROM `PAYCODE` ORDER BY `ID` ASC", null)) {
            assertTrue(cursor.moveToNext());
            assertNotEquals("280000000000000011", cursor.getString(0));
        }
        assertEquals(1, (int) get(db.paycodeCheckExpireTime()));
        assertEquals(2L, (long) get(db.paycodeCountByNonUsageWithNonInvalid()));

        PaycodeEntity first = get(db.paycodeListByOrderAesWithNonUsageWithNonInvalid(1)).get(0);
        assertEquals("280000000000000011", first.getPaycode());
        get(db.paycodeUpdateById(PaycodeStatus.USAGE, first.getId()));
        List<PaycodeEntity> next = get(db.paycodeListByOrderAesWithNonUsageWithNonInvalid(0));
        assertEquals(1, next.size());
        assertEquals("280000000000000022", next.get(0).getPaycode());
        assertEquals("B000000000000001", get(db.batchTableFetchList(0, false, false)).get(0).getBatchId());
    }

    @Test
    public void queryCardsReturnsTheWalletsCards() throws Exception {
        PaycodeSQLite db = PaycodeSQLite.getInstance("w-cards");
        CardBean card = new CardBean("c-1", CardType.DEBIT_CARD, "Bank", "**** 1234", null, null, null, null, "0", null, true);
        get(db.cardInsert(Arrays.asList(card), null));
        assertEquals(Arrays.asList(card), get(db.getCardList()));
        assertTrue(get(PaycodeSQLite.getInstance("w-other").getCardList()).isEmpty());
    }
}
