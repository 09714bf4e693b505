package com.kk.poem.log;

import android.content.Context;
import android.util.Log;

/**
 * Error logging to the Android log. Events go on to the stats log.
 */
public class LogUtil {

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logError(String tag, String message) {
		error(tag, message);
	}

	public static void logEvent(Context context, String eventId) {
		com.kk.poem.stats.LogUtil.onEvent(context, eventId);
	}
}
