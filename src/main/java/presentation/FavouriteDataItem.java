/*
 * Holds one displayable leg of a favourite: its route, its departure stop and optional arrival
 * stop, a custom name, an alternate-routes flag, a sequence number and a direction id. The
 * five-argument constructor leaves sequence and directionId at 0, and the no-argument constructor
 * leaves every field at its default until the setters fill it.
 */
package presentation;

import source.db.routes.Routes;
import source.db.stops.Stops;

public class FavouriteDataItem {
	protected Routes route;
	protected Stops departureStop;
	/**
	 * May be null; the selection adapter then leaves the arrival views as the layout defines them.
	 */
	protected Stops arrivalStop;
	protected boolean alternateRoutes;
	/**
	 * The selection adapter shows this only for the first item of a favourite, and enlarges the
	 * text when the value is not empty.
	 */
	protected String customName;
	/**
	 * Stays 0 unless the seven-argument constructor or setSequence provides a value.
	 */
	protected int sequence;
	protected int directionId;
	
	public FavouriteDataItem() {	
	}
	
	public FavouriteDataItem(Routes route, Stops departureStop, Stops arrivalStop, boolean alternateRoutes, String customName) {
		this.route = route;
		this.departureStop = departureStop;
		this.arrivalStop = arrivalStop;
		this.alternateRoutes = alternateRoutes;
		this.customName = customName;
	}
	
	/**
	 * Unlike the five-argument form, this one also records the sequence and direction id.
	 */
	public FavouriteDataItem(Routes route, Stops departureStop, Stops arrivalStop, boolean alternateRoutes, String customName, int sequence, int directionId) {
		this.route = route;
		this.departureStop = departureStop;
		this.arrivalStop = arrivalStop;
		this.alternateRoutes = alternateRoutes;
		this.customName = customName;
		this.sequence = sequence;
		this.directionId = directionId;
	}
	
	public int getDirectionId() {
		return directionId;
	}

	public void setDirectionId(int directionId) {
		this.directionId = directionId;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Routes getRoute() {
		return route;
	}
	public void setRoute(Routes route) {
		this.route = route;
	}
	public Stops getDepartureStop() {
		return departureStop;
	}
	public void setDepartureStop(Stops departureStop) {
		this.departureStop = departureStop;
	}
	public Stops getArrivalStop() {
		return arrivalStop;
	}
	public void setArrivalStop(Stops arrivalStop) {
		this.arrivalStop = arrivalStop;
	}
	public boolean isAlternateRoutes() {
		return alternateRoutes;
	}
	public void setAlternateRoutes(boolean alternateRoutes) {
		this.alternateRoutes = alternateRoutes;
	}
	public String getCustomName() {
		return customName;
	}
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	
}
