package com.fenretix.sdk.tracker.kernel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.utils.DebugLogUtils;

import java.util.Locale;

class TrackDBHelper extends SQLiteOpenHelper {

    /**
     * volatile is required for the double-checked locking below. One helper exists per process,
     * built from the first context passed and at schema version 4.
     */
    public static volatile SQLiteOpenHelper instance;

    public static SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackDBHelper.class) {
                if (instance == null) {
                    instance = new TrackDBHelper(context, "tracker.db", null, 4);
                }
            }
        }
        return instance;
    }

    /**
     * Create a helper object to create, open, and/or manage a database.
     * The database is not actually created or opened until one of
     * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
     *
     * @param context to use to open or create the database
     * @param name    of the database file, or null for an in-memory database
     * @param factory ignored; the default cursor factory is always used
     * @param version number of the database (starting at 1); if the database is older,
     *                {@link #onUpgrade} will be used to upgrade the database
     */
    public TrackDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLogUtils.i("WEBOX-DB", String.format(Locale.CHINA, "DB#onCreate >>> version = %d", 4), null);
        try {
            // A fresh install creates the version-3 layout and then runs the 3 to 4 upgrade, so
            // new and upgraded databases end up with the same columns.
            db.execSQL("CREATE TABLE `POINT_TRACK`(\n" +
                    "   `ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                    "   `PID` int(11) DEFAULT NULL,\n" +
                    "   `TID` int(11) DEFAULT NULL,\n" +
                    "   `APP_NAME` varchar(255) DEFAULT NULL,\n" +
                    "   `PACKAGE_NAME` varchar(255) DEFAULT NULL,\n" +
                    "   `DEVICE_INFO` varchar(255) DEFAULT NULL,\n" +
                    "   `APP_INFO` varchar(255) DEFAULT NULL,\n" +
                    "   `USER_INFO` varchar(255) DEFAULT NULL,\n" +
                    "   `CREATE_TIME` datetime DEFAULT NULL,\n" +
                    "   `PLATFORM` varchar(255) DEFAULT NULL,\n" +
                    "   `UPLOAD_TIME` datetime DEFAULT NULL,\n" +
                    "   `UPLOAD_TYPE` tinyint(1) DEFAULT NULL,\n" +
                    "   `SOURCE` varchar(255) DEFAULT NULL,\n" +
                    "   `EVENT` varchar(255) DEFAULT NULL,\n" +
                    "   `METHOD` TEXT DEFAULT NULL,\n" +
                    "   `PARAMS_VALUE` TEXT DEFAULT NULL,\n" +
                    "   `RETURN_VALUE` TEXT DEFAULT NULL,\n" +
                    "   `EXCEPTION` TEXT DEFAULT NULL\n" +
                    ");");
            onUpgrade(db, 3, 4);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLogUtils.i("WEBOX-DB", String.format(Locale.CHINA, "DB#onUpgrade >>> oldVersion = %d, newVersion = %d", oldVersion, newVersion), null);
        try {
            // Every upgrade first deletes all rows, so pending records do not survive a version
            // change. When called from onCreate, the table is still empty.
            db.delete("`POINT_TRACK`", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With target 4, old versions 1 to 3 gain UPLOAD_CATE and WALLET_ID. Errors such as an
        // existing column are printed and skipped.
        if (oldVersion > 0 && newVersion == 4) {
            try {
                db.execSQL("ALTER TABLE `POINT_TRACK` ADD COLUMN `UPLOAD_CATE` tinyint(1) DEFAULT NULL;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion > 0 && newVersion == 4) {
            try {
                db.execSQL("ALTER TABLE `POINT_TRACK` ADD COLUMN `WALLET_ID` varchar(32) DEFAULT NULL;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These are the columns read back for upload; UPLOAD_TIME and UPLOAD_TYPE are left out. Rows
     * are read by name, so this order only shapes the SELECT text.
     */
    public static final String[] columnNames = new String[]{
            "`ID`"
            , "`PID`"
            , "`TID`"
            , "`APP_NAME`"
            , "`PACKAGE_NAME`"
            , "`DEVICE_INFO`"
            , "`APP_INFO`"
            , "`USER_INFO`"
            , "`PLATFORM`"
            , "`CREATE_TIME`"
            , "`SOURCE`"
            , "`EVENT`"
            , "`METHOD`"
            , "`PARAMS_VALUE`"
            , "`RETURN_VALUE`"
            , "`EXCEPTION`"
            , "`UPLOAD_CATE`"
            , "`WALLET_ID`"
    };

}
