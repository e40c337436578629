/*
 * Serializes all access to the point-tracking table on one background HandlerThread. Each public
 * method wraps its private do* counterpart in a FutureTask and posts it, so tasks run one at a
 * time in the order posted. Callers that need a result block on the returned Future. onCreate must
 * set the helper before the first queued task runs. Rows carry UPLOAD_TYPE 0 until sent and 1
 * afterwards, and UPLOAD_CATE splits them into categories.
 */
package com.fenretix.sdk.tracker.kernel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenretix.sdk.tracker.PointInfo;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public enum TrackSQLite {

    INSTANCE;
    /**
     * Within this class it is used only by the update tasks, which all run on the background
     * thread.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private final Handler handler;
    /**
     * Set by onCreate; until then every do* method would hit a null helper, and the exception
     * stays inside its FutureTask.
     */
    private SQLiteOpenHelper helper;

    TrackSQLite() {
        // The thread starts when the enum constant is first initialized and is not quit anywhere
        // in this class.
        HandlerThread myThread = new HandlerThread(":TRACKER_BACKGROUND", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        myThread.start();
        handler = new Handler(myThread.getLooper());
    }

    public void onCreate(Context context) {
        helper = TrackDBHelper.getInstance(context.getApplicationContext());
    }

    public void onDestroy() {
        helper.close();
    }

    public void insert(PointInfo pointInfo, Consumer<Long> resultCallback) {
        // No Future is returned; the row id arrives through resultCallback on the main thread.
        FutureTask<Long> insertTask = new FutureTask<>(() -> doInsert(pointInfo, resultCallback));
        handler.post(insertTask);
    }

    public Future<Long> getNotUploadCount(int pointCate) {
        FutureTask<Long> queryTask = new FutureTask<>(() -> doGetNotUploadCount(pointCate));
        handler.post(queryTask);
        return queryTask;
    }

    public Future<List<PointInfo>> queryNotUploadedListByLimit(int pointCate, int limit) {
        // The Future completes when the background thread reaches this task; buildReportParams
        // waits on it with a three-second timeout.
        FutureTask<List<PointInfo>> queryTask = new FutureTask<>(() -> doQueryNotUploadedListByLimit(pointCate, limit));
        handler.post(queryTask);
        return queryTask;
    }

    public Future<Integer> updateUploadType(PointInfo pointInfo) {
        FutureTask<Integer> updateTask = new FutureTask<>(() -> doUpdateUploadType(pointInfo));
        handler.post(updateTask);
        return updateTask;
    }

    public Future<Integer> updateUploadType(List<PointInfo> pointInfos) {
        FutureTask<Integer> updateTask = new FutureTask<>(() -> doUpdateUploadTypeBatch(pointInfos));
        handler.post(updateTask);
        return updateTask;
    }

    public Future<Integer> deleteByUploaded() {
        FutureTask<Integer> deleteTask = new FutureTask<>(this::doDeleteByUploaded);
        handler.post(deleteTask);
        return deleteTask;
    }

    public Future<Integer> deleteTableByCate(int pointCate) {
        FutureTask<Integer> deleteTask = new FutureTask<>(() -> doDeleteTableByCate(pointCate));
        handler.post(deleteTask);
        return deleteTask;
    }

    /**
     * All three transaction calls run on the same background thread. A begin, the tasks posted
     * after it, then setTransactionSuccessful and endTransaction form one SQLite transaction.
     * Calling endTransaction without setTransactionSuccessful rolls back.
     */
    public Future<Integer> beginTransaction() {
        FutureTask<Integer> beginTranTask = new FutureTask<>(this::doBeginTransaction);
        handler.post(beginTranTask);
        return beginTranTask;
    }

    public Future<Integer> endTransaction() {
        FutureTask<Integer> endTranTask = new FutureTask<>(this::doEndTransaction);
        handler.post(endTranTask);
        return endTranTask;
    }

    public Future<Integer> setTransactionSuccessful() {
        FutureTask<Integer> setTranTask = new FutureTask<>(this::doSetTransactionSuccessful);
        handler.post(setTranTask);
        return setTranTask;
    }

    public Future<Integer> deleteByWalletId(String walletId, boolean isEqualWalletId) {
        FutureTask<Integer> deleteTask = new FutureTask<>(() -> doDeleteByWalletId(isEqualWalletId, walletId));
        handler.post(deleteTask);
        return deleteTask;
    }

    public void clearRecord() {
        // Deletes every row; nothing is returned to wait on.
        FutureTask<Integer> deleteTask = new FutureTask<>(this::doClearRecords);
        handler.post(deleteTask);
    }

    private Long doInsert(PointInfo pointInfo, Consumer<Long> resultCallback) throws Exception {
        Long result = helper.getWritableDatabase().insert(
                "`POINT_TRACK`", null, PointInfo.toContentValues(pointInfo));
        // The callback is posted to the main looper, so it runs after this task has returned.
        new Handler(Looper.getMainLooper()).post(() -> resultCallback.accept(result));
        return result;
    }

    private Long doGetNotUploadCount(int pointCate) throws Exception {
        Long result = 0L;
        Cursor cursor = null;
        try {
            // Category 1 also takes rows with a NULL UPLOAD_CATE; category 2 counts only
            // UPLOAD_CATE=2. Both bind UPLOAD_TYPE to 0.
            String condition = pointCate == 1 ? " WHERE `UPLOAD_TYPE`=? AND (`UPLOAD_CATE` IS NULL OR `UPLOAD_CATE`=?)"
                    : " WHERE `UPLOAD_TYPE`=? AND `UPLOAD_CATE`=?";
            cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(`ID`) FROM `POINT_TRACK`" + condition,
                    new String[]{"0", String.valueOf(pointCate)});
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getLong(cursor.getColumnIndexOrThrow("COUNT(`ID`)"));
            }
        } catch (Exception e) {
            // If the query throws, the error is printed and 0 is returned.
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return result;
    }

    private List<PointInfo> doQueryNotUploadedListByLimit(int pointCate, int limit) throws Exception {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ");
        for (String columnName : TrackDBHelper.columnNames) {
            queryBuilder.append(columnName).append(",");
        }
        // Drops the trailing comma left by the loop, e.g. "SELECT `ID`,`PID`," becomes "SELECT
        // `ID`,`PID`".
        queryBuilder.replace(queryBuilder.length() - 1, queryBuilder.length(), "");
        queryBuilder.append(" FROM ").append("`POINT_TRACK`");
        queryBuilder.append(pointCate == 1 ? " WHERE `UPLOAD_TYPE`=? AND (`UPLOAD_CATE` IS NULL OR `UPLOAD_CATE`=?)" : " WHERE `UPLOAD_TYPE`=? AND `UPLOAD_CATE`=?");
        // Sorts oldest rows first, so a limited batch always takes the earliest unsent points.
        queryBuilder.append(" ORDER BY `ID` ASC ");
        // A limit of 0 or less reads every matching row.
        if (limit > 0) {
            queryBuilder.append(" LIMIT ").append(limit);
        }
        List<PointInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(queryBuilder.toString(), new String[]{"0", String.valueOf(pointCate)});
            // Columns are read by name, so the order of TrackDBHelper.columnNames does not matter
            // here; any failure stops reading and returns the rows collected so far.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                int pid = cursor.getInt(cursor.getColumnIndexOrThrow("PID"));
                int tid = cursor.getInt(cursor.getColumnIndexOrThrow("TID"));
                String appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
                String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
                String deviceInfo = cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_INFO"));
                String appInfo = cursor.getString(cursor.getColumnIndexOrThrow("APP_INFO"));
                String userInfo = cursor.getString(cursor.getColumnIndexOrThrow("USER_INFO"));
                String createTime = cursor.getString(cursor.getColumnIndexOrThrow("CREATE_TIME"));
                String source = cursor.getString(cursor.getColumnIndexOrThrow("SOURCE"));
                String event = cursor.getString(cursor.getColumnIndexOrThrow("EVENT"));
                String method = cursor.getString(cursor.getColumnIndexOrThrow("METHOD"));
                String paramsValue = cursor.getString(cursor.getColumnIndexOrThrow("PARAMS_VALUE"));
                String returnValue = cursor.getString(cursor.getColumnIndexOrThrow("RETURN_VALUE"));
                String exceptionValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEPTION"));
                int cate = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOAD_CATE"));
                String walletId = cursor.getString(cursor.getColumnIndexOrThrow("WALLET_ID"));
                result.add(new PointInfo(
                        id, pid, tid, appName, packageName, deviceInfo, appInfo, userInfo, createTime, source, event, method, paramsValue, returnValue, exceptionValue, cate, walletId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ObjectX.autoClose(cursor);
        }
        return result;
    }

    private Integer doUpdateUploadType(PointInfo pointInfo) throws Exception {
        ContentValues contentValues = new ContentValues();
        // UPLOAD_TYPE 1 is what the count and list queries exclude and what deleteByUploaded
        // removes.
        contentValues.put("UPLOAD_TYPE", "1");
        contentValues.put("UPLOAD_TIME", DATE_FORMAT.format(new Date()));
        return helper.getWritableDatabase().update(
                "`POINT_TRACK`", contentValues, "`ID`=?", new String[]{String.valueOf(pointInfo.getId())});
    }

    private Integer doUpdateUploadTypeBatch(List<PointInfo> pointInfos) throws Exception {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UPLOAD_TYPE", "1");
        contentValues.put("UPLOAD_TIME", DATE_FORMAT.format(new Date()));

        // Builds one placeholder per point, with a comma on all but the last. For ids 7, 8 and 9,
        // joined by ListX.toCharSequence, the clause becomes `ID` IN (?,?,?) bound to "7", "8" and
        // "9".
        List<String> placeholders = ListX.map(pointInfos, (index, info) -> index == (pointInfos.size() - 1) ? "?" : "?,");
        List<String> uploadIds = ListX.map(pointInfos, pointInfo -> String.valueOf(pointInfo.getId()));
        // Returns the number of rows changed, which the upload policy treats as success when above
        // 0.
        return helper.getWritableDatabase().update(
                "`POINT_TRACK`", contentValues, "`ID` IN (" + ListX.toCharSequence(placeholders) + ")", uploadIds.toArray(new String[0]));
    }

    private Integer doDeleteByUploaded() throws Exception {
        return helper.getWritableDatabase().delete("`POINT_TRACK`", "`UPLOAD_TYPE`=?", new String[]{"1"});
    }

    private Integer doDeleteTableByCate(int pointCate) throws Exception {
        // Deletes every row of one category; NULL-category rows are not matched, even for category
        // 1.
        return helper.getReadableDatabase().delete("`POINT_TRACK`", "`UPLOAD_CATE`=?", new String[]{String.valueOf(pointCate)});
    }

    private Integer doBeginTransaction() throws Exception {
        helper.getWritableDatabase().beginTransaction();
        // Returns 0 only so the call fits the Future<Integer> shape.
        return 0;
    }

    private Integer doEndTransaction() throws Exception {
        helper.getWritableDatabase().endTransaction();
        return 0;
    }

    private Integer doSetTransactionSuccessful() throws Exception {
        helper.getWritableDatabase().setTransactionSuccessful();
        return 0;
    }

    private Integer doDeleteByWalletId(boolean isEqualWalletId, String walletId) throws Exception {
        // With isEqualWalletId false, rows whose WALLET_ID is NULL are kept, since NULL != ? is
        // never true in SQL.
        return helper.getWritableDatabase().delete("`POINT_TRACK`", String.format("`WALLET_ID`%s?", isEqualWalletId ? "=" : "!="), new String[]{walletId});
    }

    private Integer doClearRecords() throws Exception {
        return helper.getWritableDatabase().delete("`POINT_TRACK`", null, null);
    }

    public void dispose() {
        // Closes the database object opened through the helper, if it is open.
        if (helper.getWritableDatabase().isOpen()) {
            helper.getWritableDatabase().close();
        }
    }
}
