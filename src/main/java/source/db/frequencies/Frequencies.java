package source.db.frequencies;

/**
 * A row of the frequencies table: a trip repeats every headwaySecs between startTime and endTime.
 */
public class Frequencies {

	private int tripId;
	private int startTime;
	private int endTime;
	/**
	 * In seconds. For example, 600 gives a departure every 10 minutes between startTime and
	 * endTime.
	 */
	private int headwaySecs;

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	public int getHeadwaySecs() {
		return headwaySecs;
	}
	public void setHeadwaySecs(int headwaySecs) {
		this.headwaySecs = headwaySecs;
	}

}
