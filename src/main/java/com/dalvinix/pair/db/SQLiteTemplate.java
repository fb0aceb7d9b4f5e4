/*
 * Wraps an SQLiteDatabase obtained from DBManager for one uid, acquiring and releasing it under a
 * tag made from the instance's hashCode. In normal mode each operation requests the database and
 * releases it in a finally block. In transaction mode request reuses the same database across
 * calls, and the caller must call release itself, as ObjectDBOperator.init does. Delete, insert,
 * replace, update, execSQL, count and exists calls log exceptions and return fallback values,
 * while the queryFor methods close the cursor and let exceptions propagate. RowMapper turns each
 * cursor row into an object.
 */
package com.dalvinix.pair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvinix.pair.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {
	private static final String TAG = "SQLiteTemplate";

	private DBManager dBManager;
	private boolean isTransaction = false;
	private SQLiteDatabase dataBase;

	private SQLiteTemplate(Context context, String uid,
			boolean isTransaction) {
		this.dBManager = DBManager.getInstance(context, uid);
		this.isTransaction = isTransaction;
	}

	/**
	 * Creates a new instance on every call, so no connection state is shared between callers.
	 */
	public static SQLiteTemplate getInstance(Context context, String uid,
			boolean isTransaction) {
		return new SQLiteTemplate(context, uid, isTransaction);
	}

	/**
	 * In normal mode the database is requested again on every call, and release sets dataBase back
	 * to null after each one.
	 */
	private SQLiteDatabase request() {
		if ((!this.isTransaction) || (this.dataBase == null)) {
			this.dataBase = this.dBManager.requestDatabase(String.valueOf(hashCode()));
		}
		return this.dataBase;
	}

	/**
	 * Returns 0 when the delete throws. In normal mode the connection is released even on failure.
	 */
	public int deleteByCondition(String table, String where,
			String[] selectionArgs) {
		int count = 0;
		try {
			count = request().delete(table, where,
					selectionArgs);
		} catch (Exception e) {
			Logger.error(TAG, "deleteByCondition : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}
		return count;
	}

	public int deleteByField(String table, String field, String value) {
		return deleteByCondition(table, field + "=?", new String[] { value });
	}

	/**
	 * An empty list returns 0 without running a query. Otherwise one placeholder is built per
	 * value; for example three values give "field in (?,?,?)".
	 */
	public int deleteByField(String table, String field, List<String> values) {
		int count = 0;
		if (values.size() > 0) {
			StringBuilder builder = new StringBuilder();

			if (values.size() > 0) {
				// one placeholder per value
				for (int i = 0; i < values.size(); i++) {
					if (builder.length() > 0) {
						builder.append(",");
					}

					builder.append("?");
				}
				count = deleteByCondition(table, field + " in (" + builder.toString() + ")",
						values.toArray(new String[values.size()]));
			}
		}
		return count;
	}

	public void execSQL(String sql) {
		try {
			request().execSQL(sql);
		} catch (Exception e) {
			Logger.error(TAG, "execSQL : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}
	}

	public void execSQL(String sql, Object[] objArray) {
		try {
			request().execSQL(sql, objArray);
		} catch (Exception e) {
			Logger.error(TAG, "execSQL : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}
	}

	/**
	 * Wraps the given query as a subquery, so any select can be counted; for example "select *
	 * from object" becomes "select count(*) from (select * from object)". Returns 0 on error.
	 */
	public Integer getCount(String sql, String[] selectionArgs) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = request()
					.rawQuery("select count(*) from (" + sql + ")",
							selectionArgs);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getCount : " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (!this.isTransaction) {
				release();
			}
		}
		return count;
	}

	public long insert(String table, ContentValues values) {
		long ret = -1L;
		try {
			ret = request().insert(table, null, values);
		} catch (Exception e) {
			Logger.error(TAG, "insert : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}
		return ret;
	}

	/**
	 * The where clause is put into the SQL text as is, with no bound arguments, so any value in it
	 * must already be valid SQL, quotes included.
	 */
	public boolean isExistsByCondition(String table, String whereClause) {
		boolean isExists = false;
		Cursor cursor = null;
		try {
			StringBuilder querySql = new StringBuilder();
			querySql.append("SELECT COUNT(*) FROM ").append(table)
					.append(" WHERE ").append(whereClause);

			cursor = request()
					.rawQuery(querySql.toString(), new String[0]);
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					isExists = true;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "isExistsByCondition : " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (!this.isTransaction) {
				release();
			}
		}

		return isExists;
	}

	public Boolean isExistsByField(String table, String field, String value) {
		// The value is joined into the SQL text without quoting, so a string value must carry its
		// own quotes.
		return isExistsByCondition(table, field + " = " + value);
	}

	/**
	 * Rows for which the mapper returns null are left out of the list.
	 */
	public <T> ArrayList<T> queryForList(RowMapper<T> rowMapper, String sql,
			String[] selectionArgs) {
		Cursor cursor = null;
		ArrayList<T> list = new ArrayList<T>();
		try {
			cursor = request().rawQuery(sql,
					selectionArgs);
			if (cursor == null) {
				throw new RuntimeException("cursor == null sql = " + sql);
			}
			while (cursor.moveToNext()) {
				int rowNum = cursor.getPosition();
				T obj = rowMapper.mapRow(cursor, rowNum);
				if (obj != null) {
					list.add(obj);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (!this.isTransaction) {
				release();
			}
		}
		return list;
	}

	/**
	 * Appends an SQLite "limit offset,count"; for example startIndex 20 and count 10 return rows
	 * 21 to 30. The given sql must not already end in a limit clause.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			int startIndex, int count) {
		Cursor cursor = null;
		try {
			cursor = request().rawQuery(
					sql + " limit ?,?",
					new String[] { String.valueOf(startIndex),
							String.valueOf(count) });

			List<T> tList = new ArrayList<T>();
			while (cursor.moveToNext()) {
				int rowNum = cursor.getPosition();
				T object = rowMapper.mapRow(cursor, rowNum);
				if (object != null) {
					tList.add(object);
				}
			}

			return tList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (!this.isTransaction) {
				release();
			}
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {

		Cursor cursor = null;
		try {
			cursor = request().query(table, columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

			List<T> tList = new ArrayList<T>();
			while (cursor.moveToNext()) {
				int rowNum = cursor.getPosition();
				T object = rowMapper.mapRow(cursor, rowNum);
				if (object != null) {
					tList.add(object);
				}
			}

			return tList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (!this.isTransaction) {
				release();
			}
		}

	}

	/**
	 * Maps only the first row. The rowNum passed to the mapper is the cursor's total row count,
	 * not the row position. Returns null when there are no rows.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql,
			String[] selectionArgs) {
		T obj = null;
		Cursor cursor = null;
		try {
			cursor = request().rawQuery(sql,
					selectionArgs);
			if (cursor.moveToFirst()) {
				obj = rowMapper.mapRow(cursor, cursor.getCount());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (!this.isTransaction) {
				release();
			}
		}
		return obj;
	}

	/**
	 * Clearing dataBase makes the next request in transaction mode fetch a fresh database from
	 * DBManager.
	 */
	public void release() {
		this.dBManager.releaseDatabase(String.valueOf(hashCode()));
		this.dataBase = null;
	}

	/**
	 * Returns the new row id, or -1 when the replace fails or throws.
	 */
	public long replace(String table, ContentValues values) {
		long ret = -1L;
		try {
			ret = request().replace(table, null, values);
		} catch (Exception e) {
			Logger.error(TAG, "replace : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}

		return ret;
	}

	/**
	 * Returns the number of rows changed, or 0 when the update throws.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int ret = 0;
		try {
			ret = request().update(table, values, whereClause,
					whereArgs);
		} catch (Exception e) {
			Logger.error(TAG, "update : " + e.getMessage());
		} finally {
			if (!this.isTransaction) {
				release();
			}
		}
		return ret;
	}

	/**
	 * Called once per cursor row with the cursor already positioned; it should read columns but
	 * not move the cursor.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor rs, int rowNum);
	}
}
