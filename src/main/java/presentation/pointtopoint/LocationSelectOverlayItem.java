/*
 * A map marker that records whether it is the departure point (true) or the arrival point (false)
 * of a trip.
 */
package presentation.pointtopoint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class LocationSelectOverlayItem extends OverlayItem {
	private boolean isDeparture;
	public LocationSelectOverlayItem(GeoPoint point, boolean isDeparture) {
		// Title and snippet are null; the item only carries a point and the departure flag.
		super(point, null, null);
		setDeparture(isDeparture);
	}

	public boolean isDeparture() {
		return isDeparture;
	}
	public void setDeparture(boolean isDeparture) {
		this.isDeparture = isDeparture;
	}
}
