/*
 * Shows the user's own location on the map but ignores taps on it, returning false so the tap is
 * left to other overlays such as the location selection overlay.
 */
package presentation.pointtopoint;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class MyPointToPointLocationOverlay extends MyLocationOverlay {

	public MyPointToPointLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}

	@Override
	public boolean onTap (final GeoPoint p, MapView mapview) {
		return false; //taps on the user location are not handled
	}
}
