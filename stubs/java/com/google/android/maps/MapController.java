// Stand-in for the Google Maps v1 add-on's MapController: sets the centre and zoom of its MapView.
package com.google.android.maps;

/** Moves and zooms one MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point and redraws it. */
	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	/** Sets the zoom level (clamped to 1..21), redraws, and returns the new level. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.postInvalidate();
		return mapView.zoom;
	}
}
