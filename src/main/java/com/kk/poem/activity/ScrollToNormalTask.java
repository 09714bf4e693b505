package com.kk.poem.activity;

/**
 * Scrolls the reading text to the position last read in the text.
 */
class ScrollToNormalTask implements Runnable {

	private final ReadingActivity activity;

	ScrollToNormalTask(ReadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contentScroll.scrollTo(0, ReadingActivity.pendingScrollTop);
	}
}
