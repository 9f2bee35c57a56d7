/*
 * An activity that hosts four tab activities (route, stop, time and details) and one shared
 * SearchByRoute, which it exposes through getSearchDetails. onCreate reads intent extras that hide
 * tabs for trip-planner and point-to-point modes. It then either restores a passed search and
 * opens the time tab, or starts a new search on the route tab. Touch events go through a gesture
 * filter, and swipes move one tab at a time with slide animations. Moving right is blocked until a
 * route is chosen and, on the time tab, until a trip is chosen. On the stop tab with changed
 * details, a right swipe runs a search instead.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

import java.util.Date;

import source.Application;
import source.activities.ExtendedTabActivity;
import source.db.routes.RoutesFactory;
import source.db.trips.TripsFactory;
import source.helpers.StopsHelper;
import source.util.DBAdapter;
import source.util.StringUtil;

/**
 * @see TabHost
 */
public class SearchByRouteTabWidget extends ExtendedTabActivity implements
		SimpleGestureFilter.SimpleGestureListener {
	private TabHost tabHost;
	private SimpleGestureFilter detector;
	/**
	 * Replaced as a whole by setSearchDetails when a search is restored, so anything still holding
	 * the old reference will not see later changes.
	 */
	private SearchByRoute searchDetails = new SearchByRoute();

	private final static String ROUTE_SELECTION = "routeSelection";
	/**
	 * These index constants must match the order of the addTab calls in onCreate, because the tab
	 * helpers look up tab views by child index.
	 */
	public final static int ROUTE_SELECTION_INDEX = 0;
	private final static String STOP_SELECTION = "stopSelection";
	public final static int STOP_SELECTION_INDEX = 1;
	private final static String TIME_SELECTION = "timeSelection";
	public final static int TIME_SELECTION_INDEX = 2;
	private final static String DETAILS = "details";
	public final static int DETAILS_INDEX = 3;
	TripsFactory tripsFac = new TripsFactory(this);
	RoutesFactory routesFac = new RoutesFactory(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = getTabHost();
		Intent intent;
		
		String routeSelectedViaLocation;
		int routeSelectedViaLocationInt;
		boolean tripPlanner;
		boolean pointToPointSearch;
		{
			// Missing extras fall back to null, -1 and false, which leave the normal four-tab flow
			// in place.
			intent = getIntent();
			routeSelectedViaLocation = intent
					.getStringExtra("RouteSelectedViaLocation");
			routeSelectedViaLocationInt = intent
					.getIntExtra("RouteSelectedViaLocationInt", -1);
			tripPlanner = intent.getBooleanExtra("TripPlanner", false);
			pointToPointSearch = intent.getBooleanExtra("PointToPoint", false);
		}

		// Route selection
		{
			intent = new Intent().setClass(this, RouteSelection.class);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(ROUTE_SELECTION)
					.setIndicator("Route",
							getResources().getDrawable(R.drawable.route_tab))
					.setContent(intent);

			tabHost.addTab(spec);
		}

		{
			intent = new Intent().setClass(this, StopSelection.class);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(STOP_SELECTION)
					.setIndicator("Stop",
							getResources().getDrawable(R.drawable.stop_tab))
					.setContent(intent);

			tabHost.addTab(spec);
		}

		{
			intent = new Intent().setClass(this, TimeSelection.class);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(TIME_SELECTION)
					.setIndicator("Time",
							getResources().getDrawable(R.drawable.time_tab))
					.setContent(intent);

			tabHost.addTab(spec);
		}

		{
			intent = new Intent().setClass(this, TimeDetails.class);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(DETAILS)
					.setIndicator("Details",
							getResources().getDrawable(R.drawable.details_tab))
					.setContent(intent);
			tabHost.addTab(spec);
		}

		// Only the route tab starts enabled. A restored search re-enables stop and time below, but
		// details stays disabled.
		setTabSelectable(STOP_SELECTION_INDEX, false);
		setTabSelectable(TIME_SELECTION_INDEX, false);
		setTabSelectable(DETAILS_INDEX, false);

		// In trip-planner mode, time and details are hidden. switchTabRightIfPossible then allows
		// moving only from route to stop.
		if (tripPlanner) {
			setTabInvisible(TIME_SELECTION_INDEX);
			setTabInvisible(DETAILS_INDEX);
			this.getSearchDetails().setTripPlanner(true);
		}
		
		if (pointToPointSearch) {
			setTabInvisible(ROUTE_SELECTION_INDEX);
			setTabInvisible(STOP_SELECTION_INDEX);
			this.getSearchDetails().setPointToPointSearch(true);
		}
		
		// A search passed in keeps its own version2Schema flag, which is recomputed only for a new
		// search.
		SearchByRoute retrievedSearchByRoute = ((SearchByRoute) getIntent()
				.getSerializableExtra("SearchDetails"));

		if (retrievedSearchByRoute != null) {
			setSearchDetails(retrievedSearchByRoute);
			// A journey search hides the route and stop tabs, leaving time as the first reachable
			// tab.
			if(getSearchDetails().isJourneySearch()) {
				setTabInvisible(ROUTE_SELECTION_INDEX);
				setTabInvisible(STOP_SELECTION_INDEX);
			}
			
			setTabSelectable(STOP_SELECTION_INDEX, true);
			setTabSelectable(TIME_SELECTION_INDEX, true);
			tabHost.setCurrentTab(TIME_SELECTION_INDEX);

		} else {
			// The integer-id schema is chosen only when the database version equals the updated
			// version constant.
			searchDetails.setVersion2Schema(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION);
			tabHost.setCurrentTab(ROUTE_SELECTION_INDEX);
		}

		setContentView(tabHost);
		detector = new SimpleGestureFilter(this, this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A route picked on the map is stored as an int id under the newer schema and as a string
		// otherwise. The view then switches to the route tab. From the route tab itself, this
		// plays the leftward animation on the same view.
		if (!StringUtil.isEmpty(routeSelectedViaLocation) || routeSelectedViaLocationInt != -1) {
			if(getSearchDetails().isVersion2Schema()) {
				getSearchDetails().setMapSelectedRouteIdInt(routeSelectedViaLocationInt);
			} else {
				getSearchDetails().setMapSelectedRouteId(routeSelectedViaLocation);
			}
			
			switchTab(ROUTE_SELECTION_INDEX);
		}
	}

	public SearchByRoute getSearchDetails() {
		return searchDetails;
	}

	public void setSearchDetails(SearchByRoute searchDetails) {
		this.searchDetails = searchDetails;
	}

	public void setTabSelectable(int tabNumber, boolean enable) {
		// tabNumber is the child index in the tab widget, so it must be one of the *_INDEX
		// constants.
		tabHost.getTabWidget().getChildTabViewAt(tabNumber).setEnabled(enable);
	}

	public void setTabInvisible(int tabNumber) {
		tabHost.getTabWidget().getChildTabViewAt(tabNumber)
				.setVisibility(View.GONE);
	}

	public void setTabVisible(int tabNumber) {
		tabHost.getTabWidget().getChildTabViewAt(tabNumber)
				.setVisibility(View.VISIBLE);
	}

	public int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	public void switchTab(int tab) {
		// The direction and the old view are captured before setCurrentTab changes them. Example:
		// going from 1 to 2, the old view slides out left and the new one slides in from the
		// right.
		boolean isMovingRight = (tabHost.getCurrentTab() < tab);
		View currentView = tabHost.getCurrentView();
		tabHost.setCurrentTab(tab);
		View newView = tabHost.getCurrentView();
		if (isMovingRight) {
			currentView.startAnimation(outToLeftAnimation());
			newView.startAnimation(inFromRightAnimation());
		} else {
			currentView.startAnimation(outToRightAnimation());
			newView.startAnimation(inFromLeftAnimation());
		}
	}

	public void switchTabLeftIfPossible() {
		switchTabLeftIfPossible(true);
	}

	public void switchTabLeftIfPossible(final boolean isSwipe) {
		// In journey or point-to-point mode, the tabs left of time are hidden. A swipe there does
		// nothing, and only a call with isSwipe false finishes the activity. The no-argument
		// overload passes true.
		if ((getSearchDetails().isJourneySearch() || getSearchDetails()
				.isPointToPointSearch())
				&& tabHost.getCurrentTab() == TIME_SELECTION_INDEX) {
			if (!isSwipe) {
				finish();
			}
		} else if (tabHost.getCurrentTab() > ROUTE_SELECTION_INDEX) {
			switchTab(tabHost.getCurrentTab() - 1);
		}
	}

	private void switchTabRightIfPossible() {
		// && binds tighter than ||, so the check reads (not planner and tab < 3) or (planner and
		// tab < 1). A trip planner can only move from route to stop.
		if (!getSearchDetails().isTripPlanner()
				&& tabHost.getCurrentTab() < DETAILS_INDEX
				|| (getSearchDetails().isTripPlanner() && tabHost
						.getCurrentTab() < STOP_SELECTION_INDEX)) {
			// The time tab can be left only once a trip has been chosen (selectedTrip is not -1).
			if (tabHost.getCurrentTab() != TIME_SELECTION_INDEX
					|| getSearchDetails().getSelectedTrip() != -1) {
				if (tabHost.getCurrentTab() == STOP_SELECTION_INDEX
						&& getSearchDetails().isDetailsChangedSinceLastSearch()) {
					// The search is stamped with the current time and handed to StopsHelper in
					// place of switching tabs here.
					StopsHelper help = new StopsHelper(this, getSearchDetails(),this);
					getSearchDetails().setSearchTime(new Date());
					help.singleTripSearch();
				} else if (tabHost.getCurrentTab() == ROUTE_SELECTION_INDEX
						&& getSearchDetails().getSelectedRoute() == null) {
					// no route chosen yet, stay on the route tab
				} else {
					switchTab(tabHost.getCurrentTab() + 1);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// The detector sees every touch first. Its result is ignored, so normal dispatch to the
		// tab views still happens.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// Gestures are on unless the preference stored under the string-resource key is set to
		// false.
		boolean showGestures = PreferenceManager.getDefaultSharedPreferences(
				this.getBaseContext()).getBoolean(
				this.getBaseContext().getResources().getString(R.string.Gestures), true);
		if (showGestures) {
			// Swipes are ignored on the details tab.
			if (tabHost.getCurrentTab() != DETAILS_INDEX) {
				switch (direction) {
				// A swipe to the left moves to the tab on the right, and a swipe to the right to the
				// tab on the left.
				case SimpleGestureFilter.SWIPE_LEFT:
					switchTabRightIfPossible();
					break;
				case SimpleGestureFilter.SWIPE_RIGHT:
					switchTabLeftIfPossible();
					break;
				}
			}
		}
	}

	@Override
	public void onDoubleTap() {
	}

	private Animation inFromRightAnimation() {
		// Each of the four slide animations shifts the view horizontally by one parent width for
		// 500 ms, speeding up as it goes. Here, +1.0 starts the view one full width to the right
		// of its final place.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

}
