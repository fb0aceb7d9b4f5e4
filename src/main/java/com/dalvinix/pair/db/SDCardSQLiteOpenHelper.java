/*
 * Manages one SQLite database kept in the app's database directory on external storage, following
 * the pattern of the platform's SQLiteOpenHelper. getWritableDatabase opens or creates the file
 * and compares its stored version with the requested one. On a mismatch it runs the subclass's
 * onCreate, onUpgrade or onDowngrade inside one transaction, then calls onOpen and caches the
 * handle in mDatabase. Both getWritableDatabase and close are synchronized on the helper and share
 * mDatabase and mIsInitializing.
 */
package com.dalvinix.pair.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import com.dalvinix.pair.util.AppPaths;

import java.io.File;

/**
 * SD卡模式的数据库辅助管理类
 * 
 * 
 */
public abstract class SDCardSQLiteOpenHelper {
	private final String mName;
	private final int mNewVersion;
	private final CursorFactory mFactory;

	private SQLiteDatabase mDatabase = null;
	/**
	 * This flag is true only while getWritableDatabase is opening the database, so a callback that
	 * re-enters it, or a call to close, throws instead.
	 */
	private boolean mIsInitializing = false;

	public SDCardSQLiteOpenHelper(Context context, String name,
			CursorFactory factory, int version) {
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was "
					+ version);
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	/**
	 * @return SD卡数据库目录下的数据库文件路径
	 */
	public String getDatabasePath() {
		String state = Environment.getExternalStorageState();

		// The directory is created only when external storage is mounted, but the path is returned
		// either way.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(AppPaths.databaseDir);
			if (!file.exists())// 如果文件夹不存在
				file.mkdirs();// 创建文件夹
		}
		return AppPaths.databaseDir + mName;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached handle is reused only if it is open and writable; otherwise a new one is
		// opened.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase; // 数据库已经打开
		}

		if (mIsInitializing) {
			throw new IllegalStateException(
					"getWritableDatabase called recursively");
		}

		// 有可能尚未打开数据库，因此打开数据库
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			if (mName == null) {
				// With a null name the database lives in memory and no file or directory is
				// touched.
				db = SQLiteDatabase.create(null);
			} else {
				db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(),
						mFactory);
			}

			int version = db.getVersion(); // 获得当前版本代码
			// A stored version of 2 with a requested version of 3 calls onUpgrade(db, 2, 3), while
			// a new file reports 0 and gets onCreate.
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						if (version > mNewVersion) {
							onDowngrade(db, version, mNewVersion);
						} else {
							onUpgrade(db, version, mNewVersion);
						}
					}
					// The version is stored inside the transaction, so it is saved only if the
					// callback returned normally.
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			onOpen(db);
			success = true;
			return db;
		} catch (Exception e) {
			// Every failure is rethrown as a RuntimeException that carries only the original
			// message.
			throw new RuntimeException(e.getMessage());
		} finally {
			mIsInitializing = false;
			// On success the new handle replaces the old one and the old one is closed; on failure
			// the new handle is closed and mDatabase is left as it was.
			if (success) {
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	public void onOpen(SQLiteDatabase db) {
	};

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
}
