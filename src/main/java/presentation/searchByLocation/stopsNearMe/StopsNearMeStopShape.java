package presentation.searchByLocation.stopsNearMe;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable segment of a route shape between two stops, with the routes that share it. Route
 * ids can be held as strings, integers or both.
 */
public class StopsNearMeStopShape implements Serializable {

	/**
	 * Constructor for a shape segment between two stops.
	 * 
	 * @param fromStopId
	 *       the id of the first stop of the segment
	 * @param toStopId
	 *       the id of the second (last) stop of the segment
	 * @param colour
	 *       the colour of the shape
	 */
	
	public StopsNearMeStopShape(int fromStopId, int toStopId, int colour){
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.colour = colour;
	}
	
	public StopsNearMeStopShape(int fromStopId, int toStopId, int colour, int routeIdInt){
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.colour = colour;
		// Uses the list created by the field initializer, which runs before this constructor body.
		this.addRouteIdInt(routeIdInt);
	}
	
	public StopsNearMeStopShape(int fromStopId, int toStopId, int colour, String routeId){
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.colour = colour;
		this.addRouteId(routeId);
	}
	
	/**
	 * Returns fromStopId attribute value.
	 * 
	 * @return fromStopId
	 */
	public int getFromStopId() {
		return fromStopId;
	}

	/**
	 * Sets fromStopId attribute value.
	 * 
	 * @param fromStopId
	 */
	public void setFromStopId(int fromStopId) {
		this.fromStopId = fromStopId;
	}

	/**
	 * Returns toStopId attribute value.
	 * 
	 * @return toStopId
	 */
	public int getToStopId() {
		return toStopId;
	}

	/**
	 * Sets toStopId attribute value.
	 * 
	 * @param toStopId
	 */
	public void setToStopId(int toStopId) {
		this.toStopId = toStopId;
	}


	/**
	 * Returns colour attribute value.
	 * 
	 * @return colour
	 */
	public int getColour() {
		return colour;
	}

	/**
	 * Sets colour attribute value.
	 * 
	 * @param colour
	 */
	public void setColour(int colour) {
		this.colour = colour;
	}

	/**
	 * Returns routeId attribute value.
	 * 
	 * @return routeId
	 */
	public ArrayList<String> getRouteId() {
		return routeId;
	}

	/**
	 * Sets routeId attribute value.
	 * 
	 * @param routeId
	 */
	public void setRouteId(ArrayList<String> routeId) {
		// Replaces the list itself. Passing null makes later addRouteId calls fail.
		this.routeId = routeId;
	}
	
	/**
	 * Returns routeIdInt attribute value.
	 * 
	 * @return routeIdInt
	 */
	public ArrayList<Integer> getRouteIdInt() {
		return routeIdInt;
	}

	/**
	 * Sets routeIdInt attribute value.
	 * 
	 * @param routeIdInt
	 */
	public void setRouteIdInt(ArrayList<Integer> routeIdInt) {
		this.routeIdInt = routeIdInt;
	}
	/**
	 * Duplicates are not filtered, so the same route can be added more than once.
	 */
	public void addRouteId(String routeId) {
		this.getRouteId().add(routeId);
	}
	public void addRouteIdInt(Integer routeIdInt) {
		this.getRouteIdInt().add(routeIdInt);
	}
	
	/** Identifier for service for which this shape is intended */
	private ArrayList<String> routeId = new ArrayList<String>();
	
	/** Identifier for service for which this shape is intended */
	private ArrayList<Integer> routeIdInt = new ArrayList<Integer>();
	
	/** Identifier of starting stop of this shape segment. */
	private int fromStopId;
	/** Identifier of ending stop of this shape segment. */
	private int toStopId;
	
	/** The colour of the shape. **/
	private int colour;
	
	/**
	 * Fixed version id; changing fields without updating it breaks reading objects serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	
}
