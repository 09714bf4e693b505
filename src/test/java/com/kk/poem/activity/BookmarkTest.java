/*
 * Drives the reading screen's bookmark button and checks the result through MarkHelper and the
 * bookmark list screen. A mark is meant to record the chapter and scroll offset, to reopen the
 * chapter at that offset, and to go away when the button is pressed again. scrolledTo opens a
 * chapter, scrolls its text and sends a finger-up event. look reports which drawable resource the
 * mark button's background came from. The toast and drawable checks depend on the click order: add
 * first, then delete.
 */
package com.kk.poem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.MarkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A small screen, so that a chapter's text is taller than its view and scrolls. */
@Config(qualifiers = "w320dp-h150dp")
public class BookmarkTest extends AppTestBase {

	@Test
	public void markButtonAddsAMarkAtTheScrollPositionAndDeletesIt() throws Exception {
		// Chapter 1 of 论语 scrolled to 40 pixels; the mark added below should store exactly that
		// offset as posY.
		ReadingActivity reading = scrolledTo(1, 40);
		reading.findViewById(R.id.mark_btn).performClick();
		assertEquals(reading.getString(R.string.bookmark_add), ShadowToast.getTextOfLatestToast());
		// The button's background resource tells its state: mark_normal_big once marked,
		// btnmark_pressed after the mark is removed.
		assertEquals(R.drawable.mark_normal_big, look(reading));
		// The mark is filed under the book name and carries the chapter id and the scroll offset.
		MarkHelper.MarkInfo mark = MarkHelper.getMarksByBookName(reading, "论语").get(0);
		assertEquals(40, mark.posY);
		assertEquals(1, mark.categoryId);

		// A second click on the same chapter and offset removes the mark instead of adding
		// another, so the book's list ends empty.
		reading.findViewById(R.id.mark_btn).performClick();
		assertEquals(reading.getString(R.string.bookmark_del), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btnmark_pressed, look(reading));
		assertTrue(MarkHelper.getMarksByBookName(reading, "论语").isEmpty());
	}

	@Test
	public void markListReopensTheChapterAtTheMark() throws Exception {
		ReadingActivity reading = scrolledTo(2, 30);
		reading.findViewById(R.id.mark_btn).performClick();
		// Going back from the reading screen starts the bookmark list, and that started intent is
		// used to build a real MarkActivity.
		reading.onBackPressed();
		ActivityController<MarkActivity> controller = Robolectric.buildActivity(MarkActivity.class,
				shadowOf(reading).getNextStartedActivity()).setup();
		MarkActivity marks = controller.get();
		final ListView list = (ListView) marks.findViewById(R.id.mark_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row title joins book and chapter names, so chapter 2 shows as 论语·为政.
		assertEquals("论语·为政", BooksTest.text(list.getAdapter().getView(0, null, list), R.id.title));

		shadowOf(list).performItemClick(0);
		ReadingActivity reopened = shown(next(marks, ReadingActivity.class));
		// Lets 300 ms of main-looper time pass before the reopened chapter's scroll offset is
		// checked against the saved 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(30, reopened.contentScroll.getScrollY());
		assertEquals(R.drawable.mark_normal_big, look(reopened));

		reopened.findViewById(R.id.mark_btn).performClick();
		// Pausing and resuming the list screen makes it show the current marks, so the one just
		// deleted is gone and the empty view is visible.
		controller.pause().resume();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, marks.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void markListOfABookWithoutMarksShowsMarkEmpty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class);
		intent.putExtra(MenuActivity.EXTRA_BOOK_NAME, "道德经");
		MarkActivity marks = start(MarkActivity.class, intent);
		assertEquals(View.VISIBLE, marks.findViewById(R.id.empty).getVisibility());
		assertEquals(marks.getString(R.string.mark_empty), BooksTest.text(marks, R.id.empty));
	}

	/** Opens a chapter and scrolls its text as a finger would, which records the position. */
	static ReadingActivity scrolledTo(int id, int y) throws Exception {
		ReadingActivity reading = read(id, "论语");
		// Lets 100 ms pass so the text is laid out; the assert below then checks the view really
		// scrolled that far, which needs the small screen set on the class.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		reading.contentScroll.scrollTo(0, y);
		assertEquals(y, reading.contentScroll.getScrollY());
		long now = SystemClock.uptimeMillis();
		// Both times are now and the point is (0,0); only the ACTION_UP matters, standing for the
		// finger lifting off the scrolled text.
		reading.contentScroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		return reading;
	}

	/**
	 * Gives the resource id that the mark button's background was created from, via Robolectric's
	 * shadow, so tests compare ids rather than drawables.
	 */
	static int look(ReadingActivity reading) {
		return shadowOf(reading.findViewById(R.id.mark_btn).getBackground()).getCreatedFromResId();
	}
}
