/*
 * Opens Poem.db through SQLiteOpenHelper, creates the setting, download and mark tables, and
 * handles version changes. Its insert, delete, update and replace wrappers catch any exception,
 * log it and return 0. Callers such as PoemProvider therefore cannot tell a caught failure from
 * zero affected rows. query shares one SQLiteQueryBuilder and is synchronized for that reason.
 */
package com.kk.poem.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.kk.poem.log.LogUtil;
import com.kk.poem.report.ErrorReporter;

public class PoemDbHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "Poem.db";
	
	/**
	 * Kept only so that onUpgrade can delete the database file by name.
	 */
	private Context context;
	private SQLiteQueryBuilder queryBuilder;

	public PoemDbHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		this.context = context;
		queryBuilder = new SQLiteQueryBuilder();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"setting\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER, display_mode INTEGER, common_word INTEGER, auto_download INTEGER, record_history INTEGER, sdcard_path TEXT, open_notification_bar INTEGER)");
		db.execSQL(PrefsHelper.INIT_SQL);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER, unzip_status INTEGER)");
		db.execSQL(MarkHelper.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// The file is deleted by DATABASE_NAME, not by the name passed to the constructor.
		if (oldVersion > newVersion) {
			// 当前要升级的版本低于数据库原先的版本，无法做升级操作，此时删除旧版本的数据库
			context.deleteDatabase(DATABASE_NAME);
			return;
		}
		// Each case applies one step from that old version: version 1 gains the mark table, and
		// any other starting version is reported instead of changed. With DATABASE_VERSION at 2,
		// an upgrade from 1 is the only path that alters the schema.
		switch (oldVersion) {
		case 1:
			db.execSQL(MarkHelper.CREATE_TABLE_SQL);
			break;
		default:
			ErrorReporter.reportUnexpected(oldVersion);
			break;
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// 当前要升级的版本低于数据库原先的版本，无法做升级操作，此时删除旧版本的表并重建
		db.execSQL("DROP TABLE IF EXISTS \"setting\"");
		// Dropping all three tables and calling onCreate rebuilds the current schema, so every
		// setting, download and mark row is lost.
		db.execSQL("DROP TABLE IF EXISTS \"download\"");
		db.execSQL("DROP TABLE IF EXISTS " + MarkHelper.TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Returns the new row id, -1 if SQLiteDatabase.insert reports failure, or 0 if opening the
	 * database or inserting throws.
	 */
	public long insert(String table, ContentValues values) {
		long rowId = 0;
		try {
			rowId = getWritableDatabase().insert(table, null, values);
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}

		return rowId;
	}
	
	/**
	 * setTables changes the shared builder, so calls are serialized. Returns null if the query
	 * throws.
	 */
	public synchronized Cursor query(String table, String[] projection, String selection,
			String[] selectionArgs, String groupBy, String having,
			String sortOrder, String limit) {
		// Opened outside the try, so a failure to open the database reaches the caller as an
		// exception instead of a null cursor.
		SQLiteDatabase db = getReadableDatabase();
		queryBuilder.setTables(table);
		Cursor c = null;
		try {
			c = queryBuilder.query(db, projection, selection, selectionArgs,
					groupBy, having, sortOrder, limit);
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}
		
		return c;
	}
	
	/**
	 * Returns the number of deleted rows; a null whereClause deletes every row, and a caught
	 * exception gives 0.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int affect = 0;
		try {
			affect = getWritableDatabase().delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}
		
		return affect;
	}
	
	/**
	 * Returns the number of updated rows, or 0 when nothing matched or an exception was caught.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int affect = 0;
		try {
			affect = getWritableDatabase().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}
		
		return affect;
	}
	
	/**
	 * SQLiteDatabase.replace removes a row that conflicts on a unique constraint and then inserts;
	 * the result follows insert's rule of -1 on failure and 0 on a caught exception.
	 */
	public long replace(String table, ContentValues values) {
		long rowId = 0;
		try {
			rowId = getWritableDatabase().replace(table, null, values);
		} catch (Exception e) {
			StackTraceElement stack = (new Throwable()).getStackTrace()[0];
			LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
		}

		return rowId;
	}
	
}
