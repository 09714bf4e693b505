package com.kk.poem.activity;

/**
 * Scrolls the reading text to the position last read in the translation.
 */
class ScrollToYiwenTask implements Runnable {

	private final ReadingActivity activity;

	ScrollToYiwenTask(ReadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contentScroll.scrollTo(0, ReadingActivity.pendingYiwenScroll);
	}
}
