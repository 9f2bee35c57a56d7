package source.db.stoptimes;

/**
 * A row of the stop_times table. The arrival time is either a String "HH:mm:ss" or, in a version
 * 2 database, an int of seconds after midnight.
 */
public class StopTimes {

	/**
	 * -1 marks int values not given, as when the String columns are read.
	 */
	private int tripIdInt = -1;
	private int arrivalTimeInt = -1;
	private String tripId;
	private String arrivalTime;
	private int stopId;
	private int stopSequence;
	private String stopHeadsign;
	private int pickupType;
	private int dropOffType;
	/**
	 * Starts at 0 when unset, unlike BasicStopTime's distance, which starts at -1.
	 */
	private int shapeDistTraveled;
	/**
	 * 1 marks a timed stop.
	 */
	private int timepoint;

	public String getTripId() {
		return tripId;
	}
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public void setTripIdInt(int tripIdInt) {
		this.tripIdInt = tripIdInt;
	}
	public String getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public int getArrivalTimeInt() {
		return arrivalTimeInt;
	}
	public void setArrivalTimeInt(int arrivalTimeInt) {
		this.arrivalTimeInt = arrivalTimeInt;
	}

	/**
	 * The arrival time as "HH:mm", without the seconds. The String time is used when set (callers
	 * write shifted times back into it); otherwise, when isIntTime, the int time is formatted.
	 * Never null: "" when there is no time.
	 */
	public String getArrivalTimeNoTrailingZeros(boolean isIntTime) {
		if (arrivalTime != null && arrivalTime.length() > 0) {
			int lastColon = arrivalTime.lastIndexOf(':');
			// The text is cut only when it has two or more colons: "08:15:30" gives "08:15", while
			// "08:15" has one colon and is returned as is.
			if (lastColon > 0 && lastColon != arrivalTime.indexOf(':')) {
				return arrivalTime.substring(0, lastColon);
			}
			return arrivalTime;
		}
		// An unset int time (-1) falls through to "".
		if (isIntTime && arrivalTimeInt >= 0) {
			// Hours are not wrapped at 24, so 90000 gives "25:00". Seconds are dropped, not
			// rounded, so 3599 gives "00:59".
			return String.format("%02d:%02d", arrivalTimeInt / 3600, (arrivalTimeInt % 3600) / 60);
		}
		return "";
	}

	public int getStopId() {
		return stopId;
	}
	public void setStopId(int stopId) {
		this.stopId = stopId;
	}
	public int getStopSequence() {
		return stopSequence;
	}
	public void setStopSequence(int stopSequence) {
		this.stopSequence = stopSequence;
	}
	public String getStopHeadsign() {
		return stopHeadsign;
	}
	public void setStopHeadsign(String stopHeadsign) {
		this.stopHeadsign = stopHeadsign;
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
	public int getShapeDistTraveled() {
		return shapeDistTraveled;
	}
	public void setShapeDistTraveled(int shapeDistTraveled) {
		this.shapeDistTraveled = shapeDistTraveled;
	}
	public int getTimepoint() {
		return timepoint;
	}
	public void setTimepoint(int timepoint) {
		this.timepoint = timepoint;
	}

}
