// Stand-in for the Google Maps v1 add-on's OverlayItem: a point with a title, a snippet and an optional marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** One marker of an ItemizedOverlay. */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	/** Own marker, or null for the overlay's default; its bounds are relative to the point. */
	Drawable marker;

	/** The snippet is not shown by the stand-in. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	/** Replaces the overlay's default marker for this item. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
