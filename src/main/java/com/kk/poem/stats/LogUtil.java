/*
 * Writes page visits and named events as info lines under the tag "stats"; the context serves only
 * to name the page.
 */
package com.kk.poem.stats;

import android.content.Context;
import android.util.Log;

/**
 * Page and event records, written to the Android log.
 */
public class LogUtil {

	private static final String TAG = "stats";

	public static void onPageResume(Context context) {
		Log.i(TAG, "page_resume " + context.getClass().getSimpleName());
	}

	public static void onPagePause(Context context) {
		Log.i(TAG, "page_pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	/**
	 * Appends one key=value pair after the event id. For example, BannerAdListener produces "event
	 * ads_main ads_main_result=no ad " followed by the error code.
	 */
	public static void onEvent(Context context, String eventId, String key, String value) {
		Log.i(TAG, "event " + eventId + " " + key + "=" + value);
	}
}
