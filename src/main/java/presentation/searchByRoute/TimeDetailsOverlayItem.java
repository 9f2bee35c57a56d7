/*
 * Map marker for a stop on the time-details map. It carries the stop id and the currently selected
 * route, held either as a string id or as an int id depending on which constructor built it.
 */
package presentation.searchByRoute;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class TimeDetailsOverlayItem extends OverlayItem {

	private int stopId;
	private String selectedRouteId;
	private int selectedRouteIdInt;

	/**
	 * This constructor sets only the string route id, so selectedRouteIdInt stays 0.
	 */
	public TimeDetailsOverlayItem(GeoPoint point, String title, String snippet, int stopId, String selectedRouteId) {
		super(point, title, snippet);
		this.stopId = stopId;
		this.selectedRouteId = selectedRouteId;
	}
	
	/**
	 * This constructor sets only the int route id, so selectedRouteId stays null; the overlay
	 * reads the int form when the database is the updated version.
	 */
	public TimeDetailsOverlayItem(GeoPoint point, String title, String snippet, int stopId, int selectedRouteIdInt) {
		super(point, title, snippet);
		this.stopId = stopId;
		this.selectedRouteIdInt = selectedRouteIdInt;
	}
	

	public int getSelectedRouteIdInt() {
		return selectedRouteIdInt;
	}

	public void setSelectedRouteIdInt(int selectedRouteIdInt) {
		this.selectedRouteIdInt = selectedRouteIdInt;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getSelectedRouteId() {
		return selectedRouteId;
	}

	public void setSelectedRouteId(String selectedRouteId) {
		this.selectedRouteId = selectedRouteId;
	}

}
