/*
 * Reads the yiwen column of the chapter row with the given id on the loaders' shared background
 * thread. The text comes back in a YiwenDetail, delivered to the callback on the main thread.
 */
package com.kk.poem.data;

import android.content.Context;
import android.database.Cursor;

import com.kk.poem.data.content.Yiwen.YiwenDetail;

import java.util.concurrent.Callable;

/**
 * Loads the translation of a chapter. It always delivers a YiwenDetail; its text is empty when the
 * chapter has no translation.
 */
public class ContentLoader extends BaseLoader {

	private static ContentLoader instance;

	private ContentLoader(Context context) {
		super(context);
	}

	public static synchronized ContentLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ContentLoader(context);
		}
		return instance;
	}

	public void load(int requestCode, final int id, long token, DataCallback callback) {
		submit(requestCode, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				YiwenDetail detail = new YiwenDetail();
				// Preset so that an unknown id delivers empty text, not null. If the database
				// cannot be built, call throws and submit delivers null instead.
				detail.text = "";
				Cursor c = getDatabase().query("chapter", new String[] { "yiwen" }, "_id=?",
						new String[] { String.valueOf(id) }, null, null, null);
				try {
					if (c.moveToFirst()) {
						detail.text = c.getString(0);
					}
				} finally {
					c.close();
				}
				return detail;
			}
		}, callback);
	}
}
