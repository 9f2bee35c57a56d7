/*
 * Handles taps on a preference screen loaded from the settings XML: an update check, a timetable
 * download and a database extraction, each picked by comparing the tapped preference's key with a
 * string resource. The update check runs in an AsyncTask that shows a blocking spinner and
 * refreshes the local settings for the app's location on a worker thread. It then reads the
 * outcome back on the UI thread and, if the timetable is out of date, offers to reopen the setup
 * guide in update mode. Dialogs open only while the activity isn't finishing.
 */
package presentation.settings;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.io.File;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;
import presentation.setup.TimetableDownload;

import source.Application;
import source.activities.ExtendedPreferenceActivity;
import source.helpers.DownloadTimetableHelper;
import source.helpers.LocalSettingsHelper;
import source.helpers.SetupDatabaseHelper;
import source.util.DownloadTimetable;

public class Settings extends ExtendedPreferenceActivity {

	private int fileSize;
	public File dbFile;

	private VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

	}

	/**
	 * Checks the key against three string resources in turn and runs at most one action. Every
	 * path then falls through to the superclass, so the default preference handling still takes
	 * place.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		if (preference.getKey().equals(getResources().getString(R.string.UpdateCheck))) {

			// Check for a timetable update
			CheckForTimetableUpdatesTask cftuTask = new CheckForTimetableUpdatesTask();
			cftuTask.execute();

		} else if (preference.getKey().equals(getResources().getString(R.string.DownloadTimetable))) {

			DownloadTimetable dtTimetable = new DownloadTimetable(this);

			// Download timetable
			fileSize = dtTimetable.getDownloadSize();
			// A size of -1 means no connection, so the error dialog is shown and nothing is
			// downloaded. Any other value hands the work to DownloadTimetableHelper, and a false
			// result from it raises the same connection error.
			if (fileSize == -1) {
				// Couldn't connect
				if (!isFinishing()) {
					PresentationUtil.createDialog(this, "Error", "Unable to establish a connection, please try again later");
				}

			} else {
				if (!isFinishing()) {
					DownloadTimetableHelper dthHelper = new DownloadTimetableHelper(this);
					if (!isFinishing() && !dthHelper.getTimetableSizeAndDownload()) {
						// Failed
						PresentationUtil.createDialog(this, "Error", "Unable to establish a connection, please try again later");
					}
				}

			}

		} else if (preference.getKey().equals(getResources().getString(R.string.ExtractDatabase))) {
			if (!isFinishing()) {
				SetupDatabaseHelper sdHelper = new SetupDatabaseHelper(this);
				sdHelper.setupDatabase();

			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * The outcome of the check travels in returnType, which doInBackground writes on the worker
	 * thread and onPostExecute reads on the UI thread. The String that doInBackground returns is
	 * always empty, and onPostExecute doesn't read it.
	 */
	private class CheckForTimetableUpdatesTask extends AsyncTask<Void, Void, String> {

		String returnType;
		private ProgressDialog dialog;

		protected void onPreExecute() {
			if (!isFinishing()) {
				dialog = new ProgressDialog(Settings.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle("Checking for Timetable Updates");
				dialog.setMessage(varBasedConstants.getCheckingForTimetableUpdatesMsg());
				// The spinner can't be dismissed, so the user can't act on the screen before the
				// check finishes.
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		protected String doInBackground(final Void... args) {
			LocalSettingsHelper lsHelper = new LocalSettingsHelper(Settings.this);
			// The returned string decides which dialog appears later: "success", "failure", or any
			// other text, which is then shown as the error message itself.
			returnType = lsHelper.retrieveAndUpdateLocalSettings(Application.getLocation(getApplicationContext()), true);
			return "";
		}

		protected void onPostExecute(final String success) {
			// dialog stays null if the activity was already finishing in onPreExecute, so it is
			// checked before being dismissed.
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (returnType.equals("success")) {
				// Check to see if there is an update so that we can update the database
				LocalSettingsHelper lsHelper = new LocalSettingsHelper(Settings.this);

				// The timetable is checked for currency only after a successful refresh. A stale
				// one leads to an offer of the setup guide; a current one gets a short notice that
				// no update is needed.
				if (!lsHelper.isTimetableCurrent()) {
					// Timetable is out of date, make them update
					AlertDialog.Builder ad = new AlertDialog.Builder(Settings.this);
					ad.setTitle("New Timetable");
					ad.setMessage("A new timetable has been found, would you like to use the setup guide to update to the latest timetable?");
					ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, int which) {
							Intent myIntent = new Intent(Settings.this, TimetableDownload.class);
							// The TimetableUpdate flag switches the setup screens into update
							// mode; DatabaseSetup and SetupComplete read this same extra.
							myIntent.putExtra("TimetableUpdate", true);
							startActivity(myIntent);
						}

					});
					ad.setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog, int which) {

							return;

						}

					});

					if (!isFinishing()) {
						ad.create().show();
					}
				} else {
					// Timetable isn't out of date, tell them
					if (!isFinishing()) {
						PresentationUtil.createDialog(Settings.this, "Timetable Current", "Your timetable is current, no updates are needed.");
					}
				}

			} else if (returnType.equals("failure")) {
				if (!isFinishing()) {
					PresentationUtil.createDialog(Settings.this, "Error", "Unable to check for a timetable update, please try again later by using the 'Update Check' in Settings.");
				}
			} else {
				if (!isFinishing()) {
					PresentationUtil.createDialog(Settings.this, "Error", returnType);
				}

			}

		}
	}
}
