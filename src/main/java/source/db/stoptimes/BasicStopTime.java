package source.db.stoptimes;

import java.io.Serializable;

/**
 * A trip's arrival at a stop, built either with String ids and a String arrival time or with int
 * ids and an int arrival time.
 */
public class BasicStopTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks int values not given, as when a String constructor is used.
	 */
	private int tripIdInt = -1;
	private int arrivalTimeInt = -1;
	private String tripId;
	private String arrivalTime;
	private int stopId;
	private int stopSequence;
	/**
	 * shape_dist_traveled; -1 means no distance, only the int constructors set it.
	 */
	private int distance = -1;

	/**
	 * In this form stopSequence stays 0 and distance stays -1.
	 */
	public BasicStopTime(String tripId, String arrivalTime, int stopId) {
		this.tripId = tripId;
		this.arrivalTime = arrivalTime;
		this.stopId = stopId;
	}

	public BasicStopTime(String tripId, String arrivalTime, int stopId, int stopSequence) {
		this(tripId, arrivalTime, stopId);
		this.stopSequence = stopSequence;
	}

	/**
	 * Int form without a stop sequence: the fourth value is the shape_dist_traveled. tripId and
	 * arrivalTime stay null.
	 */
	public BasicStopTime(int tripIdInt, int arrivalTimeInt, int stopId, int distance) {
		this.tripIdInt = tripIdInt;
		this.arrivalTimeInt = arrivalTimeInt;
		this.stopId = stopId;
		this.distance = distance;
	}

	/**
	 * The four-int constructor takes the distance as its fourth value, while this one takes
	 * stopSequence fourth and distance fifth. Swapping the arguments still compiles.
	 */
	public BasicStopTime(int tripIdInt, int arrivalTimeInt, int stopId, int stopSequence, int distance) {
		this(tripIdInt, arrivalTimeInt, stopId, distance);
		this.stopSequence = stopSequence;
	}

	public String getTripId() {
		return tripId;
	}

	public int getTripIdInt() {
		return tripIdInt;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public int getArrivalTimeInt() {
		return arrivalTimeInt;
	}

	public int getStopId() {
		return stopId;
	}

	public int getStopSequence() {
		return stopSequence;
	}

	public int getDistance() {
		return distance;
	}

}
