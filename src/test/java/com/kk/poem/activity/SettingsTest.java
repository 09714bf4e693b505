/*
 * Checks the settings that change reading: font size from the settings screen and from the reading
 * popup, night mode colours, the history toggle, the dictionary screen, and settings kept across a
 * recreate. Changes are made by clicking real views and read back through PrefsHelper, view states
 * or a newly built shelf. lastRead, look and backButton are local helpers; read, tapMenu,
 * latestPopup and next are inherited.
 */
package com.kk.poem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.poem.buildinfo.R;
import com.kk.poem.provider.PrefsHelper;
import com.kk.poem.util.ThemeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class SettingsTest extends AppTestBase {

	@Test
	public void settingsFontSizeIsSavedAndSizesTheReadingText() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Picking small shows a toast and swaps backgrounds so that only the small button has its
		// selected drawable.
		settings.findViewById(R.id.fontsize_radiobutton_small_id).performClick();
		assertEquals(settings.getString(R.string.fontsize_change_small), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.setting_small_selected, look(settings, R.id.fontsize_radiobutton_small_id));
		assertEquals(R.drawable.setting_mid, look(settings, R.id.fontsize_radiobutton_medium_id));
		assertEquals(R.drawable.setting_big, look(settings, R.id.fontsize_radiobutton_big_id));

		// A reading screen opened afterwards uses the saved size, TEXT_SIZE_SMALL in sp.
		TextView content = (TextView) read(1, "论语").findViewById(R.id.content_tv);
		assertEquals(BooksTest.sp(PrefsHelper.TEXT_SIZE_SMALL), content.getTextSize(), 0.01f);
	}

	@Test
	public void fontPopupResizesTheReadingTextAtOnce() throws Exception {
		ReadingActivity reading = read(1, "论语");
		tapMenu(reading, R.id.font_btn);
		// The font popup is the latest popup window after the font menu button; its big button
		// resizes the open screen's text at once.
		latestPopup().getContentView().findViewById(R.id.fontsize_radiobutton_big_id).performClick();
		assertEquals(reading.getString(R.string.fontsize_change_big), ShadowToast.getTextOfLatestToast());
		TextView content = (TextView) reading.findViewById(R.id.content_tv);
		assertEquals(BooksTest.sp(PrefsHelper.TEXT_SIZE_LARGE), content.getTextSize(), 0.01f);
		// getFontSize reports 3 for the big choice.
		assertEquals(3, PrefsHelper.getFontSize(reading));
	}

	@Test
	public void nightModeRecoloursTheTitleBarAndBack() throws Exception {
		ReadingActivity reading = read(1, "论语");
		TextView title = (TextView) reading.findViewById(R.id.head_tv);
		// Day mode is the start state; the title's background is a ColorDrawable whose colour is
		// compared with ThemeUtils constants.
		assertEquals(ThemeUtils.DAY_BACKGROUND, ((ColorDrawable) title.getBackground()).getColor());

		tapMenu(reading, R.id.night_btn);
		// The night button opens a popup with night_tv and day_tv; picking one saves the mode and
		// recolours the title in place.
		latestPopup().getContentView().findViewById(R.id.night_tv).performClick();
		assertTrue(PrefsHelper.isNightMode(reading));
		assertEquals(ThemeUtils.NIGHT_BACKGROUND, ((ColorDrawable) title.getBackground()).getColor());
		assertEquals(ThemeUtils.NIGHT_TEXT, title.getCurrentTextColor());

		tapMenu(reading, R.id.night_btn);
		latestPopup().getContentView().findViewById(R.id.day_tv).performClick();
		assertFalse(PrefsHelper.isNightMode(reading));
		assertEquals(ThemeUtils.DAY_BACKGROUND, ((ColorDrawable) title.getBackground()).getColor());
		assertEquals(ThemeUtils.DAY_TEXT, title.getCurrentTextColor());
	}

	@Test
	public void dictButtonOpensTheDictionary() throws Exception {
		ReadingActivity reading = read(1, "论语");
		tapMenu(reading, R.id.dict_btn);
		// The dictionary button starts TradeActivity; its back view, found by the text 返回,
		// finishes it.
		TradeActivity trade = next(reading, TradeActivity.class);
		backButton(trade).performClick();
		assertTrue(trade.isFinishing());
	}

	@Test
	public void historyIsRecordedOnlyWhileTheToggleIsOn() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.setting_record_history_togglebutton_id);
		// History recording starts switched on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// With the toggle off, reading chapter 3 leaves the shelf's section text empty.
		read(3, "论语");
		assertEquals("", lastRead());

		// Turned back on, reading chapter 2 makes it show as last read, 论语·为政.
		toggle.performClick();
		read(2, "论语");
		assertEquals("论语·为政", lastRead());
	}

	@Test
	public void settingsCloseAboutAndSurviveARestart() throws Exception {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		settings.findViewById(R.id.fontsize_radiobutton_big_id).performClick();
		settings.findViewById(R.id.setting_record_history_togglebutton_id).performClick();
		// recreate destroys and rebuilds the screen, so the checked states below must come from
		// saved settings and not from the old views.
		controller.recreate();
		settings = controller.get();
		assertTrue(((RadioButton) settings.findViewById(R.id.fontsize_radiobutton_big_id)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.setting_record_history_togglebutton_id)).isChecked());

		settings.findViewById(R.id.setting_about_button_id).performClick();
		AboutActivity about = next(settings, AboutActivity.class);
		// The about screen shows the version string 1.9.2.
		assertEquals("1.9.2", BooksTest.text(about, R.id.version_tv_id));

		settings.findViewById(R.id.setting_close_button_id).performClick();
		assertTrue(settings.isFinishing());
	}

	/** The chapter that the shelf shows as last read in the first book. */
	static String lastRead() throws Exception {
		// Builds a new shelf on each call so its rows show the history as stored now.
		ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		final ListView books = (ListView) shelf.findViewById(R.id.listView);
		waitUntil(() -> books.getAdapter() != null);
		// The section view of row 0 holds the last read chapter of the first book, empty when none
		// was recorded.
		return BooksTest.text(books.getAdapter().getView(0, null, books), R.id.section);
	}

	static int look(Activity activity, int id) {
		// Returns the resource id that a view's background was created from.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static View backButton(Activity activity) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window for views showing the text 返回 and takes the first; throws if
		// none is found.
		activity.getWindow().getDecorView().findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
