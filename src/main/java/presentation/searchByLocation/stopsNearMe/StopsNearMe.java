/*
 * Shows public-transport stops near the device's location on a map and lets the user highlight one
 * route through them. A location fix or the Refresh button starts FindNearbyStopsTask. That task
 * widens its search radius in 100-metre steps until enough stops turn up. It then builds marker
 * layers for the nearby stops and for the end stops of trips that pass them, plus path segments
 * from the first nearby stop to the end of each such trip. The routes it finds fill the spinner,
 * and choosing one runs UpdateRouteColourTask, which repaints that route's segments and stop
 * icons. Most data steps exist twice, once with string route ids and once with integer ids, and
 * the installed database version picks which one runs.
 */
package presentation.searchByLocation.stopsNearMe;

import GetMe2.source.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import presentation.PresentationUtil;
import presentation.searchByRoute.BitmapText;
import presentation.searchByRoute.SearchByRouteTabWidget;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.shapes.ShapesFactory;
import source.db.stops.StopLocation;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimes;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.helpers.DrawableItemHelper;
import source.helpers.TimeDetailsHelper;
import source.util.AdUtil;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.ImageUtil;
import source.util.LocationUtil;
import source.util.StringUtil;

/**
 * Holds the state of the latest search in fields that are shared by the listener, both tasks and
 * the UI callbacks. The database work in doInBackground writes several of these fields
 * (nearbyStops, routeIds or routeIdsInt, stopLocations, finalStopIds), and the UI thread reads
 * them afterwards.
 */
public class StopsNearMe extends ExtendedMapActivity {

	private MapView mapView;
 
	private MyLocationOverlay myLocationOverlay;
	private TextView fullStopDetailsText;
	private Spinner routeSpinner;
	private Button refresh;
	private Button selectRoute;
	/**
	 * Latest fix from either provider. It stays null until the first callback, and
	 * FindNearbyStopsTask reads it when it starts.
	 */
	private Location userLocation;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Tag given to every marker layer built by a search, so that onPostExecute can remove just
	 * those layers and leave the location overlay and the path segments in place.
	 */
	private static String STOPS_OVERLAY = "stops_overlay";
	/**
	 * Current search radius in metres. It is reset to 100 before each new search and grows by 100
	 * after each pass that finds too few stops, up to 3000.
	 */
	private int stopsDistance;
	/**
	 * Routes found near the user, in spinner order: spinner entry i shows routeIds[i] or
	 * routeIdsInt[i]. Only the array that matches the database version gets filled.
	 */
	private String[] routeIds;
	private Integer[] routeIdsInt;
	/**
	 * Read by isStopNearby, so it must be assigned before addStopShape runs in doInBackground.
	 */
	private Stops[] nearbyStops;
	/**
	 * The route that is currently drawn highlighted. For the integer form, -1 means no route is
	 * highlighted.
	 */
	private String currentRoute;
	private int currentRouteInt = -1;

	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	RoutesFactory routesFac = new RoutesFactory(this);
	ShapesFactory shapesFac = new ShapesFactory(this);
	StopsFactory stopsFac = new StopsFactory(this);
	LocationUtil locationUtil = new LocationUtil(this);
	/**
	 * Loaded only on the 100-metre pass of a search and reused by every wider pass that follows.
	 */
	private StopLocation[] stopLocations;
	/**
	 * Limits automatic searching to the first location fix. The field keeps its value across pause
	 * and resume, so any later search has to come from Refresh.
	 */
	private boolean hasFoundStopsBefore = false;
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
	/**
	 * End stops of trips that pass a nearby stop. getStopShapesToAddForRouteId fills it, and
	 * addStopShape clears it and then reads it.
	 */
	ArrayList<Integer> finalStopIds = new ArrayList<Integer>();

	/**
	 * Builds the whole screen in code: a map above a bottom bar holding the hint text, the route
	 * spinner and two buttons, with an optional ad banner underneath.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout parentRL = new RelativeLayout(this);
		parentRL.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		parentRL.setBackgroundColor(getResources().getColor(R.color.Black));

		// Create Map
		mapView = new MapView(
				this,
				DataConstants.getMapsKey(Application
						.isDevMode(getApplicationContext()), Application
						.getLocation(getApplicationContext()), Application
						.isDisplayAds(getApplicationContext())));
		// Ids only need to be unique among siblings. In parentRL the map is 1, the bar is 2 and
		// the ad is 3. Inside the bar the text is 1, the spinner 2, Refresh 3 and Select Route 4.
		// The RelativeLayout rules below refer to these ids.
		mapView.setId(1);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);

		LayoutParams mapViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Fills whatever space is left above the bottom bar (id 2).
		mapViewParams.addRule(RelativeLayout.ABOVE, 2);
		mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mapView.setLayoutParams(mapViewParams);
		parentRL.addView(mapView);
		
		// LinearLayout for Text Fields

		LinearLayout stopDetailsLL = new LinearLayout(this);
		stopDetailsLL.setId(2);
		stopDetailsLL.setOrientation(LinearLayout.VERTICAL);
		stopDetailsLL.setBackgroundResource(R.drawable.stopbottombar);
		
		LayoutParams stopDetailsLLParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// With ads shown, the bar sits just above the banner (id 3). Otherwise it sits at the
		// bottom of the screen.
		if (Application.isDisplayAds(getApplicationContext()))
			stopDetailsLLParams.addRule(RelativeLayout.ABOVE, 3);
		else
			stopDetailsLLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		stopDetailsLL.setLayoutParams(stopDetailsLLParams);
		
		RelativeLayout stopDetailsRL = new RelativeLayout(this);
		stopDetailsRL.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Stop Details

		fullStopDetailsText = new TextView(this);
		fullStopDetailsText.setId(1);
		fullStopDetailsText.setTextSize(12);
		fullStopDetailsText.setTextColor(getResources().getColor(R.color.White));
		fullStopDetailsText
				.setText("BETA: Select a stop on the map or a route from the drop down list. Note turning on GPS will improve accuracy.");

		// Converts dp to pixels. For example, a 5 dp margin at density 1.5 gives 7.5, which the
		// int cast truncates to 7 px.
		final float SCALE = getResources().getDisplayMetrics().density;

		RelativeLayout.LayoutParams fullStopDetailsTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Keeps the text to the left of the spinner (id 2 within stopDetailsRL).
		fullStopDetailsTextParams.addRule(RelativeLayout.LEFT_OF, 2);
		fullStopDetailsTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fullStopDetailsTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fullStopDetailsTextParams.setMargins(
				(int) (5.0f * SCALE),
				(int) (5.0f * SCALE),
				(int) (5.0f * SCALE), 
				0);

		fullStopDetailsText.setLayoutParams(fullStopDetailsTextParams);

		stopDetailsRL.addView(fullStopDetailsText);

		routeSpinner = new Spinner(this);
		routeSpinner.setId(2);

		RelativeLayout.LayoutParams routeSpinnerParams = new RelativeLayout.LayoutParams(
				(int) (130 * SCALE), LayoutParams.WRAP_CONTENT);
		routeSpinnerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		routeSpinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		routeSpinnerParams.setMargins(0,(int) (15.0f * SCALE),0, 0);

		routeSpinner.setLayoutParams(routeSpinnerParams);

		// Every selection, including a change to the same route, runs a recolour pass over all
		// segments and stop markers.
		routeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do nothing
			}

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				new UpdateRouteColourTask().execute();
			}
		});

		stopDetailsRL.addView(routeSpinner);

		refresh = new Button(this);
		refresh.setId(3);
		refresh.setText("Refresh");
		refresh.setTextColor(getResources().getColor(R.color.White));
		refresh.setBackgroundResource(R.layout.buttonmedium);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restarts the search at 100 m. Because doInBackground reloads the full stop list
				// whenever the radius is 100, this also picks up the latest userLocation.
				stopsDistance = 100;
				// execute runs only onPreExecute on this thread. A corrupt database met in
				// doInBackground is caught there and reported through the task's corrupt flag
				// instead.
				try {
					new FindNearbyStopsTask().execute();
				} catch (SQLiteDatabaseCorruptException e) {
					PresentationUtil
							.createDialog(
									StopsNearMe.this,
									"Error",
									"Unfortunately the database is corrupt, have you been having trouble with your SD card? " +
									"A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
				}
			}
		});

		RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		refreshParams.addRule(RelativeLayout.BELOW, 1);
		// RelativeLayout keeps a single anchor per rule, so this BELOW replaces the previous one
		// and the button is placed below the spinner.
		refreshParams.addRule(RelativeLayout.BELOW, 2);
		refreshParams.setMargins((int) (10.0f * SCALE),
				(int) (13.0f * SCALE), 0, 0);

		refresh.setLayoutParams(refreshParams);
		refresh.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

		stopDetailsRL.addView(refresh);

		selectRoute = new Button(this);
		selectRoute.setId(4);
		selectRoute.setText("Select Route");
		selectRoute.setTextColor(getResources().getColor(R.color.White));
		selectRoute.setBackgroundResource(R.layout.buttonmedium);
		selectRoute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(StopsNearMe.this,
						SearchByRouteTabWidget.class);
				// The extra's name and type follow the database version. With nothing selected,
				// the integer form sends -1 and the string form sends null.
				if(Application.getDBVersion(StopsNearMe.this) == DBAdapter.UPDATED_DATABASE_VERSION)
					myIntent.putExtra("RouteSelectedViaLocationInt", getSelectedRouteInt());
				else myIntent.putExtra("RouteSelectedViaLocation", getSelectedRoute());
				StopsNearMe.this.startActivity(myIntent);
			}
		});

		RelativeLayout.LayoutParams selectRouteParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectRouteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selectRouteParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		selectRouteParams.addRule(RelativeLayout.BELOW, 1);
		selectRouteParams.addRule(RelativeLayout.BELOW, 2);
		selectRouteParams.setMargins(0, (int) (13.0f * SCALE),
				(int) (10.0f * SCALE), 0);

		selectRoute.setLayoutParams(selectRouteParams);
		selectRoute.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

		stopDetailsRL.addView(selectRoute);

		stopDetailsLL.addView(stopDetailsRL);
		parentRL.addView(stopDetailsLL);

		// Add Admob
		if (Application.isDisplayAds(getApplicationContext())) {
			AdView ad = new AdView(
					this,
					AdSize.BANNER,
					DataConstants.getAdUnitId(Application
							.getLocation(getApplicationContext())));
			ad.setId(3);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);

			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			parentRL.addView(ad);

			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
		setContentView(parentRL);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Removes every overlay, including the stop markers and path segments of an earlier
		// search. Because hasFoundStopsBefore stays true, they only come back when the user
		// presses Refresh.
		mapView.getOverlays().clear();

		myLocationOverlay = createLocationManager();

		if (myLocationOverlay != null) {
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.add(myLocationOverlay);

		}
	}

	/**
	 * Registers one listener on both the network and GPS providers and returns a new my-location
	 * overlay with location tracking switched on. The manager and listener are kept in fields so
	 * that onPause and onDestroy can unregister them.
	 */
	private MyLocationOverlay createLocationManager() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Stored before the task starts, because doInBackground reads this field rather
				// than the callback argument.
				userLocation = location;

				stopsDistance = 100;
				// Only the first fix starts a search. Later fixes just refresh userLocation for
				// the next Refresh press.
				if (!hasFoundStopsBefore) {
					try {
						new FindNearbyStopsTask().execute();
						// Set only when execute returned without throwing, so a failed start lets
						// the next fix try again.
						hasFoundStopsBefore = true;
					} catch (SQLiteDatabaseCorruptException e) {
						PresentationUtil
								.createDialog(
										StopsNearMe.this,
										"Error",
										"Unfortunately the database is corrupt, have you been having trouble with your SD card? " +
										"A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

		};

		try {
			// Both providers report at most once a minute and after at least 20 metres of
			// movement. A failure with either provider is ignored, so the map still opens with
			// the other provider's updates, or without any.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1 * 60 * 1000, 20,
					locationListener);
		} catch (Exception e) {

		}
		try {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1 * 60 * 1000, 20,
					locationListener);
		} catch (Exception e) {

		}
		MyLocationOverlay myLocation = new MyLocationOverlay(this, mapView);
		myLocation.enableMyLocation();
		return myLocation;
	}

	/**
	 * Walks every StopsNearMeOverlayItems layer on the map, the terminus layer included. Each item
	 * gets the selected icon when its route list contains currentRoute and the plain icon
	 * otherwise, which also clears the highlight left by the previous route. currentRoute must
	 * already hold the new selection before this runs.
	 */
	private void changeStopColours() {
		float SCALE = getResources().getDisplayMetrics().density;
		for (int i = 0; i < mapView.getOverlays().size(); i++) {
			if (mapView.getOverlays().get(i) instanceof StopsNearMeOverlayItems) {
				StopsNearMeOverlayItems items = (StopsNearMeOverlayItems) mapView
						.getOverlays().get(i);
				for (int j = 0; j < items.size(); j++) {
					List<String> routesList = Arrays
							.asList(items.getItem(j)
									.getRouteIds());
					int drawableItemType = DrawableItemHelper.TRANSPORT_ICON;
					if (routesList.contains(currentRoute)) {
						drawableItemType = DrawableItemHelper.TRANSPORT_ICON_SELECTED;
					}
					int resourceId = drawableItemHelper
							.getImageResourceForTransportType(
									items.getItem(j)
											.getTransportType(),
									drawableItemType);

					BitmapText transportTypeIcon = new BitmapText(this, "",
							ImageUtil.getBitmapForReference(getResources(),
									resourceId), SCALE, 0);

					items.getItem(j)
							.setMarker(transportTypeIcon);
				}
			}
		}

	}
	
	/**
	 * Integer form of changeStopColours. contains boxes currentRouteInt and compares by equals, so
	 * routes match by value.
	 */
	private void changeStopColoursInt() {
		float SCALE = getResources().getDisplayMetrics().density;
		for (int i = 0; i < mapView.getOverlays().size(); i++) {
			if (mapView.getOverlays().get(i) instanceof StopsNearMeOverlayItems) {
				StopsNearMeOverlayItems items = (StopsNearMeOverlayItems) mapView
						.getOverlays().get(i);
				for (int j = 0; j < items.size(); j++) {
					List<Integer> routesList = Arrays
							.asList(items.getItem(j)
									.getRouteIdsInt());
					int drawableItemType = DrawableItemHelper.TRANSPORT_ICON;
					if (routesList.contains(currentRouteInt)) {
						drawableItemType = DrawableItemHelper.TRANSPORT_ICON_SELECTED;
					}
					int resourceId = drawableItemHelper
							.getImageResourceForTransportType(
									items.getItem(j)
											.getTransportType(),
									drawableItemType);

					BitmapText transportTypeIcon = new BitmapText(this, "",
							ImageUtil.getBitmapForReference(getResources(),
									resourceId), SCALE, 0);

					items.getItem(j)
							.setMarker(transportTypeIcon);
				}
			}
		}

	}

	/**
	 * Adds one marker for the stop, labelled with the routes that serve it, appear in
	 * approvedRouteIds and have a drawn segment starting or ending at this stop. For example, a
	 * stop served by R1, R2 and R3, with R1 and R2 approved and only R1 on a segment touching it,
	 * is labelled with R1 alone. When the route lookup returns null, no marker is added.
	 */
	private void addStopToOverlay(Stops stop,
			StopsNearMeOverlayItems stopIconsOverlay,
			String[] approvedRouteIds, StopsNearMeStopShape[] stopShapes) {

		List<String> approvedRouteIdsArrayList = Arrays.asList(approvedRouteIds);

		String[] finalRoutes = new String[0];

		TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);
		Routes[] routes = timeDetailsHelper.retrieveAllRoutesForStopId(stop
				.getStopId());

		if (routes != null) {
			for (int i = 0; i < routes.length; i++) {
				if (approvedRouteIdsArrayList.contains(routes[i].getRouteId())
						&& includeRouteIdForStop(routes[i].getRouteId(),
								stop.getStopId(), stopShapes)) {
					finalRoutes = (String[]) ArrayUtils.addToArray(finalRoutes,
							routes[i].getRouteId(), String.class);
				}

			}

			StopsNearMeOverlayItem stopIconOverlayItem = new StopsNearMeOverlayItem(
					new GeoPoint(stop.getLatitudeAs1E6(), stop
							.getLongitudeAs1E6()), stop.getStopName(), "test2",
					stop.getStopId(), finalRoutes);

			// Create marker
			final float SCALE = getResources().getDisplayMetrics().density;

			int transportType = stopsFac.retrieveTransportTypeForStop(stop
					.getStopId());
			// A transport type of -1 from the lookup is replaced with 3 before the icon is chosen.
			if (transportType == -1)
				transportType = 3;
			stopIconOverlayItem.setTransportType(transportType);

			int resourceId = drawableItemHelper
					.getImageResourceForTransportType(transportType,
							DrawableItemHelper.TRANSPORT_ICON);

			// The empty text leaves the marker as just the transport icon, scaled by screen
			// density.
			BitmapText transportTypeIcon = new BitmapText(this, "", ImageUtil
					.getBitmapForReference(getResources(), resourceId), SCALE,
					0);
			stopIconOverlayItem.setMarker(transportTypeIcon);

			stopIconsOverlay.addOverlay(stopIconOverlayItem);
		}
	}

	/**
	 * Integer-id form of the method above, matching on getRouteIdInt.
	 */
	private void addStopToOverlay(Stops stop,
			StopsNearMeOverlayItems stopIconsOverlay,
			Integer[] approvedRouteIds, StopsNearMeStopShape[] stopShapes) {

		List<Integer> approvedRouteIdsArrayList = Arrays.asList(approvedRouteIds);

		Integer[] finalRoutes = new Integer[0];

		TimeDetailsHelper timeDetailsHelper = new TimeDetailsHelper(this);
		Routes[] routes = timeDetailsHelper.retrieveAllRoutesForStopId(stop
				.getStopId());

		if (routes != null) {
			for (int i = 0; i < routes.length; i++) {
				if (approvedRouteIdsArrayList.contains(routes[i].getRouteIdInt())
						&& includeRouteIdForStop(routes[i].getRouteIdInt(),
								stop.getStopId(), stopShapes)) {
					finalRoutes = (Integer[]) ArrayUtils.addToArray(finalRoutes,
							routes[i].getRouteIdInt(), Integer.class);
				}

			}

			StopsNearMeOverlayItem stopIconOverlayItem = new StopsNearMeOverlayItem(
					new GeoPoint(stop.getLatitudeAs1E6(), stop
							.getLongitudeAs1E6()), stop.getStopName(), "test2",
					stop.getStopId(), finalRoutes);

			// Create marker
			final float SCALE = getResources().getDisplayMetrics().density;

			int transportType = stopsFac.retrieveTransportTypeForStop(stop
					.getStopId());
			if (transportType == -1)
				transportType = 3;
			stopIconOverlayItem.setTransportType(transportType);

			int resourceId = drawableItemHelper
					.getImageResourceForTransportType(transportType,
							DrawableItemHelper.TRANSPORT_ICON);

			BitmapText transportTypeIcon = new BitmapText(this, "", ImageUtil
					.getBitmapForReference(getResources(), resourceId), SCALE,
					0);
			stopIconOverlayItem.setMarker(transportTypeIcon);

			stopIconsOverlay.addOverlay(stopIconOverlayItem);
		}
	}

	/**
	 * True when some segment starts or ends at stopId and lists routeId. Segment ends of -1 never
	 * match. Stops that a trip passes before its first nearby stop lie on no segment, so that
	 * trip's route is not listed for them.
	 */
	private boolean includeRouteIdForStop(String routeId, int stopId,
			StopsNearMeStopShape[] stopShapes) {

		for (int i = 0; i < stopShapes.length; i++) {
			if (((stopShapes[i].getFromStopId() != -1 && 
					stopShapes[i].getFromStopId() == stopId) || 
					(stopShapes[i].getToStopId() != -1 && 
					stopShapes[i].getToStopId() == stopId)) &&
					stopShapes[i].getRouteId().contains(routeId)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Integer form. contains on the Integer list boxes routeId and compares by value.
	 */
	private boolean includeRouteIdForStop(int routeId, int stopId,
			StopsNearMeStopShape[] stopShapes) {

		for (int i = 0; i < stopShapes.length; i++) {
			if (((stopShapes[i].getFromStopId() != -1 && 
					stopShapes[i].getFromStopId() == stopId) || 
					(stopShapes[i].getToStopId() != -1 && 
					stopShapes[i].getToStopId() == stopId)) &&
					stopShapes[i].getRouteIdInt().contains(routeId)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Entry i is the display name of routeIds[i], which is what lets getSelectedRoute map a
	 * spinner position straight back to a route id. A new adapter replaces the old list entirely.
	 */
	private void updateRouteList(String[] routeIds) {
		ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < routeIds.length; i++) {
			routeAdapter.add(routesFac.retrieveRouteId(routeIds[i])
											.getRouteNameForRoute(true));
		}

		routeSpinner.setAdapter(routeAdapter);

	}
	
	private void updateRouteList(Integer[] routeIds) {
		ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < routeIds.length; i++) {
			routeAdapter.add(routesFac.retrieveRouteId(routeIds[i])
											.getRouteNameForRoute(true));
		}

		routeSpinner.setAdapter(routeAdapter);

	}

	/**
	 * Clears finalStopIds, so termini from an earlier search are dropped. Each route is scanned
	 * once per direction (0 and 1) when trips carry a direction id. Otherwise it is scanned once
	 * with -1. The terminus layer goes into overlays, for the UI thread to put on the map.
	 */
	private StopsNearMeStopShape[] addStopShape(String[] routeIds, int colour, List<Overlay> overlays) {
		finalStopIds.clear();
		StopsNearMeStopShape[] stopShapes = new StopsNearMeStopShape[0];

		boolean hasDirectionId = tripsFac.hasDirectionId();

		for (int i = 0; i < routeIds.length; i++) {

			if (hasDirectionId) {
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], 0, colour);
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], 1, colour);
			} else {
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], -1, colour);
			}

		}

		if (finalStopIds.size() > 0) {
			Drawable busIcon = getResources().getDrawable(R.drawable.busicon);
			StopsNearMeOverlayItems stopIconsOverlay = new StopsNearMeOverlayItems(
					busIcon, this, STOPS_OVERLAY,
					routeSpinner);

			for (int i = 0; i < finalStopIds.size(); i++) {
				Stops stop = stopsFac.retrieve(finalStopIds.get(i));
				addStopToOverlay(stop, stopIconsOverlay, routeIds, stopShapes);
			}
			overlays.add(stopIconsOverlay);
		}
		
		return stopShapes;
	}
	
	/**
	 * Integer-id form of the method above, with the same clearing, per-direction scans and
	 * terminus layer.
	 */
	private StopsNearMeStopShape[] addStopShape(Integer[] routeIds, int colour, List<Overlay> overlays) {
		finalStopIds.clear();
		StopsNearMeStopShape[] stopShapes = new StopsNearMeStopShape[0];

		boolean hasDirectionId = tripsFac.hasDirectionId();

		for (int i = 0; i < routeIds.length; i++) {

			if (hasDirectionId) {
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], 0, colour);
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], 1, colour);
			} else {
				stopShapes = getStopShapesToAddForRouteId(stopShapes,
						routeIds[i], -1, colour);
			}

		}

		if (finalStopIds.size() > 0) {
			Drawable busIcon = getResources().getDrawable(R.drawable.busicon);
			StopsNearMeOverlayItems stopIconsOverlay = new StopsNearMeOverlayItems(
					busIcon, this, STOPS_OVERLAY,
					routeSpinner);

			for (int i = 0; i < finalStopIds.size(); i++) {
				Stops stop = stopsFac.retrieve(finalStopIds.get(i));
				addStopToOverlay(stop, stopIconsOverlay, routeIds, stopShapes);
			}
			overlays.add(stopIconsOverlay);
		}
		
		return stopShapes;
	}

	/**
	 * Builds path segments for one route and direction, and appends to finalStopIds. The loop
	 * treats a row whose stop sequence is 1 as the first stop of a new trip, so each trip's rows
	 * must be contiguous. Example: one trip A(1) B(2) C(3) D(4) with only B nearby. At A no
	 * segment is made. At B the segment B→C is added, and at C the segment C→D. D is the last row,
	 * so D joins finalStopIds and the flag resets for the next trip.
	 */
	private StopsNearMeStopShape[] getStopShapesToAddForRouteId(
			StopsNearMeStopShape[] stopShapes, String routeId,
			int directionId, int colour) {
		
		String[] tripIds = tripsFac.retrieveTripIdsForRouteIdWithoutShape(
				routeId, directionId);

		StopTimes[] stopTimes = stopTimesFac
				.retrieveStopTimesByTripIdsOrderByStopSequence(tripIds);

		boolean nearbyStopFound = false;

		for (int j = 0; j < stopTimes.length; j++) {
			// Row j has a successor in the same trip, so j to j+1 is a real segment.
			if (j + 1 < stopTimes.length
					&& stopTimes[j + 1].getStopSequence() != 1) {
				// Once a trip reaches a nearby stop, every later segment of that trip is recorded.
				// Segments before that stop are never recorded.
				if (!nearbyStopFound) {
					if (isStopNearby(stopTimes[j].getStopId()))
						nearbyStopFound = true;
				}
				if (nearbyStopFound) {
					// Found nearby stop, add stop to overlay
					int lastEnteredStop = stopTimes[j].getStopId();
					int nextStopId = stopTimes[j + 1].getStopId();
					boolean foundMatchingStop = false;
					// A from/to pair already present from another route or direction is shared:
					// the route id is added to that segment's list instead of creating a second
					// segment. When the id is already listed, the scan stops.
					for (int i = 0; i < stopShapes.length; i++) {
						if (stopShapes[i].getFromStopId() == lastEnteredStop
								&& stopShapes[i].getToStopId() == nextStopId) {
							foundMatchingStop = true;
							if (!stopShapes[i].getRouteId().contains(routeId))
								stopShapes[i].getRouteId().add(routeId);
							else
								break;
						}
					}
					if (!foundMatchingStop) {
						StopsNearMeStopShape newStopShape = new StopsNearMeStopShape(
								lastEnteredStop, nextStopId, colour, routeId);
						stopShapes = (StopsNearMeStopShape[]) ArrayUtils
								.addToArray(stopShapes, newStopShape,
										StopsNearMeStopShape.class);
					}

				}

			} else {
				// Final stop
				if (nearbyStopFound
						&& ((j + 1 < stopTimes.length && stopTimes[j + 1]
								.getStopSequence() == 1) || j + 1 >= stopTimes.length)) {
					if (!finalStopIds.contains(stopTimes[j].getStopId()))
						finalStopIds.add(stopTimes[j].getStopId());
				}
				// Resets the flag so that each trip must reach its own nearby stop before its
				// segments are drawn.
				nearbyStopFound = false;
			}
		}
		return stopShapes;
	}
	
	/**
	 * Integer-id form of the method above, using getRouteIdInt for the shared segment lists.
	 */
	private StopsNearMeStopShape[] getStopShapesToAddForRouteId(
			StopsNearMeStopShape[] stopShapes, int routeId,
			int directionId, int colour) {

		Integer[] tripIds = tripsFac.retrieveTripIdsForRouteIdWithoutShape(
				routeId, directionId);

		StopTimes[] stopTimes = stopTimesFac
				.retrieveStopTimesByTripIdsOrderByStopSequence(tripIds);

		boolean nearbyStopFound = false;

		for (int j = 0; j < stopTimes.length; j++) {
			if (j + 1 < stopTimes.length
					&& stopTimes[j + 1].getStopSequence() != 1) {
				if (!nearbyStopFound) {
					if (isStopNearby(stopTimes[j].getStopId()))
						nearbyStopFound = true;
				}
				if (nearbyStopFound) {
					// Found nearby stop, add stop to overlay
					int lastEnteredStop = stopTimes[j].getStopId();
					int nextStopId = stopTimes[j + 1].getStopId();
					boolean foundMatchingStop = false;
					for (int i = 0; i < stopShapes.length; i++) {
						if (stopShapes[i].getFromStopId() == lastEnteredStop
								&& stopShapes[i].getToStopId() == nextStopId) {
							foundMatchingStop = true;
							if (!stopShapes[i].getRouteIdInt().contains(routeId))
								stopShapes[i].getRouteIdInt().add(routeId);
							else
								break;
						}
					}
					if (!foundMatchingStop) {
						StopsNearMeStopShape newStopShape = new StopsNearMeStopShape(
								lastEnteredStop, nextStopId, colour, routeId);
						stopShapes = (StopsNearMeStopShape[]) ArrayUtils
								.addToArray(stopShapes, newStopShape,
										StopsNearMeStopShape.class);
					}

				}

			} else {
				// Final stop
				if (nearbyStopFound
						&& ((j + 1 < stopTimes.length && stopTimes[j + 1]
								.getStopSequence() == 1) || j + 1 >= stopTimes.length)) {
					if (!finalStopIds.contains(stopTimes[j].getStopId()))
						finalStopIds.add(stopTimes[j].getStopId());
				}
				nearbyStopFound = false;
			}
		}
		return stopShapes;
	}

	/**
	 * Linear scan of nearbyStops. It runs for each row until the trip finds a nearby stop, and a
	 * stop id of -1 is never treated as nearby.
	 */
	private boolean isStopNearby(int stopId) {
		if (stopId != -1) {
			for (int i = 0; i < nearbyStops.length; i++) {
				if (nearbyStops[i].getStopId() == stopId)
					return true;
			}
		}

		return false;
	}

	/**
	 * Adds one path overlay per segment, looking up both end stops for their coordinates. The two
	 * constructors take the route list and the colour in opposite order, chosen by database
	 * version.
	 */
	private void addStopShapesToMap(StopsNearMeStopShape[] stopShapes) {
		for (int i = 0; i < stopShapes.length; i++) {
			Stops fromStop = stopsFac.retrieve(stopShapes[i].getFromStopId());
			Stops toStop = stopsFac.retrieve(stopShapes[i].getToStopId());
			GeoPoint point1 = new GeoPoint(fromStop.getLatitudeAs1E6(),
					fromStop.getLongitudeAs1E6());
			GeoPoint point2 = new GeoPoint(toStop.getLatitudeAs1E6(),
					toStop.getLongitudeAs1E6());
			if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION)
				mapView.getOverlays().add(
						new StopsNearMeDirectionPathOverlay(point1, point2,
								stopShapes[i].getRouteIdInt(), stopShapes[i].getColour()));
			else mapView.getOverlays().add(
					new StopsNearMeDirectionPathOverlay(point1, point2,
							stopShapes[i].getColour(), stopShapes[i].getRouteId()));
					 
		}
	}

	/**
	 * The spinner position indexes routeIds, which updateRouteList used to build the entries. A
	 * position of -1, or one past the end of the array, gives null.
	 */
	private String getSelectedRoute() {
		try {
			if (routeSpinner.getSelectedItemPosition() != -1) {
				return routeIds[routeSpinner.getSelectedItemPosition()];
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Do nothing

		}
		return null;
	}
	
	/**
	 * Integer form. It returns -1 when nothing is selected or the position is out of range.
	 */
	private int getSelectedRouteInt() {
		try {
			if (routeSpinner.getSelectedItemPosition() != -1) {
				return routeIdsInt[routeSpinner.getSelectedItemPosition()];
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Do nothing

		}
		return -1;
	}

	/**
	 * Recolours every segment whose route list contains routeId and moves it to the end of the
	 * overlay list, so it is drawn after the others and shows on top where routes share a segment.
	 * Removal goes through the iterator, and the re-adding waits until the loop ends so the list
	 * is not changed while it is being iterated.
	 */
	private void changeRouteShapeColour(String routeId, int colour) {
		Iterator<Overlay> iterator = mapView.getOverlays()
				.iterator();
		ArrayList<StopsNearMeDirectionPathOverlay> tempOverlays = new ArrayList<StopsNearMeDirectionPathOverlay>();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay instanceof StopsNearMeDirectionPathOverlay
					&& ((StopsNearMeDirectionPathOverlay) overlay)
							.getRouteId().contains(routeId)) {
				((StopsNearMeDirectionPathOverlay) overlay)
						.setColour(colour);
				tempOverlays
						.add(((StopsNearMeDirectionPathOverlay) overlay));
				iterator.remove();
			}
		}

		for (int i = 0; i < tempOverlays.size(); i++) {
			mapView.getOverlays().add(tempOverlays.get(i));
		}
	}
	
	/**
	 * Integer form, matching on getRouteIdInt.
	 */
	private void changeRouteShapeColour(int routeId, int colour) {
		Iterator<Overlay> iterator = mapView.getOverlays()
				.iterator();
		ArrayList<StopsNearMeDirectionPathOverlay> tempOverlays = new ArrayList<StopsNearMeDirectionPathOverlay>();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay instanceof StopsNearMeDirectionPathOverlay
					&& ((StopsNearMeDirectionPathOverlay) overlay)
							.getRouteIdInt().contains(routeId)) {
				((StopsNearMeDirectionPathOverlay) overlay)
						.setColour(colour);
				tempOverlays
						.add(((StopsNearMeDirectionPathOverlay) overlay));
				iterator.remove();
			}
		}

		for (int i = 0; i < tempOverlays.size(); i++) {
			mapView.getOverlays().add(tempOverlays.get(i));
		}
	}

	/**
	 * Removes every path segment but leaves the marker layers and the location overlay.
	 */
	private void clearExistingStopShapes() {
		Iterator<Overlay> iterator = mapView.getOverlays()
				.iterator();
		while (iterator.hasNext()) {
			Overlay overlay = iterator.next();
			if (overlay instanceof StopsNearMeDirectionPathOverlay) {
				iterator.remove();
			}
		}
	}

	/**
	 * One search pass at the current radius. When a pass finds too few stops, its onPostExecute
	 * starts a fresh instance with the radius grown by 100, so every pass shows its own progress
	 * dialog.
	 */
	private class FindNearbyStopsTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;
		private boolean foundStops;
		private StopsNearMeStopShape[] stopShapes;
		private GeoPoint point;
		/**
		 * Layers are built here off the UI thread and attached to the map only in onPostExecute.
		 */
		private List<Overlay> stopOverlays = new ArrayList<Overlay>();
		private boolean corrupt;

		@Override
		protected void onPreExecute() {
			// No dialog is created while the activity is finishing, and onPostExecute checks for
			// null before dismissing.
			if (!StopsNearMe.this.isFinishing()) {
				dialog = new ProgressDialog(StopsNearMe.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle("Finding Nearby Stops");
				dialog.setMessage("Finding all stops within " + stopsDistance
						+ " metres, this may take a few moments.");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Without a fix nothing is searched and point stays null, so onPostExecute shows the
			// location error.
			if (userLocation != null) {
				try {
					point = new GeoPoint(
							locationUtil.convertDoubleTo1E6(userLocation
									.getLatitude()),
							locationUtil.convertDoubleTo1E6(userLocation
									.getLongitude()));
					// The map is centred on point in onPostExecute, on the UI thread.

					if (stopsDistance == 100) {
						stopLocations = locationUtil.findAllStops(userLocation);
					}
					Stops[] stops = locationUtil.findStopsNearMe(stopLocations,
							stopsDistance);

					// A pass is accepted with more than four stops, or with at least one stop once
					// the radius is 2900 m or more. For example, three stops at 100 m are rejected
					// and the next pass uses 200 m, while two stops at 2900 m are accepted because
					// 2900 + 100 reaches 3000.
					if (stops.length > 4 || (stops.length > 0 && stopsDistance + 100 >= 3000)) {
						// The new marker layers are collected in stopOverlays. onPostExecute puts them
						// on the map, on the UI thread that draws it.
						foundStops = true;
						nearbyStops = stops;
					
						if (Application.getDBVersion(StopsNearMe.this) == DBAdapter.UPDATED_DATABASE_VERSION) {
							Integer[] tripIds = stopTimesFac
									.retrieveTripIdsForStopsInt(stops);
						
							routeIdsInt = tripsFac.retrieveRouteIdsForTripIds(tripIds);
							// This also builds a separate marker layer for the end stops of trips that
							// pass a nearby stop. The shapes it returns are used to decide which
							// routes each nearby stop is labelled with.
							stopShapes = addStopShape(routeIdsInt, Color.BLUE, stopOverlays);
						
							Drawable busIcon = getResources().getDrawable(R.drawable.busicon);
							StopsNearMeOverlayItems stopIconsOverlay = new StopsNearMeOverlayItems(
									busIcon, StopsNearMe.this,
									STOPS_OVERLAY, routeSpinner);

							for (int i = 0; i < stops.length; i++) {
								Stops stop = stops[i];
								addStopToOverlay(stop, stopIconsOverlay, routeIdsInt,
										stopShapes);
							}
							stopOverlays.add(stopIconsOverlay);
						} else {

							String[] tripIds = stopTimesFac
									.retrieveTripIdsForStops(stops);
							routeIds = tripsFac.retrieveRouteIdsForTripIds(tripIds);
						
							stopShapes = addStopShape(routeIds, Color.BLUE, stopOverlays);
						
							Drawable busIcon = getResources().getDrawable(R.drawable.busicon);
							StopsNearMeOverlayItems stopIconsOverlay = new StopsNearMeOverlayItems(
									busIcon, StopsNearMe.this, STOPS_OVERLAY,
									routeSpinner);
							for (int i = 0; i < stops.length; i++) {
								Stops stop = stops[i];
								addStopToOverlay(stop, stopIconsOverlay, routeIds,
										stopShapes);
							}
							stopOverlays.add(stopIconsOverlay);
						}
					}
				} catch (SQLiteDatabaseCorruptException e) {
					// The flag lets onPostExecute show the error on the UI thread.
					corrupt = true;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any error dialog or follow-up pass, because a follow-up pass opens
			// a dialog of its own.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Zoom level 12 is applied whenever a fix was available, even when no stops were
			// found.
			if (point != null) {
				mapView.getController().setCenter(point);
				mapView.getController().setZoom(12);
			}
			// The branches are checked in order: corrupt database, no location, give up, widen, or
			// show the results.
			if (corrupt) {
				if (!StopsNearMe.this.isFinishing()) {
					PresentationUtil
							.createDialog(
									StopsNearMe.this,
									"Error",
									"Unfortunately the database is corrupt, have you been having trouble with your SD card? " +
									"A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
				}
			} else if (userLocation == null) {
				if (!StopsNearMe.this.isFinishing()) {
					PresentationUtil
							.createDialog(
									StopsNearMe.this,
									"Error",
									"User location unavailable, please try again in a few moments once your device has found your location.");
				}
			} else if (!foundStops && stopsDistance >= 3000 || stopLocations.length == 0) {
				if (!StopsNearMe.this.isFinishing()) {
					PresentationUtil.createDialog(StopsNearMe.this, "Error",
							"Unable to find any nearby stops.");
				}
			} else if(!foundStops && stopsDistance < 3000) {
				// The same radius field is read by the new task's dialog text and by its search.
				stopsDistance = stopsDistance + 100;
				new FindNearbyStopsTask().execute();
			} else {
				// Removes only the previous nearby-stops marker layers and adds the new ones. The
				// path segments are cleared below, just before the new ones are drawn.
				Iterator<Overlay> iterator = mapView.getOverlays()
						.iterator();
				while (iterator.hasNext()) {
					Overlay overlay = iterator.next();
					if (overlay instanceof StopsNearMeOverlayItems
							&& ((StopsNearMeOverlayItems) overlay)
									.getOverlayType().equals(
											StopsNearMe.STOPS_OVERLAY)) {
						iterator.remove();
					}
				}
				mapView.getOverlays().addAll(stopOverlays);

				// The spinner is filled from the route array that matches the database version,
				// keeping positions aligned with getSelectedRoute and getSelectedRouteInt.
				if (Application.getDBVersion(StopsNearMe.this) == DBAdapter.UPDATED_DATABASE_VERSION) {
					updateRouteList(routeIdsInt);
				} else {
					updateRouteList(routeIds);
				}

				// Old segments are removed before the new ones are added, so segments from an
				// earlier search never mix with the current one.
				clearExistingStopShapes();

				addStopShapesToMap(stopShapes);

				mapView.postInvalidate();
			}
		}

	}

	/**
	 * doInBackground does no work. The recolouring happens in onPostExecute on the UI thread,
	 * which owns the map, while the progress dialog stays up.
	 */
	private class UpdateRouteColourTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			if (!StopsNearMe.this.isFinishing()) {
				dialog = new ProgressDialog(StopsNearMe.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle("Updating Map");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The previous route is set back to blue before the new one turns red, so a segment
			// shared by both routes ends up red. The current route is then updated before the stop
			// icons are redrawn, because changeStopColours and changeStopColoursInt read it.
			if (Application.getDBVersion(StopsNearMe.this) == DBAdapter.UPDATED_DATABASE_VERSION) {	
				int selectedRouteInt = getSelectedRouteInt();
				if (currentRouteInt != -1) {
					changeRouteShapeColour(currentRouteInt, Color.BLUE);
				}
				if (selectedRouteInt != -1) {
					changeRouteShapeColour(selectedRouteInt, Color.RED);
				}
				currentRouteInt = selectedRouteInt;
				changeStopColoursInt();
			} else {
				String selectedRoute = getSelectedRoute();
				if(!StringUtil.isEmpty(currentRoute)) {
					changeRouteShapeColour(currentRoute, Color.BLUE);
				}
				if (!StringUtil.isEmpty(selectedRoute)) {
					changeRouteShapeColour(selectedRoute, Color.RED);
				}	
				currentRoute = selectedRoute;
				changeStopColours();
			}
			
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			mapView.postInvalidate();

		}

	}

	/**
	 * Stops both location providers and location tracking while the screen is hidden. onResume
	 * registers them again with a new listener.
	 */
	@Override
	protected void onPause() {
		myLocationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}

	/**
	 * Releases location updates again in case the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		myLocationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

}
