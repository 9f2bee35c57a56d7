package source.db.trips;

/**
 * A trip id with a stop sequence of that trip, built either with a String trip id or with an int
 * one.
 */
public class TripStop {

	/**
	 * -1 when built from a String trip id.
	 */
	private int tripIdInt = -1;
	private String tripId;
	private int stopSequence;

	/**
	 * String form: tripIdInt stays -1, which marks it apart from the int form.
	 */
	public TripStop(String tripId, int stopSequence) {
		this.tripId = tripId;
		this.stopSequence = stopSequence;
	}

	/**
	 * Int form: tripId stays null.
	 */
	public TripStop(int tripIdInt, int stopSequence) {
		this.tripIdInt = tripIdInt;
		this.stopSequence = stopSequence;
	}

	public String getTripId() {
		return tripId;
	}

	public int getTripIdInt() {
		return tripIdInt;
	}

	public int getStopSequence() {
		return stopSequence;
	}

}
