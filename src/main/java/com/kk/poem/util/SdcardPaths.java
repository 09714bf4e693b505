package com.kk.poem.util;

/**
 * Storage paths that the user can choose from.
 */
public class SdcardPaths {

	public static class PathItem {
		public String path;
		public boolean writable;
		/** Free bytes. */
		public long free;
		/** Total bytes. */
		public long total;
	}
}
