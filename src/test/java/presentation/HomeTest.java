/*
 * Tests Home's favourite routes and trips, the About dialog, Recent Changes and the ad-free week,
 * on the sample timetable the host installs. Each test builds Home through home(), which keeps the
 * activity controller so resume() can later pause and resume that same instance. That re-entry is
 * how Home comes to show favourites stored directly through the data factories. Searches that Home
 * starts are picked up with AppHost.follow and read on their Time tab. Dialogs, toasts and menus
 * are checked through Robolectric's shadows, and actions are followed by AppHost.runTasks so the
 * app's queued work finishes before the assertions.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.ads.AdView;

import host.AppHost;
import host.AppTest;
import host.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import presentation.searchByRoute.SearchByRouteTabWidget;
import source.Application;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.journeyplanner.JourneyPlanner;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.helpers.TripPlannerHelper;
import source.util.DataConstants;

/** Home's favourites (J21, J22), About (J26), Recent Changes (J27) and the Lite edition's ads (J28). */
public class HomeTest extends AppTest {

	/**
	 * The prompt Home shows while ads are on; whether it is found tells the tests whether the
	 * ad-free period is active.
	 */
	private static final String SUPPORT = "Would you like some time without ads? Would you like to support this app so development continues? Well luckily you can! Tap an ad and this app will be ad free for a week";

	/**
	 * Set by home() so that resume() drives the same Home instance through pause and resume.
	 */
	private ActivityController<Home> controller;

	/** Home on the installed sample timetable. */
	private Home home() {
		AppHost.installTimetable();
		// setup() takes the activity through create, start, resume and visible; runTasks
		// afterwards lets the work Home queues at creation finish before the test reads its views.
		controller = Robolectric.buildActivity(Home.class).setup();
		AppHost.runTasks();
		return controller.get();
	}

	/** Back on Home after another screen saved a favourite. */
	private void resume() {
		// The test relies on Home reloading its lists when resumed; pausing first keeps the
		// lifecycle in a valid order.
		controller.pause().resume();
		AppHost.runTasks();
	}

	private static ListView list(Activity activity) {
		// Null text matches the first ListView in the window whatever it shows; Screens.find fails
		// the test if there is none.
		return Screens.find(activity, ListView.class, null);
	}

	/** The times list of the search tabs the app opened, on the Time tab. */
	private static ListView timesTab() {
		// The search that Home started is followed to its tab widget; index 2 is asserted as the
		// tab it opens on, and that tab's current child activity holds the times list.
		SearchByRouteTabWidget tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();
		assertEquals(2, tabs.getCurrentTab());
		return list(tabs.getLocalActivityManager().getCurrentActivity());
	}

	@Test
	public void favouriteRoutesAreListedOpenedRenamedAndRemoved() {
		Home home = home();
		// Stored straight into the database rather than through the UI: route RTE-10 from STP-1001
		// to STP-1005, named Uni; the resume that follows makes Home read it.
		new FavouriteRoutesFactory(home).insert(new FavouriteRoutes("RTE-10", "STP-1001", "STP-1005", 0, "Uni", 1, 1));
		resume();
		AppHost.tap(home, "Favourite Routes");
		// The row shows the route number, the name, and both stops with their addresses, which
		// come from the sample timetable.
		for (String shown : new String[] { "10", "Uni", "Central Bus Station", "1 Station Sq, Testville", "University", "100 College Rd, Testville" }) {
			assertNotNull(shown, AppHost.findText(list(home), shown));
		}

		// Tapping the favourite opens the route search, and its times list includes University.
		Screens.tapRow(list(home), 0);
		ListView times = timesTab();
		assertNotNull(AppHost.findText(times, "University"));

		// Edit Name opens a dialog whose view is the name field; the text set there is saved on
		// Update, and the list then shows the new name.
		Screens.longPress(list(home), 0, "Edit Name");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Campus");
		AppHost.answer("Update");
		assertEquals("Updated Favourite Route", ShadowToast.getTextOfLatestToast());
		assertNotNull(AppHost.findText(list(home), "Campus"));

		// Removing the only favourite empties the list and shows the hint in its place.
		Screens.longPress(list(home), 0, "Remove Favourite Route");
		assertEquals(0, list(home).getCount());
		assertTrue(AppHost.findText(home.getWindow().getDecorView(), "No favourite routes found, to add a favourite route select the bus.").isShown());
	}

	@Test
	public void favouriteTripsAreListedTheirTimesShownAndRemoved() {
		Home home = home();
		// saved as the trip planner saves a planned trip: bus 10 to Harbour Interchange, then the ferry
		assertTrue(new TripPlannerHelper(home).addTripToFavourites(new JourneyPlanner[] { new JourneyPlanner("RTE-10", 1, 4, 0, null, 1, true),
				new JourneyPlanner("RTE-F1", 4, 12, 0, null, 2, true) }, "Ferry"));
		resume();
		AppHost.tap(home, "Favourite Trips");
		// The saved trip's row names Island Wharf, which comes from the timetable.
		assertNotNull(AppHost.findText(list(home), "Island Wharf"));

		// View Times opens the search tabs on the Time tab, and the times list there shows the
		// ferry F1.
		Screens.longPress(list(home), 0, "View Times");
		ListView times = timesTab();
		assertNotNull(AppHost.findText(times, "F1"));

		Screens.longPress(list(home), 0, "Remove Favourite Trip");
		assertEquals(0, list(home).getCount());
		assertTrue(AppHost.findText(home.getWindow().getDecorView(), "No favourite trips found, to create a trip select the bus.").isShown());

		// a trip of one leg is listed too
		assertTrue(new TripPlannerHelper(home).addTripToFavourites(new JourneyPlanner[] { new JourneyPlanner("RTE-10", 1, 5, 0, null, 1, true) }, "Uni"));
		resume();
		// The button is clicked again so the list shows the one-leg trip saved after the removal.
		Screens.find(home, Button.class, "Favourite Trips").performClick();
		assertEquals(1, list(home).getCount());
	}

	@Test
	public void aboutShowsTheVersionAndTheDisclaimer() {
		Home home = home();
		// RoboMenu lets the options menu be built and its About item selected without a real menu.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findMenuItem("About"));
		assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().startsWith("Version 1.0\n\nDisclaimer\nThe application developer makes no warranties"));
	}

	/**
	 * Counts every dialog shown in the test whose title equals the given one, so repeated showings
	 * of the same dialog add up.
	 */
	private static int shown(String title) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			count += title.equals(shadowOf(dialog).getTitle()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void recentChangesShowOncePerChangeVersion() {
		Home home = home();
		// Building Home shows Recent Changes once; launching again while the stored change version
		// is current adds no second showing.
		assertEquals(1, shown("Recent Changes"));
		AppHost.launch(Home.class);
		assertEquals(1, shown("Recent Changes"));

		// Storing one less than CURRENT_CHANGE_VERSION as the last change seen makes the next
		// launch show the dialog again, which raises the count to 2.
		new SystemVariablesFactory(home).addOrUpdateVariable(new SystemVariable("latest_recent_change", Integer.toString(DataConstants.CURRENT_CHANGE_VERSION - 1)));
		AppHost.launch(Home.class);
		assertEquals(2, shown("Recent Changes"));
	}

	@Test
	public void anAdTapHidesTheAdsAndTheLimitForSevenDays() {
		Home home = home();
		assertNotNull(AppHost.findText(home.getWindow().getDecorView(), SUPPORT));
		// While ads are on, the limit check reports over for a count of 1.
		assertTrue(Application.isOverFavouriteRouteTripLimit(home, 1));
		// The button with empty text opens the screen holding the AdView; calling
		// onLeaveApplication acts as the user leaving the app through the ad.
		Screens.find(home, Button.class, "").performClick();
		AdView ad = Screens.find(AppHost.follow(), AdView.class, null);

		ad.getAdListener().onLeaveApplication(ad);
		// After the ad tap, a fresh Home has no support prompt, SearchTypeSelection shows no
		// Advertisement text, and the limit is lifted.
		assertNull(AppHost.findText(AppHost.launch(Home.class).getWindow().getDecorView(), SUPPORT));
		assertNull(AppHost.findText(AppHost.launch(SearchTypeSelection.class).getWindow().getDecorView(), "Advertisement"));
		assertFalse(Application.isOverFavouriteRouteTripLimit(home, 1));

		// the seventh day is still free of ads, whatever its time of day
		long sevenDaysAgo = (System.currentTimeMillis() - 7 * 24 * 3600 * 1000L) / 1000 * 1000;
		// Truncating to whole seconds puts the stamp at or just before the start of the seventh
		// day. For example, a now of 1,000,000,123,456 ms minus 604,800,000 gives 999,395,323,456,
		// which is stored as 999,395,323,000.
		new SystemVariablesFactory(home).addOrUpdateVariable(new SystemVariable("last_ad_clicked", Long.toString(sevenDaysAgo)));
		assertNull(AppHost.findText(AppHost.launch(SearchTypeSelection.class).getWindow().getDecorView(), "Advertisement"));

		// Eight days back lies past the week, so the ads and the limit come back.
		long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		new SystemVariablesFactory(home).addOrUpdateVariable(new SystemVariable("last_ad_clicked", Long.toString(eightDaysAgo)));
		View again = AppHost.launch(SearchTypeSelection.class).getWindow().getDecorView();
		assertNotNull(AppHost.findText(again, "Advertisement"));
		assertTrue(Application.isOverFavouriteRouteTripLimit(home, 1));
	}
}
