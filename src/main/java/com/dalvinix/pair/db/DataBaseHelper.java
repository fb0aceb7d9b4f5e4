/*
 * Defines the schema of a message table and of an object table keyed by key and type, and builds
 * them through SQLiteOpenHelper callbacks. onCreate creates both tables. onUpgrade from a version
 * below 2 to 2 or later rebuilds only the object table. onDowngrade just logs and leaves the
 * schema as it is. Each table is built by initTable, which drops the table first, so every rebuild
 * discards that table's rows.
 */
package com.dalvinix.pair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvinix.pair.util.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseHelper";

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Column names exposed so callers can build queries against these tables.
     */
    public static final String MSG_TABLE = "msg_table";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_FROM = "msg_from";
    public static final String MSG_TO = "msg_to";
    public static final String MSG_TIME = "msg_time";
    public static final String MSG_STATUS = "msg_status";
    public static final String MSG_CONTENT = "msg_content";
    public static final String MSG_CONTENT_TYPE = "msg_content_type";
    public static final String MSG_GROUP_KEY = "msg_group_key";
    public static final String MSG_DISPLAY = "msg_display";
    public static final String MSG_OTHER = "msg_other";

    /**
     * NVARCHAR columns get SQLite TEXT affinity because the type contains "CHAR"; LONG matches no
     * affinity rule and gets NUMERIC.
     */
    public static final String OBJECT_TABLE = "object";
    public static final String OBJECT_KEY = "object_key";
    public static final String OBJECT_VALUE = "object_value";
    public static final String OBJECT_TYPE = "object_type";
    public static final String OBJECT_TIME = "object_time";
    public static final String OBJECT_DEADLINE = "object_deadline";

    /**
     * Any name is dropped, but only the two known table names are recreated.
     */
    private void initTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        if (MSG_TABLE.equals(table)) {
            String createMsgTableSQL = "CREATE TABLE IF NOT EXISTS "
                    + MSG_TABLE
                    + " ("
                    + MSG_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                    + MSG_TYPE + " NVARCHAR NOT NULL, "
                    + MSG_FROM + " NVARCHAR, "
                    + MSG_TO + " NVARCHAR NOT NULL, "
                    + MSG_TIME + " LONG NOT NULL, "
                    + MSG_STATUS + " NVARCHAR NOT NULL, "
                    + MSG_CONTENT + " NVARCHAR, "
                    + MSG_CONTENT_TYPE + " NVARCHAR NOT NULL, "
                    + MSG_GROUP_KEY + " NVARCHAR NOT NULL, "
                    + MSG_DISPLAY + " INTEGER NOT NULL, "
                    + MSG_OTHER + " TEXT)";
            db.execSQL(createMsgTableSQL);
        } else if (OBJECT_TABLE.equals(table)) {
            String createObjectTableSQL = "CREATE TABLE IF NOT EXISTS "
                    + OBJECT_TABLE
                    + " ("
                    + OBJECT_KEY + " NVARCHAR NOT NULL, "
                    + OBJECT_VALUE + " TEXT NOT NULL, "
                    + OBJECT_TYPE + " NVARCHAR NOT NULL, "
                    + OBJECT_TIME + " LONG NOT NULL, "
                    + OBJECT_DEADLINE + " LONG NOT NULL, "
                    + "PRIMARY KEY (" + OBJECT_KEY + ", " + OBJECT_TYPE + ")" +
                    ")";
            db.execSQL(createObjectTableSQL);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(TAG, "onCreate");

        initTable(db, MSG_TABLE);
        initTable(db, OBJECT_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "onDowngrade Version from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "onUpgrade Version from " + oldVersion + " to " + newVersion);

        // Example: upgrading from 1 to 2 drops and recreates the object table, while the message
        // table and its rows stay as they were.
        if (oldVersion < 2) {
            if (newVersion >= 2) {
                initTable(db, OBJECT_TABLE);
            }
        }
    }
}
