/*
 * Lists the saved favourite routes or the saved multi-leg favourite trips, and lets the user open
 * a timetable for one, rename it or delete it from a long-press context menu. The screen is built
 * in code: a relative layout holds a title button, one list view, a bottom bar with two buttons
 * that switch modes, and an optional ad banner. The showFavouriteRoutes flag decides which array
 * fills the list, which menu is shown and which background task runs. The task fills the shared
 * searchDetails object off the UI thread, then starts SearchByRouteTabWidget with it as the
 * "SearchDetails" extra.
 */
package presentation.selectfavouriteroute;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;

import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.favouritejourneys.FavouriteJourneys;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.helpers.StopsHelper;
import source.helpers.TimeSelectionHelper;
import source.helpers.TripPlannerHelper;
import source.util.AdUtil;
import source.util.DataConstants;
import source.util.IntegerUtil;
import source.util.StringUtil;

/**
 * Activity whose listeners, menus and background tasks all share the fields below.
 */
public class SelectFavouriteRoute extends ExtendedActivity {

	private Button titleButton;
	/**
	 * One list view serves both modes; addFavouriteRoutes and addFavouriteTrips replace its
	 * adapter rather than creating a new view.
	 */
	private ListView favRoutesList;

	/**
	 * Set to the tapped row position by a click or long click; in trip mode processSelection and
	 * "View Times" overwrite it with the journey identifier that ProcessGetStopTimesForJourneyTask
	 * searches for.
	 */
	public int selectedFavRoute;

	StopsFactory stopsFac = new StopsFactory(this);
	FavouriteRoutesFactory favRoutesFac = new FavouriteRoutesFactory(this);
	/**
	 * Flat array of trip legs; adjacent entries with the same journey identifier are grouped into
	 * one trip, both for display and in calculateSelectedJourney.
	 */
	public FavouriteJourneys[] favJourneys;
	FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(this);

	/**
	 * One entry per row in route mode, so a list position indexes this array directly.
	 */
	public FavouriteRoutes[] favRoutes;

	/**
	 * One instance is reused by every task run, so any field a run does not set keeps the value
	 * left by an earlier run.
	 */
	private SearchByRoute searchDetails = new SearchByRoute();
	RoutesFactory routesFac = new RoutesFactory(this);
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);

	/**
	 * Starts true, so the screen opens on favourite routes; onResume, processSelection and both
	 * menu methods branch on it.
	 */
	private boolean showFavouriteRoutes = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create a main relative layout
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		// Create the top linear layout with the route information in it
		LinearLayout ll = new LinearLayout(this);
		// Ids 1, 2 and 3 on the children of rl are what the ABOVE rules refer to: 2 is the button
		// bar and 3 is the ad banner.
		ll.setId(1);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		// FILL_PARENT height is bounded by the ALIGN_PARENT_TOP rule and the ABOVE rule, so the
		// list ends at the button bar; the bar is added later, and RelativeLayout resolves the
		// rule when it lays out.
		LayoutParams llParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Keep the list above the bottom button bar
		llParams.addRule(RelativeLayout.ABOVE, 2);

		ll.setLayoutParams(llParams);

		LinearLayout title = new LinearLayout(this);
		title.setOrientation(LinearLayout.HORIZONTAL);

		// Title button showing which list is displayed
		titleButton = new Button(this);
		titleButton
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		titleButton.setTextSize(20);
		titleButton.setTextColor(getResources().getColor(R.color.White));
		titleButton.setTypeface(null, Typeface.BOLD);
		titleButton.setGravity(Gravity.CENTER);
		titleButton.setPadding(0, 0, 0, 0);
		titleButton.setIncludeFontPadding(false);
		titleButton.setShadowLayer(5, 2, 2, Color.BLACK);
		titleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Close when they've pressed actually on the
				// title bar
				finish();
			}
		});
		title.addView(titleButton);

		ll.addView(title);

		// Get favourite routes
		favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();

		// Get favourite trips
		favJourneys = favJourneysFac.retrieveAllFavouriteJournies();

		// addFavouriteRoutes and addFavouriteTrips read favRoutes and favJourneys, so both arrays
		// are loaded before either is called.
		favRoutesList = new ListView(this);
		if (showFavouriteRoutes) {
			// Show favourite routes if true, otherwise show favourite trips
			addFavouriteRoutes();
		} else {
			addFavouriteTrips();
		}
		favRoutesList.setSelected(false);
		favRoutesList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In route mode this position indexes favRoutes; in trip mode it is the ordinal of
				// a grouped trip row, which is translated later.
				selectedFavRoute = position;

				processSelection();

			}
		});

		favRoutesList.setOnItemLongClickListener(new OnItemLongClickListener() {

			// Runs before the context menu opens and records which row it is for, because
			// onCreateContextMenu and onContextItemSelected read selectedFavRoute rather than the
			// menu info.
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedFavRoute = position;

				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens.
				return false;
			}

		});

		registerForContextMenu(favRoutesList);
		ll.addView(favRoutesList);
		rl.addView(ll);

		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(2);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
		LayoutParams buttonsRLParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With ads, the bar sits directly above the banner (id 3), which holds the bottom edge;
		// without ads, the bar takes the bottom edge itself.
		if (Application.isDisplayAds(getApplicationContext())) {
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 3);
		} else {
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);

		Button favouriteRouteButton = new Button(this);
		favouriteRouteButton.setId(1);
		favouriteRouteButton.setText("Favourite Routes");
		favouriteRouteButton.setTextColor(getResources().getColor(R.color.White));
		favouriteRouteButton.setBackgroundResource(R.layout.buttonmedium);
		// Converts the margins from dp to pixels; for example, at density 1.5 a 10 dp margin
		// becomes 15 px and a 7 dp margin becomes 10 px after the int cast drops the .5.
		final float SCALE = getResources().getDisplayMetrics().density;
		LayoutParams favouriteRouteButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		favouriteRouteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		favouriteRouteButtonParams.setMargins((int) (10 * SCALE), (int) (7 * SCALE), 0, 0);
		favouriteRouteButton.setLayoutParams(favouriteRouteButtonParams);
		favouriteRouteButton.setShadowLayer(2, 1, 1, Color.BLACK);
		// Switching mode only redraws from the array already in memory; nothing is fetched again
		// here.
		favouriteRouteButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showFavouriteRoutes = true;
				addFavouriteRoutes();
			}

		});
		buttonsRL.addView(favouriteRouteButton);

		Button favouriteTripButton = new Button(this);
		favouriteTripButton.setId(2);
		favouriteTripButton.setText("Favourite Trips");
		favouriteTripButton.setTextColor(getResources().getColor(R.color.White));
		favouriteTripButton.setBackgroundResource(R.layout.buttonmedium);
		LayoutParams favouriteTripButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		favouriteTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		favouriteTripButtonParams.setMargins(0, (int) (7 * SCALE), (int) (10 * SCALE), 0);
		favouriteTripButton.setShadowLayer(2, 1, 1, Color.BLACK);
		favouriteTripButton.setLayoutParams(favouriteTripButtonParams);
		favouriteTripButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showFavouriteRoutes = false;
				addFavouriteTrips();
			}

		});
		buttonsRL.addView(favouriteTripButton);

		rl.addView(buttonsRL);

		// Only create ad if we're supposed to
		if (Application.isDisplayAds(getApplicationContext())) {
			AdView ad = new AdView(this, AdSize.BANNER,
					DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			AdRequest adReq = new AdRequest();
			// Requests test ads while the app is in dev mode.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}

		setContentView(rl);
	}

	/**
	 * Route mode passes the row position straight to the route task; trip mode must first turn the
	 * row position into a journey identifier, because the journey task compares identifiers.
	 */
	private void processSelection() {

		if (showFavouriteRoutes) {
			new ProcessGetStopTimesForSingleTripTask().execute();
		} else {
			// Favourite Journey
			selectedFavRoute = calculateSelectedJourney();
			new ProcessGetStopTimesForJourneyTask().execute();
		}
	}

	/**
	 * Only the array for the visible mode is fetched again; the other array stays as it was last
	 * loaded until that mode is reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Redisplay in case they changed anything
		if (showFavouriteRoutes) {
			favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();
			addFavouriteRoutes();
		} else {
			favJourneys = favJourneysFac.retrieveAllFavouriteJournies();
			addFavouriteTrips();
		}
	}

	/**
	 * Builds one line per favourite route, in the order of favRoutes, so list positions keep
	 * matching array indexes. For example, the custom name "Work", route "42", alternates on, from
	 * "Main St" to "Park" gives "Work\n\n42 (and alternate services) - Main St to Park"; the " to
	 * ..." part is dropped when the to stop's name is empty.
	 */
	private void addFavouriteRoutes() {
		ArrayAdapter<String> favRoutesArray = new ArrayAdapter<String>(this,
				R.layout.favroute_listview);

		for (int i = 0; i < favRoutes.length; i++) {

			Stops fromStop = stopsFac.retrieve(favRoutes[i].getFromStopId());
			Stops toStop = stopsFac.retrieve(favRoutes[i].getToStopId());

			StringBuffer favouriteRouteDescription = new StringBuffer();

			if (!StringUtil.isEmpty(favRoutes[i].getCustomName())) {
				favouriteRouteDescription.append(favRoutes[i].getCustomName()
						+ "\n\n");
			}

			favouriteRouteDescription.append(routesFac.retrieveRouteId(
					favRoutes[i].getRouteId()).getRouteShortName());

			if (IntegerUtil.integerToBoolean(favRoutes[i]
					.getShowAlternateRoutes())) {
				favouriteRouteDescription.append(" (and alternate services)");
			}

			favouriteRouteDescription.append(" - "
					+ fromStop.getStopName());

			if (!StringUtil.isEmpty(toStop.getStopName())) {
				favouriteRouteDescription.append(" to "
						+ toStop.getStopName());
			}

			favRoutesArray.add(favouriteRouteDescription.toString());
		}

		favRoutesList.setAdapter(favRoutesArray);

		titleButton.setText("Favourite Routes");
	}

	/**
	 * Groups adjacent legs that share a journey identifier into one row, joining the legs with
	 * "... then ...". For example, identifiers [5, 5, 8] give two rows: leg one and leg two
	 * joined, then leg three alone. A row is only added when the identifier changes, so the last
	 * group is added after the loop. An empty array yields an empty list.
	 */
	private void addFavouriteTrips() {
		ArrayAdapter<String> favTripsArray = new ArrayAdapter<String>(this,
				R.layout.favroute_listview);

		int currentJourneyId = -1;

		StringBuffer favouriteRouteDescription = new StringBuffer();

		for (int i = 0; i < favJourneys.length; i++) {

			// -1 marks that no leg has been seen yet; a change of identifier adds the finished row
			// and starts a new buffer.
			if (currentJourneyId == -1) {
				// First Journey
				currentJourneyId = favJourneys[i].getJourneyIdentifier();
			} else if (currentJourneyId == favJourneys[i]
					.getJourneyIdentifier()) {
				// Still on the same journey
				favouriteRouteDescription.append("\n\n... then ...\n\n");
			} else {
				// We're on a new journey
				favTripsArray.add(favouriteRouteDescription.toString());
				favouriteRouteDescription = new StringBuffer();

				currentJourneyId = favJourneys[i].getJourneyIdentifier();
			}

			Routes route = routesFac.retrieveRouteId(favJourneys[i]
					.getRouteId());
			Stops fromStop = stopsFac.retrieve(favJourneys[i].getFromStopId());
			Stops toStop = stopsFac.retrieve(favJourneys[i].getToStopId());

			if (!StringUtil.isEmpty(favJourneys[i].getCustomName())
					&& favouriteRouteDescription.length() == 0) {
				// Only add the custom name if it's the first journey in
				// the trip
				favouriteRouteDescription.append(favJourneys[i]
						.getCustomName()
						+ "\n\n");
			}

			favouriteRouteDescription.append(route
					.getRouteNameForRoute(true));

			if (favJourneys[i].isShowAlternateRoutes()) {
				favouriteRouteDescription.append(" (and alternate services)");
			}

			favouriteRouteDescription.append(" - "
							+ fromStop.getStopName());

			if (!StringUtil.isEmpty(toStop.getStopName())) {
				favouriteRouteDescription.append(" to "
						+ toStop.getStopName());
			}
		}

		// Adds the final group, which the loop never reaches because no later identifier change
		// triggers it; the length check stops an empty string row from appearing when there are no
		// trips.
		if (favJourneys != null && favJourneys.length > 0) {
			favTripsArray.add(favouriteRouteDescription.toString());
		}

		favRoutesList.setAdapter(favTripsArray);

		titleButton.setText("Favourite Trips");
	}

	/**
	 * Uses selectedFavRoute, which the long-click listener has just set to the pressed row. The
	 * item ids 0 to 2 are not used later; onContextItemSelected matches on the title text, so the
	 * labels here must match those strings exactly.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		StringBuffer title = new StringBuffer();

		if (showFavouriteRoutes) {
			// Add all items to the menu
			Routes route = routesFac.retrieveRouteId(favRoutes[selectedFavRoute]
					.getRouteId());

			// For example, custom name "Work" on route "42" gives "Favourite Route Work (42)";
			// with no custom name it gives "Favourite Route 42".
			title.append("Favourite Route ");
			if (!StringUtil.isEmpty(favRoutes[selectedFavRoute].getCustomName())) {
				title.append(favRoutes[selectedFavRoute].getCustomName());

				if (route != null) {
					title.append(" (" + route.getRouteShortName() + ")");
				}
			} else {
				if (route != null) {
					title.append(route.getRouteShortName());
				}
			}

			menu.setHeaderTitle(title.toString());

			String[] menuItems = { "View Times", "Edit Name",
					"Remove Favourite Route" };

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		} else {
			// Converts the row position to a journey identifier, then gathers the short names of
			// all legs with that identifier and the custom name of the first matching leg.
			int selectedJourney = calculateSelectedJourney();

			title.append("Favourite Trip ");

			StringBuffer journeyRoutes = new StringBuffer();
			String customName = "";
			boolean foundMatch = false;

			for (int i = 0; i < favJourneys.length; i++) {
				if (favJourneys[i].getJourneyIdentifier() == selectedJourney) {
					if (!foundMatch) {
						customName = favJourneys[i].getCustomName();
						foundMatch = true;
					}

					Routes route = routesFac.retrieveRouteId(favJourneys[i]
							.getRouteId());

					if (journeyRoutes.length() == 0) {
						journeyRoutes.append(route.getRouteShortName());
					} else {
						journeyRoutes.append(", " + route.getRouteShortName());
					}
				}
			}

			if (!StringUtil.isEmpty(customName)) {
				title.append(customName);
				if (journeyRoutes.length() > 0) {
					title.append(" (" + journeyRoutes.toString() + ")");
				}
			} else {
				// With no custom name the title is still prefixed with a space, so a trip on
				// routes 42 then 7 gives "Favourite Trip  (42, 7)".
				if (journeyRoutes.length() > 0) {
					title.append(" (" + journeyRoutes.toString() + ")");
				}
			}

			menu.setHeaderTitle(title.toString());

			String[] menuItems = { "View Times", "Edit Name",
					"Remove Favourite Trip" };

			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	/**
	 * Chooses the action by comparing the item title with the labels added in onCreateContextMenu,
	 * within the current mode. Returning true marks the selection as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String menuItem = item.getTitle().toString();

		if (showFavouriteRoutes) {
			// Favourite Route Menu

			if (menuItem.equals("View Times")) {

				// selectedFavRoute still holds the long-pressed row, which is the index the route
				// task reads.
				new ProcessGetStopTimesForSingleTripTask().execute();
			} else if (menuItem.equals("Edit Name")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle("Favourite Route");
				alert.setMessage("Please enter the new favourite route name below, otherwise leave it blank for no name and click Update.");

				final EditText input = new EditText(this);
				input.setSingleLine();
				input.setHint("(optional)");
				alert.setView(input);

				alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String customName = "";
						if (input.getText() != null) {
							customName = input.getText().toString();
						}
						// The name is updated by the favourite's own id; an empty field is stored
						// as an empty name. On success the array is fetched again so the row shows
						// the new text.
						if (favRoutesFac.updateFavouriteRouteName(favRoutes[selectedFavRoute].getId(),
								customName)) {
							Toast.makeText(SelectFavouriteRoute.this.getApplicationContext(),
									"Updated Favourite Route", Toast.LENGTH_LONG).show();

							// Get the new value and update the list
							favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();
							addFavouriteRoutes();
						} else {
							Toast.makeText(SelectFavouriteRoute.this.getApplicationContext(),
									"Unable to update Favourite Route", Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();
			} else if (menuItem.equals("Remove Favourite Route")) {
				// After the delete, the array is fetched again and the list rebuilt, so later
				// positions shift up by one.
				favRoutesFac.deleteFavouriteRoute(favRoutes[selectedFavRoute].getId());

				// Add all the favourite routes back
				favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();
				addFavouriteRoutes();
			}
		} else {
			// Favourite Trips Menu
			if (menuItem.equals("View Times")) {

				// Favourite Journey
				selectedFavRoute = calculateSelectedJourney();
				// The conversion just above must happen before execute, because the task looks
				// legs up by journey identifier.
				new ProcessGetStopTimesForJourneyTask().execute();
			} else if (menuItem.equals("Edit Name")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle("Favourite Trip");
				alert.setMessage("Please enter the new favourite trip name below, otherwise leave it blank for no name and click Update.");

				final EditText input = new EditText(this);
				input.setSingleLine();
				input.setHint("(optional)");
				alert.setView(input);

				alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String customName = "";
						if (input.getText() != null) {
							customName = input.getText().toString();
						}
						// Renaming and deleting trips are keyed by the journey identifier worked
						// out from the row, not by a leg id.
						if (favJourneysFac.updateFavouriteJourneyName(calculateSelectedJourney(), customName)) {
							Toast.makeText(SelectFavouriteRoute.this.getApplicationContext(),
									"Updated Favourite Trip", Toast.LENGTH_LONG).show();

							// Get the new value and update the list
							favJourneys = favJourneysFac.retrieveAllFavouriteJournies();
							addFavouriteTrips();
						} else {
							Toast.makeText(SelectFavouriteRoute.this.getApplicationContext(),
									"Unable to update Favourite Trip", Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();
			} else if (menuItem.equals("Remove Favourite Trip")) {
				favJourneysFac.deleteFavouriteJourney(calculateSelectedJourney());

				// Add all the favourite journeys back
				favJourneys = favJourneysFac.retrieveAllFavouriteJournies();
				addFavouriteTrips();
			}
		}

		return true;
	}

	/**
	 * Walks favJourneys with the same adjacency grouping as addFavouriteTrips and returns the
	 * identifier of the group whose ordinal equals selectedFavRoute, or -1 if there is no such
	 * group (an empty array or an ordinal out of range). For example, identifiers [5, 5, 8, 8, 9]
	 * with selectedFavRoute 2: the counter reaches 1 at the first 8 and 2 at the 9, so 9 is
	 * returned.
	 */
	private int calculateSelectedJourney() {
		int result = -1;

		int journeyId = -1;
		int journeyCounter = 0;

		for (int i = 0; i < favJourneys.length; i++) {
			if (journeyId == -1) {
				journeyId = favJourneys[i].getJourneyIdentifier();
			} else if (journeyId != favJourneys[i].getJourneyIdentifier()) {
				journeyId = favJourneys[i].getJourneyIdentifier();
				journeyCounter++;
			}

			if (journeyCounter == selectedFavRoute) {
				result = journeyId;
				break;
			}
		}

		return result;
	}

	/**
	 * Expects selectedFavRoute to hold a journey identifier. It shows a spinner, sets up
	 * searchDetails from the trip's first leg in the background, asks TimeSelectionHelper for the
	 * journey's stop times, and then opens the result screen.
	 */
	private class ProcessGetStopTimesForJourneyTask extends
			AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SelectFavouriteRoute.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Calculating Times");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Work out the first journey in the trip
			int firstJourneyArrayPosition = 0;

			// If no leg matches the identifier, the position stays 0 and the first leg in the
			// array is used.
			for (int i = 0; i < favJourneys.length; i++) {
				if (favJourneys[i].getJourneyIdentifier() == selectedFavRoute) {
					firstJourneyArrayPosition = i;
					break;
				}
			}

			// Set the route
			searchDetails
					.setSelectedRoute(routesFac
							.retrieveRouteId(favJourneys[firstJourneyArrayPosition]
									.getRouteId()));

			searchDetails
					.setTripIdsForRouteId(tripsFac
							.retrieveTripIdsForRouteId(
									searchDetails.getSelectedRoute().getRouteId(),
									searchDetails
											.getSelectedRoute()
											.isTrainSubwayTramFerryOrCableCar(
													Application.getLocation(SelectFavouriteRoute.this)),
									-1));

			// A favourite trip stores no timed-stops choice, so an earlier route search's choice
			// must not filter its from stops.
			searchDetails.setOnlyShowTimedStops(false);

			// Retrieve the from stops
			searchDetails
					.setFromStops(stopsFac.retrieveStopsForTripIds(searchDetails
							.getTripIdsForRouteId(), -1,
							searchDetails.isHasTimepoint()
									&& searchDetails.isOnlyShowTimedStops(),
							true, searchDetails.getSelectedRoute()
									.isTrainSubwayTramFerryOrCableCar(
											Application.getLocation(SelectFavouriteRoute.this)), null));

			// StopsHelper works out the to stops from searchDetails, so the from stop and the
			// alternate flag are set before getToStops is called.
			StopsHelper stopsHelper = new StopsHelper(getApplicationContext());

			// Show alternate routes if the favourite asked for them
			searchDetails
					.setShowAlternateRoutes(favJourneys[firstJourneyArrayPosition]
							.isShowAlternateRoutes());

			// Retrieve the stop info for the from stop
			Stops fromStop = stopsFac
					.retrieve(favJourneys[firstJourneyArrayPosition]
							.getFromStopId());
			searchDetails.setFromStop(fromStop.getStopId());

			searchDetails.setToStops(stopsHelper
					.getToStops(searchDetails));

			// The to stop is only set when getToStops returned at least one stop.
			if (searchDetails.getToStops() != null && searchDetails.getToStops().length > 0) {
				// Retrieve the stop info for the to stop
				Stops toStop = stopsFac
						.retrieve(favJourneys[firstJourneyArrayPosition]
								.getToStopId());
				searchDetails.setToStop(toStop.getStopId());
			}

			searchDetails.setInitialStopsViewing(true);
			searchDetails.setFavouriteRoute(true);
			searchDetails.setJourneySearch(true);
			searchDetails.setSearchTime(new Date());
			// These flags are set after the from stops were fetched. That fetch still skips the
			// timed-stop filter, because onlyShowTimedStops was forced to false, so its && is
			// false whatever hasTimepoint held.
			searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
			searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
			searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
			searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());
			searchDetails.setInitialStopsViewing(true);

			TimeSelectionHelper tsh = new TimeSelectionHelper(
					SelectFavouriteRoute.this);

			new TripPlannerHelper(SelectFavouriteRoute.this);

			searchDetails.setJournies(tsh.getStopTimesForJourney(searchDetails,
					false, searchDetails.getFavouriteJourney()));

			// onPostExecute does not use this value.
			return "";
		}

		/**
		 * Runs on the UI thread. The spinner can be cancelled, which only closes it while the work
		 * keeps running, so the isShowing check avoids dismissing a dialog that is already closed.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Stop showing the dialog spinner
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Set the intent to go the SearchByRouteTabWidget
			Intent myIntent = new Intent(SelectFavouriteRoute.this,
					SearchByRouteTabWidget.class);
			// The next screen gets all its search state from this extra.
			myIntent.putExtra("SearchDetails", searchDetails);

			SelectFavouriteRoute.this.startActivity(myIntent);
		}

	}

	/**
	 * Expects selectedFavRoute to be an index into favRoutes. Unlike the journey task, it sets the
	 * capability flags before fetching the from stops, so the favourite's timed-stops choice can
	 * filter them. It also sets the direction and the last stops before computing to stops and
	 * stop times.
	 */
	private class ProcessGetStopTimesForSingleTripTask extends
			AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SelectFavouriteRoute.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Calculating Times");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Retrieve the selected favourite route
			FavouriteRoutes favouriteRoute = favRoutes[selectedFavRoute];

			// Set the route
			searchDetails
					.setSelectedRoute(routesFac.retrieveRouteId(favouriteRoute
							.getRouteId()));

			searchDetails
					.setTripIdsForRouteId(tripsFac
							.retrieveTripIdsForRouteId(
									searchDetails.getSelectedRoute().getRouteId(),
									searchDetails
											.getSelectedRoute()
											.isTrainSubwayTramFerryOrCableCar(
													Application.getLocation(SelectFavouriteRoute.this)),
									-1));

			searchDetails.setSearchTime(new Date());
			searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
			searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
			searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
			searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());

			// The favourite stores its timed-stops choice as an integer, which is turned into a
			// boolean here.
			searchDetails.setOnlyShowTimedStops(IntegerUtil.integerToBoolean(favouriteRoute.getTimepoint()));

			// Retrieve the from stops
			searchDetails
					.setFromStops(stopsFac.retrieveStopsForTripIds(searchDetails
							.getTripIdsForRouteId(), -1,
							searchDetails.isHasTimepoint()
									&& searchDetails.isOnlyShowTimedStops(),
							true, searchDetails.getSelectedRoute()
									.isTrainSubwayTramFerryOrCableCar(
											Application.getLocation(SelectFavouriteRoute.this)), null));

			// Retrieve the stop info for the from stop
			Stops fromStop = stopsFac.retrieve(favouriteRoute.getFromStopId());

			// Retrieve the stop info for the to stop
			Stops toStop = stopsFac.retrieve(favouriteRoute.getToStopId());

			searchDetails.setFromStop(fromStop.getStopId());
			// Gets the last stops of the route's trips with the same timed-stop filter used for
			// the from stops.
			searchDetails.setLastStops(stopsFac.retrieve999StopsForTripIds(
					searchDetails.getTripIdsForRouteId(), -1,
					searchDetails.isHasTimepoint()
							&& searchDetails.isOnlyShowTimedStops(),
					searchDetails
							.getSelectedRoute()
							.isTrainSubwayTramFerryOrCableCar(
									Application.getLocation(SelectFavouriteRoute.this)), null));
			// The to stop is optional; with no stop record, the to stop already on searchDetails
			// is left unchanged.
			if (toStop != null)
				searchDetails.setToStop(toStop.getStopId());
			searchDetails.setDirection(favouriteRoute.getDirectionId());
			searchDetails.setInitialStopsViewing(true);
			searchDetails.setShowAlternateRoutes(IntegerUtil
					.integerToBoolean(favouriteRoute.getShowAlternateRoutes()));

			searchDetails.setFavouriteRoute(true);
			searchDetails.setJourneySearch(false);

			StopsHelper stopsHelper = new StopsHelper(getApplicationContext());

			// getToStops takes the whole searchDetails, so it runs after the from stop, direction
			// and alternate flag are set.
			searchDetails.setToStops(stopsHelper
					.getToStops(searchDetails));

			TimeSelectionHelper tsh = new TimeSelectionHelper(
					SelectFavouriteRoute.this);

			searchDetails.setStopTimes(tsh
					.getStopTimesForSingleTrip(searchDetails));
			// Always marked true for a favourite route, whichever branch the to-stop check took.
			searchDetails.setToStopExists(true);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Stop showing the dialog spinner
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Set the intent to go the SearchByRouteTabWidget
			Intent myIntent = new Intent(SelectFavouriteRoute.this,
					SearchByRouteTabWidget.class);
			myIntent.putExtra("SearchDetails", searchDetails);

			SelectFavouriteRoute.this.startActivity(myIntent);
		}

	}
}
