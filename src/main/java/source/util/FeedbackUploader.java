/*
 * Posts user feedback as a URL-encoded form on a background AsyncTask and shows a spinner while
 * the request runs. sendToServer keeps its four values in shared fields instead of passing them as
 * task parameters, so the task reads them later in doInBackground. A second call made before that
 * point replaces the values for both tasks. The outcome travels through a flag and is shown as a
 * dialog after the task ends.
 */
package source.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import presentation.PresentationUtil;

import source.Application;

public class FeedbackUploader {
	
	/**
	 * Written by sendToServer and read only by the background task.
	 */
	private String type, comment, androidId, email;
	
	private Context context; 
	
	private static final String APP = "app";
	private static final String COMMENT = "comment";
	private static final String ANDROID_ID = "androidid";
	private static final String EMAIL = "email";
	private static final String TYPE = "type";
	
	public FeedbackUploader(Context context){
		this.context = context; 
	}
	
	/**
	 *  Sends the specified feedback to the getme2 web server
	 */
	public void sendToServer(String type, String comment, String androidId, String email){

		this.type = type; 
		this.comment = comment; 
		this.androidId = androidId; 
		this.email = email;
		
		// Sends the feedback to the getme2 server (in a separate thread)
		new SendFeedbackTask().execute(); 
	}

	/**
	 *  AsyncTask which connects to the getme2 server and sends feedback
	 */
	private class SendFeedbackTask extends AsyncTask<Void, Void, String>{
		
		private ProgressDialog dialog; 
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it, because
		 * doInBackground always returns null.
		 */
		private boolean successful = false; 

		protected void onPreExecute(){
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Sending Feedback");
			dialog.setMessage("Please wait while feedback is sent");
			// The dialog can't be dismissed, so it stays up until onPostExecute closes it.
			dialog.setCancelable(false); 
			dialog.show();
		}

		protected String doInBackground(Void... arg0) {

			HttpParams httpParameters = new BasicHttpParams();
			// The connect timeout is 15 s and the socket read timeout is 20 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost("http://feedback-server.example/getme2/feedback.php");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair(TYPE, type));
			nvps.add(new BasicNameValuePair(APP, Application.getAppName(context)));
			nvps.add(new BasicNameValuePair(COMMENT, StringUtil.escapeXML(comment)));
			nvps.add(new BasicNameValuePair(ANDROID_ID, androidId));
			// The email pair is left out of the form when the email is empty.
			if(!StringUtil.isEmpty(email))
				nvps.add(new BasicNameValuePair(EMAIL, email));
			
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				// The response body is never read; success only means that execute returned
				// without an IOException.
				httpClient.execute(httpPost);
				successful = true; 
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			// Releases the connection, whether or not the reply was read
			httpClient.getConnectionManager().shutdown();
			
			return null;
		}

		protected void onPostExecute(String result) {

			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			
			if(successful){
				PresentationUtil.createDialog(context, "Feedback Sent!", "Thank you for your contribution.");
			}
			else{
				PresentationUtil.createDialog(context, "Error", "Unable to send feedback, please try again later.");
			}
		}
	}	
}
