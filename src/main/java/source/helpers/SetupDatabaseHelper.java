/*
 * Prepares the on-device timetable database through two background paths, each driven by dialogs.
 * setupDatabase checks that a downloaded timetable exists and, if so, runs ExtractDatabaseTask.
 * That task opens the 7-Zip archive named by Application.getDBFileName, reads its size, extracts
 * it into the same directory behind a horizontal progress dialog, and on success copies
 * timetable_version into current_timetable_version. checkForExistingDatabase may delete an
 * existing complete database, then asks for confirmation before SetupDatabaseTask builds the
 * database through CreateDatabaseUtil. Both tasks pass outcomes as status strings: "success" and
 * "user_cancelled" are handled specially, and any other value is shown as the error message.
 */
package source.helpers;

import SevenZip.SevenZip.Archive.IArchiveExtractCallback;
import SevenZip.SevenZip.Archive.IInArchive;
import SevenZip.SevenZip.Archive.SevenZip.Handler;
import SevenZip.SevenZip.ArchiveExtractCallback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.db.routes.RoutesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.util.CreateDatabaseUtil;
import source.util.DataConstants;

public class SetupDatabaseHelper {
	private Context context;
	/**
	 * Assigned by doesCompleteDatabaseExist and deleted by the Yes handler in
	 * checkForExistingDatabase, so it only points at the right file after that check has run.
	 */
	private File dbFile;
	/**
	 * Uncompressed archive size from setArchiveSize, used as the extraction dialog's maximum; when
	 * the size read fails it keeps its previous value (0 for a new helper).
	 */
	private int totalSize;

	public SetupDatabaseHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the getme2 folder on external storage, creating it if needed; when storage is not
	 * mounted it returns an empty string, so ExtractDatabaseTask's path becomes just "/".
	 */
	private String getTimetableDirectory() {
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/getme2";
			new File(path).mkdirs();
		}
		
		return path;
	}
	
	/**
	 * Only starts extraction when DownloadTimetableHelper reports a timetable in the application;
	 * otherwise the user is told to download one first.
	 */
	public void setupDatabase() {
		DownloadTimetableHelper helper = new DownloadTimetableHelper(context);
		if (helper.doesTimetableExistInApplication()) {
			new ExtractDatabaseTask().execute();
		} else {
			PresentationUtil.createDialog(context, "Error", "Timetable not found, please download timetable by selecting 'Download Timetable'");
		}
	}
	
	/**
	 * Confirmation step before SetupDatabaseTask; the message text comes from
	 * VariableBasedTextConstants, and No simply closes the dialog.
	 */
	private void displaySetupInfoDialog() {
		VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(context);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("Extract Database");
		ad.setMessage(varBasedConstants.getDatabaseSetupTimeText());
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SetupDatabaseTask().execute();
			}
		});
		ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});
		ad.create().show();
	}
	
	/**
	 * Both answers, and the no-database case, lead to displaySetupInfoDialog, so the setup
	 * confirmation always follows this check.
	 */
	public void checkForExistingDatabase() {
		if (doesCompleteDatabaseExist()) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("Existing Database Found");
			ad.setMessage("An existing database has been found, would you like to remove it before loading new timetable data? (recommended) This will result in the new timetable being available sooner while keeping user customised data such as Favourite Routes.");
			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// dbFile here is the file located by the doesCompleteDatabaseExist call just
					// above.
					dbFile.delete();
					displaySetupInfoDialog();
				}
			});
			ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					displaySetupInfoDialog();
				}
			});
			ad.create().show();
		} else {
			displaySetupInfoDialog();
		}
	}
	
	/**
	 * Resolves the database file for the current location, with spaces removed from the location
	 * name, either in getme2 on mounted external storage or in the app's database path, and stores
	 * it in dbFile. Returns true only when the file exists and RoutesFactory finds the required
	 * tables. Example: location "New York" gives DataConstants.getDatabaseName("NewYork").
	 */
	public boolean doesCompleteDatabaseExist () {
		dbFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/getme2";
			new File(path).mkdirs();
			dbFile = new File(path, DataConstants.getDatabaseName(Application.getLocation(context).replace(" ", "")));
		} else {
			dbFile = context.getDatabasePath(DataConstants.getDatabaseName(Application.getLocation(context).replace(" ", "")));
		}
		if (dbFile != null && dbFile.exists()) {
			RoutesFactory routesFac = new RoutesFactory(context);
			if (routesFac.doRequiredTablesExist()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stores the archive's total extract size in totalSize and returns "success", or the generic
	 * error text if getExtractSize throws an IOException.
	 */
	private String setArchiveSize(IInArchive archive, int mode, String path) throws Exception
	{
		ArchiveExtractCallback extractCallbackSpec = new ArchiveExtractCallback(path);
		extractCallbackSpec.Init(archive);
		
		String status = "Unknown error, please re-download the timetable and try again.";
		try
		{
			// An IOException here leaves totalSize unchanged and status at its error text, so
			// doInBackground skips the extraction.
			totalSize = archive.getExtractSize(null, -1);
			status = "success";
		}
		catch (IOException iOException) {
		}
		
		return status;
	}
	
	/**
	 * Runs archive.Extract with the progress dialog and maps its result code to a status: 0 gives
	 * "success" unless the callback counted errors, 2 gives "user_cancelled", 3 gives the
	 * low-storage message, and any other code or an IOException gives the generic error text.
	 */
	private String extract(IInArchive archive, int mode, String path, ProgressDialog dialog) throws Exception
	{
		ArchiveExtractCallback extractCallbackSpec = new ArchiveExtractCallback(path);
		IArchiveExtractCallback extractCallback = extractCallbackSpec;
		extractCallbackSpec.Init(archive);
		
		String status = "Unknown error, please re-download the timetable and try again.";
		try
		{
			int res = archive.Extract(null, -1, mode, extractCallback, dialog);
			if (res == 0)
			{
				// A zero result can still carry per-file failures counted by the callback, and
				// those are reported as the generic error.
				if (extractCallbackSpec.NumErrors == 0)
				{
					status = "success";
				}
				else
				{
					status = "Unknown error, please re-download the timetable and try again.";
				}
			}
			else if (res == 2)
			{
				status = "user_cancelled";
			} 
			else if (res == 3)
			{
				status = "Low memory, please create extra storage space on your SD card and try again";
			}
			else
			{
				status = "Unknown error, please re-download the timetable and try again."; 
			}
		}
		catch (IOException iOException) {
		}
		
		return status;
	}
	
	/**
	 * Opens and sizes the archive on the UI thread, extracts in the background, then records the
	 * version and reports back on the UI thread; returnType carries the status through all three
	 * stages.
	 */
	private class ExtractDatabaseTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		String path;
		String returnType;
		IInArchive archive;
		
		protected void onPreExecute() {
			path = getTimetableDirectory() + "/";
			String dbName = Application.getDBFileName(context);
	    	try {
				MySevenZipFile istream = new MySevenZipFile(path + dbName, "r");
				archive = new Handler();
				// A non-zero Open result means the archive could not be read; the generic error
				// text then makes doInBackground skip extraction.
				int ret =  archive.Open(istream);
				if (ret != 0) {
					returnType = "Unknown error, please re-download the timetable and try again.";
				} else {
					returnType = setArchiveSize(archive, 0, path);
				}
			} catch (Exception e) {
				returnType = "Unknown error, please re-download the timetable and try again.";
			}
	    	
	    	dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle("Extracting Database");
			dialog.setMessage("Please wait while the database is extracted, this may take a few moments.");
			dialog.setCancelable(true);
			// totalSize was set by setArchiveSize earlier in this method, so that call must come
			// before this line for the bar's maximum to be right.
			dialog.setMax(totalSize);
			dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			dialog.show();
	    }
		
		protected String doInBackground(Void... params) {
			// The check compares against the exact generic error text, so that wording must stay
			// identical everywhere it is assigned.
			if (!returnType.equals("Unknown error, please re-download the timetable and try again.")) {
				try {
					returnType = extract(archive, 0, path, dialog);
				} catch (Exception e) {
					e.printStackTrace();
					returnType = "Unknown error, please re-download the timetable and try again.";
				}
			}
			
			// onPostExecute reads returnType, not this return value.
			return "";
		}
		
		protected void onPostExecute(String result) {
			if(dialog!=null){
	            if (dialog.isShowing()) {
	            	try {
	            		dialog.dismiss();
	            	} catch (Exception e) {
	            		// ignore failures while dismissing
	            	}
	            }
	        }
			
			// Only a successful extraction updates the stored versions.
			if (returnType.equals("success")) {
				// Record the extracted timetable version as the current one
				SystemVariablesFactory sysVarFac = new SystemVariablesFactory(context);
				// The result of retrieveSystemVariable is dereferenced directly, so a
				// timetable_version variable must already exist.
				String currentTimetableVersion = sysVarFac.retrieveSystemVariable("timetable_version").getDescription();
				sysVarFac.addOrUpdateVariable(new SystemVariable("current_timetable_version", currentTimetableVersion));
				Application.setDBVersion(context);
				
				PresentationUtil.createDialog(context, "Success", "Database extraction successful!");
			} else if (!returnType.equals("user_cancelled")) {
				// Reached for every status except "success" and "user_cancelled", which is dropped
				// silently; the status text is shown verbatim.
				PresentationUtil.createDialog(context, "Error", returnType);
			}
		}
	}
	
	/**
	 * Builds the database after the user confirms, showing progress on a horizontal dialog.
	 */
	private class SetupDatabaseTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		String returnType;
		
		protected void onPreExecute() {
			CreateDatabaseUtil createDbUtil = new CreateDatabaseUtil(context);
			
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle("Extracting Database");
			dialog.setMessage("Please wait while the database is extracted, this may take a few moments.");
			dialog.setCancelable(true);
			// The bar's maximum is the total row count reported by CreateDatabaseUtil.
			dialog.setMax(createDbUtil.getTotalRowCount());
			dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
	    }
		
		protected String doInBackground(Void... params) {
			CreateDatabaseUtil createDbUtil = new CreateDatabaseUtil(context);
			// createDatabase runs on the background thread with the dialog and returns the status
			// string that onPostExecute checks.
			returnType = createDbUtil.createDatabase(context, dialog);
			return "";
		}
		
		protected void onPostExecute(String result) {
			if(dialog!=null){
	            if (dialog.isShowing()) {
	            	dialog.dismiss();
	            }
	        }
			
			if (returnType.equals("success")) {
				PresentationUtil.createDialog(context, "Success", "Database extraction successful!");
			} else if (!returnType.equals("user_cancelled")) {
				PresentationUtil.createDialog(context, "Error", returnType);
			}
		}
	}
}
