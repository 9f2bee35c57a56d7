/*
 * Looks up data for time details: the routes that serve a stop, and duplicate checks for map
 * shapes. retrieveAllRoutesForStopId follows stop times to trip ids, trip ids to route ids, and
 * route ids to routes. It uses integer ids on the updated database version and string ids
 * otherwise. The two exists-in-array checks compare a candidate against an array by coordinates or
 * by stop ids.
 */
package source.helpers;

import android.content.Context;

import presentation.searchByRoute.StopShape;
import presentation.searchByRoute.TripShape;

import source.Application;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.util.DBAdapter;

public class TimeDetailsHelper {
	private Context context;
	
	public TimeDetailsHelper(Context context) {
		this.context = context;
	} 
	
	/**
	 * Returns null rather than an empty array whenever any step finds nothing, so callers must
	 * check for null; for example, a stop whose trips give route ids that match no routes yields
	 * null.
	 */
	public Routes[] retrieveAllRoutesForStopId(int stopId) {
		StopTimesFactory stopTimesFac = new StopTimesFactory(context);
		Routes[] routes;
		
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
			Integer[] tripIds = stopTimesFac.retrieveTripIdsForStopIdInt(stopId);
			
			if (tripIds != null && tripIds.length != 0) {
				TripsFactory tripsFac = new TripsFactory(context);
				Integer[] routeIds = tripsFac.retrieveRouteIdsForTripIds(tripIds);
				
				if (routeIds != null && routeIds.length != 0) {
					RoutesFactory routesFac = new RoutesFactory(context);
					routes = routesFac.retrieveRoutesForRouteIds(routeIds);
					if (routes == null || routes.length == 0) {
						routes = null;
					}
				} else {
					routes = null;
				}
			} else {
				routes = null;
			}
		} else {
			String[] tripIds = stopTimesFac.retrieveTripIdsForStopId(stopId);
			
			if (tripIds != null && tripIds.length != 0) {
				TripsFactory tripsFac = new TripsFactory(context);
				String[] routeIds = tripsFac.retrieveRouteIdsForTripIds(tripIds);
				
				if (routeIds != null && routeIds.length != 0) {
					RoutesFactory routesFac = new RoutesFactory(context);
					routes = routesFac.retrieveRoutesForRouteIds(routeIds);
					if (routes == null || routes.length == 0) {
						routes = null;
					}
				} else {
					routes = null;
				}
			} else {
				routes = null;
			}
		}
		
		return routes;
	}
	
	/**
	 * Two shapes match only when both endpoint latitudes and longitudes are exactly equal; the
	 * array must not be null, and an empty array gives false.
	 */
	public boolean doesShapeExistInArray(TripShape[] shapes, TripShape newShape) {
		if (shapes.length != 0) {
			for (int i = 0; i < shapes.length; i++) {
				if (shapes[i].getFromStopShape().getShapePtLat() == newShape.getFromStopShape().getShapePtLat() &&
					shapes[i].getFromStopShape().getShapePtLon() == newShape.getFromStopShape().getShapePtLon() &&
					shapes[i].getToStopShape().getShapePtLat() == newShape.getToStopShape().getShapePtLat() &&
					shapes[i].getToStopShape().getShapePtLon() == newShape.getToStopShape().getShapePtLon()) 
				{
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Matches on from and to stop ids in order, so a shape from stop 5 to 9 does not match one
	 * from 9 to 5; an empty array gives false.
	 */
	public boolean doesStopExistInArray(StopShape[] shapes, StopShape newShape) {
		if (shapes.length != 0) {
			for (int i = 0; i < shapes.length; i++) {
				if (shapes[i].getFromStopId() == newShape.getFromStopId() &&
					shapes[i].getToStopId() == newShape.getToStopId())
				{
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}
}
