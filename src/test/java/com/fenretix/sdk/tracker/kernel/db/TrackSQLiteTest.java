package com.fenretix.sdk.tracker.kernel.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.fenretix.sdk.tracker.PointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackSQLiteTest {

    private static PointInfo point(int cate, String walletId) {
        return new PointInfo(0, 1, 1, "app", "pkg", "device", "1.0", walletId, "2026-01-01 00:00:00",
                "SRC", "event", "m", "{}", null, null, cate, walletId);
    }

    @Test
    public void clearingOneCategoryKeepsTheOther() throws Exception {
        TrackSQLite db = TrackSQLite.INSTANCE;
        db.onCreate(RuntimeEnvironment.getApplication());
        db.clearRecord();
        db.insert(point(1, "w1"), id -> { });
        db.insert(point(2, "w1"), id -> { });
        assertEquals(1L, (long) db.getNotUploadCount(1).get());

        assertEquals(1, (int) db.deleteTableByCate(1).get());
        assertEquals(0L, (long) db.getNotUploadCount(1).get());
        assertEquals(1L, (long) db.getNotUploadCount(2).get());
    }

    @Test
    public void deleteWalletKeepsOnlyTheGivenWallet() throws Exception {
        TrackSQLite db = TrackSQLite.INSTANCE;
        db.onCreate(RuntimeEnvironment.getApplication());
        db.clearRecord();
        db.insert(point(1, "w1"), id -> { });
        db.insert(point(1, "w2"), id -> { });

        assertEquals(1, (int) db.deleteByWalletId("w1", false).get());
        assertEquals(1, db.queryNotUploadedListByLimit(1, 0).get().size());
    }
}
