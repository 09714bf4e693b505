/*
 * Exercises the storage layer directly, without screens. It covers the content provider's insert,
 * update, query and delete on its setting, download and mark tables, and its handling of an
 * unrecognised path. It also covers the database helper's creation and upgrade to schema version
 * 2, and MarkHelper's cap on stored marks. setUp fixes the provider's authority to
 * BasicActivity.AUTHORITY before each test so that the resolver's URIs reach the provider.
 */
package com.kk.poem.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.kk.poem.activity.AppTestBase;
import com.kk.poem.activity.BasicActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class StorageTest extends AppTestBase {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		PoemProvider.setAuthority(BasicActivity.AUTHORITY);
	}

	@Test
	public void providerServesEachTableAndReportsUnknownUris() {
		ContentResolver cr = context.getContentResolver();
		Uri[] uris = { PoemProvider.settingUri, PoemProvider.downloadUri, PoemProvider.markUri };
		String[] columns = { "sdcard_path", "resource_name", MarkHelper.COLUMN_CNAME };
		// Each table goes through insert, an update from a to b, a query and a delete on one
		// column, and each step must touch exactly one row.
		for (int i = 0; i < uris.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put(columns[i], "a");
			assertNotNull(cr.insert(uris[i], cv));
			cv.put(columns[i], "b");
			assertEquals(1, cr.update(uris[i], cv, columns[i] + "=?", new String[] { "a" }));
			Cursor c = cr.query(uris[i], null, columns[i] + "=?", new String[] { "b" }, null);
			assertEquals(1, c.getCount());
			c.close();
			assertEquals(1, cr.delete(uris[i], columns[i] + "=?", new String[] { "b" }));
		}

		// A path under the right authority that matches no table gives null from query and insert
		// and 0 from update and delete.
		Uri unknown = Uri.parse("content://" + BasicActivity.AUTHORITY + "/unknown");
		assertNull(cr.query(unknown, null, null, null, null));
		assertNull(cr.insert(unknown, new ContentValues()));
		assertEquals(0, cr.update(unknown, new ContentValues(), null, null));
		assertEquals(0, cr.delete(unknown, null, null));
		int reports = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each of the four calls on the unknown URI is expected to log 'unexpected value -1'
			// once, so the count must be 4.
			reports += item.msg.equals("unexpected value -1") ? 1 : 0;
		}
		assertEquals(4, reports);
	}

	@Test
	public void helperCreatesVersionTwoWithSettingsAndUpgradesVersionOne() {
		// A fresh file at version 2 gets one setting row with text_size 2, display_mode 0 and
		// record_history 1.
		SQLiteDatabase created = new PoemDbHelper(context, "created.db", 2).getReadableDatabase();
		assertEquals(2, created.getVersion());
		Cursor settings = created.rawQuery("SELECT text_size, display_mode, record_history FROM setting", null);
		assertEquals(1, settings.getCount());
		settings.moveToFirst();
		assertEquals(2, settings.getInt(0));
		assertEquals(0, settings.getInt(1));
		assertEquals(1, settings.getInt(2));
		settings.close();

		// Builds a version 1 file by hand with only a setting table; opening it at version 2 must
		// add the marks table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
		old.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER)");
		old.setVersion(1);
		old.close();
		SQLiteDatabase upgraded = new PoemDbHelper(context, "old.db", 2).getReadableDatabase();
		assertEquals(2, upgraded.getVersion());
		Cursor marks = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name=?",
				new String[] { MarkHelper.TABLE_NAME });
		assertEquals(1, marks.getCount());
		marks.close();
	}

	@Test
	public void markHelperKeepsTheNewestTwenty() throws Exception {
		// Adds 21 marks, c0 to c20, for one book; the 2 ms sleep gives each a later time so the
		// newest-first order is fixed.
		for (int i = 0; i <= 20; i++) {
			MarkHelper.MarkInfo mark = new MarkHelper.MarkInfo();
			mark.bookName = "论语";
			mark.contentName = "c" + i;
			assertNotNull(MarkHelper.addMark(context, mark));
			Thread.sleep(2);
		}
		List<MarkHelper.MarkInfo> marks = MarkHelper.getMarksByBookName(context, "论语");
		// Only 20 remain, newest first: c20 at the head, c1 last, and c0 dropped.
		assertEquals(20, marks.size());
		assertEquals("c20", marks.get(0).contentName);
		assertEquals("c1", marks.get(19).contentName);
		assertTrue(MarkHelper.getMarksByBookName(context, "道德经").isEmpty());
	}
}
