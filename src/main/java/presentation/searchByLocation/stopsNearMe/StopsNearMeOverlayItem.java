package presentation.searchByLocation.stopsNearMe;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Map marker for a stop. Route ids come either as strings or as integers, depending on which
 * constructor was used; the other array stays null.
 */
public class StopsNearMeOverlayItem extends OverlayItem {

	/**
	 * Never set by the constructors, so it stays 0 unless setTransportType is called.
	 */
	private int transportType;
    private Integer [] routeIdsInt;
	private String[] routeIds;
	private int stopId;
	
	/**Initialize the overlay and set the stopId and list of routeIds of the stop*/
	public StopsNearMeOverlayItem(GeoPoint point, String title, String snippet, int stopId, String[] routeIds) {
		super(point, title, snippet);
		this.stopId = stopId;
		this.routeIds = routeIds;
	}
	
	/**Initialize the overlay and set the stopId and list of routeIds of the stop*/
	public StopsNearMeOverlayItem(GeoPoint point, String title, String snippet, int stopId, Integer [] routeIdsInt) {
		super(point, title, snippet);
		this.stopId = stopId;
		this.routeIdsInt = routeIdsInt;
	}
	
	public Integer[] getRouteIdsInt() {
		return routeIdsInt;
	}

	public void setRouteIdsInt(Integer[] routeIdsInt) {
		this.routeIdsInt = routeIdsInt;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String[] getRouteIds() {
		return routeIds;
	}

	public void setRouteIds(String[] routeIds) {
		this.routeIds = routeIds;
	}

	public int getTransportType() {
		return transportType;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}
}
