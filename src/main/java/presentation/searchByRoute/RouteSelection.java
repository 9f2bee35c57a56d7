/*
 * Shows the first tab of a search by route: a row of transport-type checkboxes, a search box and a
 * list of the routes available today, filtered by both. ProcessFilterStopsTask loads allRoutes off
 * the UI thread, and updateRouteList turns it into the filtered routes array and a list adapter,
 * so list positions index into routes. Picking a row, or a route chosen earlier on the map and
 * picked up in onResume, goes through routeSelectedAction. That method stores the route in the
 * parent SearchByRouteTabWidget's search details and runs ProcessGetStopsForRouteTask to fill in
 * trips and stops before the stop tab is enabled. Every tab and search-detail call goes through
 * getParent(), so the activity works only inside that tab widget. When no routes load, the user is
 * offered a timetable update check through CheckForTimetableUpdatesTask.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;
import java.util.Vector;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;
import presentation.setup.TimetableDownload;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.routes.BasicRoute;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.helpers.LocalSettingsHelper;
import source.helpers.StopsHelper;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard;
import source.util.AdUtil;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.StringUtil;

/**
 * Implements the soft keyboard listener so the ad banner can be hidden while the keyboard is up.
 */
public class RouteSelection extends ExtendedActivity implements RelativeLayoutThatDetectsSoftKeyboard.Listener {
	private EditText routeSearch;
	private ListView routeList;
	/**
	 * Row values for the adapter, rebuilt from routes on each filter pass; a route whose RouteData
	 * cannot be built gets no row.
	 */
	private Vector<RouteData> data;
	private LayoutInflater mInflater;
	/**
	 * Last search text, written by the text watcher and the checkbox handlers and read by
	 * ProcessFilterStopsTask when it rebuilds the list; null until one of them runs.
	 */
	private String searchText;
	/**
	 * Set true at the start of each route load and set false by updateRouteList when no routes
	 * come back; the filter task's onPostExecute offers a timetable check when it is false.
	 */
	private boolean timetableAvailable;
	/**
	 * Database accessors shared by the handlers and both tasks, each built with this activity as
	 * its context.
	 */
	RoutesFactory routesFac = new RoutesFactory(this);
	StopsFactory stopsFac = new StopsFactory(this);
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	/**
	 * Routes available on the current date; the filter task reloads it on every run, and
	 * updateRouteList loads it only while it is null or empty.
	 */
	private BasicRoute[] allRoutes;
	/**
	 * Subset of allRoutes that passes the current filter, in the same order as the list rows; the
	 * item click handler indexes it by row position. It starts empty so getRoutes never returns
	 * null before the first filter pass.
	 */
	private BasicRoute[] routes = new BasicRoute[0];
	/**
	 * One checkbox per transport type; a type the database has no routes for is hidden and
	 * unchecked, so its routes never pass the filter.
	 */
	private CheckBox train;
	private CheckBox bus;
	private CheckBox subway;
	private CheckBox tram;
	private CheckBox ferry;
	private CheckBox cableCar;
	private CheckBox funicular;
	private CheckBox gondola;
	/**
	 * Banner view, created only when ads are displayed and null otherwise, which
	 * onSoftKeyboardShown checks.
	 */
	private AdView ad;

	private VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the whole view tree in code: a keyboard-detecting root holds a vertical column
		// (checkboxes, search row, route list) and, when ads are on, a banner pinned to the
		// bottom. No routes are loaded here; onResume fills the list when this tab is current.
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Root layout that calls back onSoftKeyboardShown when the soft keyboard appears or hides.
		RelativeLayoutThatDetectsSoftKeyboard rl = new RelativeLayoutThatDetectsSoftKeyboard(this);
		rl.setListener(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		LinearLayout parentLL = new LinearLayout(this);
		// Ids 1 and 2 let the RelativeLayout rules refer to the column and the ad banner; with ads
		// shown, the column is placed above view 2 so the list never runs under the banner.
		parentLL.setId(1);
		parentLL.setOrientation(LinearLayout.VERTICAL);
		parentLL.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams parentLLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parentLLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (Application.isDisplayAds(getApplicationContext())) {
			parentLLParams.addRule(RelativeLayout.ABOVE, 2);
		}
		parentLL.setLayoutParams(parentLLParams);
		
		// Each hasX call queries the database, so a SQLite failure here stops building the
		// checkbox row; the search box and list below are still built and an error dialog is
		// shown.
		try {

			LinearLayout transportGroup = new LinearLayout(this);
			transportGroup.setOrientation(LinearLayout.HORIZONTAL);
			// Density turns the fixed 80 dp checkbox width into pixels, e.g. density 1.5 gives
			// (int)(80 * 1.5) = 120 px.
			float scale = getResources().getDisplayMetrics().density;
			
			bus = new CheckBox(this);
			bus.setButtonDrawable(R.drawable.bus_checkbox);
			// A type with no routes is unchecked as well as hidden, so the user cannot turn it on
			// and updateRouteList drops routes of that type.
			if (routesFac.hasBus()) {
				bus.setChecked(true);
			} else {
				bus.setChecked(false);
				bus.setVisibility(View.GONE);
			}
			bus.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			bus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The current search text is saved first so the filter task applies both
					// the new checkbox state and the typed text.
					searchText = routeSearch.getText().toString();
					try {
						// Each click re-reads today's routes in the background and rebuilds the
						// list with the new checkbox state; the catch covers only errors thrown
						// while starting the task, since doInBackground reports its own.
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(bus);
	
			train = new CheckBox(this);
			train.setButtonDrawable(R.drawable.train_checkbox);
			if (routesFac.hasTrain()) {
				train.setChecked(true);
			} else {
				train.setChecked(false);
				train.setVisibility(View.GONE);
			}
			train.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			train.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(train);
	
			subway = new CheckBox(this);
			// Subway reuses the train drawable, and cable car, gondola and funicular reuse the
			// tram drawable, so those checkboxes look alike.
			subway.setButtonDrawable(R.drawable.train_checkbox);
			if (routesFac.hasSubway()) {
				subway.setChecked(true);
			} else {
				subway.setChecked(false);
				subway.setVisibility(View.GONE);
			}
			subway.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			subway.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(subway);
	
			tram = new CheckBox(this);
			tram.setButtonDrawable(R.drawable.tram_checkbox);
			if (routesFac.hasTram()) {
				tram.setChecked(true);
			} else {
				tram.setChecked(false);
				tram.setVisibility(View.GONE);
			}
			tram.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			tram.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(tram);
	
			ferry = new CheckBox(this);
			ferry.setButtonDrawable(R.drawable.ferry_checkbox);
			if (routesFac.hasFerry()) {
				ferry.setChecked(true);
			} else {
				ferry.setChecked(false);
				ferry.setVisibility(View.GONE);
			}
			ferry.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			ferry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(ferry);
	
			cableCar = new CheckBox(this);
			cableCar.setButtonDrawable(R.drawable.tram_checkbox);
			if (routesFac.hasCableCar()) {
				cableCar.setChecked(true);
			} else {
				cableCar.setChecked(false);
				cableCar.setVisibility(View.GONE);
			}
			cableCar.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			cableCar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(cableCar);
	
			gondola = new CheckBox(this);
			gondola.setButtonDrawable(R.drawable.tram_checkbox);
			if (routesFac.hasGondola()) {
				gondola.setChecked(true);
			} else {
				gondola.setChecked(false);
				gondola.setVisibility(View.GONE);
			}
			gondola.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			gondola.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(gondola);
	
			funicular = new CheckBox(this);
			funicular.setButtonDrawable(R.drawable.tram_checkbox);
			if (routesFac.hasFunicular()) {
				funicular.setChecked(true);
			} else {
				funicular.setChecked(false);
				funicular.setVisibility(View.GONE);
			}
			funicular.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), LinearLayout.LayoutParams.WRAP_CONTENT));
			funicular.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchText = routeSearch.getText().toString();
					try {
						new ProcessFilterStopsTask().execute();
					} catch (SQLiteDatabaseCorruptException e) {
						if (!isFinishing()) {
							PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
						}
					}
				}
			});
			transportGroup.addView(funicular);
	
			parentLL.addView(transportGroup);
			
		} catch (SQLiteException e) {
			if (!isFinishing()) {
				PresentationUtil.createDialog(this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
			}
		}
			
		LinearLayout searchLL = new LinearLayout(this);
		searchLL.setOrientation(LinearLayout.HORIZONTAL);
		searchLL.setBackgroundColor(getResources().getColor(R.color.Black));

		// Search box for filtering by route name; suggestions are turned off so the raw typed text
		// reaches the watcher.
		routeSearch = new EditText(this);
		routeSearch.setMinEms(10);
		routeSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		routeSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke on the UI thread, without the progress dialog that
				// the checkbox path shows; updateRouteList queries the database here only when
				// allRoutes is still empty.
				searchText = s.toString();
				CustomRouteListAdapter adapter = updateRouteList(searchText);
				routeList.setAdapter(adapter);
			}

		});
		searchLL.addView(routeSearch);

		Button clear = new Button(this);
		clear.setText("Clear");
		clear.setTextColor(getResources().getColor(R.color.White));
		clear.setBackgroundResource(R.layout.buttonsmall);
		clear.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which rebuilds the list with no text
				// filter.
				routeSearch.setText("");
			}
		});
		searchLL.addView(clear);

		parentLL.addView(searchLL);

		routeList = new ListView(this);
		routeList.setFastScrollEnabled(true);
		routeList.setSelected(false);
		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row position indexes routes, which updateRouteList rebuilt together with the
				// adapter that was set on this list. Schema version 2 looks routes up by integer
				// id; older schemas use the string id.
				if (getSearchDetails().isVersion2Schema()) {
					Routes route = routesFac.retrieveRouteId(routes[position].getRouteIdInt());
					routeSelectedAction(route);
				} else {
					Routes route = routesFac.retrieveRouteId(routes[position].getRouteId());
					routeSelectedAction(route);
				}
			}

		});

		parentLL.addView(routeList);
		
		rl.addView(parentLL);
		
		if (Application.isDisplayAds(getApplicationContext())) {
			// The ad unit id is chosen from the app's configured location.
			ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(2);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			// Initiate a generic request to load it with an ad
			final AdRequest adReq = new AdRequest();
			// Test ads are requested while the app is in dev mode.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
		
		setContentView(rl);
	}
	
	private void routeSelectedAction(Routes route) {
		
		// With no earlier selection, the route is stored directly and its stops are loaded.
		if (getSearchDetails().getSelectedRoute() != null) {
			// A route was already selected: if it is the same route, just go
			// to the next tab; otherwise reset the search details and disable
			// the following tabs until the new route's details are loaded.
			if ((getSearchDetails().isVersion2Schema() || getSearchDetails().getSelectedRoute().getRouteId().equals(route.getRouteId()))
					&& (!getSearchDetails().isVersion2Schema() || getSearchDetails().getSelectedRoute().getRouteIdInt() == route.getRouteIdInt())) {
				// Reached when the ids match for the active schema. With version 2, the first
				// clause is always true and the int ids decide, e.g. 12 == 12; otherwise the
				// second clause is always true and the string ids decide.
				setTabSelectable(SearchByRouteTabWidget.STOP_SELECTION_INDEX, true);
				switchTabInActivity(SearchByRouteTabWidget.STOP_SELECTION_INDEX);
				return;
			}
			// The two display options survive the reset. Marking the search as subsequent stops
			// ProcessGetStopsForRouteTask from resetting onlyShowTimedStops to the timepoint
			// default.
			boolean showAlternateRoutes = getSearchDetails().isShowAlternateRoutes();
			boolean onlyShowTimedStops = getSearchDetails().isOnlyShowTimedStops();
			setSearchDetails(new SearchByRoute());
			getSearchDetails().setShowAlternateRoutes(showAlternateRoutes);
			getSearchDetails().setSubsequentSearch(true);
			getSearchDetails().setOnlyShowTimedStops(onlyShowTimedStops);
			// The later tabs stay disabled until the stop task succeeds and re-enables the stop
			// tab.
			setTabSelectable(SearchByRouteTabWidget.STOP_SELECTION_INDEX, false);
			setTabSelectable(SearchByRouteTabWidget.TIME_SELECTION_INDEX, false);
			setTabSelectable(SearchByRouteTabWidget.DETAILS_INDEX, false);
		}
		getSearchDetails().setSelectedRoute(route);
		
		// The task reads the selected route set just above, so that assignment must come first; on
		// failure the task clears the selection again.
		new ProcessGetStopsForRouteTask().execute();
	}

	protected void onResume() {
		// Each resume handles two cases: a route handed over from the map, and a first load of the
		// route list.
		super.onResume();

		if (getSearchDetails() != null && (!StringUtil.isEmpty(getSearchDetails().getMapSelectedRouteId()) || getSearchDetails().getMapSelectedRouteIdInt() != -1)) {
			// a route has been previously selected from the map, load it now.
			setTabVisible(SearchByRouteTabWidget.ROUTE_SELECTION_INDEX);
			setTabVisible(SearchByRouteTabWidget.STOP_SELECTION_INDEX);

			// This local factory shadows the field of the same name; both are built on this
			// activity.
			RoutesFactory routesFac = new RoutesFactory(this);
			Routes route;
			
			if (getSearchDetails().isVersion2Schema()) {
				route = routesFac.retrieveRouteId(getSearchDetails().getMapSelectedRouteIdInt());
				// The map selection is cleared after use, to -1 for int ids and to null for string
				// ids, so the next resume does not select the route again.
				getSearchDetails().setMapSelectedRouteIdInt(-1);
			} else {
				route = routesFac.retrieveRouteId(getSearchDetails().getMapSelectedRouteId());
				getSearchDetails().setMapSelectedRouteId(null);
			}
			routeSelectedAction(route);

		}

		// Routes are loaded only when this tab is showing and nothing has been loaded yet, so
		// returning to the tab keeps the current list and filter.
		if (getCurrentTab() == SearchByRouteTabWidget.ROUTE_SELECTION_INDEX && (allRoutes == null || allRoutes.length == 0)) {
			try {
				new ProcessFilterStopsTask().execute();
			} catch (SQLiteDatabaseCorruptException e) {
				if (!isFinishing()) {
					PresentationUtil.createDialog(this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
				}
			}
		}
	}

	/**
	 * Parse the results of a route selection, retrieve possible from and to
	 * stops for that route. This only happens if a route is selected.
	 */
	private class ProcessGetStopsForRouteTask extends AsyncTask<Void, Void, String> {
		/**
		 * Error state is set in doInBackground and read in onPostExecute, which runs after it on
		 * the UI thread.
		 */
		private ProgressDialog dialog;
		private boolean hasError;
		private String errorMessage;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RouteSelection.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Finding stops");
			dialog.setMessage("This may take a few moments");
			// The user can cancel the spinner, but cancelling the dialog does not stop the task.
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				// The schema version is decided from the installed database version on every run,
				// and it selects which id form, int or string, every lookup below uses.
				getSearchDetails().setVersion2Schema(Application.getDBVersion(RouteSelection.this) == DBAdapter.UPDATED_DATABASE_VERSION);
				if (getSearchDetails().isVersion2Schema()) {					
					// Whether the route has a shape id picks the boolean flag passed to
					// retrieveTripIdsForRouteId; the other arguments are the same in both calls.
					if (tripsFac.hasShapeIdForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt())) {
						getSearchDetails().setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), true, -1));
					} else {
						getSearchDetails().setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), false, -1));
					}
					
					// No trips means the route has no service in the data; the route's name goes
					// into the error, and onPostExecute drops the selection.
					if (getSearchDetails().getTripIdsForRouteIdInt() == null || getSearchDetails().getTripIdsForRouteIdInt().length == 0) {
						hasError = true;
						errorMessage = getSearchDetails().getSelectedRoute().getRouteNameForRoute(true) + " service currently unavailable.";
					} else {
						// Records which optional trip and stop-time columns the data has, on the
						// shared search details.
						getSearchDetails().setHasDirectionId(tripsFac.hasDirectionId());
						getSearchDetails().setHasTimepoint(stopTimesFac.hasTimepoint());
						getSearchDetails().setHasPickupType(stopTimesFac.hasPickupType());
						getSearchDetails().setHasDropOffType(stopTimesFac.hasDropOffType());
	
						// On a first search the timed-stops option defaults to whether timepoints
						// exist; a subsequent search keeps the choice carried over by
						// routeSelectedAction.
						if (!getSearchDetails().isSubsequentSearch()) {
							getSearchDetails().setOnlyShowTimedStops(getSearchDetails().isHasTimepoint());
						}
	
						Integer finalStopIds[] = null;
						
						if (!Application.getLocation(RouteSelection.this).equals("Adelaide")) {
							// Restrict the stops to the final stops of the route's trips.
							finalStopIds = stopsFac.retrieveFinalStopIdsForTripIds(getSearchDetails().getTripIdsForRouteIdInt());
						}
	
						// From stops are limited to timed stops only when the data has timepoints
						// and the option is on; e.g. timepoints present but the option off lists
						// every stop.
						getSearchDetails().setFromStops(
								stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteIdInt(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(),
										true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(RouteSelection.this)), finalStopIds));
	
						getSearchDetails().setLastStops(
								stopsFac.retrieve999StopsForTripIds(getSearchDetails().getTripIdsForRouteIdInt(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(),
										getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(RouteSelection.this)), finalStopIds));
	
						// The first from stop becomes the default; an empty list leaves the from
						// stop unset.
						if (getSearchDetails().getFromStops().length > 0) {
							getSearchDetails().setFromStop(getSearchDetails().getFromStops()[0].getStopId());
						}
	
						getSearchDetails().setInitialStopsViewing(true);
	
						StopsHelper stopsHelper = new StopsHelper(getApplicationContext());
	
						// To stops are worked out from the search details after the from stops,
						// last stops and default from stop above are set; the first one becomes
						// the default when any exist.
						getSearchDetails().setToStops(stopsHelper.getToStops(getSearchDetails()));
						if (getSearchDetails().getToStops() != null && getSearchDetails().getToStops().length > 0) {
							getSearchDetails().setToStop(getSearchDetails().getToStops()[0].getStopId());
						}
						getSearchDetails().setToStopExists(true);
					}
				} else {
					// The same steps as the version 2 branch, using string route and trip ids.
					if (tripsFac.hasShapeIdForRouteId(getSearchDetails().getSelectedRoute().getRouteId())) {
						getSearchDetails().setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), true, -1));
					} else {
						getSearchDetails().setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), false, -1));
					}
					
					if (getSearchDetails().getTripIdsForRouteId() == null || getSearchDetails().getTripIdsForRouteId().length == 0) {
						hasError = true;
						errorMessage = getSearchDetails().getSelectedRoute().getRouteNameForRoute(true) + " service currently unavailable.";
					} else {
						getSearchDetails().setHasDirectionId(tripsFac.hasDirectionId());
						getSearchDetails().setHasTimepoint(stopTimesFac.hasTimepoint());
						getSearchDetails().setHasPickupType(stopTimesFac.hasPickupType());
						getSearchDetails().setHasDropOffType(stopTimesFac.hasDropOffType());
	
						if (!getSearchDetails().isSubsequentSearch()) {
							getSearchDetails().setOnlyShowTimedStops(getSearchDetails().isHasTimepoint());
						}
	
						Integer finalStopIds[] = null;
						
						if (!Application.getLocation(RouteSelection.this).equals("Adelaide")) {
							// Restrict the stops to the final stops of the route's trips.
							finalStopIds = stopsFac.retrieveFinalStopIdsForTripIds(getSearchDetails().getTripIdsForRouteId());
						}
	
						getSearchDetails().setFromStops(
								stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteId(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(),
										true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(RouteSelection.this)), finalStopIds));
	
						getSearchDetails().setLastStops(
								stopsFac.retrieve999StopsForTripIds(getSearchDetails().getTripIdsForRouteId(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(),
										getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(RouteSelection.this)), finalStopIds));
	
						if (getSearchDetails().getFromStops().length > 0) {
							getSearchDetails().setFromStop(getSearchDetails().getFromStops()[0].getStopId());
						}
	
						getSearchDetails().setInitialStopsViewing(true);
	
						StopsHelper stopsHelper = new StopsHelper(getApplicationContext());
	
						getSearchDetails().setToStops(stopsHelper.getToStops(getSearchDetails()));
						if (getSearchDetails().getToStops() != null && getSearchDetails().getToStops().length > 0) {
							getSearchDetails().setToStop(getSearchDetails().getToStops()[0].getStopId());
						}
						getSearchDetails().setToStopExists(true);
					}
				}
			} catch (SQLiteDatabaseCorruptException e) {
				// Only a corrupt database is caught here; the message is shown by onPostExecute.
				errorMessage = "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.";
				hasError = true;
			}

			// The result string is unused; the outcome is carried in hasError and errorMessage.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismiss can throw when the activity's window has already gone, so any failure is
			// ignored.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// Ignore
				}
			}

			if (!hasError) {
				setTabSelectable(SearchByRouteTabWidget.STOP_SELECTION_INDEX, true);
				switchTabInActivity(SearchByRouteTabWidget.STOP_SELECTION_INDEX);		
			} else {
				// The isFinishing check keeps a dialog from being shown on an activity that is
				// closing.
				if (!isFinishing()) {
					PresentationUtil.createDialog(RouteSelection.this, "Error", errorMessage);
				}
				// Clearing the selection means a later pick of the same route reloads its stops
				// instead of jumping to the stop tab.
				getSearchDetails().setSelectedRoute(null);
			}
		}

	}

	/**
	 * Take the search results and parse them into the route search list.
	 */
	private class ProcessFilterStopsTask extends AsyncTask<Void, Void, String> {
		/**
		 * corrupt carries a database failure from the background step to onPostExecute.
		 */
		private ProgressDialog dialog;
		private CustomRouteListAdapter adapter;
		private boolean corrupt;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(RouteSelection.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Finding routes");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Reset before each load; updateRouteList, run later in onPostExecute, sets it false
			// again if no routes come back.
			timetableAvailable = true;
			// Only the routes are read here. A database error is kept for onPostExecute, which
			// shows it.
			try {
				// Routes are loaded for the current date and time, replacing any earlier list, so
				// every run refreshes allRoutes.
				allRoutes = routesFac.retrieveAvailableRoutes(new Date());
			} catch (SQLiteDatabaseCorruptException e) {
				corrupt = true;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is built and attached here, on the UI thread that the search box also
			// filters on, so routes always matches the rows shown. It reads the searchText field,
			// so click handlers must store the current search text before starting the task.
			if (!corrupt) {
				adapter = updateRouteList(searchText);
				routeList.setAdapter(adapter);
			}

			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// Ignore
				}
			}

			// A corrupt database skips the list update, so the previous rows stay, and
			// timetableAvailable keeps the true value set in doInBackground; only the
			// corrupt-database message is shown.
			if (corrupt && !isFinishing()) {
				PresentationUtil.createDialog(RouteSelection.this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
			}

			// Reached only after a load that found no routes at all.
			if (!timetableAvailable && !isFinishing()) {
				// No routes available from the DB, the timetable is probably out of date
				AlertDialog.Builder ad = new AlertDialog.Builder(RouteSelection.this);
				ad.setTitle("Outdated Timetable");
				ad
						.setMessage("It appears your timetable is out of date, no routes or times will be available until you update your timetable. Would you like to check for updates now?");
				ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Yes clicked, check for updates now
						new CheckForTimetableUpdatesTask().execute();
					}
				});
				ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// No clicked, do nothing
					}
				});
				// Showing can fail if the activity is no longer valid; the dialog is then skipped.
				try {
					ad.create().show();
				} catch (Exception e) {
					// Do nothing
				}
			}
		}

	}

	public void switchTabInActivity(long indexTabToSwitchTo) {
		// Hides the soft keyboard opened by the search box, then asks the parent tab widget to
		// show the stop selection tab.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(routeSearch.getWindowToken(), 0);
		((SearchByRouteTabWidget)getParent()).switchTab(SearchByRouteTabWidget.STOP_SELECTION_INDEX);
	}

	/**
	 * Builds the list adapter from allRoutes for the given text and the checkbox states,
	 * rebuilding routes and data to match. A route passes when its type is checked and the text is
	 * empty or is found, ignoring case, in its short or long name; e.g. text "10" keeps short name
	 * "110" and long name "Route 10 City" but drops "12". Runs on the UI thread from the text
	 * watcher and the filter task.
	 */
	private CustomRouteListAdapter updateRouteList(String searchText) {
		if (!StringUtil.isEmpty(searchText)) {
			// Apostrophes are removed from the parameter only, e.g. "O'Connell" becomes
			// "OConnell"; the searchText field keeps what was typed.
			if (searchText.contains("'")) {
				searchText = searchText.replaceAll("'", "");
			}
		}

		// Loads routes when the text watcher fires before any load has filled allRoutes.
		if (allRoutes == null || allRoutes.length == 0) {
			allRoutes = routesFac.retrieveAvailableRoutes(new Date());
		}

		// Both outputs start empty on each pass, so an empty result gives an empty list, not stale
		// rows.
		routes = new BasicRoute[0];
		data = new Vector<RouteData>();

		if (allRoutes != null && allRoutes.length != 0) {
			// Filter routes based on selected transport type and search text.
			for (int i = 0; i < allRoutes.length; i++) {
				if (((allRoutes[i].isBus() && bus.isChecked()) || (allRoutes[i].isTrain() && train.isChecked())
						|| (allRoutes[i].isSubway() && subway.isChecked()) || (allRoutes[i].isTram() && tram.isChecked())
						|| (allRoutes[i].isFerry() && ferry.isChecked()) || (allRoutes[i].isCableCar() && cableCar.isChecked())
						|| (allRoutes[i].isGondola() && gondola.isChecked()) || (allRoutes[i].isFunicular() && funicular.isChecked()))
						&& (StringUtil.isEmpty(searchText)
								|| (!StringUtil.isEmpty(allRoutes[i].getRouteShortName()) && allRoutes[i].getRouteShortName().toLowerCase().contains(searchText.toLowerCase())) || (!StringUtil.isEmpty(allRoutes[i]
								.getRouteLongName()) && allRoutes[i].getRouteLongName().toLowerCase().contains(searchText.toLowerCase())))) {
					// The array returned by addToArray replaces routes, so matches keep the order
					// of allRoutes.
					routes = (BasicRoute[]) ArrayUtils.addToArray(routes, allRoutes[i], BasicRoute.class);
				}
			}

			for (int i = 0; i < routes.length; i++) {
				RouteData rd = null;
				try {
					// A route whose RouteData throws ParseException is logged and gets no row.
					rd = new RouteData(routes[i].getRouteColour(), routes[i].getRouteShortName(), routes[i].getRouteLongName());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (rd != null) {
					data.add(rd);
				}
			}

		} else {
			// No routes at all, whatever the filter, marks the timetable unavailable; the adapter
			// below is then empty.
			timetableAvailable = false;
		}

		// The adapter is returned unattached; each caller sets it on routeList.
		return new CustomRouteListAdapter(this, R.layout.route_selection_listview, R.id.text, data, mInflater);
	}

	public BasicRoute[] getRoutes() {
		// Exposes the filtered routes in list row order.
		return routes;
	}

	public void setTabSelectable(int tabNumber, boolean enable) {
		// Tab calls forward to the parent SearchByRouteTabWidget; if getParent is anything else,
		// the cast throws ClassCastException.
		SearchByRouteTabWidget parentActivity = (SearchByRouteTabWidget) getParent();
		parentActivity.setTabSelectable(tabNumber, enable);
	}

	public void setTabVisible(int tabNumber) {
		SearchByRouteTabWidget parentActivity = (SearchByRouteTabWidget) getParent();
		parentActivity.setTabVisible(tabNumber);
	}

	public SearchByRoute getSearchDetails() {
		// Returns the parent's search details object; every read and write of search state in this
		// activity goes through here.
		SearchByRouteTabWidget parentActivity = (SearchByRouteTabWidget) getParent();
		return parentActivity.getSearchDetails();
	}

	public int getCurrentTab() {
		SearchByRouteTabWidget parentActivity = (SearchByRouteTabWidget) getParent();
		return parentActivity.getCurrentTab();
	}

	public void setSearchDetails(SearchByRoute searchDetails) {
		// Replaces the parent's search details, as routeSelectedAction does when a different route
		// is picked.
		SearchByRouteTabWidget parentActivity = (SearchByRouteTabWidget) getParent();
		parentActivity.setSearchDetails(searchDetails);
	}

	/**
	 * Runs the local settings update check off the UI thread and reports the outcome by dialog,
	 * offering the timetable download when the timetable is no longer current.
	 */
	private class CheckForTimetableUpdatesTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		/**
		 * Outcome from retrieveAndUpdateLocalSettings: "success", "failure", or any other text,
		 * which is then shown as the error message.
		 */
		String returnType;

		@Override
		protected void onPreExecute() {
			// No dialog is made when the activity is finishing; onPostExecute null-checks it.
			if (!isFinishing()) {
				dialog = new ProgressDialog(RouteSelection.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle("Checking for Timetable Updates");
				dialog.setMessage(varBasedConstants.getCheckingForTimetableUpdatesMsg());
				// Not cancelable, so the spinner stays until the check finishes.
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Check for updates
			LocalSettingsHelper helper = new LocalSettingsHelper(RouteSelection.this);
			returnType = helper.retrieveAndUpdateLocalSettings(Application.getLocation(getApplicationContext()), true);

			return "";
		}

		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Success with a timetable that is not current offers the setup download; success with
			// a current one just says so.
			if (returnType.equals("success")) {
				LocalSettingsHelper localSettingsHelper = new LocalSettingsHelper(RouteSelection.this);
				if (!localSettingsHelper.isTimetableCurrent()) {
					AlertDialog.Builder ad = new AlertDialog.Builder(RouteSelection.this);
					ad.setTitle("New Timetable");
					ad.setMessage("A new timetable has been found, would you like to use the setup guide to update to the latest timetable?");
					ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Yes clicked, start the timetable download activity
							Intent myIntent = new Intent(RouteSelection.this, TimetableDownload.class);
							// The extra is set true for TimetableDownload to read when it starts.
							myIntent.putExtra("TimetableUpdate", true);
							startActivity(myIntent);
						}
					});
					ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// No clicked, do nothing
						}
					});
					ad.create().show();
				} else {
					if (!isFinishing()) {
						PresentationUtil.createDialog(RouteSelection.this, "Timetable Current", "Your timetable is current, no updates are needed.");
					}
				}
			} else if (returnType.equals("failure")) {
				if (!isFinishing()) {
					PresentationUtil.createDialog(RouteSelection.this, "Error",
							"Unable to check for a timetable update, please try again later by using the 'Update Check' in Settings.");
				}
			} else {
				if (!isFinishing()) {
					PresentationUtil.createDialog(RouteSelection.this, "Error", returnType);
				}
			}
		}
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		if (Application.isDisplayAds(getApplicationContext()) && ad != null) {
			ad.setVisibility(isShowing ? AdView.GONE : AdView.VISIBLE);
		}
	}

}
