/*
 * Drives the timetable download from the user's side. getTimetableSizeAndDownload reads the stored
 * timetable size into fileSize and calls downloadTimetable. That method shows a confirmation
 * dialog, and choosing Yes starts DownloadTimetableTask. The task shows a progress dialog capped
 * at fileSize, runs DownloadTimetable.download off the UI thread, and reports the result string.
 * doesTimetableExistInApplication separately checks for the database file in the getme2 folder on
 * external storage.
 */
package source.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

import presentation.PresentationUtil;

import source.Application;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariableKeys;
import source.db.systemvariables.SystemVariablesFactory;
import source.util.DownloadTimetable;

public class DownloadTimetableHelper {

    private Context context;

    /**
     * Shared by downloadTimetable and the inner task: -1 produces the connection error dialog, and
     * values of 0 or less show no size in the prompt.
     */
    private int fileSize;
    
    public DownloadTimetableHelper(Context context) {
        this.context = context;
    }

    public boolean getTimetableSizeAndDownload(){
        //get required 'timetable_size' from system variables
    	boolean downloaded = false;
        SystemVariablesFactory sysVarFact = new SystemVariablesFactory(context);
        SystemVariable timetableSize = sysVarFact.retrieveSystemVariable(SystemVariableKeys.TIMETABLE_SIZE);

        // With no stored size the method returns false and shows no dialog.
        if (timetableSize == null) {
            downloaded = false;
        } else {
            // Returning true only means the prompt was shown; the download itself happens later,
            // if the user agrees.
            fileSize = timetableSize.getDescriptionAsInt();
            downloadTimetable();
            downloaded = true;
        }
        
        return downloaded;
    }
    
    /**
     * Asks the user to confirm and then downloads the timetable
     */
    public void downloadTimetable() {
        // check to see if we can get an expected size
        if (fileSize == -1) {
            // A size of -1 is reported as a connection failure, and no download is offered.
            PresentationUtil.createDialog(context, "Error", "Unable to establish a connection, please try again later");
        }
        //only offer to download if we have a valid file size
        else {
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setTitle("Download Timetable");
            StringBuffer message = new StringBuffer();
            message.append("Do you wish to proceed with downloading the timetable data?");
            // For example, a fileSize of 2560 gives 2560 / 1024.0 = 2.5, shown as "The download is
            // 2.5 MB".
            if (fileSize > 0) {
                message.append(" The download is ");

                // The pattern keeps one decimal and groups thousands, so 1048576 gives "1,024.0".
                DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
                message.append(oneDigit.format(new Double(fileSize) / 1024.0));
                message.append(" MB");
            }
            ad.setMessage(message.toString());
            ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadTimetableTask task = new DownloadTimetableTask();
                    // The task is an inner class, so it reads this helper's context and fileSize
                    // when it runs.
                    task.execute();
                }
            });
            ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // don't do anything, just close the window
                }
            });
            ad.create().show();
        }
    }

    /**
     * Checks the external storage for the timetable, if it doesn't exist a dialog box asks to download the timetable
     * 
     * @return true if the timetable was found on the external storage, false otherwise
     */
    public boolean doesTimetableExistInApplication() {
    	
    	File dbFile = null;
        // If external storage is not mounted, dbFile stays null and the timetable is reported
        // missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/getme2";
    		// Creates the getme2 folder as a side effect, even though the method only checks for
    		// the file.
    		new File(path).mkdirs();
    		dbFile = new File(path, Application.getDBFileName(context));
    	} 
        
    	boolean timetableExists = true;
    	// A missing file shows the error dialog and makes the method return false.
    	if (dbFile == null || !dbFile.exists()) {
			PresentationUtil.createDialog(context, "Error",
					"Timetable not found, please download timetable by selecting 'Download Timetable'");
			
			timetableExists = false;
		}
    	
    	return timetableExists;
    }

    private class DownloadTimetableTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        /**
         * Set in doInBackground and read in onPostExecute; the String passed between those two
         * methods is always empty and unused.
         */
        String returnType;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle("Downloading Timetable");
            dialog.setCancelable(true);
            // The progress maximum is the stored timetable size, the same number shown in the
            // confirmation prompt.
            dialog.setMax(fileSize);
            // The button's own listener does nothing beyond the dialog's default button handling.
            dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            DownloadTimetable timetable = new DownloadTimetable(context);
            // The progress dialog is handed to the downloader, which returns a status string.
            returnType = timetable.download(dialog);
            return "";
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    // Dismissal errors are swallowed so that the result dialog below is still
                    // shown.
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            // "success" shows a success dialog, "user_cancelled" shows nothing, and any other
            // string is shown as the error text.
            if (returnType.equals("success")) {
                PresentationUtil.createDialog(context, "Success", "Timetable download successful!");
            } else if (!returnType.equals("user_cancelled")) {
                PresentationUtil.createDialog(context, "Error", returnType);
            }
        }
    }
}
