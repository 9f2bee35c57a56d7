package presentation.searchByRoute;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity dispatches into swipes and double taps for its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	/**
	 * The filter only sees the events the activity passes to onTouchEvent, so the activity must
	 * forward its touches.
	 */
	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		this.detector = new GestureDetector(context, this);
		this.listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	/**
	 * A fling mostly along one axis, far and fast enough, is a swipe: a fling to the left is
	 * SWIPE_LEFT and one to the right is SWIPE_RIGHT.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without the start event no distance can be measured, so the fling is not treated as a
		// swipe.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Horizontal is tested first, so a diagonal fling that passes both tests counts as left or
		// right. For example, dx = 200 and dy = 150 gives SWIPE_RIGHT.
		if (Math.abs(dy) <= SWIPE_MAX_OFF_PATH && Math.abs(dx) >= SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) >= SWIPE_MIN_VELOCITY) {
			listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
			return true;
		}
		if (Math.abs(dx) <= SWIPE_MAX_OFF_PATH && Math.abs(dy) >= SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) >= SWIPE_MIN_VELOCITY) {
			// Screen y grows downward, so a negative dy is an upward swipe.
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		// Returning true consumes the double tap.
		return true;
	}

	interface SimpleGestureListener {
		void onSwipe(int direction);
		void onDoubleTap();
	}
}
