/*
 * Holds one alarm for a transit service event: a time, an alarm id, an event type, and either live
 * Routes and Stops objects or their stored text ids. The first constructor builds an alarm from a
 * route and a stop, so the generated title, description and post message can be derived from them.
 * The second rebuilds a stored row: it keeps the saved title, description and history ids and
 * leaves route and stop null.
 */
package source.db.alarm;

import java.io.Serializable;

import source.db.routes.Routes;
import source.db.stops.Stops;

public class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * Event type codes stored in the event_type column; any other value falls through to the
     * arrival wording in the generated text methods.
     */
    public static final int DEPARTING = 1;
    public static final int ARRIVING = 2;
    public static final int TRANSFER = 3;

	private int id;
	private long time;
	private String title;
	private String description;
	private int alarmId;
	private int eventType;
	private Routes route;
	private Stops stop;
	/**
	 * Text route and stop ids as saved in the table; only the row constructor and the setters fill
	 * them.
	 */
	private String routeIdHist;
	private String stopIdHist;
	/**
	 * Minutes before the event, used only in the generated title; the row constructor leaves it at
	 * 0.
	 */
	private int minutesToEvent;

	public Alarm(final long time
			, final int alarmId
			, final Routes route
			, final Stops stop
			, final int eventType
			, final int minutesToEvent) {
		super();

		this.time = time;
		this.alarmId = alarmId;
		this.route = route;
		this.stop = stop;
		this.eventType = eventType;
		this.minutesToEvent = minutesToEvent;
	}

	public Alarm(final int id
			, final long time
			, final String title
			, final String description
			, final int alarmId
			, final int eventType
			, final String routeIdHist
			, final String stopIdHist) {
		super();
		this.id = id;
		this.time = time;
		this.title = title;
		this.description = description;
		this.alarmId = alarmId;
		this.eventType = eventType;
		this.routeIdHist = routeIdHist;
		this.stopIdHist = stopIdHist;
	}

	public String getRouteIdHist() {
		return this.routeIdHist;
	}

	public void setRouteIdHist(final String routeIdHist) {
		this.routeIdHist = routeIdHist;
	}

	public String getStopIdHist() {
		return this.stopIdHist;
	}

	public void setStopIdHist(final String stopIdHist) {
		this.stopIdHist = stopIdHist;
	}

	/**
	 * Any eventType other than DEPARTING or TRANSFER, including 0 and unknown values, is reported
	 * as Arrival.
	 */
	public String getGeneratedMessageType() {
	    if (this.eventType == DEPARTING) {
	        return "Departure";
	    } else if (this.eventType == TRANSFER) {
	        return "Transfer";
	    } else {
	        return "Arrival";
	    }	    
	}

	public int getEventType() {
		return this.eventType;
	}

	public void setEventType(final int eventType) {
		this.eventType = eventType;
	}

	/**
	 * Builds the notification title from minutesToEvent, so DEPARTING with 5 gives a
	 * departing-in-5-minutes text; unknown types use the arriving wording.
	 */
	public String getGeneratedTitle() {
	    if (this.eventType == DEPARTING) {
	        return "Service departing in " + this.minutesToEvent + "  minutes";
	    } else if (this.eventType == TRANSFER) {
	        return "Transfer service in " + this.minutesToEvent + " minutes";
	    } else {
	        return "Service arriving in " + this.minutesToEvent + " minutes";
	    }
	}

	/**
	 * Reads route and stop, so it needs the first constructor, or setRoute and setStop,
	 * beforehand. The transfer and arrival texts are identical, joining the route name and the
	 * stop name with "at".
	 */
	public String getGeneratedDescription() {

	    if (this.eventType == DEPARTING) {
	    	return this.getRoute().getRouteNameForRoute(false) + " from " + this.getStop().getStopName();
	    } else if (this.eventType == TRANSFER) {
	        return this.getRoute().getRouteNameForRoute(false) + " at " + this.getStop().getStopName();
	    } else {
        	return this.getRoute().getRouteNameForRoute(false) + " at " + this.getStop().getStopName();
	    }

	}

	/**
	 * Confirmation text that names only the route; like the description, it needs a non-null
	 * route.
	 */
	public String getGeneratedPostMessage() {

	    if (this.eventType == DEPARTING) {
	    	return "Departure alarm added for " + this.getRoute().getRouteNameForRoute(false);
	    } else if (this.eventType == TRANSFER) {
	        return "Transfer alarm added for " + this.getRoute().getRouteNameForRoute(false);
	    } else {
        	return "Arrival alarm added for " + this.getRoute().getRouteNameForRoute(false);
	    }

	}

	public Routes getRoute() {
		return this.route;
	}

	public void setRoute(final Routes route) {
		this.route = route;
	}

	public Stops getStop() {
		return this.stop;
	}

	public void setStop(final Stops stop) {
		this.stop = stop;
	}

	public int getAlarmId() {
		return this.alarmId;
	}

	public void setAlarmId(final int alarmId) {
		this.alarmId = alarmId;
	}

	public int getId() {
		return this.id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(final long time) {
		this.time = time;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

}
