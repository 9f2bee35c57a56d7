/*
 * Holds one favourite_routes row in memory, with fields matching the table's columns, and is
 * Serializable so an instance can be passed around whole. The shorter constructor leaves id at 0
 * for a route not yet stored. The longer one carries the id read back from the table, which
 * FavouriteRoutesFactory later uses to delete or rename that row. showAlternateRoutes and
 * timepoint stay ints to match their integer columns.
 */
package source.db.favouriteroutes;

import java.io.Serializable;

public class FavouriteRoutes implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String routeId;
	private String fromStopId;
	private String toStopId;
	private int directionId;
	private String customName;
	private int showAlternateRoutes;
	private int timepoint;
	
	/**
	 * Used when building a route to insert; the table's autoincrement assigns id, not this
	 * constructor.
	 */
	public FavouriteRoutes (String routeId, String fromStopId,
			String toStopId, int directionId, String customName,
			int showAlternateRoutes, int timepoint) {
		super();
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.showAlternateRoutes = showAlternateRoutes;
		this.timepoint = timepoint;
	}
	
	public FavouriteRoutes(int id, String routeId,
			String fromStopId, String toStopId, int directionId,
			String customName, int showAlternateRoutes, int timepoint) {
		super();
		this.id = id;
		this.routeId = routeId;
		this.fromStopId = fromStopId;
		this.toStopId = toStopId;
		this.directionId = directionId;
		this.customName = customName;
		this.showAlternateRoutes = showAlternateRoutes;
		this.timepoint = timepoint;
	}

	public int getTimepoint() {
		return timepoint;
	}
	public void setTimepoint(int timepoint) {
		this.timepoint = timepoint;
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
	public String getCustomName() {
		return customName;
	}
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	public int getShowAlternateRoutes() {
		return showAlternateRoutes;
	}

	public void setShowAlternateRoutes(int showAlternateRoutes) {
		this.showAlternateRoutes = showAlternateRoutes;
	}

}
