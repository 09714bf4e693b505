package com.kk.poem.util;

import android.os.Environment;

/**
 * The app's folders on the external storage.
 */
public class AppDirs {

	public static final String cacheRoot = Environment.getExternalStorageDirectory().getPath()
			+ "/poem/cache";
}
