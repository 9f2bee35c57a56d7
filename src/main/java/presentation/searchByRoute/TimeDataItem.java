/*
 * Plain holder for one result row of a route time search. It keeps the routes, the from, to and
 * transfer stops, whether the stop is nearby, the departure and arrival times both as text and as
 * Date, the duration, the distance and the time to arrival.
 */
package presentation.searchByRoute;

import java.util.Date;

import source.db.routes.Routes;
import source.db.stops.Stops;
import source.util.TimeDifference;

public class TimeDataItem {

	/**
	 * The fields are protected and have no getters, so code in the same package or in subclasses
	 * reads them directly.
	 */
	protected Routes route;
	protected Routes route2;
	protected Stops fromStop;
	protected Stops toStop;
	protected Stops transferStop;
	protected boolean nearbyStop;
	protected String departureTime;
	protected String arrivalTime;
	protected TimeDifference duration;
	protected String distance;
	protected TimeDifference timeToArrival;
	protected Date departureTimeAsDate;
	protected Date arrivalTimeAsDate;

	public TimeDataItem(Routes route, Routes route2, Stops fromStop, Stops toStop, Stops transferStop, boolean nearbyStop, String departureTime, String arrivalTime,
			String distance, TimeDifference duration, TimeDifference timeToArrival, Date departureTimeAsDate, Date arrivalTimeAsDate) {
		this.route = route;
		this.route2 = route2;
		this.fromStop = fromStop;
		this.toStop = toStop;
		this.transferStop = transferStop;
		this.nearbyStop = nearbyStop;
		this.departureTime = departureTime;
		this.arrivalTime = arrivalTime;
		this.duration = duration;
		this.distance = distance;
		this.timeToArrival = timeToArrival;
		this.departureTimeAsDate = departureTimeAsDate;
		this.arrivalTimeAsDate = arrivalTimeAsDate;
	}

}
