package com.kk.poem.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where the reading text is scrolled to: as the bookmark position, and as the position to
 * come back to in the text or in the translation.
 */
class ContentTouchListener implements View.OnTouchListener {

	private final ReadingActivity activity;

	ContentTouchListener(ReadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int scrollY = v.getScrollY();
		activity.markPos = scrollY;
		if (activity.isYuanwen) {
			ReadingActivity.pendingScrollTop = scrollY;
		} else {
			ReadingActivity.pendingYiwenScroll = scrollY;
		}
		return false;
	}
}
