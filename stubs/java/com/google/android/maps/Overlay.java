// Stand-in for the Google Maps v1 add-on's Overlay: a layer that a MapView draws and hands touches and taps to.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** A layer drawn over the map. The defaults draw nothing and handle nothing. */
public abstract class Overlay {

	/** Draws the layer; MapView calls it with shadow true, then again with shadow false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called for every touch event on the map, topmost layer first; true consumes it. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Called for a tap on the map, topmost layer first; true consumes it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
