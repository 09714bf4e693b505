package com.kk.poem.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import com.kk.poem.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the loaders' queries on one background thread, so results come back in request order, and
 * hands each result to its callback on the main thread. The books live in a SQLite database in
 * memory, filled once from the data file in the assets.
 */
public abstract class BaseLoader {

	public interface DataCallback {
		void onDataResult(int requestCode, Object result);
	}

	/**
	 * One chapter a line: id, book, chapter name, text and translation, separated by tabs. A line
	 * break inside a field is written as backslash and n.
	 */
	static final String DATA_FILE = "books.txt";
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static SQLiteDatabase database;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected BaseLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	protected void submit(final int requestCode, final Callable<Object> query, final DataCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = query.call();
				} catch (Exception e) {
					StackTraceElement stack = (new Throwable()).getStackTrace()[0];
					LogUtil.error(stack.getFileName() + ":" + stack.getLineNumber(), e.toString());
				}
				final Object delivered = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onDataResult(requestCode, delivered);
					}
				});
			}
		});
	}

	protected SQLiteDatabase getDatabase() throws IOException {
		synchronized (BaseLoader.class) {
			if (database == null || !database.isOpen()) {
				SQLiteDatabase db = SQLiteDatabase.create(null);
				db.execSQL("CREATE TABLE chapter (_id INTEGER PRIMARY KEY, book TEXT, name TEXT, content TEXT, yiwen TEXT)");
				SQLiteStatement insert = db.compileStatement("INSERT INTO chapter VALUES (?, ?, ?, ?, ?)");
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open(DATA_FILE), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] fields = line.split("\t", -1);
						insert.bindLong(1, Long.parseLong(fields[0]));
						for (int i = 1; i < 5; i++) {
							insert.bindString(i + 1, fields[i].replace("\\n", "\n"));
						}
						insert.executeInsert();
					}
				} finally {
					reader.close();
				}
				database = db;
			}
			return database;
		}
	}
}
