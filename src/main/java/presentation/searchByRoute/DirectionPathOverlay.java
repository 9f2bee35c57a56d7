/*
 * Draws one straight segment between two geographic points on a map. Both points are converted to
 * screen pixels on every draw, so the line follows panning and zooming. The colour is blue unless
 * given, and subclasses may change it through the protected field.
 */
package presentation.searchByRoute;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * A straight line on the map between two points, in one colour (blue unless given).
 */
public class DirectionPathOverlay extends Overlay {

	private final GeoPoint gp1;
	private final GeoPoint gp2;
	protected int colour;

	public DirectionPathOverlay(GeoPoint gp1, GeoPoint gp2) {
		this(gp1, gp2, Color.BLUE);
	}

	public DirectionPathOverlay(GeoPoint gp1, GeoPoint gp2, int colour) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.colour = colour;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map calls draw once for the shadow pass and once for the normal pass, so this return
		// keeps the line from being painted twice.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point p1 = projection.toPixels(gp1, new Point());
		Point p2 = projection.toPixels(gp2, new Point());

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(colour);
		paint.setStrokeWidth(3);
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
	}
}
