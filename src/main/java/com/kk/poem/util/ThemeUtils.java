package com.kk.poem.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.provider.PrefsHelper;

/**
 * Colours views for the saved display mode: dark text on a light ground by day, light text on a
 * dark ground by night.
 */
public class ThemeUtils {

	public static final int DAY_BACKGROUND = 0xFFF3ECDC;
	public static final int DAY_TEXT = 0xFF333333;
	public static final int NIGHT_BACKGROUND = 0xFF202020;
	public static final int NIGHT_TEXT = 0xFFB8B8B8;

	public static void applyTheme(Context context, View... views) {
		boolean night = PrefsHelper.isNightMode(context);
		for (View v : views) {
			v.setBackgroundColor(night ? NIGHT_BACKGROUND : DAY_BACKGROUND);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(night ? NIGHT_TEXT : DAY_TEXT);
			}
		}
	}
}
