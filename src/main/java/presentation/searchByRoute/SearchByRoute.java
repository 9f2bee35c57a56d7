/*
 * Holds the state of one route search as it is built up across the search tabs, so that it can be
 * passed between screens as a serializable intent extra. It keeps the chosen route, stop indices,
 * direction, search time, result arrays and a set of schema and mode flags. The setters for route,
 * stops, the timed-stops filter and alternate routes set detailsChangedSinceLastSearch when the
 * value changes. That setter also resets numberOfDaysAhead to 0. Map points are kept as four int
 * microdegree coordinates, and a new GeoPoint is built from them on each get.
 */
package presentation.searchByRoute;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.Date;

import source.db.journeyplanner.JourneyPlanner;
import source.db.journeyplanner.Journies;
import source.db.routes.Routes;
import source.db.stops.Stops;
import source.db.stoptimes.StopTimeFromTo;
import source.util.ReflectionUtils;

public class SearchByRoute implements Serializable {
	/**
	 * Fixed version id for the serialized form, which the tab widget reads back with
	 * getSerializableExtra("SearchDetails").
	 */
	private static final long serialVersionUID = 1L;
	private Routes selectedRoute;
	private Stops[] fromStops;
	private Stops[] toStops;
	private Stops[] lastStops;
	private Journies[] journies;	
	private StopTimeFromTo[] stopTimes;
	private JourneyPlanner[] favouriteJourney;
	private String[] tripIdsForRouteId;
	private Integer[] tripIdsForRouteIdInt;
	private String mapSelectedRouteId;
	/**
	 * Coordinates are kept as plain ints in millionths of a degree (E6) rather than as GeoPoint
	 * fields. Until a setter runs, the getters return a point at 0,0.
	 */
	private int fromLatitudeE6;
	private int fromLongitudeE6;
	private int toLatitudeE6;
	private int toLongitudeE6;
	/**
	 * -1 means no stop chosen yet. setFromStop and setToStop treat a current value of -1 as a
	 * change even if the new value is also -1.
	 */
	private int fromStop = -1;
	private int toStop = -1;
	/**
	 * -1 means unset. getOppositeDirection returns -1 unchanged.
	 */
	private int direction = -1;
	/**
	 * Used instead of mapSelectedRouteId when version2Schema is true. -1 means no route was picked
	 * from the map.
	 */
	private int mapSelectedRouteIdInt = -1;
	private Date searchTime;
	private boolean initialStopsViewing;
	private boolean onlyShowTimedStops;
	private boolean showAlternateRoutes = true;
	private boolean isJourneySearch;
	private boolean isPointToPointSearch;
	private boolean isFavouriteRoute;
	/**
	 * -1 means no trip chosen. The tab widget will not move right from the time tab while this is
	 * -1.
	 */
	private int selectedTrip = -1;
	private boolean subsequentSearch = false;
	/**
	 * When this is true and the stop tab is showing, the tab widget's right swipe runs a new
	 * search instead of changing tab.
	 */
	private boolean detailsChangedSinceLastSearch;

	private boolean hasPickupType;
	private boolean hasDropOffType;
	private boolean hasDirectionId;
	private boolean hasTimepoint;
	private boolean toStopExists = true;
	private int numberOfDaysAhead = 0;
	/**
	 * Selects how route identity is compared in setSelectedRoute (integer id versus string id). It
	 * also decides which map route id field the tab widget fills, so it must be set before those
	 * calls.
	 */
	private boolean version2Schema = false;
	private boolean isTripPlanner;

	/**
	 * @return the isPointToPointSearch
	 */
	public boolean isPointToPointSearch() {
		return isPointToPointSearch;
	}

	/**
	 * @param isPointToPointSearch
	 *            the isPointToPointSearch to set
	 */
	public void setPointToPointSearch(boolean isPointToPointSearch) {
		this.isPointToPointSearch = isPointToPointSearch;
	}

	/**
	 * Builds a new GeoPoint from the stored E6 ints on every call, so changing the returned point
	 * does not alter this object.
	 */
	public GeoPoint getFromGeopoint() {
		return new GeoPoint(this.fromLatitudeE6, this.fromLongitudeE6);
	}

	/**
	 * The argument is dereferenced at once, so it must not be null. Only its two E6 coordinates
	 * are kept.
	 */
	public void setFromGeopoint(GeoPoint fromGeopoint) {
		this.fromLatitudeE6 = fromGeopoint.getLatitudeE6();
		this.fromLongitudeE6 = fromGeopoint.getLongitudeE6();
	}

	public GeoPoint getToGeopoint() {
		return new GeoPoint(this.toLatitudeE6, this.toLongitudeE6);
	}

	public void setToGeopoint(GeoPoint toGeopoint) {
		this.toLatitudeE6 = toGeopoint.getLatitudeE6();
		this.toLongitudeE6 = toGeopoint.getLongitudeE6();
	}

	/**
	 * @return the tripIdsForRouteIdInt
	 */
	public Integer[] getTripIdsForRouteIdInt() {
		return tripIdsForRouteIdInt;
	}

	/**
	 * @param tripIdsForRouteIdInt
	 *            the tripIdsForRouteIdInt to set
	 */
	public void setTripIdsForRouteIdInt(Integer[] tripIdsForRouteIdInt) {
		this.tripIdsForRouteIdInt = tripIdsForRouteIdInt;
	}

	/**
	 * @return the mapSelectedRouteIdInt
	 */
	public int getMapSelectedRouteIdInt() {
		return mapSelectedRouteIdInt;
	}

	/**
	 * @param mapSelectedRouteIdInt
	 *            the mapSelectedRouteIdInt to set
	 */
	public void setMapSelectedRouteIdInt(int mapSelectedRouteIdInt) {
		this.mapSelectedRouteIdInt = mapSelectedRouteIdInt;
	}

	/**
	 * @return the version2Schema
	 */
	public boolean isVersion2Schema() {
		return version2Schema;
	}

	/**
	 * @param version2Schema
	 *            the version2Schema to set
	 */
	public void setVersion2Schema(boolean version2Schema) {
		this.version2Schema = version2Schema;
	}

	public String getMapSelectedRouteId() {
		return mapSelectedRouteId;
	}

	public void setMapSelectedRouteId(String mapSelectedRouteId) {
		this.mapSelectedRouteId = mapSelectedRouteId;
	}

	/**
	 * @return the favouriteJourney
	 */
	public JourneyPlanner[] getFavouriteJourney() {
		return favouriteJourney;
	}

	/**
	 * @param favouriteJourney
	 *            the favouriteJourney to set
	 */
	public void setFavouriteJourney(JourneyPlanner[] favouriteJourney) {
		this.favouriteJourney = favouriteJourney;
	}

	/**
	 * @return the toStopExists
	 */
	public boolean isToStopExists() {
		return toStopExists;
	}

	/**
	 * @param toStopExists
	 *            the toStopExists to set
	 */
	public void setToStopExists(boolean toStopExists) {
		this.toStopExists = toStopExists;
	}

	/**
	 * @return the subsequentSearch
	 */
	public boolean isSubsequentSearch() {
		return subsequentSearch;
	}

	/**
	 * @param subsequentSearch
	 *            the subsequentSearch to set
	 */
	public void setSubsequentSearch(boolean subsequentSearch) {
		this.subsequentSearch = subsequentSearch;
	}

	/**
	 * @return the isFavouriteRoute
	 */
	public boolean isFavouriteRoute() {
		return isFavouriteRoute;
	}

	/**
	 * @param isFavouriteRoute
	 *            the isFavouriteRoute to set
	 */
	public void setFavouriteRoute(boolean isFavouriteRoute) {
		this.isFavouriteRoute = isFavouriteRoute;
	}

	/**
	 * @return the selectedTrip
	 */
	public int getSelectedTrip() {
		return selectedTrip;
	}

	/**
	 * @param selectedTrip
	 *            the selectedTrip to set
	 */
	public void setSelectedTrip(int selectedTrip) {
		this.selectedTrip = selectedTrip;
	}

	/**
	 * @return the hasPickupType
	 */
	public boolean isHasPickupType() {
		return hasPickupType;
	}

	/**
	 * @param hasPickupType
	 *            the hasPickupType to set
	 */
	public void setHasPickupType(boolean hasPickupType) {
		this.hasPickupType = hasPickupType;
	}

	/**
	 * @return the hasDropOffType
	 */
	public boolean isHasDropOffType() {
		return hasDropOffType;
	}

	/**
	 * @param hasDropOffType
	 *            the hasDropOffType to set
	 */
	public void setHasDropOffType(boolean hasDropOffType) {
		this.hasDropOffType = hasDropOffType;
	}

	/**
	 * @return the detailsChangedSinceLastSearch
	 */
	public boolean isDetailsChangedSinceLastSearch() {
		return detailsChangedSinceLastSearch;
	}

	/**
	 * @param detailsChangedSinceLastSearch
	 *            the detailsChangedSinceLastSearch to set
	 */
	public void setDetailsChangedSinceLastSearch(
			boolean detailsChangedSinceLastSearch) {
		// Every call resets the day offset, even a call with false. For example, if
		// numberOfDaysAhead is 3, then setFromStop(5) from 4 calls this and leaves it at 0.
		this.numberOfDaysAhead = 0;
		this.detailsChangedSinceLastSearch = detailsChangedSinceLastSearch;
	}

	/**
	 * @return the hasDirectionId
	 */
	public boolean isHasDirectionId() {
		return hasDirectionId;
	}

	/**
	 * @param hasDirectionId
	 *            the hasDirectionId to set
	 */
	public void setHasDirectionId(boolean hasDirectionId) {
		this.hasDirectionId = hasDirectionId;
	}

	/**
	 * @return the hasTimepoint
	 */
	public boolean isHasTimepoint() {
		return hasTimepoint;
	}

	/**
	 * @param hasTimepoint
	 *            the hasTimepoint to set
	 */
	public void setHasTimepoint(boolean hasTimepoint) {
		this.hasTimepoint = hasTimepoint;
	}

	public boolean isInitialStopsViewing() {
		return initialStopsViewing;
	}

	public void setInitialStopsViewing(boolean initialStopsViewing) {
		this.initialStopsViewing = initialStopsViewing;
	}

	public Stops[] getFromStops() {
		return fromStops;
	}

	public void setFromStops(Stops[] fromStops) {
		this.fromStops = fromStops;
	}

	public Stops[] getToStops() {
		return toStops;
	}

	public void setToStops(Stops[] toStops) {
		this.toStops = toStops;
	}

	public boolean isOnlyShowTimedStops() {
		return onlyShowTimedStops;
	}

	public void setOnlyShowTimedStops(boolean onlyShowTimedStops) {
		// Only a real change marks the search as stale. Setting the same value again leaves the
		// flag as it was.
		if (this.onlyShowTimedStops != onlyShowTimedStops) {
			this.setDetailsChangedSinceLastSearch(true);
		}
		this.onlyShowTimedStops = onlyShowTimedStops;
	}

	public String[] getTripIdsForRouteId() {
		return tripIdsForRouteId;
	}

	public void setTripIdsForRouteId(String[] tripIdsForRouteId) {
		this.tripIdsForRouteId = tripIdsForRouteId;
	}

	public Routes getSelectedRoute() {
		return selectedRoute;
	}

	public void setSelectedRoute(Routes selectedRoute) {
		// A null route skips the comparison and so does not mark the search as stale, but it still
		// replaces the stored route.
		if (selectedRoute != null) {
			// Under the newer schema, routes are compared by integer id. Otherwise they are
			// compared by string id using equals, which needs the stored route's string id to be
			// non-null.
			if (isVersion2Schema()) {
				if (this.selectedRoute == null ||
						this.selectedRoute.getRouteIdInt() != selectedRoute.getRouteIdInt()) {
					this.setDetailsChangedSinceLastSearch(true);
				}
			} else {
				if (this.selectedRoute == null ||
						!this.selectedRoute.getRouteId().equals(selectedRoute.getRouteId())) {
					this.setDetailsChangedSinceLastSearch(true);
				}				
			}
		}
		this.selectedRoute = selectedRoute;
	}

	public int getFromStop() {
		return fromStop;
	}

	public void setFromStop(int fromStop) {
		// Example: with fromStop 4, setFromStop(4) leaves the flag alone, and setFromStop(7) sets
		// it. With fromStop -1, any value sets it.
		if (this.fromStop == -1 || this.fromStop != fromStop) {
			this.setDetailsChangedSinceLastSearch(true);
		}
		this.fromStop = fromStop;
	}

	public int getToStop() {
		return toStop;
	}

	public void setToStop(int toStop) {
		// Same rule as setFromStop: unset (-1) or a different index marks the search as stale.
		if (this.toStop == -1 || this.toStop != toStop) {
			this.setDetailsChangedSinceLastSearch(true);
		}
		this.toStop = toStop;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Unlike the stop setters, changing the direction does not mark the search as stale.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getOppositeDirection() {
		// Swaps 1 to 0 and 0 to 1. Any other value, including the unset -1, is returned as is.
		return (getDirection() == 1 ? 0 : getDirection() == 0 ? 1
				: getDirection());
	}

	public Journies[] getJournies() {
		return journies;
	}

	public void setJournies(Journies[] journies) {
		this.journies = journies;
	}

	public Date getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(Date searchTime) {
		this.searchTime = searchTime;
	}

	public StopTimeFromTo[] getStopTimes() {
		return stopTimes;
	}

	public void setStopTimes(StopTimeFromTo[] stopTimes) {
		this.stopTimes = stopTimes;
	}

	public boolean isJourneySearch() {
		return isJourneySearch;
	}

	public void setJourneySearch(boolean isJourneySearch) {
		this.isJourneySearch = isJourneySearch;
	}

	public boolean isShowAlternateRoutes() {
		return showAlternateRoutes;
	}

	public void setShowAlternateRoutes(boolean showAlternateRoutes) {
		// Only a change in the flag marks the search as stale.
		if (showAlternateRoutes != this.showAlternateRoutes) {
			this.setDetailsChangedSinceLastSearch(true);
		}
		this.showAlternateRoutes = showAlternateRoutes;
	}

	public int getShowAlternateRoutesAsInteger() {
		// Encodes the flag as 1 for true and 0 for false.
		return (this.isShowAlternateRoutes() ? 1 : 0);
	}

	public int getOnlyShowTimedStopsAsInteger() {
		// Encodes the flag as 1 for true and 0 for false, as above.
		return (this.isOnlyShowTimedStops() ? 1 : 0);
	}

	@Override
	public String toString() {
		String result;
		// Any exception from the reflective dump is swapped for a fixed message, so toString does
		// not throw from this call.
		try {
			result = ReflectionUtils.toString(this);
		} catch (Exception e) {
			result = "ReflectionUtils.toString(Object) failed";
		}
		return result;
	}

	/**
	 * @return the lastStops
	 */
	public Stops[] getLastStops() {
		return lastStops;
	}

	/**
	 * @param lastStops
	 *            the lastStops to set
	 */
	public void setLastStops(Stops[] lastStops) {
		this.lastStops = lastStops;
	}

	/**
	 * @return the numberOfDaysAhead
	 */
	public int getNumberOfDaysAhead() {
		return numberOfDaysAhead;
	}

	/**
	 * @param numberOfDaysAhead
	 *            the numberOfDaysAhead to set
	 */
	public void setNumberOfDaysAhead(int numberOfDaysAhead) {
		// This does not mark the search as stale. Because every change-marking setter resets this
		// value to 0, set it after those setters or it is lost.
		this.numberOfDaysAhead = numberOfDaysAhead;
	}

	/**
	 * @return the isTripPlanner
	 */
	public boolean isTripPlanner() {
		return isTripPlanner;
	}

	/**
	 * @param isTripPlanner
	 *            the isTripPlanner to set
	 */
	public void setTripPlanner(boolean isTripPlanner) {
		// The tab widget sets this from the "TripPlanner" extra and uses it to stop right swipes
		// at the stop tab.
		this.isTripPlanner = isTripPlanner;
	}
}
