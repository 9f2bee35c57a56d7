// Stand-in for the Google Maps v1 add-on's Projection: a plain Web Mercator projection of a MapView's
// centre and zoom, where the world is 256 * 2^zoom pixels wide and the centre sits in the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

/** Converts between map points and pixels of one MapView, using its current centre, zoom and size. */
public class Projection {

	private static final double MAX_LAT = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels relative to the view's top-left corner; fills and returns out (a new Point if null). */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mapView.center;
		double world = worldSize(mapView.zoom);
		out.x = (int) Math.round(x(in.getLongitudeE6(), world) - x(c.getLongitudeE6(), world) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(y(in.getLatitudeE6(), world) - y(c.getLatitudeE6(), world) + mapView.getHeight() / 2.0);
		return out;
	}

	/** The map point under the given pixel; the inverse of toPixels. */
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.center;
		double world = worldSize(mapView.zoom);
		double wx = x - mapView.getWidth() / 2.0 + x(c.getLongitudeE6(), world);
		double wy = y - mapView.getHeight() / 2.0 + y(c.getLatitudeE6(), world);
		double lon = wx / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	/** Width of the whole world in pixels: 256 at zoom 0, doubling per level. */
	static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double x(int lonE6, double world) {
		return (lonE6 / 1e6 + 180.0) / 360.0 * world;
	}

	private static double y(int latE6, double world) {
		double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6 / 1e6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * world;
	}
}
