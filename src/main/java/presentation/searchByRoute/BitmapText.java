/*
 * Draws a bitmap as a drawable and writes a white label over it, with offsets and text size scaled
 * by the factor given at construction.
 */
package presentation.searchByRoute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

/*
 * Class to position text over a grahpic
 */

public class BitmapText extends BitmapDrawable {

	private String name = "";
	private float scale;
	private int leftOffset;
	private Bitmap bitmap;

	public BitmapText(Context context, String text, Bitmap b, float s,
			int lOffset) {
		super(b);
		bitmap = b;
		name = text;
		scale = s;
		leftOffset = lOffset;
		setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		// The bitmap shifts left by scale × (leftOffset + 10) and up by scale × 10, cast to int;
		// for example, scale 1.5 and leftOffset 4 give 21 left and 15 up.
		canvas.drawBitmap(bitmap, getBounds().left - (int) (scale * (leftOffset + 10)), getBounds().top - (int) (scale * 10), paint);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(14 * scale);
		canvas.drawText(name, 30 * scale, 8 * scale, paint);
	}
}
