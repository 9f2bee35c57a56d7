/*
 * Checks two decisions of LocalSettingsHelper against stored system variables. The first is
 * whether an update check is due, from the last update date and the UpdateInterval preference. The
 * second is whether the timetable is current, from the server's and the app's timetable versions.
 * store and lastUpdateDaysAgo write the variables the helper reads, so each case is set up just
 * before the call it checks.
 */
package source.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import host.AppTest;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariableKeys;
import source.db.systemvariables.SystemVariablesFactory;
import source.util.DateUtil;

public class LocalSettingsHelperTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final LocalSettingsHelper helper = new LocalSettingsHelper(context);

	private void store(String key, String value) {
		new SystemVariablesFactory(context).addOrUpdateVariable(new SystemVariable(key, value));
	}

	private void lastUpdateDaysAgo(int days) {
		store(SystemVariableKeys.LAST_UPDATE, DateUtil.dateToStringYYYYMMDD(DateUtil.addDays(new Date(), -days)));
	}

	@Test
	public void updateCheckIsDueFirstThenAfterTheDefaultThreeDays() {
		// The first call finds no last update and reports a check due. It also stores today, which
		// makes the second call false.
		assertTrue("first call", helper.isUpdateCheckRequired());
		assertFalse("checked today", helper.isUpdateCheckRequired());
		lastUpdateDaysAgo(2);
		assertFalse("two days ago", helper.isUpdateCheckRequired());
		lastUpdateDaysAgo(3);
		// Two days is not enough and three is, which puts the default interval at three days; the
		// due call stores today again.
		assertTrue("three days ago", helper.isUpdateCheckRequired());
		assertEquals(DateUtil.dateToStringYYYYMMDD(new Date()),
				new SystemVariablesFactory(context).retrieveSystemVariable(SystemVariableKeys.LAST_UPDATE).getDescription());
	}

	@Test
	public void updateIntervalMinusOneNeverChecks() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("UpdateInterval", "-1").commit();
		// This first call sets the last update, which is then pushed 400 days back. An interval of
		// -1 still reports no check due.
		helper.isUpdateCheckRequired();
		lastUpdateDaysAgo(400);
		assertFalse(helper.isUpdateCheckRequired());
	}

	@Test
	public void timetableIsCurrentOnlyWhileItsVersionIsAtLeastTheServers() {
		// buildTable creates the variables table, so the first check runs with neither version
		// stored.
		new SystemVariablesFactory(context).buildTable();
		assertFalse("nothing stored yet", helper.isTimetableCurrent());
		store(SystemVariableKeys.TIMETABLE_VERSION, "3");
		assertFalse("server has 3, app has 1", helper.isTimetableCurrent());
		store(SystemVariableKeys.CURRENT_TIMETABLE_VERSION, "3");
		assertTrue(helper.isTimetableCurrent());
	}
}
