package android.yjy.connectall.view.widget;

/**
 * Wheel scrolled listener interface.
 * <p>When wheel scrolling starts method onScrollingStarted() is called.
 * When scrolling finishes, method onScrollingFinished() is called.
 */
public interface OnWheelScrollListener {
	
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling finished.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
