/*
 * Holds one favourite_journeys row in memory, with fields matching the table's columns, and is
 * Serializable so an instance can be passed around whole. Several rows may share a
 * journeyIdentifier; FavouriteJourneysFactory orders them by sequence and deletes or renames them
 * together. id is the table's own key, set only by the second constructor. showAlternateRoutes
 * stays an int to match its integer column, and isShowAlternateRoutes turns it into a boolean.
 */
package source.db.favouritejourneys;

import java.io.Serializable;

public class FavouriteJourneys implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private int journeyIdentifier;
	private String routeId;
	private String fromStopId;
	private String toStopId;
	private int directionId;
	private String customName;
	private int showAlternateRoutes;
	private int sequence;
	
	/**
	 * Used for a journey not yet stored, so id stays 0 until the table assigns one.
	 */
	public FavouriteJourneys(int journeyIdentifier, String routeId, String fromStopId,
			String toStopId, int directionId, String customName,
			int showAlternateRoutes, int sequence) {
		super();
		this.journeyIdentifier = journeyIdentifier;
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.showAlternateRoutes = showAlternateRoutes;
		this.sequence = sequence;
	}
	
	public FavouriteJourneys(int id, int journeyIdentifier, String routeId,
			String fromStopId, String toStopId, int directionId,
			String customName, int showAlternateRoutes, int sequence) {
		super();
		this.id = id;
		this.journeyIdentifier = journeyIdentifier;
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.showAlternateRoutes = showAlternateRoutes;
		this.sequence = sequence;
	}

	public String getCustomName() {
		return customName;
	}
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getJourneyIdentifier() {
		return journeyIdentifier;
	}
	public void setJourneyIdentifier(int journeyIdentifier) {
		this.journeyIdentifier = journeyIdentifier;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getFromStopId() {
		return fromStopId;
	}
	public void setFromStopId(String fromStopId) {
		this.fromStopId = fromStopId;
	}
	public String getToStopId() {
		return toStopId;
	}
	public void setToStopId(String toStopId) {
		this.toStopId = toStopId;
	}
	public int getDirectionId() {
		return directionId;
	}
	public void setDirectionId(int directionId) {
		this.directionId = directionId;
	}	
	public int getShowAlternateRoutes() {
		return showAlternateRoutes;
	}

	public void setShowAlternateRoutes(int showAlternateRoutes) {
		this.showAlternateRoutes = showAlternateRoutes;
	}

	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}	
	/**
	 * True only for the value 1; 0, 2 or -1 all read as false.
	 */
	public boolean isShowAlternateRoutes() {
		return this.integerToBoolean(this.getShowAlternateRoutes());
	}
	
	private boolean integerToBoolean(int integer) {
		if (integer==1) {
			return true;
		} else {
			return false;
		}
	}
}
