/*
 * Runs route searches for the search-by-route screen and answers stop and favourite lookups
 * against the timetable database. singleTripSearch and journeySearch set flags on the shared
 * SearchByRoute object, then compute stop times through TimeSelectionHelper in a background task
 * behind a non-cancellable spinner. When a task finishes, it marks the search as current and opens
 * the time selection tab of the SearchByRouteTabWidget. getToStops chooses a destination stop
 * query by schema version, direction data and route type. doesFavouriteRouteExist matches
 * favourites by history ids or by raw ids, depending on the database version.
 */
package source.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;

import source.Application;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.util.DBAdapter;

public class StopsHelper {
	private Context context;
	private StopsFactory stopsFac;
	private StopTimesFactory stopTimesFac;
	private TripsFactory tripsFac;
	/**
	 * Shared with the screen: the background tasks write their results into it and read the search
	 * settings from it.
	 */
	private SearchByRoute searchDetails;
	private SearchByRouteTabWidget widget;
	
	/**
	 * Leaves searchDetails and widget null, so only getToStops and doesFavouriteRouteExist are
	 * usable; the search methods need the other constructor.
	 */
	public StopsHelper(Context context) {
		this.context = context;
		stopsFac = new StopsFactory(context);
		stopTimesFac = new StopTimesFactory(context);
		tripsFac = new TripsFactory(context);
	}
	
	public StopsHelper(Context context, SearchByRoute searchDetails, SearchByRouteTabWidget widget) {
		this.context = context;
		this.searchDetails = searchDetails;
		this.widget = widget;
		stopsFac = new StopsFactory(context);
		stopTimesFac = new StopTimesFactory(context);
		tripsFac = new TripsFactory(context);
	}
	
	/**
	 * The single-trip flag is set before the task starts, and the task fills stop times rather
	 * than journeys.
	 */
	public void singleTripSearch() {
		searchDetails.setJourneySearch(false);
		new ProcessGetStopTimesForSingleTripTask().execute();
	}
	
	/**
	 * The search time is stamped with the current time before the task passes the whole search
	 * details to TimeSelectionHelper.
	 */
	public void journeySearch() {
		Date today = new Date();
		searchDetails.setSearchTime(today);
		searchDetails.setJourneySearch(true);
		new ProcessGetStopTimesForJourneyTask().execute();
	}
	
	/**
	 * Version 2 schemas use the integer route id and older ones the string id; apart from that the
	 * two halves mirror each other. Without direction data, stops are filtered only by route and
	 * from stop. Train, subway, tram, ferry or cable car routes use the route's trip ids. Any
	 * other route first stores the direction through the from stop on searchDetails, then starts
	 * from that direction's minimum stop sequence.
	 */
	public Stops[] getToStops(SearchByRoute searchDetails) {
		Stops[] stops;
		if (searchDetails.isVersion2Schema()) {
			if (!tripsFac.hasDirectionId()) {
				stops = stopsFac.retrieveStopsForRouteIdAndToStop(searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getFromStop(), searchDetails.getFromStop());
			} else {
				if (searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context))) {
					// Timed-only filtering applies only when the route has timepoints and the user
					// asked for timed stops.
					stops = stopsFac.retrieveStopsForTripIds(searchDetails.getTripIdsForRouteIdInt(), searchDetails.getFromStop(), (searchDetails.isHasTimepoint() && searchDetails.isOnlyShowTimedStops()), false, searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context)), null);
				} else {
					// The direction is written to searchDetails and read back on the next line, so
					// these steps must stay in this order.
					searchDetails.setDirection(tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getFromStop(), false));
					int minStopSequence = stopTimesFac.retrieveMinStopSequenceForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getDirection(), searchDetails.getFromStop());
					stops = stopsFac.retrieveStopsForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getDirection(), searchDetails.getFromStop(), minStopSequence, searchDetails.isOnlyShowTimedStops(), searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context)));
				}
			}
		} else {
			if (!tripsFac.hasDirectionId()) {
				stops = stopsFac.retrieveStopsForRouteIdAndToStop(searchDetails.getSelectedRoute().getRouteId(), searchDetails.getFromStop(), searchDetails.getFromStop());
			} else {
				if (searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context))) {
					stops = stopsFac.retrieveStopsForTripIds(searchDetails.getTripIdsForRouteId(), searchDetails.getFromStop(), (searchDetails.isHasTimepoint() && searchDetails.isOnlyShowTimedStops()), false, searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context)), null);
				} else {
					searchDetails.setDirection(tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute().getRouteId(), searchDetails.getFromStop(), false));
					int minStopSequence = stopTimesFac.retrieveMinStopSequenceForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteId(), searchDetails.getDirection(), searchDetails.getFromStop());
					stops = stopsFac.retrieveStopsForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteId(), searchDetails.getDirection(), searchDetails.getFromStop(), minStopSequence, searchDetails.isOnlyShowTimedStops(), searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(context)));
				}
			}
		}
		
		return stops;
	}

	/**
	 * Passes both the integer and the string route id so the other overload can choose between
	 * them by database version.
	 */
	public boolean doesFavouriteRouteExist(SearchByRoute searchDetails) {
		return doesFavouriteRouteExist(searchDetails.getFromStop(), searchDetails.getToStop(), searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getSelectedRoute().getRouteId(), searchDetails.getShowAlternateRoutesAsInteger());
	}
	
	/**
	 * Builds the favourite routes table first if it is absent. On the updated database version,
	 * the stops and route are looked up with history and matched by their history ids. Otherwise
	 * the raw ids are compared as strings; for example, from stop 12 and to stop 34 become "12"
	 * and "34".
	 */
	public boolean doesFavouriteRouteExist(int fromStopId, int toStopId, int routeIdInt, String routeIdString, int showAlternateRoutes) {
		FavouriteRoutesFactory favouriteRoutesFac = new FavouriteRoutesFactory(context);
		RoutesFactory routesFac = new RoutesFactory(context);
		if (!favouriteRoutesFac.doesTableExist()) {
			favouriteRoutesFac.buildTable();
		}
		
		boolean doesFavouriteRouteExist;
		if (Application.getDBVersion(context) == DBAdapter.UPDATED_DATABASE_VERSION) {
			Stops fromStop = stopsFac.retrieveWithHistory(fromStopId);
			Stops toStop = stopsFac.retrieveWithHistory(toStopId);
			Routes routeItem = routesFac.retrieveRouteId(routeIdInt);
			// A null toStop is matched as "-1"; fromStop and routeItem are used without a null
			// check.
			doesFavouriteRouteExist = favouriteRoutesFac.doesFavouriteRouteExist(routeItem.getRouteIdHist(), fromStop.getStopIdHist(), (toStop != null ? toStop.getStopIdHist() : "-1"), showAlternateRoutes);
		} else {
			doesFavouriteRouteExist = favouriteRoutesFac.doesFavouriteRouteExist(routeIdString, Integer.toString(fromStopId), Integer.toString(toStopId), showAlternateRoutes);
		}
		
		return doesFavouriteRouteExist;
	}
	
	/**
	 * Plans a journey in the background and stores the results as journeys on searchDetails; the
	 * user cannot cancel the spinner.
	 */
	private class ProcessGetStopTimesForJourneyTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Planning Trip");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(false);
			dialog.show();
	    }

		@Override
		protected String doInBackground(Void... params) {
			TimeSelectionHelper tsh = new TimeSelectionHelper(context);
			searchDetails.setJournies(tsh.getStopTimesForJourney(searchDetails, false));
			
			return "";
		}
		
		/**
		 * Runs on the UI thread, which is why the tab widget can be changed here.
		 */
		protected void onPostExecute(String result) {
			if (dialog != null) {
	            if (dialog.isShowing()) {
	            	dialog.dismiss();
	            }
	        }
			// Marks the results as current and unlocks the time selection tab before switching to it.
			searchDetails.setDetailsChangedSinceLastSearch(false);
			widget.setTabSelectable(SearchByRouteTabWidget.TIME_SELECTION_INDEX, true);
			widget.switchTab(SearchByRouteTabWidget.TIME_SELECTION_INDEX);
		}
	}
	
	/**
	 * Same flow as the journey task, but it stores single-trip stop times instead of journeys.
	 */
	private class ProcessGetStopTimesForSingleTripTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Calculating Times");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(false);
			dialog.show();
	    }

		@Override
		protected String doInBackground(Void... params) {
			TimeSelectionHelper tsh = new TimeSelectionHelper(context);
			searchDetails.setStopTimes(tsh.getStopTimesForSingleTrip(searchDetails));
			
			return "";
		}
		
		protected void onPostExecute(String result) {
			if (dialog != null) {
	            if (dialog.isShowing()) {
	            	dialog.dismiss();
	            }
	        }
			searchDetails.setDetailsChangedSinceLastSearch(false);
			widget.setTabSelectable(SearchByRouteTabWidget.TIME_SELECTION_INDEX, true);
			widget.switchTab(SearchByRouteTabWidget.TIME_SELECTION_INDEX);
		}
	}
}
