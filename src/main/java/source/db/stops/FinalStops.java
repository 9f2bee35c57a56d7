package source.db.stops;

import source.db.trips.TripStop;

/**
 * A trip's stop at a given stop sequence: TripStop plus the stop id.
 */
public class FinalStops extends TripStop {

	private int stopId;

	/**
	 * String trip id form; getTripIdInt then returns -1, as in TripStop.
	 */
	public FinalStops(String tripId, int stopId, int stopSequence) {
		super(tripId, stopSequence);
		this.stopId = stopId;
	}

	public FinalStops(int tripIdInt, int stopId, int stopSequence) {
		super(tripIdInt, stopSequence);
		this.stopId = stopId;
	}

	public int getStopId() {
		return stopId;
	}

}
