/*
 * Stores the locked package names in one SQLite table and keeps the static AppLockService.list in
 * step with it. getInstance must be called first, because it creates the shared helper that every
 * database method uses. All methods are synchronized on the one eager instance, and each opens the
 * database per call and closes it afterwards. The two bulk updates replace the whole table inside
 * a transaction and then restart AppLockService unless the "closelock" preference is true. The
 * single-package update instead toggles one row and edits AppLockService.list directly.
 */
package com.priremex.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.priremex.applock.bean.LockBean;
import com.priremex.applock.international.AppLockService;

import java.util.ArrayList;

/**
 * 数据库操作
 *
 */
public class DBOperate {
	
	/**
	 * Built once from the context of the first getInstance call, and contexts passed later are
	 * ignored.
	 */
	private static DBOpenHelper helper;

	private static DBOperate instance = new DBOperate();

	/**
	 * Must run before any other method, since each database method dereferences helper.
	 */
	public synchronized static DBOperate getInstance(Context context) {
		if (null == helper) {
			helper = new DBOpenHelper(context);
		}
		return instance;
	}

	/**
	 * 更新（先删除，再插入）
	 * @param list
	 */
	public synchronized void update(ArrayList<LockBean> list, Context context) {
		
		SQLiteDatabase db = null;
		int count;
		LockBean bean;
		try {
			// The delete and every insert share one transaction, so if any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back to the previous
			// rows. An empty list leaves the table empty, and a list of three beans leaves exactly
			// three rows.
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from " + DBOpenHelper.TABLE_APPLOCK);
			count = list.size();
			for (int i = 0; i < count; i++) {
				bean = list.get(i);
				db.execSQL("INSERT INTO " 
						+ DBOpenHelper.TABLE_APPLOCK 
						+ "(" 
						+ DBOpenHelper.COLUMN_NAME 
						+ ") values(?)", 
						new Object[] {bean.getName().trim()});
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.endTransaction();
				db.close();
			}
		}
		
		// Stopping and then starting the service restarts it, and when "closelock" is true the
		// service stays stopped.
		context.stopService(new Intent(context, AppLockService.class));
		boolean closeLock = context.getSharedPreferences(
				"applock", Context.MODE_PRIVATE).getBoolean(
						"closelock", false);
		if (!closeLock) {
			context.startService(new Intent(context, AppLockService.class));
		}
	}
	
	/**
	 * 添加应用锁，如果已存在，则取消加锁
	 * @param pckName 应用包名
	 */
	public synchronized void update(String pckName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWritableDatabase();
			cursor = db.query(DBOpenHelper.TABLE_APPLOCK, 
					null, 
					DBOpenHelper.COLUMN_NAME + "=?", 
					new String[]{pckName}, 
					null, null, null);
			// Matching rows mean the package is locked, so the method toggles it off. The loop
			// runs once per matching row: with two duplicate rows, the first pass deletes both and
			// removePackage runs twice, taking two entries out of the list.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					db.delete(DBOpenHelper.TABLE_APPLOCK, 
							DBOpenHelper.COLUMN_NAME + "=?", 
							new String[]{pckName});
					removePackage(pckName);
				}
			}
			else {
				ContentValues values = new ContentValues();
				values.put(DBOpenHelper.COLUMN_NAME, pckName);
				db.insert(DBOpenHelper.TABLE_APPLOCK, null, values);
				LockBean lb = new LockBean();
				lb.setName(pckName);
				// A null AppLockService.list throws here, and the exception is caught so the
				// inserted row still stands.
				try {
					AppLockService.list.add(lb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
	}
	
	/**
	 * 只保留这一个应用锁（先删除全部，再插入）
	 * @param lb
	 */
	public synchronized void update(LockBean lb, Context context) {
		
		SQLiteDatabase db = null;
		try {
			// Uses the same delete-then-insert transaction as the list version, ending with
			// exactly one row that holds lb's trimmed name.
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from " + DBOpenHelper.TABLE_APPLOCK);
			db.execSQL("INSERT INTO " 
					+ DBOpenHelper.TABLE_APPLOCK 
					+ "(" 
					+ DBOpenHelper.COLUMN_NAME 
					+ ") values(?)", new Object[] {lb.getName().trim()});
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.endTransaction();
				db.close();
			}
		}
		
		context.stopService(new Intent(context, AppLockService.class));
		boolean closeLock = context.getSharedPreferences(
				"applock", Context.MODE_PRIVATE).getBoolean(
						"closelock", false);
		if (!closeLock) {
			context.startService(new Intent(context, AppLockService.class));
		}
	}
	
	/**
	 * 查询所有应用锁
	 * @return ArrayList<LockBean>
	 */
	public synchronized ArrayList<LockBean> query() {
		
		ArrayList<LockBean> list = new ArrayList<LockBean>();
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select * from " 
					+ DBOpenHelper.TABLE_APPLOCK, 
					null);
			LockBean lb;
			// Column 0 is _id and column 1 is name, following the CREATE TABLE order. On an
			// exception, the rows read so far are returned.
			while (cursor.moveToNext()) {
				lb = new LockBean();
				lb.setId(cursor.getInt(0));
				lb.setName(cursor.getString(1));
				list.add(lb);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * 判断是否被锁
	 * @param pckName
	 * @return true if it is locked
	 */
	public synchronized boolean isLocked(String pckName) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBOpenHelper.TABLE_APPLOCK, 
				null, 
				DBOpenHelper.COLUMN_NAME + "=?", 
				new String[]{pckName}, 
				null, null, null);
		// Uses an exact match on name, and one or more rows means locked.
		boolean locked = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return locked;
	}
	
	/**
	 * 移除指定应用包名
	 * @param pck
	 */
	private synchronized void removePackage(String pck) {
		// Removes only the first entry whose name equals pck and returns at once, so the index
		// shift caused by remove never reaches the loop. A null list is skipped.
		if (null != AppLockService.list) {
			int len = AppLockService.list.size();
			String name;
			LockBean bean;
			for (int i = 0; i < len; i++) {
				bean = AppLockService.list.get(i);
				name = bean.getName();
				if (name.equals(pck)) {
					AppLockService.list.remove(i);
					return;
				}
			}
		}
	}
}
