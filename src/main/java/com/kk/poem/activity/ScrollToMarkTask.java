package com.kk.poem.activity;

/**
 * Scrolls the reading text to the bookmark's position.
 */
class ScrollToMarkTask implements Runnable {

	private final ReadingActivity activity;

	ScrollToMarkTask(ReadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contentScroll.scrollTo(0, activity.markPos);
	}
}
