/*
 * Serves the setting, download and mark tables of Poem.db through content URIs. setAuthority must
 * run before any request, because it builds the three public URIs and the UriMatcher. query,
 * insert, delete and update all use that matcher to map a URI to a table name. onCreate makes one
 * PoemDbHelper held in a static field, and each request forwards to it. After a matched insert,
 * delete or update, observers of the request URI are notified.
 */
package com.kk.poem.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.report.ErrorReporter;

public class PoemProvider extends ContentProvider {

	private static String authority;
	/**
	 * Static, so a later provider instance in the same process reuses the helper that the first
	 * onCreate made.
	 */
	private static volatile PoemDbHelper dbHelper;
	
	private static Uri baseUri;
	private static UriMatcher uriMatcher;
	public static Uri settingUri;
	public static Uri downloadUri;
	public static Uri markUri;
	private static final int CODE_SETTING = 1;
	private static final int CODE_DOWNLOAD = 2;
	private static final int CODE_MARK = 3;
	
	public static void setAuthority(String value) {
		authority = value;
		
		baseUri = Uri.parse("content://" + authority + "/");
		settingUri = Uri.parse(baseUri.toString() + "setting");
		downloadUri = Uri.parse(baseUri.toString() + "download");
		markUri = Uri.parse(baseUri.toString() + "mark");
		
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "setting", CODE_SETTING);
		uriMatcher.addURI(authority, "download", CODE_DOWNLOAD);
		uriMatcher.addURI(authority, "mark", CODE_MARK);
	}
	
	
	@Override
	public boolean onCreate() {
		if (dbHelper == null) {
			dbHelper = new PoemDbHelper(getContext(), PoemDbHelper.DATABASE_NAME,
					PoemDbHelper.DATABASE_VERSION);
		}
		
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String orderBy) {
		if (uri == null) {
			return null;
		}
		
		Cursor c = null;
		String tableName = null;
		int code = uriMatcher.match(uri);

		// The same URI-to-table mapping is repeated in insert, delete and update, so a new table
		// needs a case in all four.
		switch (code) {
		case CODE_SETTING:
			tableName = "setting";
			break;
		case CODE_DOWNLOAD:
			tableName = "download";
			break;
		case CODE_MARK:
			tableName = MarkHelper.TABLE_NAME;
			break;
		default:
			ErrorReporter.reportUnexpected(code);
			break;
		}
		// An unmatched URI leaves tableName null and returns a null cursor. The helper also returns
		// null if its query throws.
		if (!TextUtils.isEmpty(tableName)) {
			c = dbHelper.query(tableName, projection, selection, selectionArgs, null,
					null, orderBy, null);
		}

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri == null) {
			return null;
		}
		
		Uri uriReturn = null;
		String tableName = null;
		int code = uriMatcher.match(uri);
		
		switch (code) {
		case CODE_SETTING:
			tableName = "setting";
			break;
		case CODE_DOWNLOAD:
			tableName = "download";
			break;
		case CODE_MARK:
			tableName = MarkHelper.TABLE_NAME;
			break;
		default:
			ErrorReporter.reportUnexpected(code);
			break;
		}
		if (!TextUtils.isEmpty(tableName)) {
			long rowId = dbHelper.insert(tableName, values);
			// SQLiteDatabase.insert gives -1 on failure and insert gives 0 on an exception, so
			// only a positive id counts as success.
			if (rowId > 0) {
				uriReturn = ContentUris.withAppendedId(uri, rowId);
			}
			// Observers are notified whenever the URI matched, whether or not the row was added.
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return uriReturn;
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		if (uri == null) {
			return 0;
		}
		
		int affect = 0;
		String tableName = null;
		int code = uriMatcher.match(uri);
		
		switch (code) {
		case CODE_SETTING:
			tableName = "setting";
			break;
		case CODE_DOWNLOAD:
			tableName = "download";
			break;
		case CODE_MARK:
			tableName = MarkHelper.TABLE_NAME;
			break;
		default:
			ErrorReporter.reportUnexpected(code);
			break;
		}
		if (!TextUtils.isEmpty(tableName)) {
			// A null where deletes every row of the table, which is how MarkHelper.clearMarks
			// empties the mark table; observers are notified even when nothing was removed.
			affect = dbHelper.delete(tableName, where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return affect;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		if (uri == null) {
			return 0;
		}
		
		int affect = 0;
		String tableName = null;
		int code = uriMatcher.match(uri);
		
		switch (code) {
		case CODE_SETTING:
			tableName = "setting";
			break;
		case CODE_DOWNLOAD:
			tableName = "download";
			break;
		case CODE_MARK:
			tableName = MarkHelper.TABLE_NAME;
			break;
		default:
			ErrorReporter.reportUnexpected(code);
			break;
		}
		if (!TextUtils.isEmpty(tableName)) {
			// Gives the helper's row count, which is 0 on a caught failure; observers are notified
			// either way.
			affect = dbHelper.update(tableName, values, where, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return affect;
	}
}
