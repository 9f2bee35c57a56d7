/*
 * Serializable pairing of a stop id with an arrival time in either text or integer form, plus a
 * shape distance.
 */
package source.db.stoptimes;

import java.io.Serializable;

public class StopIdArrivalTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private int stopId;
	private String arrivalTime;
	private int arrivalTimeInt;
	private int shapeDistTraveled;
	
	/**
	 * Sets only the text arrival time; arrivalTimeInt and shapeDistTraveled stay 0.
	 */
	public StopIdArrivalTime(int stopId, String stopTime) {
		this.stopId = stopId;
		this.arrivalTime = stopTime;
	}

	/**
	 * Sets the integer arrival time and the distance while arrivalTime stays null, so callers must
	 * read the form that matches the constructor they used.
	 */
	public StopIdArrivalTime(int stopId, int stopTimeInt, int shapeDistTraveled) {
		this.stopId = stopId;
		this.arrivalTimeInt = stopTimeInt;
		this.shapeDistTraveled = shapeDistTraveled;
	}
	
	public int getShapeDistTraveled() {
		return shapeDistTraveled;
	}

	public void setShapeDistTraveled(int shapeDistTraveled) {
		this.shapeDistTraveled = shapeDistTraveled;
	}

	public int getArrivalTimeInt() {
		return arrivalTimeInt;
	}

	public void setArrivalTimeInt(int arrivalTimeInt) {
		this.arrivalTimeInt = arrivalTimeInt;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

}
