/*
 * Tests the Alarms screen reached from Home's menu. Two alarms are scheduled through AlarmUtil,
 * one an hour ahead on bus 10 and one an hour past on ferry F1, and only the one still to come is
 * listed. Tapping its row asks for confirmation. Yes cancels that alarm with AlarmManager and
 * leaves the past one scheduled, then hides the list and shows the empty-state hint.
 */
package presentation.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GetMe2.source.R;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import host.AppHost;
import host.AppTest;
import host.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import presentation.Home;
import source.db.alarm.Alarm;
import source.db.routes.RoutesFactory;
import source.db.stops.StopsFactory;
import source.util.AlarmUtil;

/** J24: menu › Alarms lists the alarms still to come; a tap and Yes removes one. */
public class AlarmSelectionTest extends AppTest {

	@Test
	public void comingAlarmsAreListedAndRemovedOnYes() {
		AppHost.installTimetable();
		Context app = RuntimeEnvironment.getApplication();
		AlarmUtil alarms = new AlarmUtil(app);
		// Both alarms use one time base, so the removed alarm and the kept one can be told apart
		// by their trigger times.
		long now = System.currentTimeMillis();
		alarms.setAlarm(new Alarm(now + 3600000, 1, new RoutesFactory(app).retrieveRouteIdByHist("RTE-10"), new StopsFactory(app).retrieve(1), 1, 5));
		// The alarm whose time has passed is still handed to AlarmManager, so two are scheduled
		// before the screen opens.
		alarms.setAlarm(new Alarm(now - 3600000, 2, new RoutesFactory(app).retrieveRouteIdByHist("RTE-F1"), new StopsFactory(app).retrieve(4), 1, 5));
		ShadowAlarmManager scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, scheduled.getScheduledAlarms().size());

		Home home = AppHost.launch(Home.class);
		AppHost.runTasks();
		shadowOf(home).clickMenuItem(R.id.alarmText);
		AlarmSelection selection = (AlarmSelection) AppHost.follow();
		ListView list = Screens.find(selection.getWindow().getDecorView(), ListView.class, null);
		// Only the alarm an hour ahead is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertNotNull(AppHost.findText(list, "10 from Central Bus Station"));

		// performItemClick on the first child acts as a tap on that row; the confirmation dialog
		// follows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Would you like to remove this alarm?", AppHost.dialogMessage());
		AppHost.answer("Yes");
		assertEquals("Alarm removed", ShadowToast.getTextOfLatestToast());
		// the ferry alarm had already gone off
		assertEquals(1, scheduled.getScheduledAlarms().size());
		// The alarm left is the past ferry alarm, identified by its trigger time.
		assertEquals(now - 3600000, scheduled.getScheduledAlarms().get(0).getTriggerAtMs());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(AppHost.findText(selection.getWindow().getDecorView(), "No alarms have been set, to set an alarm long press a service displayed on the times screen and select 'Add Alarm'. Use this screen to remove any alarms that have been set.").isShown());
	}
}
