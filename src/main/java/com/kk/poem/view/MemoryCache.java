package com.kk.poem.view;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by URL, least recently used dropped first once they pass an eighth of the heap.
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long limit = Runtime.getRuntime().maxMemory() / 8;
	private long size;

	public synchronized Bitmap get(String url) {
		return cache.get(url);
	}

	/**
	 * A null bitmap, from a failed load, is not kept.
	 */
	public synchronized void put(String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Bitmap old = cache.put(url, bitmap);
		if (old != null) {
			size -= old.getByteCount();
		}
		size += bitmap.getByteCount();
		Iterator<Bitmap> it = cache.values().iterator();
		while (size > limit && it.hasNext()) {
			size -= it.next().getByteCount();
			it.remove();
		}
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}
}
