/*
 * Shows the stops and path of the route chosen in the search on a map so the user can tap a
 * departure stop and, when the search has one, an arrival stop. onCreate reads the SearchByRoute
 * object from the launching intent and builds the map, the button bar and an optional ad. onResume
 * clears the overlays, adds the user-location overlay and starts a background task. That task
 * builds the stop icons and path segments from the database factories, and its onPostExecute
 * attaches them on the UI thread. Set Stops checks the direction and order of the chosen stops,
 * then returns the updated search details with RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

import presentation.PresentationUtil;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.db.routes.RoutesFactory;
import source.db.shapes.Shapes;
import source.db.shapes.ShapesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimes;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.Trips;
import source.db.trips.TripsFactory;
import source.helpers.DrawableItemHelper;
import source.helpers.TimeDetailsHelper;
import source.util.AdUtil;
import source.util.ArrayUtils;
import source.util.DataConstants;
import source.util.ImageUtil;

/**
 * When a route is selected the user may go on the stop selection screen and
 * choose a to/from stops by selecting a stop icon on the map. The detected user
 * location, stops and path loops will be displayed on the map.
 */
public class StopSelectionMapView extends ExtendedMapActivity {

	/**
	 * Ids for the map, the bottom bar and the ad; the RelativeLayout rules in onCreate use them to
	 * stack the map above the bar and the bar above the ad.
	 */
	private static final int MAPVIEW_ID = 1;
	private static final int BAR_ID = 2;
	private static final int ADVIEW_ID = 3;
	/**
	 * Button ids only need to differ from each other, because the buttons sit in the bar's own
	 * layout and RelativeLayout rules refer only to siblings.
	 */
	private static final int CANCELBUTTON_ID = 1;
	private static final int STOPSBUTTON_ID = 2;

	private MapView mapView;

	/**
	 * Created with the activity instance and shared by the validation checks run on the UI thread
	 * and the queries run in the background task.
	 */
	ShapesFactory shapesFac = new ShapesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	RoutesFactory routesFac = new RoutesFactory(this);
	StopsFactory stopsFac = new StopsFactory(this);
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

	private LocationManager locationManager;

	private MyLocationOverlay myLocationOverlay;
	private LocationListener locationListener;

	/**
	 * Built by addStops in the background task; Set Stops reads the tapped departure and arrival
	 * stop ids from it, with -1 meaning nothing was chosen.
	 */
	private StopSelectionMapViewOverlayItems stopIconsOverlay;
	/**
	 * Written by addStops on the background thread and read in onPostExecute; stays null unless
	 * the first stop of an array matches the preselected departure stop.
	 */
	private GeoPoint firstStopPoint;

	/**
	 * Arrives under the SearchDetails extra, gets the chosen stops set on it and is handed back
	 * under the same key.
	 */
	private SearchByRoute searchDetails;

	/** {@inheritDoc} */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent myIntent = getIntent();
		searchDetails = (SearchByRoute) myIntent.getSerializableExtra("SearchDetails");

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()),
				Application.getLocation(getApplicationContext()), Application.isDisplayAds(getApplicationContext())));
		mapView.setId(MAPVIEW_ID);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The map fills from the top down to the bar, and the bar sits above the ad or at the
		// bottom, so the three views never overlap.
		mapViewParams.addRule(RelativeLayout.ABOVE, BAR_ID);

		mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mapView.setLayoutParams(mapViewParams);
		rl.addView(mapView);

		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(BAR_ID);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);

		// set up the buttons bar
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Application.isDisplayAds(getApplicationContext())) {
			buttonsRLParams.addRule(RelativeLayout.ABOVE, ADVIEW_ID);
		} else {
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);

		Button cancelButton = new Button(this);
		cancelButton.setId(CANCELBUTTON_ID);
		cancelButton.setText("Cancel");
		cancelButton.setTextColor(getResources().getColor(R.color.White));
		cancelButton.setBackgroundResource(R.layout.buttonmedium);
		cancelButton.setShadowLayer(2, 1, 1, Color.BLACK);
		// Margins are given in dp and converted to pixels; at density 1.5, 10 becomes 15, and 7
		// becomes 10 because the int cast drops the fraction of 10.5.
		final float SCALE = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelButtonParams.setMargins((int) (10 * SCALE), (int) (7 * SCALE), 0, 0);
		cancelButton.setLayoutParams(cancelButtonParams);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel sets no result intent, so no stop choice is reported back.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		buttonsRL.addView(cancelButton);

		Button setStopsButton = new Button(this);
		setStopsButton.setId(STOPSBUTTON_ID);
		setStopsButton.setText("Set Stops");
		setStopsButton.setTextColor(getResources().getColor(R.color.White));
		setStopsButton.setBackgroundResource(R.layout.buttonmedium);
		setStopsButton.setShadowLayer(2, 1, 1, Color.BLACK);
		RelativeLayout.LayoutParams setStopsButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setStopsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setStopsButtonParams.setMargins(0, (int) (7 * SCALE), (int) (10 * SCALE), 0);
		setStopsButton.setLayoutParams(setStopsButtonParams);
		setStopsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int fromStop = stopIconsOverlay.getSelectedFromStop();
				int toStop = stopIconsOverlay.getSelectedToStop();
				// && binds before ||, so this branch runs when both stops are tapped or when the
				// search has no arrival stop. Example: from 12 and to -1, with an arrival stop
				// expected, falls to the "both required" error.
				if (fromStop != -1 && toStop != -1 || !searchDetails.isToStopExists()) {
					// from and arrive stops are present, ready for routeSearch
					if (fromStop == -1 && !searchDetails.isToStopExists()) {
						// no departure stop selected!
						if (!isFinishing()) {
							// Reached only when the search has no arrival stop and no departure
							// stop was tapped; the isFinishing guards keep dialogs from being
							// shown on a closing activity.
							PresentationUtil.createDialog(StopSelectionMapView.this, "Error",
									"A Departure stop is required, please select one or choose Cancel");
						}
					} else if (searchDetails.isToStopExists()
							&& isDirectionIdDifferentForSelectedStops(fromStop, toStop)) {
						// Both ordering checks run only when an arrival stop exists, with the
						// opposite-direction check first, so stops on different sides of the road
						// report that error rather than an ordering error.
						if (!isFinishing()) {
							PresentationUtil
									.createDialog(StopSelectionMapView.this, "Error",
											"The selected stops are for sevices running in opposite directions!"
													+ " Please choose stops on the correct side of the road, services in the same direction are indicated by a coloured line where possible"
													+ " (you may need to zoom in further)");
						}
					} else if (searchDetails.isToStopExists() && isDepartureStopAfterArrivalStop(fromStop, toStop)) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(StopSelectionMapView.this, "Error", "The selected Departure stop is after the selected Arrival stop, please check your selected stops");
						}
					} else {
						// check ok, setup and return to parent
						searchDetails.setFromStop(fromStop);
						// When the search has no arrival stop, toStop may still be -1, and it is
						// stored as it is.
						searchDetails.setToStop(toStop);

						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.putExtra("SearchDetails", searchDetails);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					if (!isFinishing()) {
						PresentationUtil.createDialog(StopSelectionMapView.this, "Error",
								"Departure and Arrival stops are required, please select both or choose Cancel");
					}
				}
			}
		});

		buttonsRL.addView(setStopsButton);
		rl.addView(buttonsRL);

		// The ad is added last and pinned to the bottom; the bar's ABOVE rule set earlier finds it
		// through ADVIEW_ID.
		if (Application.isDisplayAds(getApplicationContext())) {
			// Create the adView
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(ADVIEW_ID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}

		setContentView(rl);
	}

	/**
	 * Returns true when the arrival stop cannot be reached going forward from the departure stop.
	 * Train, subway, tram, ferry and cable car routes with direction ids always give false. Other
	 * routes with direction ids use the departure stop's direction. A departure stop with unknown
	 * direction (-1) gives true only if the arrival stop is unreachable in both direction 0 and
	 * direction 1. Without direction ids, the route's stops from the departure stop are checked
	 * instead.
	 */
	private boolean isDepartureStopAfterArrivalStop(int fromStop, int toStop) {
		boolean result = false;

		// if there is a direction id then a trip exists that goes from the
		// departure stop to the arrival stop if the stops after the departure
		// stop of the selected direction contains the selected toStop
		if (tripsFac.hasDirectionId()
				&& searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this))) {
			// if there is direction id set and the route is at least of a
			// certain type then we know the trip goes from first stop to last
			// stop, so the departure stop is not treated as after the arrival
			// stop.
		} else if (tripsFac.hasDirectionId()) {
			int directionId;
			if (searchDetails.isVersion2Schema()) {
				directionId = tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute()
						.getRouteIdInt(), fromStop, true);
			} else {
				directionId = tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute().getRouteId(),
						fromStop, true);
			}

			// if direction id not present for the fromStop selected (must be
			// shared stop) then check both directions
			if (directionId == -1) {
				if (isDepartureStopAfterArrivalStop(fromStop, toStop, 0)
						&& isDepartureStopAfterArrivalStop(fromStop, toStop, 1)) {
					result = true;
				}
			} else {
				result = isDepartureStopAfterArrivalStop(fromStop, toStop, directionId);
			}
		} else {
			// no direction id described in the schedule files, so check against
			// the stops found for the route and the selected from Stop
			if (isDepartureStopAfterArrivalStopNoDirectionId(fromStop, toStop)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Fallback when the schedule has no direction ids. The arrival stop counts as after unless it
	 * appears among the stops retrieved for the route from the departure stop; a null or empty
	 * result also counts as after.
	 */
	private boolean isDepartureStopAfterArrivalStopNoDirectionId(int fromStop, int toStop) {
		boolean result = false;

		Stops[] stops;
		if (searchDetails.isVersion2Schema()) {
			stops = stopsFac.retrieveStopsForRouteIdAndToStop(searchDetails.getSelectedRoute().getRouteIdInt(), fromStop,
					fromStop);
		} else {
			stops = stopsFac.retrieveStopsForRouteIdAndToStop(searchDetails.getSelectedRoute().getRouteId(), fromStop,
					fromStop);
		}

		if (stops == null || stops.length < 1 || !isStopIdListedInArray(stops, toStop)) {
			result = true;
		}
		return result;
	}

	/**
	 * Finds the lowest stop sequence of the departure stop in the given direction, then fetches
	 * the route's stops in that direction from that point, applying the timed-stops-only setting
	 * and the route type. Example: if stop 40 is missing from the returned list, toStop 40 gives
	 * true.
	 */
	private boolean isDepartureStopAfterArrivalStop(int fromStop, int toStop, int directionId) {
		boolean result = false;

		Stops[] stops;
		if (searchDetails.isVersion2Schema()) {
			int minStopSequence = stopTimesFac.retrieveMinStopSequenceForRouteIdAndDirection(searchDetails
					.getSelectedRoute().getRouteIdInt(), directionId, fromStop);
			stops = stopsFac.retrieveStopsForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteIdInt(),
					directionId, fromStop, minStopSequence, searchDetails.isOnlyShowTimedStops(), searchDetails
							.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
		} else {
			int minStopSequence = stopTimesFac.retrieveMinStopSequenceForRouteIdAndDirection(searchDetails
					.getSelectedRoute().getRouteId(), directionId, fromStop);
			stops = stopsFac.retrieveStopsForRouteIdAndDirection(searchDetails.getSelectedRoute().getRouteId(),
					directionId, fromStop, minStopSequence, searchDetails.isOnlyShowTimedStops(), searchDetails
							.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
		}

		if (stops == null || stops.length < 1 || !isStopIdListedInArray(stops, toStop)) {
			result = true;
		}

		return result;
	}

	/**
	 * Linear scan; a stopId of -1 is never counted as listed, so an unset arrival stop reads as
	 * unreachable.
	 */
	private boolean isStopIdListedInArray(Stops[] stops, int stopId) {
		if (stopId != -1) {
			for (int i = 0; i < stops.length; i++) {
				if (stops[i].getStopId() == stopId) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isDirectionIdDifferentForSelectedStops(int fromStop, int toStop) {
		// check the direction id of the fromStop versus the directionId of the
		// toStop, returning true only when both are known and they differ,
		// i.e. the stops are on opposite sides of the road.

		if (searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this))
				|| !tripsFac.hasDirectionId()) {
			// Rail-like routes and schedules without direction ids are never flagged, which
			// matches the single blue colour used for them in addTripShape.
			return false;
		}

		// Example: directions 0 and 1 give true; 0 and -1 give false, because an unknown direction
		// is not treated as a mismatch.
		int fromDirection;
		int toDirection;
		if (searchDetails.isVersion2Schema()) {
			fromDirection = tripsFac.retrieveDirectionIdForRouteIdAndStopId(
					searchDetails.getSelectedRoute().getRouteIdInt(), fromStop, true);
			toDirection = tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute()
					.getRouteIdInt(), toStop, true);
		} else {
			fromDirection = tripsFac.retrieveDirectionIdForRouteIdAndStopId(searchDetails.getSelectedRoute()
					.getRouteId(), fromStop, true);
			toDirection = tripsFac.retrieveDirectionIdForRouteIdAndStopId(
					searchDetails.getSelectedRoute().getRouteId(), toStop, true);
		}

		if (fromDirection != toDirection && fromDirection != -1 && toDirection != -1) {
			return true;
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();

		// Overlays are rebuilt on every resume, so clearing them first stops icons and paths from
		// being duplicated when the user returns to the screen.
		mapView.getOverlays().clear();

		if (searchDetails.getSelectedRoute() == null) {

			// Without a selected route nothing can be drawn, so the screen closes with the default
			// canceled result.
			finish();

		} else {

			// Location updates start here and are removed in onPause, so each resume registers
			// them again.
			myLocationOverlay = createLocationManager();
			if (myLocationOverlay != null) {
				List<Overlay> mapOverlays = mapView.getOverlays();
				mapOverlays.add(myLocationOverlay);
			}

			// The database work runs in the background task, and the overlays are attached in its
			// onPostExecute.
			new AddShapeAndStopsTask().execute();
		}
	}

	/**
	 * True when either colour list has at least one segment; decides between shape paths and the
	 * stop-to-stop fallback.
	 */
	private boolean foundTripShapes(TripShapes tripShapes) {
		return tripShapes != null
				&& (tripShapes.getBlueTripShapes() != null && tripShapes.getBlueTripShapes().length != 0 || tripShapes
						.getRedTripShapes() != null && tripShapes.getRedTripShapes().length != 0);
	}

	/**
	 * Creates the stop icons overlay and adds the from and last stops to it.
	 */
	private void addStops() {
		// The bus icon is the overlay's default marker; addStops(Stops[], ...) then gives each
		// item its own transport-type marker.
		Drawable busIcon = getResources().getDrawable(R.drawable.busicon);

		stopIconsOverlay = new StopSelectionMapViewOverlayItems(busIcon, mapView, this, searchDetails
				.getSelectedRoute());

		// add from and to stops
		addStops(searchDetails.getFromStops(), stopIconsOverlay);
		// Departure stops and last stops go into the same overlay, and either call may set
		// firstStopPoint.
		addStops(searchDetails.getLastStops(), stopIconsOverlay);
	}

	/**
	 * Stops are added from the end of the array to the start, so the first stop is handled last;
	 * it is kept in firstStopPoint only when it matches the preselected departure stop, and the
	 * task centres the map on it at zoom 12 on the UI thread.
	 */
	private void addStops(Stops[] stops, StopSelectionMapViewOverlayItems overlay) {
		int firstStopId = searchDetails.getFromStop();

		if (stops != null) {
			// add stops
			for (int i = stops.length - 1; i >= 0; i--) {

				Stops stop = stops[i];

				GeoPoint point = new GeoPoint(stop.getLatitudeAs1E6(), stop.getLongitudeAs1E6());

				// -1 means no departure stop was preselected, so the map is not centred.
				if (i == 0 && firstStopId != -1) {
					if (stop.getStopId() == firstStopId) {
						firstStopPoint = point;
					}
				}

				StopSelectionMapViewOverlayItem stopIconOverlayItem = new StopSelectionMapViewOverlayItem(point, stop
						.getStopName(), "test2", stop.getStopId(), 0, searchDetails.getSelectedRoute().getRouteType());

				// The scale and the icon resource depend only on the route, so every stop in one
				// call gets the same marker image.
				final float SCALE = getResources().getDisplayMetrics().density;
				int resourceId = drawableItemHelper.getImageResourceForTransportType(
						searchDetails.getSelectedRoute().getRouteType(), DrawableItemHelper.TRANSPORT_ICON);
				BitmapText transportType = new BitmapText(this, "", ImageUtil.getBitmapForReference(getResources(),
						resourceId), SCALE, 0);
				stopIconOverlayItem.setMarker(transportType);
				overlay.addOverlay(stopIconOverlayItem);
			}
		}
	}

	/**
	 * Use to create location detection and the overlay showing the user
	 * location.
	 */
	private MyLocationOverlay createLocationManager() {
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			// The listener ignores every callback; the MyLocationOverlay created below shows the
			// user's position.
			public void onLocationChanged(Location location) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		// Register the listener with the Location Manager to receive location
		// updates
		try {
			// Requests updates from the network and GPS providers at most every 30 s with no
			// distance threshold; any exception is swallowed, so the overlay is still created.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locationListener);
		} catch (Exception e) {
		}

		// A new overlay is always returned, so onResume adds one whenever a route is selected.
		MyLocationOverlay myLocation = new MyLocationOverlay(this, mapView);
		myLocation.enableMyLocation();

		return myLocation;
	}

	/**
	 * Builds coloured line segments from the shape points of the trips retrieved for the route,
	 * keeping a separate deduplicated list for each colour.
	 */
	private TripShapes addTripShape() {
		TripShape[] blueTripShapesToAdd = new TripShape[0];
		TripShape[] redTripShapesToAdd = new TripShape[0];

		Trips[] trip;
		if (searchDetails.isVersion2Schema()) {
			trip = tripsFac.retrieveByUniqueShapeIdAndRouteId(searchDetails.getSelectedRoute().getRouteIdInt());
		} else {
			trip = tripsFac.retrieveByUniqueShapeIdAndRouteId(searchDetails.getSelectedRoute().getRouteId());
		}

		TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);

		for (int i = 0; i < trip.length; i++) {

			int colour = Color.BLUE;

			// only routes other than train, subway, tram, ferry or cable car
			// with a direction id are split into two colours.

			if (searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this))
					|| !tripsFac.hasDirectionId()) {
				// keep blue
			} else if (trip[i].getDirectionId() == 1) {
				// Direction 1 is blue and every other value is red, so the two directions of a
				// road route show in different colours.
				colour = Color.BLUE;
			} else {
				colour = Color.RED;
			}

			Shapes[] shape;
			if (searchDetails.isVersion2Schema()) {
				shape = shapesFac.retrieveByShapeId(trip[i].getShapeIdInt());
			} else {
				shape = shapesFac.retrieveByShapeId(trip[i].getShapeId());
			}

			// Consecutive points become segments: points A, B, C give A-B and B-C, and a shape
			// with fewer than two points adds nothing. Segments already in that colour's list are
			// skipped.
			for (int j = 1; j < shape.length; j++) {

				TripShape newTripShape = new TripShape(shape[j - 1], shape[j], colour);

				if (colour == Color.BLUE) {
					if (!timeDetailsHelper.doesShapeExistInArray(blueTripShapesToAdd, newTripShape)) {
						blueTripShapesToAdd = (TripShape[]) ArrayUtils.addToArray(blueTripShapesToAdd, newTripShape,
								TripShape.class);
					}
				} else {
					if (!timeDetailsHelper.doesShapeExistInArray(redTripShapesToAdd, newTripShape)) {
						redTripShapesToAdd = (TripShape[]) ArrayUtils.addToArray(redTripShapesToAdd, newTripShape,
								TripShape.class);
					}
				}
			}
		}

		return new TripShapes(blueTripShapesToAdd, redTripShapesToAdd);
	}

	/**
	 * Fallback that draws paths from stop to stop using stop times when no shape segments are
	 * available.
	 */
	private StopShape[] addStopShape() {
		StopTimes[] stopTimes;
		if (searchDetails.isVersion2Schema()) {
			Integer[] tripIds = searchDetails.getTripIdsForRouteIdInt();

			// override tripIds if the route has shape ids.
			if (tripsFac.hasShapeIdForRouteId(searchDetails.getSelectedRoute().getRouteIdInt())) {
				// When the route has shape ids, the trip ids are fetched again from the trips
				// table and replace the ones held in the search details.
				tripIds = tripsFac.retrieveTripIdsForRouteId(searchDetails.getSelectedRoute().getRouteIdInt(), true, -1);
			}

			stopTimes = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(tripIds);
		} else {
			String[] tripIds = searchDetails.getTripIdsForRouteId();

			// override tripIds if the route has shape ids.
			if (tripsFac.hasShapeIdForRouteId(searchDetails.getSelectedRoute().getRouteId())) {
				tripIds = tripsFac.retrieveTripIdsForRouteId(searchDetails.getSelectedRoute().getRouteId(), true, -1);
			}

			stopTimes = stopTimesFac.retrieveStopTimesByTripIdsOrderByStopSequence(tripIds);
		}

		StopShape[] blueStopShapesToAdd = new StopShape[0];
		TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);

		for (int i = 0; i < stopTimes.length; i++) {
			// The stop times of all trips are in one list, so a pair is skipped at the end of the
			// list or where the next entry restarts at sequence 1. Example: stops A, B, C, D, E
			// with sequences 1, 2, 3, 1, 2 give A-B, B-C and D-E, but not C-D.
			if (i + 1 >= stopTimes.length || stopTimes[i + 1].getStopSequence() == 1) {
				// catches case of in final stopTime or beginning of next trip
			} else {
				StopShape newStopShape = new StopShape(stopTimes[i].getStopId(), stopTimes[i + 1].getStopId(),
						Color.BLUE);

				if (!timeDetailsHelper.doesStopExistInArray(blueStopShapesToAdd, newStopShape)) {
					blueStopShapesToAdd = (StopShape[]) ArrayUtils.addToArray(blueStopShapesToAdd, newStopShape,
							StopShape.class);
				}
			}
		}

		return blueStopShapesToAdd;
	}

	private void addTripShapesToMap(TripShape[] tripShapes, int colour) {
		for (int i = 0; i < tripShapes.length; i++) {
			GeoPoint point1 = new GeoPoint(tripShapes[i].getFromStopShape().getLatitudeAs1E6(),
					tripShapes[i].getFromStopShape().getLongitudeAs1E6());
			GeoPoint point2 = new GeoPoint(tripShapes[i].getToStopShape().getLatitudeAs1E6(), tripShapes[i]
					.getToStopShape().getLongitudeAs1E6());

			// One path overlay is added for each segment.
			mapView.getOverlays().add(new DirectionPathOverlay(point1, point2, colour));
		}
	}

	private void addStopShapesToMap(StopShape[] stopShapes) {
		for (int i = 0; i < stopShapes.length; i++) {
			// Two stop lookups per segment supply the coordinates of its endpoints.
			Stops fromStop = stopsFac.retrieve(stopShapes[i].getFromStopId());
			Stops toStop = stopsFac.retrieve(stopShapes[i].getToStopId());

			GeoPoint point1 = new GeoPoint(fromStop.getLatitudeAs1E6(), fromStop.getLongitudeAs1E6());
			GeoPoint point2 = new GeoPoint(toStop.getLatitudeAs1E6(), toStop.getLongitudeAs1E6());

			mapView.getOverlays().add(new DirectionPathOverlay(point1, point2, stopShapes[i].getColour()));
		}
	}

	/**
	 * Shows a modal spinner, builds the stop overlay and path data off the UI thread, then
	 * attaches the overlays and centres the map on the UI thread.
	 */
	private class AddShapeAndStopsTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private TripShapes tripShapes;
		private StopShape[] stopShapes;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(StopSelectionMapView.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Loading Map");
			dialog.setMessage("Please wait while the map is loaded.");
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... vals) {
			// create and add stops, and then
			addStops();

			// create line segments, if unable to create line segments then
			// instead give up and create stopshapes.
			if (shapesFac.doesTableExist() && shapesFac.hasShapeEntries()) {
				// If the shape table exists and has entries, shape segments are tried first, and
				// stop-to-stop paths are built only if neither colour produced a segment.
				tripShapes = addTripShape();
				if (!foundTripShapes(tripShapes)) {
					stopShapes = addStopShape();
				}
			} else {
				stopShapes = addStopShape();
			}

			// The returned string carries no data; the results are passed through the task's
			// fields.
			return "";
		}

		@Override
		protected void onPostExecute(String id) {
			super.onPostExecute(id);
			List<Overlay> mapOverlays = mapView.getOverlays();
			// The stop icons overlay is added after the location overlay from onResume and before
			// any path overlays.
			mapOverlays.add(stopIconsOverlay);
			if (firstStopPoint != null) {
				mapView.getController().setCenter(firstStopPoint);
				// Zoom 12 is applied only together with the centring; otherwise the map keeps its
				// default view.
				mapView.getController().setZoom(12);
			}

			if (foundTripShapes(tripShapes)) {
				if (tripShapes.getBlueTripShapes() != null)
					addTripShapesToMap(tripShapes.getBlueTripShapes(), Color.BLUE);
				if (tripShapes.getRedTripShapes() != null)
					addTripShapesToMap(tripShapes.getRedTripShapes(), Color.RED);

				// postInvalidate asks the map to redraw with the new overlays.
				mapView.postInvalidate();
			} else if (stopShapes != null) {
				addStopShapesToMap(stopShapes);
				mapView.postInvalidate();
			}

			// The guard skips dismissing a dialog that is already closed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// Stops the overlay's own location tracking and the manager's updates while the screen is
		// hidden; the null checks cover a pause before onResume has created them.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Releases the same resources as onPause; both steps are null-guarded because a resume
		// without a selected route never creates them.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

}
