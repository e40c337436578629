/*
 * Stores one wallet's pay codes, code batches and bank cards in a shared SQLite database. Each
 * public task method wraps a private query in a FutureTask and posts it to one background
 * HandlerThread shared by every wallet, so the tasks run one at a time in posting order and
 * callers read results through the returned Future. getInstance keeps one instance per wallet id,
 * and getDatabase opens the writable database lazily. Insert callbacks are posted back to the main
 * looper. Times are stored and compared as fixed-width "yyyy-MM-dd HH:mm:ss" strings in GMT+08, so
 * SQL text comparisons follow chronological order.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.property.Lazy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

// 支付码SQLite
public class PaycodeSQLite {
    /**
     * Cache of instances keyed by wallet id, read and written only under the PaycodeSQLite.class
     * lock in getInstance.
     */
    public static final Map<String, PaycodeSQLite> instances = new HashMap<>();
    /**
     * A Handler runs one message at a time, so tasks posted here from any instance never overlap.
     * Calling get() on a returned Future from inside another task on this thread would block that
     * thread forever.
     */
    public static final Handler backgroundHandler;
    /**
     * Built on first use. Every time string written or bound in SQL comes from this pattern, so
     * stored values must share it for the `>`/`<` string comparisons to hold.
     */
    public static final Lazy<SimpleDateFormat> DATE_FORMAT;
    public final String walletId;
    public final SQLiteOpenHelper dbHelper;
    /**
     * Volatile so the double-checked open in getDatabase publishes a fully set reference;
     * getInstance sets it back to null once it is found closed.
     */
    public volatile SQLiteDatabase database;

    static {
        // Started once when the class loads; dispose clears its queue but does not stop the
        // thread.
        HandlerThread handlerThread = new HandlerThread(":PAYCODE_BACKGROUND", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
        DATE_FORMAT = new Lazy<>(() -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Fixed GMT+08 zone, so formatted times do not depend on the device time zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            return format;
        });
    }

    /**
     * Only keeps the shared helper; the database itself is not opened until getDatabase runs.
     */
    public PaycodeSQLite(String walletId) {
        this.walletId = walletId;
        this.dbHelper = PaycodeDBHelper.getInstance(WbxContext.getInstance().getApplicationContext());
    }

    /**
     * Looks up or creates the wallet's instance under the class lock; a second call with the same
     * id returns the same object. If dispose or anything else closed the database, the reference
     * is cleared, re-checked inside the lock, so the next getDatabase reopens it instead of using
     * a closed handle.
     */
    public static PaycodeSQLite getInstance(String walletId) {
        PaycodeSQLite instance;
        synchronized (PaycodeSQLite.class) {
            instance = instances.get(walletId);
            if (instance == null) {
                instance = new PaycodeSQLite(walletId);
                instances.put(walletId, instance);
            }
        }

        // 数据库已关闭时丢弃引用，下次使用时重新打开
        if (instance != null && instance.database != null && !instance.database.isOpen()) {
            synchronized (PaycodeSQLite.class) {
                if (instance.database != null && !instance.database.isOpen()) {
                    instance.database = null;
                }
            }
        }
        return instance;
    }

    /**
     * Double-checked lazy open: the outer null check skips the lock on the common path, and the
     * inner check stops two threads from both calling getWritableDatabase. The lock is the
     * class-wide one, shared with getInstance.
     */
    public final SQLiteDatabase getDatabase() {
        if (database == null) {
            synchronized (PaycodeSQLite.class) {
                if (database == null)
                    database = dbHelper.getWritableDatabase();
            }
        }
        return database;
    }

    /************************* 批次 ***********************/
    // 批次 - FetchList
    public Future<List<BatchEntity>> batchTableFetchList(int limit, boolean isContainExpireTimeLimit, boolean ascOrder) {
        // Each wrapper follows the same pattern: the callable runs later on the background thread,
        // and an exception thrown by it reaches the caller only as an ExecutionException from
        // get(). Here limit <= 0 means no LIMIT clause.
        FutureTask<List<BatchEntity>> task = new FutureTask<>(() -> listBatches(isContainExpireTimeLimit, ascOrder, limit));
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - ListByNonInvalid
    public Future<List<BatchEntity>> batchListByNonInvalid(int limit, boolean containExpireTimeLimit, boolean ascOrder) {
        FutureTask<List<BatchEntity>> task = new FutureTask<>(() -> listBatchesNonInvalid(containExpireTimeLimit, ascOrder, limit));
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 5MinLastExpireTime
    public Future<Boolean> batchTableHas5MinLastExpireTime() {
        // Resolves to true when there is no batch or the newest batch's expiry is under five
        // minutes away.
        FutureTask<Boolean> task = new FutureTask<>(() -> hasBatchExpiringSoon());
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 记录清除
    public FutureTask<Integer> batchClearRecord() {
        FutureTask<Integer> task = new FutureTask<>(() -> clearBatches());
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 通过BatchId
    public Future<Integer> batchById(String batchId) {
        // Reads the count stored on the batch row, not a live count of PAYCODE rows; compare
        // paycodeCountByBatchId.
        FutureTask<Integer> task = new FutureTask<>(() -> getBatchPaycodeCount(batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 删除无效
    public Future<Integer> batchDeleteInvalid(String... batchId) {
        FutureTask<Integer> task = new FutureTask<>(() -> deleteBatchesByIds(batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 更新状态
    public Future<Integer> batchUpdateStatus(BatchStatus status, String batchId) {
        FutureTask<Integer> task = new FutureTask<>(() -> updateBatchStatus(status, batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 插入
    public FutureTask<Long> batchInsert(BatchEntity batchEntity, Consumer<Long> consumer) {
        // The row id reaches both the Future and, on the main thread, the optional consumer.
        FutureTask<Long> task = new FutureTask<>(() -> insertBatch(batchEntity, consumer));
        backgroundHandler.post(task);
        return task;
    }

    /************************* 支付码 ***********************/
    // 支付码 - 计数。未使用且未失效，做结束时间判断。
    public Future<Long> paycodeCountByNonUsageWithNonInvalid() {
        FutureTask<Long> task = new FutureTask<>(() -> countNonUsage());
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 计数。展示中，做结束时间判断。
    public Future<Long> paycodeCountByDisplay() {
        FutureTask<Long> task = new FutureTask<>(() -> countDisplay());
        backgroundHandler.post(task);
        return task;
    }

    // 批次 - 按照用户钱包和Batch查询支付码
    public Future<PaycodeEntity> paycodeDisplayByBatchId(String batchId) {
        FutureTask<PaycodeEntity> task = new FutureTask<>(() -> queryPaycodeByBatchId(batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 计数
    public Future<Integer> paycodeCountByBatchId(String batchId) {
        FutureTask<Integer> task = new FutureTask<>(() -> countByBatchId(batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 计数。单个状态条件，不做结束时间判断。
    public Future<Integer> paycodeCountByBatchIdWithStatus(String batchId, PaycodeStatus status, boolean isNegate) {
        // Single-condition form: no exception status and no expiry check.
        return paycodeCountByBatchIdWithStatus(batchId, new PaycodeStatusWhere(status, isNegate), null, false);
    }

    // 支付码 - 计数。过滤条件：status，exceptionStatus(可选)，isCheckTimeLimit。
    public Future<Integer> paycodeCountByBatchIdWithStatus(String batchId,
                                                           PaycodeStatusWhere statusWhere,
                                                           PaycodeStatusWhere exceptionStatusWhere,
                                                           boolean isCheckTimeLimit) {
        // Rejected on the caller's thread before anything is posted, because the query builder
        // reads statusWhere unconditionally.
        if (statusWhere == null) throw new NullPointerException("查询条件不能是空");
        FutureTask<Integer> task = new FutureTask<>(() ->
                countPaycodesWithStatus(statusWhere, exceptionStatusWhere, isCheckTimeLimit, batchId));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 展示中=>无效
    public Future<Integer> paycodeUpdateDisplayToInvalid() {
        FutureTask<Integer> task = new FutureTask<>(() -> invalidateDisplay());
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 清除记录
    public FutureTask<Integer> paycodeClearRecord() {
        FutureTask<Integer> task = new FutureTask<>(() -> clearPaycodes());
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 更新采用使用ById
    public Future<Integer> paycodeUpdateById(PaycodeStatus status, long id) {
        FutureTask<Integer> task = new FutureTask<>(() -> updatePaycodeUsageById(status, id));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - UpdateByIdWithStatus状态
    public Future<Integer> paycodeUpdateByIdWithStatus(PaycodeStatus status, long id) {
        FutureTask<Integer> task = new FutureTask<>(() -> updatePaycodeStatusById(status, id));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - BatchDeleteInvalid
    public FutureTask<Integer> paycodeDeleteInvalid(boolean invalidWithDisplay, String... batchId) {
        // With invalidWithDisplay the delete is limited to this wallet and spares codes still on
        // display; without it, rows are matched by batch id alone.
        FutureTask<Integer> task = new FutureTask<>(() -> deletePaycodesByBatchIds(batchId, invalidWithDisplay));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 按批次删除
    public FutureTask<Integer> paycodeDeleteInvalid(String... batchId) {
        // Plain batch delete: every code in the given batches, whatever its wallet or status.
        return paycodeDeleteInvalid(false, batchId);
    }

    // 支付码 - DeleteById
    public Future<Integer> paycodeDeleteById(long id) {
        FutureTask<Integer> task = new FutureTask<>(() -> deleteById(id));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 插入
    public FutureTask<Void> paycodeInsert(List<PaycodeEntity> list, Consumer<List<Long>> consumer) {
        // The consumer is required here: it is called without a null check once all rows are
        // inserted.
        FutureTask<Void> task = new FutureTask<>(() -> insertPaycodes(list, consumer));
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 过期更新为失效
    public Future<Integer> paycodeCheckExpireTime() {
        FutureTask<Integer> task = new FutureTask<>(() -> invalidateExpiredPaycodes());
        backgroundHandler.post(task);
        return task;
    }

    // 支付码 - 查询可用支付码列表
    public Future<List<PaycodeEntity>> paycodeListByOrderAesWithNonUsageWithNonInvalid(int count) {
        FutureTask<List<PaycodeEntity>> task = new FutureTask<>(() -> listAvailablePaycodes(count));
        backgroundHandler.post(task);
        return task;
    }

    /************************* 银行卡 ***********************/
    // 银行卡 - CardList
    public Future<List<CardBean>> getCardList() {
        FutureTask<List<CardBean>> task = new FutureTask<>(() -> queryCards());
        backgroundHandler.post(task);
        return task;
    }

    // 银行卡 - 清除记录
    public FutureTask<Integer> cardClearRecord() {
        FutureTask<Integer> task = new FutureTask<>(() -> clearCards());
        backgroundHandler.post(task);
        return task;
    }

    // 银行卡 - 插入
    public FutureTask<Void> cardInsert(List<CardBean> list, Consumer<List<Long>> consumer) {
        FutureTask<Void> task = new FutureTask<>(() -> insertCards(list, consumer));
        backgroundHandler.post(task);
        return task;
    }

    /************************* 事务 ***********************/
    // 事务 - Begin
    public Future<Integer> beginTransaction() {
        // Android binds a transaction to the thread that began it. Since begin, setSuccessful and
        // end all run on the one background thread, a begin posted here is joined by every task
        // posted after it until end runs. Each begin needs a matching end; without setSuccessful
        // first, end rolls the work back.
        FutureTask<Integer> task = new FutureTask<>(() -> beginDbTransaction());
        backgroundHandler.post(task);
        return task;
    }

    // 事务 - SetSuccessful
    public Future<Integer> setTransactionSuccessful() {
        FutureTask<Integer> task = new FutureTask<>(() -> markTransactionSuccessful());
        backgroundHandler.post(task);
        return task;
    }

    // 事务 - End
    public Future<Integer> endTransaction() {
        FutureTask<Integer> task = new FutureTask<>(() -> endDbTransaction());
        backgroundHandler.post(task);
        return task;
    }

    // 释放：清除待执行任务并关闭数据库
    public void dispose() {
        // Clears every pending task on the shared background handler, including those of other
        // wallets. A FutureTask removed this way never runs, so get() on its Future blocks
        // forever. The main-looper line removes only messages sent through the new Handler it
        // creates. Closing the database makes the next getInstance drop the closed reference.
        backgroundHandler.removeCallbacksAndMessages(null);
        new Handler(Looper.getMainLooper()).removeCallbacksAndMessages(null);
        ObjectX.autoClose(database);
    }

    /************************* 支付码DBHelper-TableAPI  ***********************/

    // 支付码 - DBRun - 删除
    private Integer deleteById(long id) throws Exception {
        // Matches on row id only, with no wallet filter; returns the number of rows deleted (0 or
        // 1).
        SQLiteDatabase database = getDatabase();
        return database.delete("PAYCODE",
                String.format("`%s`=?", PaycodeColumns.ID),
                new String[]{String.valueOf(id)});
    }

    // 支付码 - DBRun - 查询ByBatchId
    private PaycodeEntity queryPaycodeByBatchId(String batchId) throws Exception {
        // batchId为空
        if (TextUtils.isEmpty(batchId)) return null;
        // 展示中的。有效期内，按照创建时间由新到旧取最近一个。
        String sql = String.format("SELECT * FROM `%s` "
                        + "WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? "
                        + "ORDER BY `%s` DESC LIMIT 1",
                "PAYCODE",
                PaycodeColumns.WALLET_ID, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.EXPIRE_TIME,
                PaycodeColumns.CREATE_TIME);
        Cursor cursor = null;
        try {
            // First choice: the newest code of this batch that is on display and still unexpired;
            // expiry must be strictly later than the current second.
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, batchId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), currentDateTime()});
            if (cursor != null && cursor.moveToNext()) {
                return new PaycodeEntity(cursor);
            }
            // 没有展示中的，取有效期内最早创建的未使用支付码。
            sql = String.format("SELECT * FROM `%s` "
                            + "WHERE `%s`=? AND `%s`=? AND `%s`=? AND `%s`>? "
                            + "ORDER BY `%s` ASC LIMIT 1",
                    "PAYCODE",
                    PaycodeColumns.WALLET_ID, PaycodeColumns.BATCH_ID, PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.EXPIRE_TIME, PaycodeColumns.CREATE_TIME);
            // The first cursor is closed before the variable is reused; the finally block closes
            // only the second.
            ObjectX.autoClose(cursor);
            // Fallback: the oldest unexpired unused code of the batch. Any exception is logged and
            // ends in null, the same as finding nothing.
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, batchId, String.valueOf(PaycodeStatus.UNUSED.getStatus()), currentDateTime()});
            if (cursor != null && cursor.moveToNext()) {
                return new PaycodeEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return null;
    }

    // 批次 - DBRun - 最新批次是否在5分钟内过期，无批次时为true
    private Boolean hasBatchExpiringSoon() throws Exception {
        // Starts as true, so no batch row or a caught parse or query error also reports "expiring
        // soon".
        boolean hasBatchExpiringSoon = true;
        String sql = String.format("SELECT * FROM `%s` WHERE `%s`=? ORDER BY `%s` DESC LIMIT 1",
                "BATCH", BatchColumns.WALLET_ID, BatchColumns.CREATE_TIME);
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{walletId});
            if (cursor != null && cursor.moveToNext()) {
                BatchEntity batchEntity = new BatchEntity(cursor);
                Date expireDate = DATE_FORMAT.get().parse(batchEntity.getExpireTime());
                // A null parse result counts as epoch 0, which always falls inside the five-minute
                // window.
                long expire = expireDate != null ? expireDate.getTime() : 0L;
                // Now is formatted and parsed back, dropping milliseconds, so both sides have
                // whole-second precision. Example: expiry 12:10:00 with now 12:06:00 gives 240000
                // ms < 300000, so true; with now 12:04:59 it gives 301000 ms, so false.
                long now = DATE_FORMAT.get().parse(currentDateTime()).getTime();
                if (expire - now < 5 * 1000 * 60) {
                    hasBatchExpiringSoon = true;
                } else {
                    hasBatchExpiringSoon = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return hasBatchExpiringSoon;
    }

    // 事务 - DBRun - Begin
    private Integer beginDbTransaction() throws Exception {
        SQLiteDatabase database = getDatabase();
        // Runs on the background thread, so only tasks on that thread take part in this
        // transaction.
        database.beginTransaction();
        return 0;
    }

    // 银行卡 - DBRun - 通过WalletId清除卡
    private Integer clearCards() throws Exception {
        SQLiteDatabase database = getDatabase();

        // Returns how many of this wallet's card rows were removed.
        return database.delete("CARD",
                String.format("`%s`=?", CardColumns.WALLET_ID),
                new String[]{walletId});
    }

    // 事务 - DBRun - End
    private Integer endDbTransaction() throws Exception {
        SQLiteDatabase database = getDatabase();
        database.endTransaction();
        return 0;
    }

    // 银行卡 - DBRun - 通过WalletId查询卡
    private List<CardBean> queryCards() throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        // The select list is built from the enum constants in declaration order, each written
        // back-quoted and comma-separated; CardBean reads the resulting columns.
        CardColumns[] columns = CardColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            CardColumns column = columns[i];
            builder.append("`").append(column).append("`");
            if (i < columns.length - 1) builder.append(",");
        }
        builder.append(" FROM `").append("CARD").append("`")
                .append(String.format(Locale.CHINA, " WHERE `%s`=?", CardColumns.WALLET_ID))
                .append(" ORDER BY `").append(CardColumns.LAST_USE_TIME).append("` DESC ");
        List<CardBean> cards = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(builder.toString(), new String[]{walletId});
            while (cursor != null && cursor.moveToNext()) {
                cards.add(new CardBean(cursor));
            }
        } catch (Exception e) {
            // A failure is only logged, so the caller can get an empty or partly filled list.
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return cards;
    }

    // 支付码 - DBRun - 过期自动更新为失效状态
    private Integer invalidateExpiredPaycodes() throws Exception {
        int count = 0;
        // Two-step invalidation: first collect the ids of this wallet's not-yet-used codes whose
        // expiry string is earlier than now. Rows already INVALID also match and get a new update
        // time.
        String sql = String.format("SELECT `%s` FROM `%s` WHERE `%s`=? AND `%s`!=? AND `%s`<?",
                PaycodeColumns.ID,
                "PAYCODE",
                PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.EXPIRE_TIME
        );
        String now = currentDateTime();
        SQLiteDatabase database = getDatabase();
        // Not wrapped in try/catch here: a query error propagates through the Future.
        Cursor cursor = database.rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.USAGE.getStatus()), now});
        List<String> pays = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            pays.add(cursor.getString(cursor.getColumnIndexOrThrow(PaycodeColumns.ID.name())));
        }
        ObjectX.autoClose(cursor);
        // No expired rows means no update statement at all, and 0 is returned.
        if (pays.isEmpty()) return count;
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.UPDATE_TIME.name(), currentDateTime());
        values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
        StringBuilder placeholder = new StringBuilder();
        for (int i = 0; i < pays.size(); i++) {
            // One placeholder per id, e.g. three ids give "?,?,?", bound in the same order as the
            // ids list.
            placeholder.append(i < pays.size() - 1 ? "?," : "?");
        }
        count = database.update("PAYCODE", values,
                String.format("`%s` IN(%s)", PaycodeColumns.ID, placeholder.toString()), pays.toArray(new String[]{}));
        return count;
    }

    // 支付码 - DBRun - 通过WalletId清除支付码
    private Integer clearPaycodes() throws Exception {
        SQLiteDatabase database = getDatabase();
        return database.delete("PAYCODE",
                String.format("`%s`=?", PaycodeColumns.WALLET_ID), new String[]{walletId});
    }

    // 支付码 - DBRun - 计数。展示中，做结束时间判断。
    private Long countDisplay() throws Exception {
        String whereClause = String.format(
                " WHERE `%s`=? AND `%s`=? AND `%s`>=?",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.EXPIRE_TIME);
        // Uses `>=`, so a code expiring in the current second still counts, unlike the strict `>`
        // in queryPaycodeByBatchId.
        String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`) FROM PAYCODE" + whereClause;
        Cursor cursor = null;
        try {
            String now = currentDateTime();
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus()), now});
            if (cursor != null && cursor.moveToNext()) {
                // The column is found by the exact text of the COUNT expression, so it must match
                // the SELECT above character for character; a mismatch throws, is caught, and 0 is
                // returned.
                return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return 0L;
    }

    // 支付码 - DBRun - 计数。未使用且未失效，做结束时间判断。
    private Long countNonUsage() throws Exception {
        // Counts unexpired codes whose status is neither INVALID nor USAGE; the two `!=`
        // placeholders are bound as INVALID then USAGE.
        String whereClause = String.format(
                " WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.USAGE_STATUS,
                PaycodeColumns.EXPIRE_TIME);
        String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`) FROM PAYCODE" + whereClause;
        Cursor cursor = null;
        try {
            String now = currentDateTime();
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, String.valueOf(PaycodeStatus.INVALID.getStatus()), String.valueOf(PaycodeStatus.USAGE.getStatus()), now});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return 0L;
    }

    // 支付码 - DBRun - 显示=>无效
    private Integer invalidateDisplay() throws Exception {
        // Every displayed code of the wallet becomes INVALID whatever its expiry; returns the
        // number of rows changed.
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.USAGE_STATUS.name(), PaycodeStatus.INVALID.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), currentDateTime());
        String selection = String.format("`%s`=? AND `%s`=?",
                PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS);
        SQLiteDatabase database = getDatabase();
        return database.update("PAYCODE", values, selection,
                new String[]{walletId, String.valueOf(PaycodeStatus.DISPLAY.getStatus())});
    }

    // 事务 - DBRun - SetSuccessful
    private Integer markTransactionSuccessful() throws Exception {
        SQLiteDatabase database = getDatabase();
        // Only marks the open transaction for commit; the commit itself happens in
        // endDbTransaction.
        database.setTransactionSuccessful();
        return 0;
    }

    // 批次 - DBRun - 更新状态
    private Integer updateBatchStatus(BatchStatus status, String batchId) throws Exception {
        ContentValues values = new ContentValues();
        // Column names are taken from PaycodeColumns, so the BATCH table must have USAGE_STATUS
        // and UPDATE_TIME columns with the same names.
        values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), currentDateTime());
        SQLiteDatabase database = getDatabase();
        return database.update("BATCH", values,
                String.format("%s=? AND `%s`=?", BatchColumns.WALLET_ID, BatchColumns.BATCH_ID),
                new String[]{walletId, batchId});
    }

    // 支付码 - DBRun - 更新状态用状态ById
    private Integer updatePaycodeStatusById(PaycodeStatus status, long id) throws Exception {
        // Same statement as updatePaycodeUsageById: the status and update time by row id, with no
        // wallet filter.
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), currentDateTime());
        SQLiteDatabase database = getDatabase();
        return database.update("PAYCODE", values,
                String.format("`%s`=?", PaycodeColumns.ID),
                new String[]{String.valueOf(id)});
    }

    // 批次 - DBRun - 清除批次
    private Integer clearBatches() throws Exception {
        SQLiteDatabase database = getDatabase();
        // Removes this wallet's batch rows only; its PAYCODE rows are left to clearPaycodes.
        return database.delete("BATCH",
                String.format("`%s`=?", BatchColumns.WALLET_ID),
                new String[]{walletId});
    }

    // 支付码 - DBRun - 通过Pay状态ById
    private Integer updatePaycodeUsageById(PaycodeStatus status, long id) throws Exception {
        // Writes the given status and a fresh update time to one row by id; returns 0 when no row
        // has that id.
        ContentValues values = new ContentValues();
        values.put(PaycodeColumns.USAGE_STATUS.name(), status.getStatus());
        values.put(PaycodeColumns.UPDATE_TIME.name(), currentDateTime());
        SQLiteDatabase database = getDatabase();
        return database.update("PAYCODE", values,
                String.format("`%s`=?", PaycodeColumns.ID),
                new String[]{String.valueOf(id)});
    }

    // 支付码 - DBRun - 计数通过批次Id
    private Integer countByBatchId(String batchId) throws Exception {
        // Counts every code of the batch in this wallet, whatever its status or expiry.
        String whereClause = String.format(
                " WHERE `%s`=? AND `%s`=?",
                PaycodeColumns.WALLET_ID,
                PaycodeColumns.BATCH_ID);
        String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`) FROM PAYCODE" + whereClause;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{walletId, batchId});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return 0;
    }

    // 支付码 - DBRun - 计数有状态支付码
    private Integer countPaycodesWithStatus(PaycodeStatusWhere statusWhere, PaycodeStatusWhere exceptionStatusWhere, boolean isCheckTimeLimit, String batchId) throws Exception {
        // Builds the WHERE clause from the two negate flags: `=` for a plain status, `!=` for a
        // negated one.
        String walletClause = String.format(
                " WHERE `%s`=? AND ",
                PaycodeColumns.WALLET_ID);
        String where = "";
        // The first four branches handle a non-null exception status, one per flag pair. Example:
        // status UNUSED not negated with exception DISPLAY negated gives "WALLET_ID=? AND
        // BATCH_ID=? AND USAGE_STATUS=? AND USAGE_STATUS!=?".
        if (statusWhere.isNegate()
                && exceptionStatusWhere != null && exceptionStatusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`!=? AND `%s`!=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!statusWhere.isNegate()
                && exceptionStatusWhere != null && !exceptionStatusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`=? AND `%s`=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!statusWhere.isNegate()
                && exceptionStatusWhere != null && exceptionStatusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`=? AND `%s`!=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (statusWhere.isNegate()
                && exceptionStatusWhere != null && !exceptionStatusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`!=? AND `%s`=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS,
                    PaycodeColumns.USAGE_STATUS);
        } else if (statusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`!=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS);
        } else if (!statusWhere.isNegate()) {
            where = String.format(
                    " %s `%s`=? AND `%s`=?",
                    walletClause,
                    PaycodeColumns.BATCH_ID,
                    PaycodeColumns.USAGE_STATUS);
        }
        // An optional strict expiry check is appended last, so its argument must also be bound
        // last.
        if (isCheckTimeLimit) {
            where = String.format(
                    "%s AND `%s`>?",
                    where,
                    PaycodeColumns.EXPIRE_TIME);
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(`" + PaycodeColumns.ID + "`) FROM PAYCODE" + where;
            // Arguments follow placeholder order: wallet, batch, status, then the exception status
            // only when it is non-null (exactly the branches that added a third condition), then
            // the time.
            List<String> args = new ArrayList<>();
            args.add(walletId);
            args.add(batchId);
            args.add(String.valueOf(statusWhere.getStatus().getStatus()));
            if (exceptionStatusWhere != null)
                args.add(String.valueOf(exceptionStatusWhere.getStatus().getStatus()));
            if (isCheckTimeLimit) args.add(currentDateTime());

            cursor = getDatabase().rawQuery(sql, args.toArray(new String[]{}));
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(String.format("COUNT(`%s`)", PaycodeColumns.ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return 0;
    }

    // 支付码 - DBRun - 插入
    private Void insertPaycodes(List<PaycodeEntity> list, Consumer<List<Long>> consumer) throws Exception {
        SQLiteDatabase database = getDatabase();
        List<Long> rows = new ArrayList<>();
        // Rows are inserted one by one with no transaction of their own; run between
        // beginTransaction and endTransaction to make the insert atomic.
        for (PaycodeEntity paycodeEntity : list) {
            ContentValues values = paycodeEntity.toContentValuesForNewInsert();
            long rowId = database.insert("PAYCODE", null, values);
            // Android returns -1 for a row that failed to insert, so the list keeps input order
            // and may hold -1 entries.
            rows.add(rowId);
        }
        // The callback runs later on the main thread, after this task has already finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumer.accept(rows);
            }
        });
        return null;
    }

    // 批次 - DBRun - 获取批次支付码数量
    private Integer getBatchPaycodeCount(String batchId) throws Exception {
        // Looks the batch up by id alone, with no wallet filter; the stored PAYCODE_COUNT of the
        // first matching row is returned, or 0 when none matches.
        String sql = new StringBuilder("SELECT `").append(BatchColumns.PAYCODE_COUNT).append("` FROM `").append("BATCH").append("`")
                .append(" WHERE `").append(BatchColumns.BATCH_ID).append("`=?").toString();
        SQLiteDatabase database = getDatabase();
        // Errors are not caught here, so they reach the caller through the Future.
        Cursor cursor = database.rawQuery(sql, new String[]{batchId});
        try {
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(BatchColumns.PAYCODE_COUNT.name()));
            }
        } finally {
            ObjectX.autoClose(cursor);
        }
        return 0;
    }

    // 批次 - DBRun - FetchList
    private List<BatchEntity> listBatches(boolean isContainExpireTimeLimit, boolean ascOrder, int limit) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        BatchColumns[] columns = BatchColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            BatchColumns column = columns[i];
            builder.append("`").append(column).append("`");
            if (i < columns.length - 1) builder.append(",");
        }
        // With the expiry limit, only batches whose expiry is strictly later than now are
        // returned. Creation time sets the order: ascending gives oldest first.
        builder.append(" FROM `").append("BATCH").append("`")
                .append(isContainExpireTimeLimit ? String.format(" WHERE `%s`=? AND `%s`>?", BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME)
                        : String.format(" WHERE `%s`=?", BatchColumns.WALLET_ID))
                .append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(ascOrder ? "` ASC " : "` DESC ");
        // For example, limit 3 with ascOrder appends " LIMIT 3" after "ORDER BY `CREATE_TIME`
        // ASC"; zero or a negative limit returns every row.
        if (limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }
        List<BatchEntity> batches = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The argument array matches the clause chosen above: two values with the time filter,
            // one without.
            cursor = isContainExpireTimeLimit ? getDatabase().rawQuery(builder.toString(), new String[]{walletId, currentDateTime()})
                    : getDatabase().rawQuery(builder.toString(), new String[]{walletId});
            while (cursor != null && cursor.moveToNext()) {
                batches.add(new BatchEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return batches;
    }

    // 批次 - DBRun - 删除ByBatchIds
    private Integer deleteBatchesByIds(String[] batchId) throws Exception {
        List<String> args = new ArrayList<>();
        StringBuilder prepare = new StringBuilder();
        // One placeholder per given id, with the ids copied in the same order.
        for (int i = 0; i < batchId.length; i++) {
            prepare.append(i < batchId.length - 1 ? "?," : "?");
            args.add(batchId[i]);
        }
        // The wallet id goes in front after the loop, because its placeholder comes first in the
        // clause.
        args.add(0, walletId);
        return getDatabase().delete("BATCH",
                String.format("`%s`=? AND `%s` IN(%s)",
                        BatchColumns.WALLET_ID,
                        BatchColumns.BATCH_ID,
                        prepare.toString()),
                args.toArray(new String[]{}));
    }

    // 支付码 - DBRun - 删除ByBatchIds
    private Integer deletePaycodesByBatchIds(String[] array, boolean invalidWithDisplay) throws Exception {
        List<String> args = new ArrayList<>();
        StringBuilder prepare = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // Empty ids are skipped. Example: ("b1", "", "b2") gives "?,?" with args [b1, b2].
            if (TextUtils.isEmpty(array[i])) continue;
            if (prepare.length() > 0) prepare.append(",");
            prepare.append("?");
            args.add(array[i]);
        }
        int count = 0;
        if (invalidWithDisplay) {
            // If every id was empty, the batch filter is dropped and all of the wallet's codes not
            // on display are deleted.
            String prepareWhere = args.size() > 0 ? String.format("`%s`=? AND `%s`!=? AND `%s` IN(%s)", PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS, PaycodeColumns.BATCH_ID, prepare.toString())
                    : String.format("`%s`=? AND `%s`!=?", PaycodeColumns.WALLET_ID, PaycodeColumns.USAGE_STATUS);
            // Inserted at the front after the loop so the order becomes wallet, DISPLAY status,
            // then the batch ids, matching the clause.
            args.add(0, walletId);
            args.add(1, String.valueOf(PaycodeStatus.DISPLAY.getStatus()));
            count = getDatabase().delete("PAYCODE", prepareWhere, args.toArray(new String[]{}));
            return count;
        }
        // Without the display rule and with no usable id, nothing is deleted and 0 is returned.
        if (args.size() <= 0) return count;
        String prepareWhere = String.format("`%s` IN(%s)", PaycodeColumns.BATCH_ID, prepare.toString());
        count = getDatabase().delete("PAYCODE", prepareWhere, args.toArray(new String[]{}));
        return count;
    }

    // 批次 - DBRun - 插入
    private Long insertBatch(BatchEntity batch, Consumer<Long> consumer) throws Exception {
        // The entity builds its own values using this instance's wallet id; Android returns -1 if
        // the insert fails.
        long rowId = getDatabase().insert("BATCH", null,
                batch.toContentValuesForNewInsert(walletId));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The consumer is optional here, unlike in insertPaycodes.
                if (consumer != null) consumer.accept(rowId);
            }
        });
        return rowId;
    }

    /**
     * Formats the current time with the shared formatter; used both for stored update times and
     * for the bound expiry comparisons.
     */
    public static String currentDateTime() {
        return DATE_FORMAT.get().format(new Date());
    }

    // 银行卡 - DBRun - 插入卡
    private Void insertCards(List<CardBean> list, Consumer<List<Long>> consumer) throws Exception {
        SQLiteDatabase database = getDatabase();
        List<Long> rows = new ArrayList<>();
        for (CardBean card : list) {
            // Each card row is tagged with this instance's wallet id; row ids are kept in input
            // order.
            ContentValues values = card.toContentValuesForNewInsert(walletId);
            long rowId = database.insert("CARD", null, values);
            rows.add(rowId);
        }
        // The consumer call is wrapped in ObjectX.safeRun and posted to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> ObjectX.safeRun(consumer, c -> c.accept(rows)));
        return null;
    }

    // 支付码 - DBRun - 查询可用支付码列表
    private List<PaycodeEntity> listAvailablePaycodes(int limit) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        PaycodeColumns[] columns = PaycodeColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            PaycodeColumns column = columns[i];
            builder.append("`").append(column).append("`");
            if (i < columns.length - 1) builder.append(",");
        }
        // Same filter as countNonUsage (this wallet, not USAGE, not INVALID, expiry >= now), so
        // the list and that count cover the same rows up to the limit.
        builder.append(" FROM ")
                .append("PAYCODE").append("")
                .append(String.format(" WHERE `%s`=? AND `%s`!=? AND `%s`!=? AND `%s`>=?",
                        PaycodeColumns.WALLET_ID,
                        PaycodeColumns.USAGE_STATUS,
                        PaycodeColumns.USAGE_STATUS,
                        PaycodeColumns.EXPIRE_TIME));
        // Ascending by row id; limit <= 0 returns every matching code.
        builder.append(" ORDER BY `").append(PaycodeColumns.ID).append("` ASC ");
        if (limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }
        List<PaycodeEntity> paycodes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(builder.toString(),
                    new String[]{walletId, String.valueOf(PaycodeStatus.USAGE.getStatus()), String.valueOf(PaycodeStatus.INVALID.getStatus()), currentDateTime()});
            while (cursor != null && cursor.moveToNext()) {
                paycodes.add(new PaycodeEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return paycodes;
    }

    // 批次 - DBRun - ListByNonInvalid
    private List<BatchEntity> listBatchesNonInvalid(boolean isContainExpireTimeLimit, boolean ascOrder, int limit) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        BatchColumns[] columns = BatchColumns.class.getEnumConstants();
        assert columns != null;
        for (int i = 0; i < columns.length; i++) {
            BatchColumns column = columns[i];
            builder.append("`").append(column).append("`");
            if (i < columns.length - 1) builder.append(",");
        }
        // Like listBatches but also drops batches whose status is INVALID; the `!=` condition
        // comes after the optional expiry test.
        builder.append(" FROM `").append("BATCH").append("`")
                .append(isContainExpireTimeLimit ? String.format(" WHERE `%s`=? AND `%s`>? AND `%s`!=?",
                        BatchColumns.WALLET_ID, BatchColumns.EXPIRE_TIME, BatchColumns.USAGE_STATUS)
                        : String.format(" WHERE `%s`=? AND `%s`!=?", BatchColumns.WALLET_ID, BatchColumns.USAGE_STATUS))
                .append(" ORDER BY `").append(BatchColumns.CREATE_TIME).append(ascOrder ? "` ASC " : "` DESC ");
        if (limit > 0) {
            builder.append(" LIMIT ").append(limit);
        }
        List<BatchEntity> batches = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Argument order follows the clause: wallet, then the time only when the expiry limit
            // is on, then the INVALID status.
            cursor = isContainExpireTimeLimit ? getDatabase().rawQuery(builder.toString(),
                    new String[]{walletId, currentDateTime(), String.valueOf(BatchStatus.INVALID.getStatus())})
                    : getDatabase().rawQuery(builder.toString(), new String[]{walletId, String.valueOf(BatchStatus.INVALID.getStatus())});
            while (cursor != null && cursor.moveToNext()) {
                batches.add(new BatchEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return batches;
    }


}
