/*
 * Shows one selected trip or multi-leg journey from a route search on a map, with a marker at each
 * stop labelled with its arrival time and lines joining the stops. onCreate builds the map and an
 * optional ad banner. Each onResume reads the search state held by the parent tab widget, places
 * the stop markers at once, then starts PopulateMapTask, which works out the line segments in the
 * background and adds them on the UI thread. The addStops, addTripShape and addStopShape methods
 * each have two branches: at the updated database version trip ids are ints and -1 means no second
 * trip; otherwise they are strings and an empty string means none.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.db.journeyplanner.Journies;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.shapes.Shapes;
import source.db.shapes.ShapesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimeFromTo;
import source.db.stoptimes.StopTimes;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.Trips;
import source.db.trips.TripsFactory;
import source.helpers.DrawableItemHelper;
import source.helpers.TimeDetailsHelper;
import source.util.AdUtil;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.ImageUtil;
import source.util.StringUtil;

/**
 * Every search value is read through getTabHost, which casts getParent() to
 * SearchByRouteTabWidget, so this activity has to run inside that tab host.
 */
public class TimeDetails extends ExtendedMapActivity {
	private LocationManager locationManager;
	private LocationListener locationListener;
	private MapView mapView;
	private MyLocationOverlay myLocation;

	/**
	 * Segments between consecutive shape points, written in doInBackground and read in
	 * onPostExecute; onResume resets this to null before each task so a result from an earlier
	 * resume is not drawn again.
	 */
	private TripShape[] tripShapes;
	/**
	 * Stop-to-stop segments, computed only when no shape segments were found; may still be null
	 * when drawing, which addStopShapesToMap allows for.
	 */
	private StopShape[] stopShapes;

	/**
	 * Database access objects created with this activity as their context; every trip, route, stop
	 * time, stop and shape lookup below goes through them.
	 */
	ShapesFactory shapesFac = new ShapesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	RoutesFactory routesFac = new RoutesFactory(this);
	StopsFactory stopsFac = new StopsFactory(this);

	/**
	 * Maps a route type and a display mode to the drawable used as the background of a stop
	 * marker.
	 */
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Root layout holding the map container and, when ads are on, the banner pinned below it.
		RelativeLayout rl = new RelativeLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		rl.setLayoutParams(layoutParams);
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		LinearLayout ll = new LinearLayout(this);
		// Id 1 for the map container; the banner takes id 2 so the ABOVE rule can refer to it.
		ll.setId(1);
		ViewGroup.LayoutParams lpParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(lpParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.White));

		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (Application.isDisplayAds(getApplicationContext())) {
			// keep the map above the ad banner (id 2)
			llParams.addRule(RelativeLayout.ABOVE, 2);
		}

		ll.setLayoutParams(llParams);

		// A MapView needs its API key at construction, so the key is chosen here from the dev-mode
		// flag, the location setting and the ad flag.
		mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()), Application.getLocation(getApplicationContext()), Application
				.isDisplayAds(getApplicationContext())));
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		ll.addView(mapView);

		rl.addView(ll);

		if (Application.isDisplayAds(getApplicationContext())) {
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(2);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pinned to the bottom; together with the ABOVE rule on the map container, the map
			// fills only the space above the banner.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			ad.setLayoutParams(lp);

			AdRequest adReq = new AdRequest();
			// In dev mode the request is marked as a test request.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);

			rl.addView(ad);

			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}

		setContentView(rl);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the tab comes back, so old overlays are cleared first; without
		// this, markers and lines would pile up on each return.
		mapView.getOverlays().clear();
		// Because && binds before ||, this finishes when either no route is selected outside a
		// point-to-point search, or the search is neither a journey nor point-to-point and found
		// no stop times. Example: a plain route search with a selected route but an empty
		// stop-times array finishes here.
		if (getSearchDetails().getSelectedRoute() == null && !getSearchDetails().isPointToPointSearch() || !getSearchDetails().isJourneySearch() && !getSearchDetails().isPointToPointSearch()
				&& getSearchDetails().getStopTimes().length == 0) {
			finish();
		} else {

			// Any exception while reading the database for markers, such as an empty journey,
			// closes the tab instead of showing a partial map; the background task itself runs
			// outside this try.
			try {
				addStops();
				// Both results are cleared before the task starts, so onPostExecute only sees what
				// this run computes.
				stopShapes = null;
				tripShapes = null;
				// Markers are placed synchronously above; only the line segments are computed in
				// the background behind a progress dialog.
				new PopulateMapTask().execute();
			} catch (Exception e) {
				finish();
			}

		}

	}

	/**
	 * Collects the trip ids of the selected trip or of every journey leg, plus the boarding and
	 * alighting stops to highlight, then walks each trip's stop times and adds one marker per
	 * shown stop. All markers go into a single overlay, followed by the device-location overlay.
	 */
	private void addStops() {
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable busIcon = this.getResources().getDrawable(R.drawable.busicon);
		TimeDetailsOverlayItems stopIconsOverlay = new TimeDetailsOverlayItems(busIcon, this, getTabHost());

		if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION) {
			// Starts empty and grows by one or two ids per journey leg.
			Integer[] tripIds = new Integer[0];
			// Seconds added to every arrival time; only set for a single selected trip with a
			// positive offset.
			int offset = 0;
			Journies selectedJourney = new Journies();
			// Holds the from and to stop of every leg; a stop shared by two legs appears twice,
			// which is harmless because only contains() is used.
			ArrayList<Integer> stopsToHighlight = new ArrayList<Integer>();
			int firstStopId;
			if (getSearchDetails().isJourneySearch()) {
				selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				// Centering uses the first leg's boarding stop, so a journey must have at least
				// one leg.
				firstStopId = selectedJourney.getStopTimes()[0].getFromStopId();
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					StopTimeFromTo leg = selectedJourney.getStopTimes()[i];
					stopsToHighlight.add(leg.getFromStopId());
					stopsToHighlight.add(leg.getToStopId());

					// -1 marks a leg with no second trip. Example: legs (5, -1) and (8, 9) give
					// tripIds [5, 8, 9].
					if (selectedJourney.getStopTimes()[i].getTripId2Int() == -1) {
						tripIds = (Integer[]) ArrayUtils.addToArray(tripIds, leg.getTripIdInt(), Integer.class);
					} else {
						tripIds = (Integer[]) ArrayUtils.addToArray(tripIds, leg.getTripIdInt(), Integer.class);
						tripIds = (Integer[]) ArrayUtils.addToArray(tripIds, leg.getTripId2Int(), Integer.class);
					}
				}
			} else {
				// For a single trip, the search's from stop is used for centering.
				firstStopId = getSearchDetails().getFromStop();
				StopTimeFromTo stopTimes = getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()];
				stopsToHighlight.add(stopTimes.getFromStopId());
				stopsToHighlight.add(stopTimes.getToStopId());
				if (stopTimes.getTripId2Int() == -1) {
					tripIds = new Integer[1];
					tripIds[0] = stopTimes.getTripIdInt();
				} else {
					tripIds = new Integer[2];
					tripIds[0] = stopTimes.getTripIdInt();
					tripIds[1] = stopTimes.getTripId2Int();
				}

				// Only non-journey searches apply an offset; journey legs keep their stored times.
				if (stopTimes.getOffset() > 0) {
					offset = stopTimes.getOffset();
				}

			}

			// For each trip, its route picks the marker image and its stop times give the
			// positions and labels.
			for (int i = 0; i < tripIds.length; i++) {
				Trips trip = tripsFac.retrieveByTripId(tripIds[i].intValue());
				Routes route = routesFac.retrieveRouteId(trip.getRouteIdInt());
				StopTimes[] stopTimes = stopTimesFac.retrieveByTripId(tripIds[i].intValue());

				// Example: an arrival of 08:15:00 with an offset of 600 seconds is written back as
				// 08:25:00.
				if (offset > 0) {
					for (int j = 0; j < stopTimes.length; j++) {
						Date arrivalTime = DateUtil.integerToDate(new Date(), stopTimes[j].getArrivalTimeInt());
						stopTimes[j].setArrivalTime(DateUtil.dateToStringHH24colonMMcolonSS(DateUtil.addSeconds(arrivalTime, offset)));
					}
				}
				// Walks the stop times from last to first, so markers enter the overlay in reverse
				// of the order the factory returned them.
				for (int j = stopTimes.length - 1; j >= 0; j--) {
					if (displayStopTime(stopTimes, stopsToHighlight, stopTimes[j])) {
						// In a journey search, only stops that are a leg's boarding or alighting
						// stop get a marker; otherwise every stop that passed displayStopTime
						// does.
						if (getSearchDetails().isJourneySearch() && isStopIdInJourney(selectedJourney.getStopTimes(), stopTimes[j].getStopId()) || !getSearchDetails().isJourneySearch()) {
							Stops stop = stopsFac.retrieve(stopTimes[j].getStopId());

							GeoPoint point = new GeoPoint(stop.getLatitudeAs1E6(), stop.getLongitudeAs1E6());
							// Only the first trip can set the center, at zoom 12; if its stop list
							// never contains firstStopId, the map keeps its previous position.
							if (i == 0 && stop.getStopId() == firstStopId) {
								mapView.getController().setCenter(point);
								mapView.getController().setZoom(12);
							}

							TimeDetailsOverlayItem stopIconOverlayItem = new TimeDetailsOverlayItem(point, stop.getStopName(), null, stop.getStopId(), trip.getRouteIdInt());

							// Screen density scales the time text drawn on the marker bitmap.
							float SCALE = this.getResources().getDisplayMetrics().density;
							int resourceId = drawableItemHelper.getImageResourceForTransportType(route.getRouteType(), DrawableItemHelper.TRANSPORT_WITH_TIME);
							// Boarding and alighting stops use the selected-stop image; in a
							// journey search every marker does, since only leg endpoints are shown
							// there.
							if (stopsToHighlight.contains(stop.getStopId()) || getSearchDetails().isJourneySearch()) {
								resourceId = drawableItemHelper.getImageResourceForTransportType(route.getRouteType(), DrawableItemHelper.TRANSPORT_WITH_TIME_SELECTED_STOP);
							}
							// The marker is a bitmap with the arrival time drawn over the
							// transport image; true matches this branch's updated database
							// version.
							BitmapText transportIcon = new BitmapText(this, stopTimes[j].getArrivalTimeNoTrailingZeros(true), ImageUtil.getBitmapForReference(this.getResources(), resourceId),
									SCALE, 0);
							stopIconOverlayItem.setMarker(transportIcon);

							stopIconsOverlay.addOverlay(stopIconOverlayItem);

						}

					}
				}

			}
		} else {
			// String-id branch: the same flow as above, with an empty second trip id meaning a
			// single trip.
			String[] tripIds = new String[0];
			int offset = 0;
			Journies selectedJourney = new Journies();
			ArrayList<Integer> stopsToHighlight = new ArrayList<Integer>();
			int firstStopId;
			if (getSearchDetails().isJourneySearch()) {
				selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				firstStopId = selectedJourney.getStopTimes()[0].getFromStopId();
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					StopTimeFromTo leg = selectedJourney.getStopTimes()[i];
					stopsToHighlight.add(leg.getFromStopId());
					stopsToHighlight.add(leg.getToStopId());

					if (StringUtil.isEmpty(selectedJourney.getStopTimes()[i].getTripId2())) {
						tripIds = (String[]) ArrayUtils.addToArray(tripIds, leg.getTripId(), String.class);
					} else {
						tripIds = (String[]) ArrayUtils.addToArray(tripIds, leg.getTripId(), String.class);
						tripIds = (String[]) ArrayUtils.addToArray(tripIds, leg.getTripId2(), String.class);
					}
				}
			} else {
				firstStopId = getSearchDetails().getFromStop();
				StopTimeFromTo stopTimes = getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()];
				stopsToHighlight.add(stopTimes.getFromStopId());
				stopsToHighlight.add(stopTimes.getToStopId());
				if (StringUtil.isEmpty(stopTimes.getTripId2())) {
					tripIds = new String[1];
					tripIds[0] = stopTimes.getTripId();
				} else {
					tripIds = new String[2];
					tripIds[0] = stopTimes.getTripId();
					tripIds[1] = stopTimes.getTripId2();
				}

				if (stopTimes.getOffset() > 0) {
					offset = stopTimes.getOffset();
				}

			}

			for (int i = 0; i < tripIds.length; i++) {
				Trips trip = tripsFac.retrieveByTripId(tripIds[i]);
				Routes route = routesFac.retrieveRouteId(trip.getRouteId());
				StopTimes[] stopTimes = stopTimesFac.retrieveByTripId(tripIds[i]);

				if (offset > 0) {
					for (int j = 0; j < stopTimes.length; j++) {
						Date arrivalTime;
						if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION) {
							arrivalTime = DateUtil.integerToDate(new Date(), stopTimes[j].getArrivalTimeInt());
						} else {
							arrivalTime = DateUtil.getHH_MM_SS_AsDate(stopTimes[j].getArrivalTime());
						}
						stopTimes[j].setArrivalTime(DateUtil.dateToStringHH24colonMMcolonSS(DateUtil.addSeconds(arrivalTime, offset)));
					}
				}

				for (int j = stopTimes.length - 1; j >= 0; j--) {
					// The timepoint filter written inline. With timepoint data, a stop shows if it
					// is timed while only timed stops are wanted, if all stops are wanted, or if
					// it is highlighted; without timepoint data, or in a journey search, every
					// stop passes. Unlike displayStopTime, point-to-point searches get no special
					// case here.
					if (getSearchDetails().isHasTimepoint() && (getSearchDetails().isOnlyShowTimedStops() && stopTimes[j].getTimepoint() == 1
							|| !getSearchDetails().isOnlyShowTimedStops() || stopsToHighlight.contains(stopTimes[j].getStopId())) || !getSearchDetails().isHasTimepoint()
							|| getSearchDetails().isJourneySearch()) {
						if (getSearchDetails().isJourneySearch() && isStopIdInJourney(selectedJourney.getStopTimes(), stopTimes[j].getStopId()) || !getSearchDetails().isJourneySearch()) {
							Stops stop = stopsFac.retrieve(stopTimes[j].getStopId());

							GeoPoint point = new GeoPoint(stop.getLatitudeAs1E6(), stop.getLongitudeAs1E6());
							if (i == 0 && stop.getStopId() == firstStopId) {
								mapView.getController().setCenter(point);
								mapView.getController().setZoom(12);
							}

							TimeDetailsOverlayItem stopIconOverlayItem = new TimeDetailsOverlayItem(point, stop.getStopName(), null, stop.getStopId(), trip.getRouteId());

							float SCALE = this.getResources().getDisplayMetrics().density;
							int resourceId = drawableItemHelper.getImageResourceForTransportType(route.getRouteType(), DrawableItemHelper.TRANSPORT_WITH_TIME);
							if (stopsToHighlight.contains(stop.getStopId()) || getSearchDetails().isJourneySearch()) {
								resourceId = drawableItemHelper.getImageResourceForTransportType(route.getRouteType(), DrawableItemHelper.TRANSPORT_WITH_TIME_SELECTED_STOP);
							}
							// The flag passed to the formatter is whether the updated database
							// version is in use.
							BitmapText transportIcon = new BitmapText(this, stopTimes[j].getArrivalTimeNoTrailingZeros(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION),
									ImageUtil.getBitmapForReference(this.getResources(), resourceId), SCALE, 0);
							stopIconOverlayItem.setMarker(transportIcon);

							stopIconsOverlay.addOverlay(stopIconOverlayItem);

						}

					}
				}

			}
		}

		// The stop overlay goes into the list before the location overlay.
		mapOverlays.add(stopIconsOverlay);

		// Location updates are requested before the location overlay is enabled; onPause and
		// onDestroy undo both.
		createLocationManager();

		myLocation = new MyLocationOverlay(this, mapView);
		myLocation.enableMyLocation();
		mapOverlays.add(myLocation);

	}

	/**
	 * Decides whether a stop gets a marker at the updated database version. Without timepoint data
	 * every stop shows. With it, a point-to-point search shows every stop if any highlighted stop
	 * on the trip is untimed (timepoint 0), and otherwise only timed stops (timepoint 1); other
	 * searches show timed stops, all stops when only-timed is off, or highlighted stops. Example:
	 * if the alighting stop is untimed, every stop on that trip is shown.
	 */
	private boolean displayStopTime(StopTimes[] stopTimes, ArrayList<Integer> stopsToHighlight, StopTimes stopTime) {
		boolean shouldDisplay = true;
		if (getSearchDetails().isHasTimepoint()) {
			if (getSearchDetails().isPointToPointSearch()) {
				for (int i = 0; i < stopTimes.length; i++) {
					// Scans the whole trip, not just the stop being tested, so one untimed
					// highlighted stop turns on every marker for the trip.
					if (stopsToHighlight.contains(stopTimes[i].getStopId()) && stopTimes[i].getTimepoint() == 0) {
						return shouldDisplay;
					}
				}
				if (stopTime.getTimepoint() == 1) {
					return shouldDisplay;
				} else {
					return false;
				}
			} else if (getSearchDetails().isOnlyShowTimedStops() && stopTime.getTimepoint() == 1 || !getSearchDetails().isOnlyShowTimedStops()
					|| stopsToHighlight.contains(stopTime.getStopId())) {
				return shouldDisplay;
			} else {
				return false;
			}
		} else if (!getSearchDetails().isHasTimepoint() || getSearchDetails().isJourneySearch()) {
			return shouldDisplay;
		}

		return false;
	}

	/**
	 * Registers a listener whose callbacks do nothing with both the network and GPS providers, at
	 * most every 30000 ms with no minimum distance; both fields are kept so onPause and onDestroy
	 * can unregister it.
	 */
	private void createLocationManager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		// Any exception from either request, such as a provider that is not present, is swallowed
		// so the map still loads; if the network request throws, the GPS request is skipped.
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locationListener);
		} catch (Exception e) {

		}
	}

	/**
	 * True when stopId is the boarding or alighting stop of any leg; -1 never matches.
	 */
	private boolean isStopIdInJourney(StopTimeFromTo[] journey, int stopId) {
		if (stopId != -1) {
			for (int i = 0; i < journey.length; i++) {
				if (journey[i].getFromStopId() == stopId || journey[i].getToStopId() == stopId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the background thread. Loads the Trips record of the selected trip or of each
	 * journey leg (one or two per leg), then turns each trip's shape points into segments between
	 * consecutive points, skipping any segment already collected. Returns an empty array when the
	 * shapes table is missing, which makes the task fall back to stop segments.
	 */
	private TripShape[] addTripShape() {
		Trips[] trip = new Trips[0];
		TripShape[] tripShapesToAdd = new TripShape[0];

		if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION) {
			if (getSearchDetails().isJourneySearch()) {
				Journies selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					if (selectedJourney.getStopTimes()[i].getTripId2Int() == -1) {
						Trips tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripIdInt());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
					} else {
						Trips tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripIdInt());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
						tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripId2Int());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
					}
				}
			} else {
				if (getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2Int() == -1) {
					trip = new Trips[]{tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripIdInt())};
				} else {
					trip = new Trips[]{tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripIdInt()),
							tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2Int())};
				}
			}

			if (shapesFac.doesTableExist()) {
				for (int i = 0; i < trip.length; i++) {
					// Example: a shape with 4 points gives 3 segments (0-1, 1-2, 2-3); a shape
					// with fewer than 2 points gives none.
					Shapes[] shape = shapesFac.retrieveByShapeId(trip[i].getShapeIdInt());
					for (int j = 1; j < shape.length; j++) {
						TripShape newTripShape = new TripShape(shape[j - 1], shape[j]);
						TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);
						// The length test lets the first segment skip the duplicate search; later
						// ones are added only if the helper finds no match, so trips that share a
						// shape are drawn once.
						if (tripShapesToAdd.length == 0 || !timeDetailsHelper.doesShapeExistInArray(tripShapesToAdd, newTripShape)) {
							tripShapesToAdd = (TripShape[]) ArrayUtils.addToArray(tripShapesToAdd, newTripShape, TripShape.class);
						}
					}
				}
			}
		} else {
			// String-id branch: the same trip gathering and segment building, with an empty second
			// trip id meaning one trip for the leg.
			if (getSearchDetails().isJourneySearch()) {
				Journies selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					if (StringUtil.isEmpty(selectedJourney.getStopTimes()[i].getTripId2())) {
						Trips tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripId());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
					} else {
						Trips tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripId());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
						tripForJourney = tripsFac.retrieveByTripId(selectedJourney.getStopTimes()[i].getTripId2());
						trip = (Trips[]) ArrayUtils.addToArray(trip, tripForJourney, Trips.class);
					}
				}
			} else {
				if (StringUtil.isEmpty(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2())) {
					trip = new Trips[]{tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId())};
				} else {
					trip = new Trips[]{tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId()),
							tripsFac.retrieveByTripId(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2())};
				}
			}

			if (shapesFac.doesTableExist()) {
				for (int i = 0; i < trip.length; i++) {
					Shapes[] shape = shapesFac.retrieveByShapeId(trip[i].getShapeId());
					for (int j = 1; j < shape.length; j++) {
						TripShape newTripShape = new TripShape(shape[j - 1], shape[j]);
						TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);
						if (tripShapesToAdd.length == 0 || !timeDetailsHelper.doesShapeExistInArray(tripShapesToAdd, newTripShape)) {
							tripShapesToAdd = (TripShape[]) ArrayUtils.addToArray(tripShapesToAdd, newTripShape, TripShape.class);
						}
					}
				}
			}
		}

		return tripShapesToAdd;
	}

	/**
	 * Called on the UI thread from onPostExecute; adds one path overlay in its default colour per
	 * segment, from its from point to its to point.
	 */
	private void addTripShapesToMap(TripShape[] tripShapes) {
		for (int i = 0; i < tripShapes.length; i++) {
			GeoPoint point1 = new GeoPoint(tripShapes[i].getFromStopShape().getLatitudeAs1E6(), tripShapes[i].getFromStopShape().getLongitudeAs1E6());
			GeoPoint point2 = new GeoPoint(tripShapes[i].getToStopShape().getLatitudeAs1E6(), tripShapes[i].getToStopShape().getLongitudeAs1E6());
			mapView.getOverlays().add(new DirectionPathOverlay(point1, point2));
		}
	}

	/**
	 * Runs on the background thread. Gathers the stop times of every trip involved, ordered by
	 * stop sequence and appended trip after trip, then pairs each stop time with the next into
	 * blue segments, dropping duplicates.
	 */
	private StopShape[] addStopShape() {
		StopTimes[] stopTimes = new StopTimes[0];
		if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION) {
			if (getSearchDetails().isJourneySearch()) {
				Journies selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					if (selectedJourney.getStopTimes()[i].getTripId2Int() == -1) {
						// One query per trip keeps each trip's stop times together before the next
						// trip's are appended.
						StopTimes[] stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new Integer[]{selectedJourney.getStopTimes()[i].getTripIdInt()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}

					} else {
						StopTimes[] stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new Integer[]{selectedJourney.getStopTimes()[i].getTripIdInt()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}
						stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new Integer[]{selectedJourney.getStopTimes()[i].getTripId2Int()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}
					}
				}
			} else {
				if (getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2Int() == -1) {
					stopTimes = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(
							new Integer[]{getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripIdInt()});
				} else {
					stopTimes = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(
							new Integer[]{getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripIdInt(),
									getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2Int()});
				}
			}
		} else {
			if (getSearchDetails().isJourneySearch()) {
				Journies selectedJourney = getSearchDetails().getJournies()[getSearchDetails().getSelectedTrip()];
				for (int i = 0; i < selectedJourney.getStopTimes().length; i++) {
					if (StringUtil.isEmpty(selectedJourney.getStopTimes()[i].getTripId2())) {
						StopTimes[] stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new String[]{selectedJourney.getStopTimes()[i].getTripId()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}

					} else {
						StopTimes[] stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new String[]{selectedJourney.getStopTimes()[i].getTripId()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}
						stopTimesForJourney = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new String[]{selectedJourney.getStopTimes()[i].getTripId2()});
						for (int j = 0; j < stopTimesForJourney.length; j++) {
							stopTimes = (StopTimes[]) ArrayUtils.addToArray(stopTimes, stopTimesForJourney[j], StopTimes.class);
						}
					}
				}
			} else {
				if (StringUtil.isEmpty(getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2())) {
					stopTimes = stopTimesFac
							.retrieveStopTimesByTripIdsOrderByStopSequence(new String[]{getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId()});
				} else {
					stopTimes = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(new String[]{getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId(),
							getSearchDetails().getStopTimes()[getSearchDetails().getSelectedTrip()].getTripId2()});
				}
			}
		}

		StopShape[] blueStopShapesToAdd = new StopShape[0];
		TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);
		for (int i = 0; i < stopTimes.length; i++) {
			// a stop sequence of 1 starts the next trip, so no line joins the two
			if (i + 1 < stopTimes.length && stopTimes[i + 1].getStopSequence() != 1) {
				// Example: sequences 1, 2, 3, 1, 2 give segments 1→2 and 2→3 of the first trip and
				// 1→2 of the second; the 3→1 pair across the trip boundary is skipped.
				StopShape newStopShape = new StopShape(stopTimes[i].getStopId(), stopTimes[i + 1].getStopId(), Color.BLUE);
				// Duplicate pairs, such as two legs riding the same stretch, are added only once.
				if (!timeDetailsHelper.doesStopExistInArray(blueStopShapesToAdd, newStopShape)) {
					blueStopShapesToAdd = (StopShape[]) ArrayUtils.addToArray(blueStopShapesToAdd, newStopShape, StopShape.class);
				}
			}
		}

		return blueStopShapesToAdd;
	}

	/**
	 * stopShapes stays null if the task never computed it, hence the check; each segment loads
	 * both of its stops on the UI thread to get their coordinates.
	 */
	private void addStopShapesToMap(StopShape[] stopShapes) {
		if (stopShapes != null) {
			for (int i = 0; i < stopShapes.length; i++) {
				Stops fromStop = stopsFac.retrieve(stopShapes[i].getFromStopId());
				Stops toStop = stopsFac.retrieve(stopShapes[i].getToStopId());

				GeoPoint point1 = new GeoPoint(fromStop.getLatitudeAs1E6(), fromStop.getLongitudeAs1E6());
				GeoPoint point2 = new GeoPoint(toStop.getLatitudeAs1E6(), toStop.getLongitudeAs1E6());
				mapView.getOverlays().add(new DirectionPathOverlay(point1, point2, stopShapes[i].getColour()));
			}
		}
	}

	public SearchByRouteTabWidget getTabHost() {
		// The parent activity owns the search state shared by the tabs; this cast is how the tab
		// reaches it.
		return (SearchByRouteTabWidget) getParent();
	}

	public SearchByRoute getSearchDetails() {
		return getTabHost().getSearchDetails();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// When the back-button preference is on, back moves to the tab on the left instead of
		// leaving.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.backbutton), false)) {
			getTabHost().switchTabLeftIfPossible();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// Both checks are needed because onResume can finish the activity before addStops has set
		// these fields.
		if (myLocation != null) {
			myLocation.disableMyLocation();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myLocation != null) {
			myLocation.disableMyLocation();
		}
		// Unregisters only when both the manager and its listener were created by
		// createLocationManager.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * Shows a spinner that cannot be dismissed, computes segments off the UI thread into the
	 * activity's fields, then draws them and closes the dialog.
	 */
	private class PopulateMapTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(TimeDetails.this);

			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Creating Map");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Shape data is preferred; stop-to-stop segments are used when the shapes table is
			// missing or empty, or when the shapes give no segments for these trips.
			if (shapesFac.doesTableExist() && shapesFac.hasShapeEntries()) {
				tripShapes = addTripShape();
				if (tripShapes == null || tripShapes.length == 0) {
					stopShapes = addStopShape();
				}
			} else {
				stopShapes = addStopShape();
			}
			// The returned string is not read by onPostExecute.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Draws shape segments when any exist, otherwise the stop segments, which may be null.
			if (tripShapes != null && tripShapes.length != 0) {
				addTripShapesToMap(tripShapes);
			} else {
				addStopShapesToMap(stopShapes);
			}
			// Asks the map to redraw with the overlays just added.
			mapView.postInvalidate();

			// The dialog is dismissed only if it is still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
