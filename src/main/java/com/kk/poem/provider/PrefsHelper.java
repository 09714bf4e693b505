package com.kk.poem.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The settings, kept in the one row of the "setting" table through PoemProvider.
 */
public class PrefsHelper {

	/**
	 * Reading text sizes in sp for the stored font sizes 1, 2 and 3.
	 */
	public static final int TEXT_SIZE_SMALL = 15;
	public static final int TEXT_SIZE_MEDIUM = 18;
	public static final int TEXT_SIZE_LARGE = 21;

	private static final String COLUMN_TEXT_SIZE = "text_size";
	private static final String COLUMN_DISPLAY_MODE = "display_mode";
	private static final String COLUMN_RECORD_HISTORY = "record_history";
	private static final String COLUMN_SDCARD_PATH = "sdcard_path";

	/**
	 * Seeds the one settings row: medium font, day mode, history on, no sdcard path chosen.
	 */
	public static final String INIT_SQL = "INSERT INTO setting (" + COLUMN_TEXT_SIZE + ", "
			+ COLUMN_DISPLAY_MODE + ", " + COLUMN_RECORD_HISTORY + ", " + COLUMN_SDCARD_PATH
			+ ") VALUES (2, 0, 1, '')";

	public static int getFontSize(Context context) {
		return Integer.parseInt(get(context, COLUMN_TEXT_SIZE, "2"));
	}

	/**
	 * Returns true when the size was saved.
	 */
	public static boolean setFontSize(Context context, int size) {
		return set(context, COLUMN_TEXT_SIZE, size);
	}

	public static boolean isRecordHistory(Context context) {
		return "1".equals(get(context, COLUMN_RECORD_HISTORY, "1"));
	}

	public static void setRecordHistory(Context context, boolean record) {
		set(context, COLUMN_RECORD_HISTORY, record ? 1 : 0);
	}

	public static boolean isNightMode(Context context) {
		return "1".equals(get(context, COLUMN_DISPLAY_MODE, "0"));
	}

	public static void setNightMode(Context context, boolean night) {
		set(context, COLUMN_DISPLAY_MODE, night ? 1 : 0);
	}

	public static String getSdcardPath(Context context) {
		return get(context, COLUMN_SDCARD_PATH, "");
	}

	private static String get(Context context, String column, String defaultValue) {
		Cursor c = context.getContentResolver().query(PoemProvider.settingUri,
				new String[] { column }, null, null, null);
		if (c == null) {
			return defaultValue;
		}
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
		} finally {
			c.close();
		}
	}

	private static boolean set(Context context, String column, int value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		return context.getContentResolver().update(PoemProvider.settingUri, cv, null, null) > 0;
	}
}
