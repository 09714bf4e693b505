package com.kk.poem.data.model;

/**
 * A book on the shelf, with the number of its chapters.
 */
public class PoemInfo {
	public String bookName;
	public int chapterCount;

	/**
	 * One chapter; its name has the form "Book·Chapter".
	 */
	public static class Chapter {
		public int id;
		public String name;
		public String content;
	}
}
