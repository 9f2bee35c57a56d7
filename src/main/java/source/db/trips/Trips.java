/*
 * Carries one trip's ids and attributes, with each id held twice: as text and as an int. Int ids
 * start at -1 and text ids at null, so whichever form is filled shows which columns were read.
 * Direction and block ids exist only as ints and stay 0 when unset.
 */
package source.db.trips;

/**
 * A row of the trips table. The String ids are filled from a version 1 database, the int twins
 * from a version 2 one.
 */
public class Trips {

	/**
	 * -1 marks int ids not given, as when the String columns are read.
	 */
	private int routeIdInt = -1;
	private int serviceIdInt = -1;
	private int tripIdInt = -1;
	/**
	 * Key into the headsign table.
	 */
	private int tripHeadsignInt = -1;
	private int shapeIdInt = -1;
	private int directionId;
	private int blockId;
	private String routeId;
	private String serviceId;
	private String tripId;
	/**
	 * Stays null in a version 2 row, where the headsign is kept as a key into the headsign table
	 * instead.
	 */
	private String tripHeadsign;
	private String shapeId;

	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	/**
	 * Returns -1 when the trip was read from String columns; getRouteId holds the id in that case.
	 */
	public int getRouteIdInt() {
		return routeIdInt;
	}
	public void setRouteIdInt(int routeIdInt) {
		this.routeIdInt = routeIdInt;
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public void setServiceIdInt(int serviceIdInt) {
		this.serviceIdInt = serviceIdInt;
	}
	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public int getTripIdInt() {
		return tripIdInt;
	}
	public void setTripIdInt(int tripIdInt) {
		this.tripIdInt = tripIdInt;
	}
	public String getTripHeadsign() {
		return tripHeadsign;
	}
	public void setTripHeadsign(String tripHeadsign) {
		this.tripHeadsign = tripHeadsign;
	}
	public int getTripHeadsignInt() {
		return tripHeadsignInt;
	}
	public void setTripHeadsignInt(int tripHeadsignInt) {
		this.tripHeadsignInt = tripHeadsignInt;
	}
	public int getDirectionId() {
		return directionId;
	}
	public void setDirectionId(int directionId) {
		this.directionId = directionId;
	}
	public int getBlockId() {
		return blockId;
	}
	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}
	public String getShapeId() {
		return shapeId;
	}
	public void setShapeId(String shapeId) {
		this.shapeId = shapeId;
	}
	public int getShapeIdInt() {
		// As with the other int ids, -1 means no int shape id was set and the String shape id
		// applies.
		return shapeIdInt;
	}
	public void setShapeIdInt(int shapeIdInt) {
		this.shapeIdInt = shapeIdInt;
	}

}
