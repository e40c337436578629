/*
 * Opens the paycode.db SQLite database at version 3 and builds its PAYCODE, BATCH and CARD tables
 * from column enums. createTableSQL turns each enum constant into a column, reading its FieldType,
 * PrimaryKey and Index annotations, and adds index statements. getInstance hands out one lazily
 * created helper per process. onCreate builds all three tables on a fresh install, and onUpgrade
 * brings older files up to the current layout.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.fenretix.utils.extentions.AnnotationX;

import java.util.ArrayList;
import java.util.List;

public class PaycodeDBHelper extends SQLiteOpenHelper {
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built helper.
     */
    public static volatile SQLiteOpenHelper instance;

    public PaycodeDBHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is dropped and null is passed, so the default cursor factory is
        // always used.
        super(context, name, null, version);
    }

    /**
     * Example: for table T with constants ID (INTEGER, PrimaryKey) and NAME (TEXT, Index) the
     * result is CREATE TABLE IF NOT EXISTS `T`(`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
     * `NAME` TEXT DEFAULT NULL); followed by CREATE INDEX `T_NAME` ON `T`(`NAME`);.
     */
    public static String createTableSQL(Enum<?>[] enumValues, String tableName) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS `").append(tableName).append("`")
                .append("(\n");

        // Asserts only run when assertions are enabled; otherwise a null array fails at
        // enumValues.length and a constant without FieldType fails at fieldType.value().
        assert enumValues != null;
        int flag = 0;

        List<Enum<?>> indexCols = new ArrayList<>();

        for (int i = 0; i < enumValues.length; i++) {

            Enum<?> col = enumValues[i];

            FieldType fieldType = AnnotationX.getAnnotation(col, FieldType.class);
            assert fieldType != null;

            if (null != AnnotationX.getAnnotation(col, Index.class)) {
                indexCols.add(col);
            }

            sb.append("    `").append(col).append("` ")
                    .append(fieldType.value());

            if (null != AnnotationX.getAnnotation(col, PrimaryKey.class)) {
                // only one primary key column is allowed per table
                assert flag++ == 0;
                sb.append(" PRIMARY KEY ");
                // AUTOINCREMENT is added only for an INTEGER key, compared case-insensitively;
                // other key types just get PRIMARY KEY NOT NULL.
                if ("INTEGER".equalsIgnoreCase(fieldType.value())) {
                    sb.append(" AUTOINCREMENT ");
                }
                sb.append(" NOT NULL");
            } else {
                sb.append(" DEFAULT NULL");
            }

            // A comma follows every column except the last, keeping the column list valid SQL.
            if (i < enumValues.length - 1) {
                sb.append(",");
            }

            sb.append("\n");
        }

        sb.append(");");

        // Index statements follow the table statement on new lines, one per Index-annotated
        // column, named table_column.
        if (!indexCols.isEmpty()) {
            sb.append("\n");
        }

        for (int i = 0; i < indexCols.size(); i++) {
            Enum<?> idx = indexCols.get(i);
            sb.append(String.format("CREATE INDEX `%s_%s` ON `%s`(`%s`);", tableName, idx.name(), tableName, idx.name()));
            if (i < indexCols.size() - 1) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Only the first call's context is used to build the helper; later calls return the same
     * instance and ignore their argument.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PaycodeDBHelper.class) {
                if (instance == null) {
                    // Version 3 is what SQLiteOpenHelper compares with the stored version to
                    // decide whether onUpgrade runs.
                    instance = new PaycodeDBHelper(context, "paycode.db", null, 3);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are built one statement at a time in the order PAYCODE, BATCH, CARD.
        String createPayCodeTableSql = createTableSQL(PaycodeColumns.class.getEnumConstants(), "PAYCODE");
        db.execSQL(createPayCodeTableSql);

        String createBatchTableSql = createTableSQL(BatchColumns.class.getEnumConstants(), "BATCH");
        db.execSQL(createBatchTableSql);

        String createCardTableSql = createTableSQL(CardColumns.class.getEnumConstants(), "CARD");
        db.execSQL(createCardTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // Steps run in order. The CARD step creates the current columns, so a version-1 database
        // skips the column steps below.
        if (oldVersion < 2) {
            String createCardTableSql = createTableSQL(CardColumns.class.getEnumConstants(), "CARD");
            db.execSQL(createCardTableSql);
        }

        // Only a version-2 file enters this step and the next one; each adds one column to an
        // existing CARD table. Example: from 1 only CARD creation runs, from 2 both columns are
        // added, from 3 nothing runs.
        if (oldVersion >= 2 && oldVersion < 3) {
            String addBankLogoBgUrlColumnSql = new StringBuilder()
                    .append("ALTER TABLE CARD ADD COLUMN ")
                    .append(CardColumns.BANK_LOGO_BACKGROUND_URL.name())
                    .append(" TEXT;")
                    .toString();
            db.execSQL(addBankLogoBgUrlColumnSql);

        }

        if (oldVersion >= 2 && oldVersion < 3) {
            // The new column is declared VARCHAR(32).
            String addCardTypeDescColumnSql = new StringBuilder()
                    .append("ALTER TABLE CARD ADD COLUMN ")
                    .append(CardColumns.BANK_CARD_TYPE_DESC.name())
                    .append(" VARCHAR(32)")
                    .toString();
            db.execSQL(addCardTypeDescColumnSql);
        }


    }
}
