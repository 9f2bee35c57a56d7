/*
 * Drives the trip planner from the Home menu. Legs are added through the route search tabs, read
 * back from the leg list, reordered and removed by long press, chained into journeys by View
 * Planned Trip and saved as favourite trips. controller holds the planner opened in openPlanner,
 * and every helper acts on it, so legs added by addLeg build up across calls within a test. tabs
 * is set by viewPlannedTrip and read by shortestTransfer, so shortestTransfer calls
 * viewPlannedTrip first.
 */
package presentation.tripplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GetMe2.source.R;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import presentation.Home;
import presentation.searchByRoute.SearchByRouteTabWidget;
import source.db.journeyplanner.Journies;
import source.db.stoptimes.StopTimeFromTo;

/** The trip planner: J18 legs and planned trip, J19 favourite trips. */
public class TripPlannerTest extends AppTest {

	private ActivityController<TripPlanner> controller;

	@Before
	public void openPlanner() {
		AppHost.installTimetable();
		Home home = AppHost.launch(Home.class);
		AppHost.runTasks();
		shadowOf(home).clickMenuItem(R.id.tripPlannerText);
		// The planner is built through an ActivityController from the intent Home started, so
		// tests can pause and resume it by hand.
		controller = Robolectric.buildActivity(TripPlanner.class, AppHost.nextStarted()).setup();
	}

	/** Add Leg, then the route row, from and to stops and "Add Leg to Trip"; back on the planner. */
	private void addLeg(String route, String from, String to) {
		AppHost.tap(controller.get(), "Add Leg");
		Intent search = AppHost.nextStarted();
		// The search must be opened in planner mode, which the TripPlanner extra marks.
		assertTrue(search.getBooleanExtra("TripPlanner", false));
		SearchByRouteTabWidget tabs = (SearchByRouteTabWidget) AppHost.start(search);
		AppHost.runTasks();
		Activity routes = tabs.getLocalActivityManager().getCurrentActivity();
		EditText filter = Screens.find(routes.getWindow().getDecorView(), EditText.class, null);
		// Typing the route name filters the route list, and the first row must then be that route
		// before it is clicked.
		filter.setText(route);
		AppHost.runTasks();
		ListView list = Screens.find(routes.getWindow().getDecorView(), ListView.class, null);
		assertEquals(route, AppHost.findText(list.getChildAt(0), route).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppHost.runTasks();
		Activity stops = tabs.getLocalActivityManager().getCurrentActivity();
		Screens.choose((Spinner) stops.findViewById(4), from);
		Screens.choose((Spinner) stops.findViewById(6), to);
		// The stops are picked by their shown names; then Add Leg to Trip must toast and finish
		// the search.
		AppHost.tap(stops, "Add Leg to Trip");
		assertEquals("Added leg to Trip", ShadowToast.getTextOfLatestToast());
		// the search closes (the host keeps its tab activity) and the planner shows again
		assertTrue(stops.isFinishing());
		// Pausing and resuming the planner plays the part of returning to it, after which legs()
		// sees the new leg.
		controller.pause().resume();
	}

	private void addSampleLegs() {
		addLeg("10", "Central Bus Station", "Harbour Interchange");
		addLeg("F1", "Harbour Interchange", "Island Wharf");
	}

	private ListView legList() {
		return Screens.find(controller.get().findViewById(3), ListView.class, null);
	}

	/** The shown legs, each as "Leg n: route - stops" (the route's long name left out). */
	private List<String> legs() {
		List<String> legs = new ArrayList<String>();
		ListAdapter adapter = legList().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are split on " - " and only the first and last parts are kept, so any middle
			// part drops out. For example, "Leg 1\n\n10 - X - A to B" becomes "Leg 1: 10 - A to
			// B".
			String[] parts = adapter.getItem(i).toString().replace("\n\n", ": ").split(" - ");
			legs.add(parts[0] + " - " + parts[parts.length - 1]);
		}
		return legs;
	}

	/** View Planned Trip: the Time tab's list of journeys. */
	private ListView viewPlannedTrip() {
		AppHost.tap(controller.get(), "View Planned Trip");
		// The tab widget is kept in tabs so shortestTransfer can read the search details it built.
		tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();
		return Screens.find(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), ListView.class, null);
	}

	private SearchByRouteTabWidget tabs;

	/** View Planned Trip: the journeys' shortest wait between the legs, in minutes. */
	private long shortestTransfer() {
		assertTrue(viewPlannedTrip().getCount() > 0);
		long shortest = Long.MAX_VALUE;
		for (Journies journey : tabs.getSearchDetails().getJournies()) {
			StopTimeFromTo[] legs = journey.getStopTimes();
			// Each journey must hold one stop time per leg. The wait is the second leg's arrival
			// at its first stop minus the first leg's arrival at its last stop.
			assertEquals(2, legs.length);
			shortest = Math.min(shortest, (legs[1].getFromArrivalDateTime().getTime() - legs[0].getToArrivalDateTime().getTime()) / 60000);
		}
		return shortest;
	}

	@Test
	public void plannedTripChainsTheLegsAfterTheTransferDelay() {
		AppHost.tap(controller.get(), "View Planned Trip");
		// With no legs, View Planned Trip refuses with a message instead of opening the tabs.
		assertEquals("Please add at least two legs to your trip", AppHost.dialogMessage());

		addSampleLegs();
		assertEquals(List.of("Leg 1: 10 - Central Bus Station to Harbour Interchange", "Leg 2: F1 - Harbour Interchange to Island Wharf"), legs());
		// the bus arrives at :14 or :44, the ferry leaves at :20 or :50
		assertEquals(6, shortestTransfer());
	}

	@Test
	public void aLaterLegShowsItsThroughService() {
		// the tram arrives at :45, and the bus 10 short working at :00 becomes route 11
		addLeg("40", "Museum", "Central Tram");
		addLeg("10", "Central Bus Station", "University");
		ListView times = viewPlannedTrip();
		int through = 0;
		for (int i = 0; i < times.getCount(); i++) {
			// A row counts when its view holds the through-service text, and one such row among
			// the journeys is enough.
			through += AppHost.findText(times.getAdapter().getView(i, null, times), "10 becomes route 11 at Harbour Interchange") != null ? 1 : 0;
		}
		assertTrue(through > 0);
	}

	@Test
	public void legsMoveAndAreRemovedThenTheTripIsCleared() {
		addSampleLegs();
		// longPress returns the menu titles offered for that row and picks the named one. The
		// first row offers Move Down and the last offers Move Up, each with Remove.
		assertEquals(List.of("Move Down", "Remove"), Screens.longPress(legList(), 0, "Move Down"));
		assertEquals(List.of("Leg 1: F1 - Harbour Interchange to Island Wharf", "Leg 2: 10 - Central Bus Station to Harbour Interchange"), legs());
		assertEquals(List.of("Move Up", "Remove"), Screens.longPress(legList(), 1, "Move Up"));
		assertEquals(List.of("Leg 1: 10 - Central Bus Station to Harbour Interchange", "Leg 2: F1 - Harbour Interchange to Island Wharf"), legs());
		Screens.longPress(legList(), 0, "Remove");
		assertEquals(List.of("Leg 1: F1 - Harbour Interchange to Island Wharf"), legs());
		// A lone leg offers only Remove, and once it is gone the view with id 2 is shown.
		assertEquals(List.of("Remove"), Screens.longPress(legList(), 0, "Remove"));
		assertEquals(View.VISIBLE, controller.get().findViewById(2).getVisibility());

		addSampleLegs();
		// Clearing from the menu empties the trip and hides the view that holds the leg list.
		shadowOf(controller.get()).clickMenuItem(R.id.clearPlannedTripText);
		assertEquals("Planned Trip has been cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, controller.get().findViewById(3).getVisibility());
	}

	@Test
	public void twoLegsAreSavedAsAFavouriteTripWithinTheLiteLimit() {
		addLeg("10", "Central Bus Station", "Harbour Interchange");
		AppHost.tap(controller.get(), "Add to Favourites");
		// One leg is not enough to save; the same two-leg rule as View Planned Trip applies.
		assertEquals("Please add at least two legs to your trip", AppHost.dialogMessage());

		addLeg("F1", "Harbour Interchange", "Island Wharf");
		AppHost.tap(controller.get(), "Add to Favourites");
		// The name typed into the dialog's text field is what Home later lists under Favourite
		// Trips.
		Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText("To the island");
		AppHost.answer("Add");
		assertEquals("Added Favourite Trip", ShadowToast.getTextOfLatestToast());
		// Saving also clears the planned trip, so the leg list is hidden again.
		assertEquals(View.GONE, controller.get().findViewById(3).getVisibility());

		Home home = AppHost.launch(Home.class);
		AppHost.tap(home, "Favourite Trips");
		assertNotNull(AppHost.findText(home.getWindow().getDecorView(), "To the island"));

		// With one favourite trip already saved, saving another full trip brings up the Favourite
		// Trip Limit dialog instead of the name dialog.
		addSampleLegs();
		AppHost.tap(controller.get(), "Add to Favourites");
		assertEquals("Favourite Trip Limit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
