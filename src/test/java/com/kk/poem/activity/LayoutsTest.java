/*
 * Inflates each listed layout resource with the inflater of a started AboutActivity, so the
 * context and theme are those of a real screen. The test fails on the first layout that throws or
 * gives null.
 */
package com.kk.poem.activity;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import com.kk.poem.buildinfo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LayoutsTest extends AppTestBase {

	@Test
	public void everyLayoutTheCodeNamesInflatesByItsId() {
		LayoutInflater inflater = Robolectric.buildActivity(AboutActivity.class).setup().get().getLayoutInflater();
		int[] layouts = { R.layout.about, R.layout.alert_dialog, R.layout.book_item,
				R.layout.book_mark_item, R.layout.book_menu_item, R.layout.bookmark_ac,
				R.layout.brightness_setting_popup, R.layout.download_path_popup, R.layout.font_window,
				R.layout.loading_dialog, R.layout.menu_ac, R.layout.meun_window, R.layout.reading_ac,
				R.layout.sdcard_item, R.layout.setting_main, R.layout.shelf_ac, R.layout.trade };
		for (int layout : layouts) {
			assertNotNull(inflater.inflate(layout, null));
		}
	}
}
