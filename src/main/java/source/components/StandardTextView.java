package source.components;

import android.content.Context;
import android.widget.TextView;

import presentation.PresentationUtil;

/**
 * This class is a supporting class to handle the Text View component of the UI.
 */
public class StandardTextView extends TextView {

	/**
	 * Standard Text View constructor, takes a context
	 * @param context the context where the component is instantiated
	 */
	public StandardTextView(final Context context) {
		super(context);
	}

	/**
	 * Set the padding for all sides.
	 * Encapsulates the functionality of scaling this padding.
	 * Padding is in dp
	 * @param left the left padding
	 * @param top the top padding
	 * @param right the right padding
	 * @param bottom the bottom padding
	 */
	@Override
	public void setPadding(final int left, final int top, final int right, final int bottom) {
		super.setPadding(PresentationUtil.getDIP(getContext(), left), PresentationUtil.getDIP(getContext(), top), PresentationUtil.getDIP(getContext(), right), PresentationUtil.getDIP(getContext(), bottom));
	}

}
