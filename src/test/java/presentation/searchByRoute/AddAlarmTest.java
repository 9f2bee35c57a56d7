/*
 * Checks that adding alarms from a time on the search-by-route Time tab schedules them with
 * AlarmManager, and that firing them posts notifications matching the stored alarms. times walks
 * the route tabs to the Time tab's list. addAlarm long-presses a row, ticks the dialog's check
 * boxes by their labels and confirms. The test then fires every scheduled alarm through the shadow
 * AlarmManager. It compares each notification's title and text with the titles and descriptions
 * read back through AlarmFactory.
 */
package presentation.searchByRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import host.AppHost;
import host.AppTest;
import host.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;

/** J23: a time's long-press › Add Alarm schedules the checked alarms, which post their notification. */
public class AddAlarmTest extends AppTest {

	/** Route 10 from Central Bus Station to the first stop offered, Find Times: the Time tab's list. */
	private static ListView times() {
		AppHost.installTimetable();
		SearchByRouteTabWidget tabs = AppHost.launch(SearchByRouteTabWidget.class);
		// runTasks lets the route list load before its first row is clicked.
		AppHost.runTasks();
		// Each tab is an embedded activity, so the current one's decor view is searched for its
		// first ListView.
		ListView routes = Screens.find(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), ListView.class, null);
		// Clicking row 0 picks the first listed route; Find Times then searches with the Stop
		// tab's default stops.
		routes.performItemClick(routes.getChildAt(0), 0, 0);
		AppHost.runTasks();
		AppHost.tap(tabs.getLocalActivityManager().getCurrentActivity(), "Find Times");
		// After Find Times the Time tab is current, so this finds the times list rather than the
		// route list.
		return Screens.find(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), ListView.class, null);
	}

	/** Long-presses a row, picks Add Alarm, ticks the options and sets the alarm. */
	private static void addAlarm(ListView times, int row, String... options) {
		// Each option is found by its visible label in the latest dialog and checked directly
		// before Set Alarm confirms.
		Screens.longPress(times, row, "Add Alarm");
		for (String option : options) {
			((CheckBox) AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option)).setChecked(true);
		}
		AppHost.answer("Set Alarm");
	}

	@Test
	public void checkedAlarmsAreScheduledAndPostTheAlarmsTitleAndNote() {
		ListView times = times();
		// Row 1 with both options adds two alarms, departure and arrival, each with its own toast.
		addAlarm(times, 1, "5 minutes before departure stop", "5 minutes before arrival stop");
		assertTrue(ShadowToast.showedToast("Departure alarm added for 10"));
		assertTrue(ShadowToast.showedToast("Arrival alarm added for 10"));
		// a later alarm does not replace a pending one
		addAlarm(times, 2, "5 minutes before departure stop");

		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager scheduled = shadowOf(alarmManager);
		// Three alarms are pending: two from row 1 and one from row 2.
		assertEquals(3, scheduled.getScheduledAlarms().size());
		for (ScheduledAlarm alarm : scheduled.getScheduledAlarms()) {
			// Firing delivers each alarm's intent; runTasks afterwards lets the receivers post
			// their notifications.
			scheduled.fireAlarm(alarm);
		}
		AppHost.runTasks();

		List<String> posted = new ArrayList<String>();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			// Each notification becomes "title: text", the same form built from the stored alarms
			// below, so the two lists can be compared.
			posted.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
		}
		List<String> stored = new ArrayList<String>();
		for (Alarm alarm : new AlarmFactory(RuntimeEnvironment.getApplication()).retrieveAllAlarms()) {
			stored.add(alarm.getTitle() + ": " + alarm.getDescription());
		}
		assertEquals(3, posted.size());
		// containsAll ignores order, so this holds whatever order the alarms fired in.
		assertTrue(posted.containsAll(stored));
		assertTrue(posted.contains("Service departing in 5  minutes: 10 from Central Bus Station"));
	}
}
