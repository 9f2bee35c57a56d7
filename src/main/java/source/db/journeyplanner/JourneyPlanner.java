/*
 * Serializable record for a saved journey-planner entry: route, from and to stop ids, direction,
 * custom name, position in the saved list, and an alternate-routes flag. JourneyPlannerFactory
 * writes these fields to its table and reads them back through the eight-argument constructor. The
 * stopTimes array is not part of that table. It stays null until setStopTimes attaches timings.
 */
package source.db.journeyplanner;

import java.io.Serializable;

import source.db.stoptimes.StopTimeFromTo;

public class JourneyPlanner implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row id from the table's autoincrement column. Insert does not write it.
	 */
	private int id;
	private String routeId;
	private int	fromStopId;
	private int	toStopId;
	private int directionId;
	private String customName;
	/**
	 * Position of the entry in the saved list. retrieveAllJournies sorts ascending on it, and
	 * updateTripSequence rewrites it.
	 */
	private int tripSequence;
	private boolean showAlternateRoutes;
	/**
	 * Not persisted by JourneyPlannerFactory, so it is null on every entry that
	 * retrieveAllJournies returns.
	 */
	private StopTimeFromTo[] stopTimes;
	
	/**
	 * Used when reading stored rows, so the id from the table is kept.
	 */
	public JourneyPlanner(int id, String routeId, int fromStopId, int toStopId, int directionId, String customName, int tripSequence, boolean showAlternateRoutes) {
		this.id = id;
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.tripSequence = tripSequence;
		this.showAlternateRoutes = showAlternateRoutes;
	}
	
	/**
	 * The id is left at its default of 0. Insert ignores it and the database assigns the real one,
	 * which this object does not learn.
	 */
	public JourneyPlanner(String routeId, int fromStopId, int toStopId, int directionId, String customName, int tripSequence, boolean showAlternateRoutes) {
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.tripSequence = tripSequence;
		this.showAlternateRoutes = showAlternateRoutes;
	}
		
	public StopTimeFromTo[] getStopTimes() {
		return stopTimes;
	}
	public void setStopTimes(StopTimeFromTo[] stopTimes) {
		this.stopTimes = stopTimes;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public int getFromStopId() {
		return fromStopId;
	}
	public void setFromStopId(int fromStopId) {
		this.fromStopId = fromStopId;
	}
	public int getToStopId() {
		return toStopId;
	}
	public void setToStopId(int toStopId) {
		this.toStopId = toStopId;
	}
	public int getDirectionId() {
		return directionId;
	}
	public void setDirectionId(int directionId) {
		this.directionId = directionId;
	}
	public String getCustomName() {
		return customName;
	}
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	public int getTripSequence() {
		return tripSequence;
	}
	public void setTripSequence(int tripSequence) {
		this.tripSequence = tripSequence;
	}
	public boolean isShowAlternateRoutes() {
		return showAlternateRoutes;
	}
	public void setShowAlternateRoutes(boolean showAlternateRoutes) {
		this.showAlternateRoutes = showAlternateRoutes;
	}
}
