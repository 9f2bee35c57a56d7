/*
 * Exercises saving favourite routes from the search-by-route tabs, reached from Home through its
 * search button and the first search-type row. stopTab leaves the tabs on the Stop tab for route
 * 10 and keeps the tab host in a field, so currentTab can read the embedded activity. Favourites
 * are read back through FavouriteRoutesFactory after each step. The star check box and the Time
 * tab's long-press menu each add and remove one. With one favourite already stored, the star shows
 * the limit dialog, stays unchecked and offers Buy.
 */
package presentation.searchByRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import presentation.Home;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;

/** J20 and the Lite edition's favourite limit, run from Home. */
public class FavouriteRouteTest extends AppTest {

	/**
	 * Set by stopTab; currentTab reads it, so stopTab must run first in each test.
	 */
	private SearchByRouteTabWidget tabs;

	private Activity currentTab() {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Home › search › "Search by Route" › route 10: the Stop tab, from Central Bus Station to Market St. */
	private Activity stopTab() {
		AppHost.installTimetable();
		Home home = AppHost.launch(Home.class);
		AppHost.runTasks();
		// Home's button is found by an empty label; the first row of the list it opens leads on to
		// the route tabs.
		Screens.find(home, Button.class, "").performClick();
		Screens.tapRow(Screens.find(AppHost.follow(), ListView.class, null), 0);
		tabs = (SearchByRouteTabWidget) AppHost.follow();
		AppHost.runTasks();
		// Tapping the first route row moves the tabs to the Stop tab, whose activity is returned.
		Screens.tapRow(Screens.find(currentTab(), ListView.class, null), 0);
		return currentTab();
	}

	private static FavouriteRoutes[] favourites(Activity activity) {
		return new FavouriteRoutesFactory(activity).retrieveAllFavouriteRoutes();
	}

	@Test
	public void starAddsAndRemovesAFavouriteRoute() {
		Activity stop = stopTab();
		// The star is the check box with empty text; clicking it asks for confirmation, answered
		// with Add.
		CheckBox star = Screens.find(stop, CheckBox.class, "");
		star.performClick();
		AppHost.answer("Add");
		assertEquals("Added Favourite Route", ShadowToast.getTextOfLatestToast());
		FavouriteRoutes saved = favourites(stop)[0];
		// The saved row keeps the timetable's ids: route RTE-10 from STP-1001 to STP-1002.
		assertEquals(Arrays.asList("RTE-10", "STP-1001", "STP-1002"), Arrays.asList(saved.getRouteId(), saved.getFromStopId(), saved.getToStopId()));

		// A second click removes the favourite without a dialog and leaves none stored.
		star.performClick();
		assertEquals("Removed Favourite Route", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites(stop).length);
	}

	@Test
	public void timeTabMenuAddsAndRemovesAFavouriteRoute() {
		AppHost.tap(stopTab(), "Find Times");
		ListView times = Screens.find(currentTab(), ListView.class, null);
		Screens.longPress(times, 0, "Add Favourite Route");
		AppHost.answer("Add");
		assertEquals("Added Favourite Route", ShadowToast.getTextOfLatestToast());
		// A favourite added from the Time tab is stored with direction id -1.
		assertEquals(-1, favourites(currentTab())[0].getDirectionId());

		Screens.longPress(times, 0, "Remove Favourite Route");
		assertEquals("Removed Favourite Route", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favourites(currentTab()).length);
	}

	@Test
	public void aSecondFavouriteIsOverTheLiteLimit() {
		Activity stop = stopTab();
		// A favourite inserted directly fills the single slot, so the star's add is refused.
		new FavouriteRoutesFactory(stop).insert(new FavouriteRoutes("RTE-11", "STP-1004", "STP-1005", 0, "", 1, 1));
		CheckBox star = Screens.find(stop, CheckBox.class, "");
		star.performClick();
		assertTrue(AppHost.dialogMessage(), AppHost.dialogMessage().endsWith(" is limited to 1 favourite route. Please remove a favourite route or see the market for the full version :-)"));
		assertFalse(star.isChecked());
		AppHost.answer("Buy");
		// Buy starts an ACTION_VIEW intent whose market details URI names a package ending in
		// Testville.source.
		Intent market = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString(), market.getDataString().matches("market://details\\?id=\\w+Testville\\.source"));

		AppHost.tap(stop, "Find Times");
		// At the limit, a time's long-press menu offers only Add Alarm, and the stored count stays
		// at one.
		assertEquals(Arrays.asList("Add Alarm"), Screens.longPress(Screens.find(currentTab(), ListView.class, null), 0));
		assertEquals(1, favourites(stop).length);
	}
}
