/*
 * Serializable holder for one stop's id, its float coordinates and a distance from the user that
 * callers set; getLocation turns the coordinates into an android Location.
 */
package source.db.stops;

import android.location.Location;

import java.io.Serializable;

public class StopLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int stopId;
	private float stopLat;
	private float stopLon;
	private float distanceFromUser;

	public float getDistanceFromUser() {
		return distanceFromUser;
	}
	public void setDistanceFromUser(float distanceFromUser) {
		this.distanceFromUser = distanceFromUser;
	}
	public int getStopId() {
		return stopId;
	}
	public void setStopId(int stopId) {
		this.stopId = stopId;
	}
	public float getStopLat() {
		return stopLat;
	}
	public void setStopLat(float stopLat) {
		this.stopLat = stopLat;
	}
	public float getStopLon() {
		return stopLon;
	}
	public void setStopLon(float stopLon) {
		this.stopLon = stopLon;
	}

	/**
	 * Builds a new Location on each call with an empty provider name; only latitude and longitude
	 * are set, so other fields keep the Location defaults.
	 */
	public Location getLocation(){
		Location location = new Location("");
		location.setLatitude(getStopLat());
		location.setLongitude(getStopLon());
		return location;
	}

}
