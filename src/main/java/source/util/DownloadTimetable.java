package source.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import presentation.VariableBasedTextConstants;

import source.Application;

/**
 * Downloads the timetable datafile from the getme2 server 
 */
public class DownloadTimetable {
	
	// Progress Dialog updated with download progress
	private ProgressDialog dialog;
	// the context of the application (used for dialogs etc)
	private Context context;
	
	/**
	 *  Constructor for this class
	 */
	public DownloadTimetable(Context context){	
		this.context = context;
	}
	
	/**
	 *  Starts the downloading of the timetable
	 */
	public String download(ProgressDialog dialog){
		// Assigns the reference to the Progress Dialog (to be used to update the progress bar) 
		this.dialog = dialog; 
		
		// Starts download data file from the getme2 server
		return startDownload(); 
	}
	
	/**
	 *  Used to obtain the file-size of the timetable data 
	 */
	public int getDownloadSize(){
		
		// Stays 0 if the request throws. The value from getContentLength is -1 when the server
		// sends no length, so callers can get 0, -1 or the byte count.
		int size = 0;
		
		try
		{
			VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(context);
			
	   		// Creates a connection to the URL of the timetable datafile
	        HttpURLConnection conn = (HttpURLConnection)(new URL(varBasedConstants.getTimetableAddress())).openConnection();
	        conn.setDoInput(true);
	        // Both timeouts are 15 seconds. A stall past either one throws, and the catch below
	        // then returns whatever size holds.
	        conn.setConnectTimeout(15000);
	        conn.setReadTimeout(15000);
	        
	        // Starts the connection (which will need to be subsequently terminated below)
	        conn.connect();
	        
	        // Obtains the downloadable "content length" (i.e. size of the data file) 
	        size = conn.getContentLength();
	        
	        // Stops the connection
			conn.disconnect();
	    }
		
		catch(Exception e){
			e.printStackTrace();
		}
		
		return size;
	}
	
	/**
	 *  Downloads the data from the getme2 server to the device
	 */
    private String startDownload() {
    	
    	// The result is "success", "user_cancelled", or a message meant to be shown to the user as
    	// it stands.
    	String downloadResult = "success"; 
    	
		// Connection objects used for downloading
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream out = null;
		
		try
		{
			VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(context);
			
	   		// Creates a connection to the URL of the timetable datafile
	        conn = (HttpURLConnection)(new URL(varBasedConstants.getTimetableAddress())).openConnection();
	        conn.setDoInput(true);
	        // Same 15 second limits as getDownloadSize. A stall raises SocketTimeoutException,
	        // which is caught below.
	        conn.setConnectTimeout(15000);
	        conn.setReadTimeout(15000);
	        
	        // Starts the connection (which will need to be subsequently terminated below)
	        conn.connect();
	        
	        // Input stream from which bytes are downloaded
	        input = conn.getInputStream();
	        
			// Checks that the SD card is mounted
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        	
				// Gets the SD card's directory to eventually write the downloaded file to
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/getme2";
				
				// Create folders
				new File(filePath).mkdirs();
				
				// Output stream used for writing data to the file
		        out = new FileOutputStream(filePath + "/" + Application.getDBFileName(context));
		
		        // The buffer size matches the 1024 divisor below, so the progress bar counts in
		        // units of 1024 bytes.
		        byte[] buffer = new byte[1024]; //bytes to read from file into
		        int length = -1;
		        // Holds the fractional units not yet added to the bar, so small reads still add
		        // up.
		        float currentProgress = 0;
		        while ( (length=input.read(buffer)) > 0){
		        	
		        	// Determines if the user cancelled the download, ending the download if true
		        	if(!dialog.isShowing()){
		        		downloadResult = "user_cancelled";
		        		break;
		        	}
		        	
		        	// Determines if the progress bar needs to be incremented
		        	if(currentProgress >= 1){
			        	// Only whole units are applied and the remainder is carried. For example,
			        	// 2.7 increments the bar by 2 and leaves 0.7.
			        	int progressToIncrementBy = (int)currentProgress;
			        	currentProgress -= progressToIncrementBy;
			        	dialog.incrementProgressBy(progressToIncrementBy);
		        	}

		        	// Writes the bytes obtained from the timetable datafile to the database file
		            out.write(buffer, 0, length);
		            
		            // A 512 byte read adds 0.5. Progress is added after the bar update, so it
		            // shows on the next pass.
		            currentProgress += (float)length/1024.0F;
		        }
		        
				// Closes the database file
		        out.close();
		        
		        // Terminates the connection to the getme2 server
				conn.disconnect();
	        }
	        else{
	        	// Nothing is read into the file when external storage is not mounted, but the
	        	// connection is still open and is released in finally.
	        	downloadResult = "No SD card found, please insert an SD card into your device";
	        }	
		}
		
		// A connection timeout, display error message and abort download
		catch(SocketTimeoutException e){			
			// Timeouts and refused connections give the same message as the generic catch below.
			downloadResult = "Unable to access timetable data, please check your Internet connection and try again";
		}
		
		// A connection exception, display error message and abort download
		catch(ConnectException e){
			downloadResult = "Unable to access timetable data, please check your Internet connection and try again";
		}
		
		// If this is reached, then the sqlite file (timetable data) cannot be found
		catch(FileNotFoundException e){
			// HttpURLConnection.getInputStream throws this for a 404 reply. The FileOutputStream
			// constructor also throws it when the file cannot be created, so both cases land here.
			downloadResult = "Timetable data unavailable, it appears the data has changed location... Oh no!";
		}
		
		// Any other exception, such as the connection dropping mid-download, logs the error and
		// aborts the download
		catch(Exception e){
			e.printStackTrace();
			downloadResult = "Unable to access timetable data, please check your Internet connection and try again";
		}
		
		// The file, the stream and the connection are released on every path
		finally{
			// Close failures are ignored. disconnect sits outside this try, so it still runs if a
			// close throws.
			try{
				if(out != null) out.close();
				if(input != null) input.close();
			}
			catch(IOException e){
			}
			if(conn != null) conn.disconnect();
		}
		
		return downloadResult; 
    }
}
