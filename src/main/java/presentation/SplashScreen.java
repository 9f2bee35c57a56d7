/*
 * Shows a centred splash image, waits about 1.5 seconds on a background thread, then opens either
 * the home screen or the setup welcome screen. The wait runs in an AsyncTask started at the end of
 * onCreate. Its onPostExecute runs on the UI thread and checks whether the route tables exist: if
 * they do it records the database version and opens Home, otherwise it opens Welcome. In both
 * cases the splash finishes itself before starting the next screen.
 */
package presentation;

import GetMe2.source.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import presentation.setup.Welcome;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.routes.RoutesFactory;

public class SplashScreen extends ExtendedActivity {
    /**
     * Kept as a field so onDestroy can cancel the same task that onCreate started.
     */
    private SleepThenTransfer transfer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LinearLayout ll = new LinearLayout(this);
    	ll.setPadding(0, 0, 0, 0);
    	ll.setFadingEdgeLength(0);
		
    	ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Centring the column puts the wrapped splash image in the middle of the screen.
		ll.setGravity(Gravity.CENTER);
		
		ImageView getme2 = new ImageView(this);
		
		getme2.setImageDrawable(getResources().getDrawable(R.drawable.splash));
		getme2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ll.addView(getme2);
		
		setContentView(ll);
		
		transfer = new SleepThenTransfer();
		transfer.execute();
    }
    
    /** Leaving the splash, with Back, cancels the pending transfer, so no next screen opens. */
    @Override
    protected void onDestroy() {
    	transfer.cancel(true);
    	super.onDestroy();
    }
    
    /** Shows the splash briefly, then moves on to the home screen or the setup screen. */
    private class SleepThenTransfer extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The 1500 ms pause is the splash display time; an interrupt, such as one from
				// cancel(true), ends the wait early and only prints the stack trace.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			RoutesFactory routesFac = new RoutesFactory(SplashScreen.this);
			// The route tables decide the destination: existing tables go to Home, missing ones to
			// the Welcome setup.
			if(routesFac.doRequiredTablesExist()) {
				// Finishing first keeps the splash off the back stack, so Back from the next
				// screen does not return here.
				finish();
				
				Application.setDBVersion(SplashScreen.this);
				Intent myIntent = new Intent(SplashScreen.this, Home.class);
				startActivity(myIntent);
			}
			else
			{
				finish();
				Intent myIntent = new Intent(SplashScreen.this, Welcome.class);
				startActivity(myIntent);
			}
		}
        	
    }
}
