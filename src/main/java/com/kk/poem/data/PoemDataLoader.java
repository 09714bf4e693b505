package com.kk.poem.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.model.PoemInfo;
import com.kk.poem.report.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads the books and their chapters. Request 1 gives one PoemInfo.Chapter, request 3 the list of
 * books (PoemInfo) in shelf order and request 5 the chapters of one book in book order.
 */
public class PoemDataLoader extends BaseLoader {

	private static PoemDataLoader instance;

	private PoemDataLoader(Context context) {
		super(context);
	}

	public static synchronized PoemDataLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PoemDataLoader(context);
		}
		return instance;
	}

	/**
	 * Loads the chapter with this id; the callback gets null when there is none.
	 */
	public void load(final int requestCode, final int id, long token, DataCallback callback) {
		submit(requestCode, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				List<PoemInfo.Chapter> chapters = queryChapters("_id=?", String.valueOf(id), null);
				return chapters.isEmpty() ? null : chapters.get(0);
			}
		}, callback);
	}

	/**
	 * Loads a list: the books for request 3, or at most limit chapters of bookName for request 5.
	 * Only bookName and limit narrow the query.
	 */
	public void load(final int requestCode, String category, String author, String dynasty,
			final String bookName, String keyword, final String limit, String offset, long token,
			Object extra, DataCallback callback) {
		submit(requestCode, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				switch (requestCode) {
				case 3:
					return queryBooks();
				case 5:
					return queryChapters("book=?", bookName, limit);
				default:
					ErrorReporter.reportUnexpected(requestCode);
					return null;
				}
			}
		}, callback);
	}

	private List<PoemInfo> queryBooks() throws Exception {
		List<PoemInfo> books = new ArrayList<PoemInfo>();
		Cursor c = getDatabase().rawQuery(
				"SELECT book, COUNT(*) FROM chapter GROUP BY book ORDER BY MIN(_id)", null);
		try {
			while (c.moveToNext()) {
				PoemInfo book = new PoemInfo();
				book.bookName = c.getString(0);
				book.chapterCount = c.getInt(1);
				books.add(book);
			}
		} finally {
			c.close();
		}
		return books;
	}

	private List<PoemInfo.Chapter> queryChapters(String selection, String arg, String limit)
			throws Exception {
		List<PoemInfo.Chapter> chapters = new ArrayList<PoemInfo.Chapter>();
		SQLiteDatabase db = getDatabase();
		Cursor c = db.query("chapter", new String[] { "_id", "name", "content" }, selection,
				new String[] { arg }, null, null, "_id", limit);
		try {
			while (c.moveToNext()) {
				PoemInfo.Chapter chapter = new PoemInfo.Chapter();
				chapter.id = c.getInt(0);
				chapter.name = c.getString(1);
				chapter.content = c.getString(2);
				chapters.add(chapter);
			}
		} finally {
			c.close();
		}
		return chapters;
	}
}
