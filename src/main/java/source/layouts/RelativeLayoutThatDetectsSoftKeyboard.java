package source.layouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener whether the soft keyboard is showing, judged from how
 * much shorter its measured height is than the screen's visible frame allows.
 */
public class RelativeLayoutThatDetectsSoftKeyboard extends RelativeLayout {

	/** A height loss larger than this many pixels is taken to be the soft keyboard. */
	private static final int KEYBOARD_MIN_HEIGHT = 100;

	private Listener listener;

	public RelativeLayoutThatDetectsSoftKeyboard(Context context) {
		super(context);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Rect visible = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Screen height, minus the top of the visible frame, minus the height this layout is
		// offered. For example, 1920 - 50 - 1100 = 770; that is above 100, so the keyboard counts
		// as shown.
		int diff = screenHeight - visible.top - height;
		if (listener != null) {
			// Called on every measure pass, so the listener may hear the same state many times.
			listener.onSoftKeyboardShown(diff > KEYBOARD_MIN_HEIGHT);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface Listener {
		void onSoftKeyboardShown(boolean isShowing);
	}
}
