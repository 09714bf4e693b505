package com.kk.poem.util;

import android.content.Context;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * External storage state, stream copying and size formatting.
 */
public class StorageUtils {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the external storage is mounted and can be written.
	 */
	public static boolean isStorageAvailable(Context context) {
		return isSdcardMounted() && Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * Copies until the end of the input; neither stream is closed.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	/**
	 * Formats a byte count in the largest unit of 1024 that keeps it at least 1, e.g. 1536 with
	 * one decimal gives "1.5KB".
	 */
	public static String formatSize(long size, int decimals) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%." + decimals + "f%s", value, SIZE_UNITS[unit]);
	}
}
