/*
 * Wraps a Context so that SQLite databases opened through it live under a caller-given path
 * prefix. Both openOrCreateDatabase overloads resolve the file through getDatabasePath, which
 * first checks that external storage is mounted and creates the parent directories.
 */
package com.dalvinix.pair.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class DatabaseContext extends ContextWrapper
{
  private String mDBPath;

  public DatabaseContext(Context context, String dbPath)
  {
    super(context);
    this.mDBPath = dbPath;
  }

  @Override
  public File getDatabasePath(String name)
  {
    // The prefix is joined to the name without a separator, so it must end with one:
    // "/sdcard/pair/" plus "a.db" gives /sdcard/pair/a.db.
    File file = new File(this.mDBPath + name);
    if (!Environment.getExternalStorageState().equals("mounted"))
      throw new RuntimeException("SD卡未挂载，读写数据库失败");
    // exists is checked again after a failed mkdirs because another caller may have created the
    // folder in between.
    if ((!file.getParentFile().exists()) && (!file.getParentFile().mkdirs()) && (!file.getParentFile().exists()))
      throw new RuntimeException("创建数据库目录失败");
    return file;
  }

  @Override
  public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory)
  {
    return SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), factory, 268435472);
  }

  @Override
  public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
  {
    return SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), factory, 268435472, errorHandler);
  }
}
