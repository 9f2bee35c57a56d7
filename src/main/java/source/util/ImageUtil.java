package source.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * Decodes the drawable resource into a Bitmap
	 */
	public static Bitmap getBitmapForReference(Resources res, int resId) {
		// Decodes a new Bitmap on every call; returns null when the resource cannot be decoded as
		// an image.
		return BitmapFactory.decodeResource(res, resId);
	}

}
