package source.db.stops;

import source.util.LocationUtil;

/**
 * A row of the stops table. The id and coordinates come from StopLocation; stopAddress and
 * stopIdHist are only filled from a version 2 database.
 */
public class Stops extends StopLocation {

	private static final long serialVersionUID = 1L;

	/**
	 * The text columns are stored unparsed; a field never set stays null, so callers must allow
	 * for null.
	 */
	private String stopCode;
	private String stopName;
	private String stopDesc;
	private String zoneId;
	private String stopUrl;
	private String locationType;
	private String parentStation;
	private String stopAddress;
	private String stopIdHist;
	/**
	 * Set once the stop name has been made unique, so it is never renamed twice.
	 */
	private boolean renamed;

	public String getStopCode() {
		return stopCode;
	}
	public void setStopCode(String stopCode) {
		this.stopCode = stopCode;
	}
	public String getStopName() {
		return stopName;
	}
	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
	public String getStopDesc() {
		return stopDesc;
	}
	public void setStopDesc(String stopDesc) {
		this.stopDesc = stopDesc;
	}
	public String getZoneId() {
		return zoneId;
	}
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	public String getStopUrl() {
		return stopUrl;
	}
	public void setStopUrl(String stopUrl) {
		this.stopUrl = stopUrl;
	}
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
	public String getParentStation() {
		return parentStation;
	}
	public void setParentStation(String parentStation) {
		this.parentStation = parentStation;
	}
	public String getStopAddress() {
		return stopAddress;
	}
	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;
	}
	public String getStopIdHist() {
		return stopIdHist;
	}
	public void setStopIdHist(String stopIdHist) {
		this.stopIdHist = stopIdHist;
	}
	/**
	 * False until setRenamed(true) is called; every new stop starts unrenamed.
	 */
	public boolean isRenamed() {
		return renamed;
	}
	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}

	/**
	 * Latitude as integer microdegrees, as a map GeoPoint takes it.
	 */
	public int getLatitudeAs1E6() {
		// Worked out from StopLocation's coordinates on each call and never cached, so a later
		// coordinate change shows here.
		return LocationUtil.convertDoubleTo1E6(getStopLat());
	}

	/**
	 * Longitude as integer microdegrees, as a map GeoPoint takes it.
	 */
	public int getLongitudeAs1E6() {
		return LocationUtil.convertDoubleTo1E6(getStopLon());
	}

}
