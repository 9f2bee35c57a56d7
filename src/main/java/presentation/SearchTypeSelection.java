/*
 * Builds the search-choice screen entirely in code: a black relative layout holding a vertical
 * column with a title button and a list of search options, plus a bottom ad banner when ads are
 * enabled. Each list tap first checks that the route tables exist. If they do, it matches the
 * tapped item's text and opens that screen, sometimes only after a beta warning dialog. If they
 * don't, it points the user to Settings. The options menu opens the about dialog or the trip
 * planner, settings, alarm and feedback screens, and both trip planner paths create the favourite
 * journeys table first.
 */
package presentation;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Vector;

import presentation.alarm.AlarmSelection;
import presentation.feedback.Feedback;
import presentation.pointtopoint.PointToPoint;
import presentation.searchByLocation.stopsNearMe.StopsNearMe;
import presentation.searchByRoute.SearchByRouteTabWidget;
import presentation.settings.Settings;
import presentation.tripplanner.TripPlanner;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.routes.RoutesFactory;
import source.util.AdUtil;
import source.util.DBAdapter;
import source.util.DataConstants;

/** The screen that allows the user to select how they would like to perform their search. **/
public class SearchTypeSelection extends ExtendedActivity {
	
    /**
     * Assigned in onCreate and handed to the list adapter, which uses it to inflate each menu row.
     */
    private LayoutInflater mInflater;
    /**
     * Built when the activity is constructed; it supplies the title text and the Point to Point
     * description.
     */
    VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be fetched before the adapter is created further down, since the adapter receives
        // this inflater.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	RelativeLayout rl = new RelativeLayout(this);
    	rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	rl.setBackgroundColor(getResources().getColor(R.color.Black));
    	
    	LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The ABOVE rule refers to id 2, which the ad view is given later in this method; without
        // ads the column only aligns to the top.
        if(Application.isDisplayAds(this)) {
        	// Keep the list above the ad banner, which has id 2
            llParams.addRule(RelativeLayout.ABOVE, 2);
        }
        
        ll.setLayoutParams(llParams);
        ll.setBackgroundColor(getResources().getColor(R.color.Black));
        
        LinearLayout title = new LinearLayout(this);
        title.setOrientation(LinearLayout.HORIZONTAL);
        
        Button titleButton = new Button(this);
        titleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        titleButton.setText(varBasedConstants.getApplicationTitle());
        titleButton.setTextSize(20);
        titleButton.setTextColor(getResources().getColor(R.color.White));
        titleButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        titleButton.setTypeface(null, Typeface.BOLD);
        titleButton.setPadding(0, 0, 0, 0);
        titleButton.setIncludeFontPadding(false);
        titleButton.setShadowLayer(5, 2, 2, Color.BLACK);
        // The title button acts as a back control.
        titleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Closing this activity returns the user to whichever screen started it.
				finish();
			}
        });
        
        title.addView(titleButton);   
        ll.addView(title);
    	
    	ListView lv = new ListView(this);
    	
    	// The order of adds is the order the rows appear in the list.
    	Vector<MenuDataItem> data = new Vector<MenuDataItem>();

    	data.add(new MenuDataItem("Search by Route", "Find a service by route number, allows filtering of transport type and selection of stops."));
    	// Point to Point is listed only when the stored database version is at least
    	// UPDATED_DATABASE_VERSION, so row positions shift between versions; this is why the click
    	// handler matches on item text rather than position.
    	if(Application.getDBVersion(this) >= DBAdapter.UPDATED_DATABASE_VERSION)
    		data.add(new MenuDataItem("Point to Point", varBasedConstants.getPointToPointDescription()));
    	data.add(new MenuDataItem("Stops Near Me Map", "Displays a map with stops near your location. Shows the routes taken by services departing from these stops and their final destination. Note this is currently in beta."));
    	data.add(new MenuDataItem("Stops Near Me List", "This feature will be here soon, stay tuned!"));
    	data.add(new MenuDataItem("Trip Planner", "Allows you to link multiple routes together to create one trip."));
    	CustomMenuItemListAdapter adapter = new CustomMenuItemListAdapter(this, R.layout.menu_item_listview, R.id.text, data, mInflater);
    	
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Branches compare this text with the exact strings added above; text that matches
				// none of them makes the tap do nothing.
				MenuDataItem item = (MenuDataItem)parent.getItemAtPosition(position);
				RoutesFactory routesFac = new RoutesFactory(SearchTypeSelection.this);
				
					// The table check runs on every tap, so a database set up later in Settings is
					// picked up without restarting this screen.
					if(routesFac.doRequiredTablesExist())
						{
							if(item.item.equals("Search by Route"))
							{
								Intent myIntent = new Intent(SearchTypeSelection.this, SearchByRouteTabWidget.class);
						  		startActivity(myIntent);
							}
							else if(item.item.equals("Stops Near Me Map"))
							{
								// Skips the dialog while the activity is finishing, so nothing is
								// shown on a closing window.
								if(!isFinishing())
								{
									AlertDialog.Builder ad = new AlertDialog.Builder(SearchTypeSelection.this);
									ad.setTitle("BETA Feature");
								    ad.setMessage("NOTE THIS IS A BETA: Stops are shown near your current location with approximate travel routes for departing services, not recommended for slower devices. Your feedback would be greatly appreciated! " +
								    		"You can leave feedback by selecting your phones menu button on the home screen :-)");
								    
								    // StopsNearMe is started only when the user confirms with Ok;
								    // Cancel just dismisses the dialog.
								    ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int which) {
								    		
								    		Intent myIntent = new Intent(SearchTypeSelection.this, StopsNearMe.class);
									  		startActivity(myIntent);
								    	} });
								    
								    ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int which) {
								    		
								    	} });
								    
								    // Failures while showing the dialog are ignored
								    try{
								    	ad.create().show();
								    }
								    catch(Exception ex)
								    {
								    }
								}
							}
							else if(item.item.equals("Trip Planner"))
							{
								// The favourite journeys table is created if absent, so
								// TripPlanner always opens with the table in place.
								FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(SearchTypeSelection.this);
					  			if(!favJourneysFac.doesTableExist())
					  			{
					  				favJourneysFac.createTable();
					  			}
					  			
								Intent myIntent = new Intent(SearchTypeSelection.this, TripPlanner.class);
						  		startActivity(myIntent);
							}
							else if(item.item.equals("More To Come!"))
							{
								if(!isFinishing())
									PresentationUtil.createDialog(SearchTypeSelection.this, "More location based functions coming soon!", null);
							}
							else if(item.item.equals("Stops Near Me List"))
							{
								// This option shows a "Coming soon!" dialog and opens no screen.
								if(!SearchTypeSelection.this.isFinishing())
									PresentationUtil.createDialog(SearchTypeSelection.this, "Coming soon!", null);
							}
							else if(item.item.equals("Point to Point"))
							{
								if(!SearchTypeSelection.this.isFinishing())
								{
									AlertDialog.Builder ad = new AlertDialog.Builder(SearchTypeSelection.this);
									ad.setTitle("BETA Feature");
								    ad.setMessage("NOTE THIS IS A BETA: Select your departure point and arrival point by tapping the map, a trip will be planned between these two points. " +
								    		"Note at this stage connections aren't supported, i.e. connecting a bus and train together to reach your destination. " +
								    		"Your feedback would be greatly appreciated! " +
								    		"You can leave feedback by selecting your phones menu button on the home screen :-)");
								    
								    // PointToPoint is started only after the user accepts the beta
								    // notice.
								    ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int which) {
								    		
								    		Intent myIntent = new Intent(SearchTypeSelection.this, PointToPoint.class);
									  		startActivity(myIntent);
								    	} });
								    
								    ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								    	public void onClick(DialogInterface dialog, int which) {
								    		
								    	} });
								    
								    // Failures while showing the dialog are ignored
								    try{
								    	ad.create().show();
								    }
								    catch(Exception ex)
								    {
								    }
								}
							}
						}
						else
						{
							// Reached for any tapped item when the required route tables are
							// missing.
							if(!SearchTypeSelection.this.isFinishing())
								PresentationUtil.createDialog(SearchTypeSelection.this, "Database Unavailable", "Please setup the database by using 'Settings'");
						}
				}
		});
		
		ll.addView(lv);
    	// Id 1 is set on the column; only the ad's id 2 is used by a layout rule in this class.
    	ll.setId(1);
		rl.addView(ll);
		
		if(Application.isDisplayAds(this)) {
			// Create an ad.
			AdView ad = new AdView(SearchTypeSelection.this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			// This id must match the ABOVE rule given to the column, or the list would overlap the
			// banner.
			ad.setId(2);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			
			// Initiate a generic request to load it with an ad.
			AdRequest adReq = new AdRequest();
			// Requests are marked as testing when the application is in dev mode.
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
			
    	// The content view is set only after every child, including the optional ad, has been
    	// added to the root.
    	setContentView(rl);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
  //************************OPTIONS MENU*************************************
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
	    // The menu items come from the options_menu resource; their ids are the ones checked in
	    // onOptionsItemSelected.
	    inflater.inflate(R.menu.options_menu, menu);
	    
	    return true;
	}

	/**
	 * Returns true for every item, including ids that match no branch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    if (item.getItemId() == R.id.aboutText) {
	    	
			VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(this);
			if(!isFinishing())
				PresentationUtil.createDialog(this, "About", varBasedTextConstants.getAboutText());
	    } else if (item.getItemId() == R.id.tripPlannerText) {
	    	
	    	FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(this);
  			
  			// Same table check as the list's Trip Planner path, so both routes into TripPlanner
  			// behave alike.
  			if(!favJourneysFac.doesTableExist())
  			{
  				favJourneysFac.createTable();
  			}
  			
  			Intent myIntent = new Intent(this, TripPlanner.class);
	  		startActivity(myIntent);
    	} else if (item.getItemId() == R.id.settingsText) {
	    	
	    	Intent myIntent = new Intent(this, Settings.class);
	  		startActivity(myIntent);
    	} else if (item.getItemId() == R.id.alarmText) {
    		
    		Intent myIntent = new Intent(this, AlarmSelection.class);
	  		startActivity(myIntent);
    	} else if (item.getItemId() == R.id.feedbackText) {
    		
    		Intent myIntent = new Intent(this, Feedback.class);
	  		startActivity(myIntent);
    	}
	    
		return true;
	}
    
    //************************END OPTIONS MENU*************************************
}
