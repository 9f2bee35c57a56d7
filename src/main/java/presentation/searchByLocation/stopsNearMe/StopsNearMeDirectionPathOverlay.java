package presentation.searchByLocation.stopsNearMe;

import java.util.ArrayList;

import presentation.searchByRoute.DirectionPathOverlay;

import com.google.android.maps.GeoPoint;

/**
 * A line of a route near the user; it carries the ids of the routes it belongs to, and its colour
 * changes when one of them is selected.
 */
public class StopsNearMeDirectionPathOverlay extends DirectionPathOverlay {

	/**
	 * Only one of the two id lists is filled by a constructor; the other stays the empty list it
	 * starts with, never null.
	 */
	private ArrayList<Integer> routeIdInt = new ArrayList<Integer>();
	private ArrayList<String> routeId = new ArrayList<String>();

	public StopsNearMeDirectionPathOverlay(GeoPoint gp1, GeoPoint gp2, ArrayList<Integer> routeIdInt, int colour) {
		super(gp1, gp2, colour);
		this.routeIdInt = routeIdInt;
	}

	public StopsNearMeDirectionPathOverlay(GeoPoint gp1, GeoPoint gp2, int colour, ArrayList<String> routeId) {
		super(gp1, gp2, colour);
		this.routeId = routeId;
	}

	public ArrayList<String> getRouteId() {
		return routeId;
	}

	public ArrayList<Integer> getRouteIdInt() {
		return routeIdInt;
	}

	/**
	 * The new colour shows from the next draw; nothing here asks the map to redraw.
	 */
	public void setColour(int colour) {
		this.colour = colour;
	}
}
