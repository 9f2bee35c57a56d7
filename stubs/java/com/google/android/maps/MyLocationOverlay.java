// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: follows the LocationManager and draws a dot
// at the latest fix.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Shows the device's position, as the GPS and network providers report it. */
public class MyLocationOverlay extends Overlay {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final MapView mapView;
	private volatile Location fix;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			fix = location;
			mapView.postInvalidate();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/**
	 * Registers for updates from the GPS and network providers and takes the newest last known
	 * location as a first fix. Must run on a thread with a Looper. Returns whether any provider
	 * accepted.
	 */
	public boolean enableMyLocation() {
		LocationManager lm = locationManager();
		if (lm == null) {
			return false;
		}
		boolean any = false;
		for (String provider : PROVIDERS) {
			try {
				lm.requestLocationUpdates(provider, 0, 0, listener);
				any = true;
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (fix == null || last.getTime() > fix.getTime())) {
					fix = last;
				}
			} catch (RuntimeException e) {
				// provider missing or not permitted: skip it
			}
		}
		mapView.postInvalidate();
		return any;
	}

	/** Stops the updates; the last fix stays drawn. */
	public void disableMyLocation() {
		LocationManager lm = locationManager();
		if (lm != null) {
			lm.removeUpdates(listener);
		}
	}

	/** Draws a blue dot with a white rim at the fix, if there is one. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location at = fix;
		if (shadow || at == null) {
			return;
		}
		// Unlike the Maps add-on overlay, this stub draws no accuracy circle, only the dot.
		GeoPoint p = new GeoPoint((int) Math.round(at.getLatitude() * 1e6), (int) Math.round(at.getLongitude() * 1e6));
		Point px = mapView.getProjection().toPixels(p, null);
		float r = 6 * context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(px.x, px.y, r + 2, paint);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(px.x, px.y, r, paint);
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
