package com.kk.poem.data.content;

/**
 * Translations of the chapters.
 */
public class Yiwen {

	/**
	 * The translation of one chapter; the text is empty when the chapter has none.
	 */
	public static class YiwenDetail {
		public String text;
	}
}
