package com.kk.poem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PoemDbHelper;
import com.kk.poem.provider.PoemProvider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Starts screens as the app joins them, waits for the loaders, and resets the statics that
 * outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@After
	public void resetStatics() throws Exception {
		ReadingActivity.readChapterIds.clear();
		ReadingActivity.pendingScrollTop = 0;
		ReadingActivity.pendingYiwenScroll = 0;
		Field helper = PoemProvider.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		PoemDbHelper dbHelper = (PoemDbHelper) helper.get(null);
		if (dbHelper != null) {
			dbHelper.close();
		}
		helper.set(null, null);
	}

	/** Runs the main looper until the condition holds; the loaders answer from their own thread. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(5);
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that the given one asked for last, which must be of the expected type. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** Opens a chapter as the chapter list does, and waits until it is shown. */
	public static ReadingActivity read(int id, String book) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class);
		intent.putExtra("_id", id);
		intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, book);
		return shown(start(ReadingActivity.class, intent));
	}

	public static ReadingActivity shown(final ReadingActivity reading) throws Exception {
		waitUntil(() -> reading.yiwenInfo != null && !ReadingActivity.readChapterIds.isEmpty()
				&& (!reading.isYuanwen || content(reading).length() > 0));
		return reading;
	}

	public static String content(Activity activity) {
		return ((TextView) activity.findViewById(R.id.content_tv)).getText().toString();
	}

	/** Taps the reading text to open the menu, then taps one of the menu's buttons. */
	public static void tapMenu(ReadingActivity reading, int buttonId) {
		reading.findViewById(R.id.content_tv).performClick();
		latestPopup().getContentView().findViewById(buttonId).performClick();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
