package com.kk.poem.util;

import android.content.Context;

import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.util.ReadHistory.ReadRecord;

/**
 * Saves what is read into the reading history, while the history setting is on.
 */
public class RecordHelper {

	public static void save(Context context, ReadRecord record) {
		if (PrefsHelper.isRecordHistory(context)) {
			ReadHistory.put(context, record);
		}
	}
}
