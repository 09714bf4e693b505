/*
 * Keeps one JSON record for each book in the private preferences file read_history, keyed by book
 * name, so each put replaces that book's earlier record. put stores the chapter id, the chapter
 * name and the text-or-translation flag. get rebuilds a ReadRecord and takes its book name from
 * the key.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chapter last read in each book, kept across restarts.
 */
public class ReadHistory {

	private static final String PREFS_NAME = "read_history";

	public static class ReadRecord {
		public int poemId;
		public String bookName;
		public String chapterName;
		public boolean isYuanwen;
	}

	public static void put(Context context, ReadRecord record) {
		JSONObject json = new JSONObject();
		try {
			json.put("poemId", record.poemId);
			json.put("chapterName", record.chapterName);
			json.put("isYuanwen", record.isYuanwen);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// apply writes to disk in the background, but the in-memory preferences change at once, so
		// a get right after already sees the new record.
		prefs(context).edit().putString(record.bookName, json.toString()).apply();
	}

	/**
	 * Returns the newest record of the book, or null when none is kept.
	 */
	public static ReadRecord get(Context context, String bookName) {
		String saved = prefs(context).getString(bookName, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			ReadRecord record = new ReadRecord();
			record.bookName = bookName;
			record.poemId = json.getInt("poemId");
			// A missing chapterName gives null. A missing or mistyped poemId or isYuanwen throws,
			// and the whole record then reads as absent.
			record.chapterName = json.optString("chapterName", null);
			record.isYuanwen = json.getBoolean("isYuanwen");
			return record;
		} catch (JSONException e) {
			return null;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
