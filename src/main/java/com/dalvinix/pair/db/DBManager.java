/*
 * Keeps one DBManager per database name and shares a single writable SQLiteDatabase among named
 * holders. requestDatabase opens the database when needed and records the holder. releaseDatabase
 * removes the holder and closes the database once none remain. Because holders form a set, a name
 * that requests twice is cleared by a single release.
 */
package com.dalvinix.pair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数据库管理类
 */
public class DBManager {
    private SQLiteDatabase dataBase;

    private DataBaseHelper mDataBaseHelper;

    /**
     * Passed to DataBaseHelper; an existing file at a lower version triggers its onUpgrade.
     */
    private int version = 2;
    private Set<String> holders = new HashSet<String>();

    private static Map<String, DBManager> mDBManagers = new HashMap<String, DBManager>();

    private DBManager(Context context, String databaseName) {
        mDataBaseHelper = new DataBaseHelper(context, databaseName, null, version);
    }

    /**
     * 数据库管理类的获取方法
     */
    public static DBManager getInstance(Context context, String databaseName) {
        // The context is used only the first time a name is seen.
        if (!mDBManagers.containsKey(databaseName)) {
            mDBManagers.put(databaseName, new DBManager(context, databaseName));
        }
        return mDBManagers.get(databaseName);
    }

    /**
     * 关闭数据库
     */
    public synchronized void releaseDatabase(String holder) {
        holders.remove(holder);
        if (holders.size() == 0 && dataBase != null) {
            dataBase.close();
            dataBase = null;
        }
    }

    /**
     * 获取数据库
     */
    public synchronized SQLiteDatabase requestDatabase(String holder) {
        if (dataBase == null || !dataBase.isOpen()) {
            // Also reopens a handle that was closed elsewhere.
            dataBase = mDataBaseHelper.getWritableDatabase();
        }

        if (dataBase != null) {
            holders.add(holder);
            return dataBase;
        }

        throw new RuntimeException("dataBase == null");
    }
}
