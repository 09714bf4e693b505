/*
 * Walks the main reading path under Robolectric. The launcher shelf lists books, a book's menu
 * lists its chapters in order, and the reading screen shows a chapter's text and title. The menu
 * buttons switch between text and translation or move to neighbouring chapters. Expected text is
 * read straight from the bundled books.txt asset by field, so the checks follow the data rather
 * than copied strings. text, sp and field are static helpers that BookmarkTest and SettingsTest
 * also call; read, start, next, shown, tapMenu and waitUntil are inherited.
 */
package com.kk.poem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.poem.buildinfo.BuildConfig;
import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class BooksTest extends AppTestBase {

	/** The app's start, as the README gives it: the launcher screen, printed row by row. */
	@Test
	public void launcherShowsTheShelfAndOpensChaptersAndSettings() throws Exception {
		// Uses the launch intent the package manager gives for the app id, so the activity started
		// is the one the manifest marks as launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
		ShelfActivity shelf = start(ShelfActivity.class, launch);
		final ListView books = (ListView) shelf.findViewById(R.id.listView);
		// The shelf's adapter is set later, so the test polls until it exists before counting
		// rows.
		waitUntil(() -> books.getAdapter() != null);
		assertEquals(2, books.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = books.getAdapter().getView(i, null, books);
			// Prints each row's title and chapter count to the test output; only the second row is
			// asserted below.
			System.out.println(text(row, R.id.title) + "  " + text(row, R.id.book_count));
		}
		View row = books.getAdapter().getView(1, null, books);
		assertEquals("道德经", text(row, R.id.title));
		assertEquals("共3章", text(row, R.id.book_count));

		// Clicking row 1 must start MenuActivity with the book's name and its index 1 in the
		// extras.
		shadowOf(books).performItemClick(1);
		Intent menu = shadowOf(shelf).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("道德经", menu.getStringExtra(MenuActivity.EXTRA_BOOK_NAME));
		assertEquals(1, menu.getIntExtra(MenuActivity.EXTRA_BOOK_INDEX, -1));

		// The view with id right is the way from the shelf to SettingActivity.
		shelf.findViewById(R.id.right).performClick();
		next(shelf, SettingActivity.class);
	}

	@Test
	public void chapterListShowsChaptersInOrderAndOpensOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
		intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, "论语");
		MenuActivity menu = start(MenuActivity.class, intent);
		final ListView list = (ListView) menu.findViewById(R.id.menu_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		String[] names = { "论语·学而", "论语·为政", "论语·八佾" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.chapter_name_split));
		}

		// The click goes to the chapter name view inside a freshly built row for index 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_name_split).performClick();
		ReadingActivity reading = shown(next(menu, ReadingActivity.class));
		// The reading title shows the chapter name without the book prefix: 为政 for 论语·为政.
		assertEquals("为政", text(reading, R.id.head_tv));

		// onBackClick is called with a null view; it must finish the menu and start the shelf.
		menu.onBackClick(null);
		assertTrue(menu.isFinishing());
		next(menu, ShelfActivity.class);
	}

	@Test
	public void readingShowsTextTitleSizeAndMenu() throws Exception {
		ReadingActivity reading = read(2, "论语");
		// Field 3 of chapter 2's line in books.txt is its text, compared with what the screen
		// shows.
		assertEquals(field(2, 3), content(reading));
		assertEquals("为政", text(reading, R.id.head_tv));
		TextView contentTv = (TextView) reading.findViewById(R.id.content_tv);
		// The default size is TEXT_SIZE_MEDIUM in sp, converted to pixels by sp, with a 0.01
		// tolerance for float rounding.
		assertEquals(sp(PrefsHelper.TEXT_SIZE_MEDIUM), contentTv.getTextSize(), 0.01f);

		reading.findViewById(R.id.content_tv).performClick();
		// Tapping the text opens the more menu popup that holds the buttons tapMenu presses.
		assertTrue(reading.moreMenu.isShowing());
	}

	@Test
	public void transferSwitchesBetweenTextAndTranslation() throws Exception {
		ReadingActivity reading = read(2, "论语");
		tapMenu(reading, R.id.transer_btn);
		// The switch starts a new ReadingActivity in translation mode: isYuanwen is false and
		// field 4 is the content.
		ReadingActivity yiwen = shown(next(reading, ReadingActivity.class));
		assertFalse(yiwen.isYuanwen);
		assertEquals(field(2, 4), content(yiwen));
		// The loader answers null when its query fails; as the first answer, that reads as no translation.
		yiwen.yiwenInfo = null;
		yiwen.onDataResult(2, null);
		assertEquals(yiwen.getString(R.string.empty_yiwen), ShadowToast.getTextOfLatestToast());

		tapMenu(yiwen, R.id.transer_btn);
		ReadingActivity back = shown(next(yiwen, ReadingActivity.class));
		assertEquals(field(2, 3), content(back));

		// Chapter 6 of 道德经 has no translation, so the button only toasts empty_yiwen and starts
		// nothing.
		ReadingActivity noYiwen = read(6, "道德经");
		tapMenu(noYiwen, R.id.transer_btn);
		assertEquals(noYiwen.getString(R.string.empty_yiwen), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(noYiwen).getNextStartedActivity());
	}

	@Test
	public void previousAndNextStopAtTheEnds() throws Exception {
		ReadingActivity second = read(2, "论语");
		// From chapter 2, next opens 八佾; a further next from that last chapter only toasts
		// last_poem.
		tapMenu(second, R.id.next_btn);
		ReadingActivity third = shown(next(second, ReadingActivity.class));
		assertEquals("八佾", text(third, R.id.head_tv));
		tapMenu(third, R.id.next_btn);
		assertEquals(third.getString(R.string.last_poem), ShadowToast.getTextOfLatestToast());

		// The second chapter's screen is reused; its previous button opens 学而, whose own previous
		// button toasts first_poem.
		tapMenu(second, R.id.pre_btn);
		ReadingActivity first = shown(next(second, ReadingActivity.class));
		assertEquals("学而", text(first, R.id.head_tv));
		tapMenu(first, R.id.pre_btn);
		assertEquals(first.getString(R.string.first_poem), ShadowToast.getTextOfLatestToast());

		// A chapter of another book gets that book's neighbours, not those of the book read before.
		ReadingActivity other = read(5, "道德经");
		// readChapterIds is reached statically; waiting for 5 to appear in it means the other
		// book's chapter list has loaded before next is pressed.
		waitUntil(() -> ReadingActivity.readChapterIds.contains(5));
		tapMenu(other, R.id.next_btn);
		// The next chapter after 5 in 道德经 is read from the started intent's _id extra and must be
		// 6.
		assertEquals(6, shadowOf(other).getNextStartedActivity().getIntExtra("_id", 0));
		// A failed chapter list (null) leaves no neighbours.
		other.onDataResult(5, null);
		tapMenu(other, R.id.next_btn);
		assertEquals(other.getString(R.string.last_poem), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerAsksTheAdStandInAndLogsNoAd() throws Exception {
		ReadingActivity reading = read(1, "论语");
		// The banner container holds exactly one child view once the reading screen is up.
		assertEquals(1, ((android.view.ViewGroup) reading.findViewById(R.id.bannerContainer)).getChildCount());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Scans every captured log line for the ad result message; a single match is enough.
			logged |= item.msg.contains("ads_main_result=no ad");
		}
		assertTrue(logged);
	}

	/**
	 * Reads a TextView's text by id under a row or other view; a missing id or a view of another
	 * type throws.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Converts an sp size to pixels with the app's display metrics, since getTextSize reports
	 * pixels.
	 */
	static float sp(int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	/** A field of one line of the book data: 3 is the text, 4 the translation. */
	static String field(int id, int index) throws Exception {
		// Opens books.txt as UTF-8 on every call and returns the first line whose first field
		// equals the id.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("books.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// The -1 limit keeps trailing empty fields, so a line with an empty last column
				// still has that index.
				String[] fields = line.split("\t", -1);
				if (fields[0].equals(String.valueOf(id))) {
					// Line breaks are stored as a backslash followed by n and are turned into real
					// newlines to match the screen.
					return fields[index].replace("\\n", "\n");
				}
			}
			// No line with that id gives null.
			return null;
		} finally {
			reader.close();
		}
	}
}
