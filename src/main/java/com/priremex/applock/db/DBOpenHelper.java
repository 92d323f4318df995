/*
 * Creates and opens the SQLite file "applock.db" at version 1, which holds one table of package
 * names. DBOperate uses the public table and column constants to build its queries.
 */
package com.priremex.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "applock.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_APPLOCK = "applock";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row pairs an autoincrement id with a text name, and nothing makes name unique, so
		// the same package can be stored twice.
		db.execSQL("CREATE TABLE "
				+ TABLE_APPLOCK
				+ " ( "
				+ COLUMN_ID
				+ " INTEGER PRIMARY KEY autoincrement, "
				+ COLUMN_NAME
				+ " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
