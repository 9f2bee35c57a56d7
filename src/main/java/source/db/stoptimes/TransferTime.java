/*
 * Serializable record of one trip's stop: route, trip and block ids, stop id, arrival time, pickup
 * and drop-off types, and a distance. Like StopTimeFromTo, it carries the ids and the arrival time
 * in both String and int forms. Each constructor fills only one of these forms and leaves the
 * other at its default.
 */
package source.db.stoptimes;

import java.io.Serializable;

public class TransferTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks an int id that the String constructor leaves unset.
	 */
	private int routeIdInt = -1;		
	private int tripIdInt = -1;
	/**
	 * blockId and stopId have no -1 default because both constructors set them.
	 */
	private int blockId;
	private int stopId;
	/**
	 * Both constructors overwrite pickupType and dropOffType, so -1 appears only if a caller
	 * passes it.
	 */
	private int pickupType = -1;
	private int dropOffType = -1;
	private String routeId;		
	private String tripId;
	private String arrivalTime;
	private int arrivalTimeInt = -1;
	private int distance = -1;

	/**
	 * Int form: routeId, tripId and arrivalTime stay null.
	 */
	public TransferTime(int routeIdInt, int tripIdInt, int blockId, int stopId,
			int arrivalTimeInt, int pickupType, int dropOffType, int distance) {
		super();
		this.routeIdInt = routeIdInt;
		this.tripIdInt = tripIdInt;
		this.blockId = blockId;
		this.stopId = stopId;
		this.arrivalTimeInt = arrivalTimeInt;
		this.pickupType = pickupType;
		this.dropOffType = dropOffType;
		this.distance = distance;
	}

	/**
	 * String form: routeIdInt, tripIdInt, arrivalTimeInt and distance stay -1.
	 */
	public TransferTime(String routeId, String tripId, int blockId, int stopId, 
			String arrivalTime, int pickupType, int dropOffType) {
		super();
		this.routeId = routeId;
		this.tripId = tripId;
		this.blockId = blockId;
		this.stopId = stopId;
		this.arrivalTime = arrivalTime;
		this.pickupType = pickupType;
		this.dropOffType = dropOffType;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getRouteIdInt() {
		return routeIdInt;
	}

	public void setRouteIdInt(int routeIdInt) {
		this.routeIdInt = routeIdInt;
	}

	public int getTripIdInt() {
		return tripIdInt;
	}

	public void setTripIdInt(int tripIdInt) {
		this.tripIdInt = tripIdInt;
	}

	public int getArrivalTimeInt() {
		return arrivalTimeInt;
	}

	public void setArrivalTimeInt(int arrivalTimeInt) {
		this.arrivalTimeInt = arrivalTimeInt;
	}

	public int getPickupType() {
		return pickupType;
	}

	public void setPickupType(int pickupType) {
		this.pickupType = pickupType;
	}

	public int getDropOffType() {
		return dropOffType;
	}

	public void setDropOffType(int dropOffType) {
		this.dropOffType = dropOffType;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

}
