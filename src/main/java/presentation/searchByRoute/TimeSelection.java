package presentation.searchByRoute;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;
import presentation.setup.TimetableDownload;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.journeyplanner.Journies;
import source.db.routes.BasicRoute;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimeFromTo;
import source.db.stoptimes.StopTimesFactory;
import source.helpers.LocalSettingsHelper;
import source.helpers.StopsHelper;
import source.helpers.TimeSelectionHelper;
import source.util.AdUtil;
import source.util.AlarmUtil;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.LocationUtil;
import source.util.StringUtil;
import source.util.TimeDifference;

public class TimeSelection extends ExtendedActivity {
	private RoutesFactory routesFac = new RoutesFactory(this);
	private StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	private StopsFactory stopsFac = new StopsFactory(this);
	private ListView timesList;
	private int latestDepartedService = -1;
	FavouriteRoutesFactory favouriteRoutesFac = new FavouriteRoutesFactory(this);
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private TimeData data; // Property which stores the data required when a longpress occurs for one of the elements in the timesList listview	
	private VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);
	private LayoutInflater mInflater;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Pixel values are scaled by screen density; padding of 5 at a density of 1.5 gives 7
		// pixels after truncation.
		float SCALE = getResources().getDisplayMetrics().density;
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Initalise the base Relative layout view
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		// Initialise the main listview layout
		LinearLayout ll = new LinearLayout(this);
		ll.setId(1);
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The list fills the space above the button bar (view id 2), which in turn sits above the
		// ad (id 3) when ads are shown.
		llParams.addRule(RelativeLayout.ABOVE, 2);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ll.setLayoutParams(llParams);
		
		// Initialise ListView
		timesList = new ListView(this);
		timesList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Message rows carry plain text instead of times, so they are matched by their
				// exact wording and ignored; changing either message text stops this check from
				// matching.
				String itemText = timesList.getItemAtPosition(position).toString();
				if(itemText.equals("No services found for planned trip") || itemText.equals("No services found for selected trip")){
					// Do nothing first item in time list box is a message
				}
				else{
					try {
						// No departed service was found, so only the last service is listed: select it
						if( (latestDepartedService == -1) && (getSearchDetails() != null) && 
								( ((getSearchDetails().isJourneySearch() == false) && (getSearchDetails().getStopTimes() != null) && (getSearchDetails().getStopTimes().length > 0)) 
								|| ((getSearchDetails().isJourneySearch() == true) && (getSearchDetails().getJournies() != null) && (getSearchDetails().getJournies().length > 0)) ) ){
							if(getSearchDetails().isJourneySearch() == true){
								getSearchDetails().setSelectedTrip(getSearchDetails().getJournies().length-1);
							}
							else{
								getSearchDetails().setSelectedTrip(getSearchDetails().getStopTimes().length-1);
							}
						}
						else{
							// The list starts at latestDepartedService, so row position is an
							// offset into the full array. For example, with services at 08:00,
							// 09:00 and 10:00 and now 09:30, the list starts at index 1, and
							// tapping row 1 selects index 2 (10:00).
							getSearchDetails().setSelectedTrip(latestDepartedService + position);
						}
						
						// Enable map tab
						getTabHost().setTabSelectable(SearchByRouteTabWidget.DETAILS_INDEX, true);
						// Switch to tab
						getTabHost().switchTab(SearchByRouteTabWidget.DETAILS_INDEX);
					} catch (Exception e) {
						Toast.makeText(TimeSelection.this, "Sorry, there was a problem displaying the map for the selected time", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		timesList.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed row is stored here before the context menu is built, because
				// onCreateContextMenu and onContextItemSelected read it from this field.
				data = (TimeData)parent.getItemAtPosition(position);
				// Returning false leaves the long press unconsumed, so the registered context menu
				// still opens.
				return false;
			}
		});
		registerForContextMenu(timesList);
		
		ll.addView(timesList);
		
		// Initalise the no times found clock graphic
		noTimesFound = new ImageView(this);
		noTimesFound.setImageResource(R.drawable.notimesclock);
		ll.addView(noTimesFound);
		noTimesFound.setVisibility(View.GONE);
		
		// Initalise the no times found text
		noTimesFoundText = new StandardTextView(this);
		noTimesFoundText.setText("No services found for selected trip");
		noTimesFoundText.setTextSize(16);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
		noTimesFoundText.setGravity(Gravity.CENTER);	
		noTimesFoundText.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		noTimesFoundText.setPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		ll.addView(noTimesFoundText);
		noTimesFoundText.setVisibility(View.GONE);
		
		View filler = new View(this);
		filler.setBackgroundColor(getResources().getColor(R.color.Black));
		filler.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.addView(filler);
		
		rl.addView(ll);
		
		// Initialise the button view
		RelativeLayout buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(2);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With ads, the button bar sits above the ad view; without ads, it is pinned to the
		// bottom.
		if(Application.isDisplayAds(getApplicationContext())){
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 3);
		}
		else{
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);
		
		// Search button
		Button searchButton = new Button(this);
		searchButton.setId(1);
		searchButton.setText("Extend Search by One Day");
		searchButton.setTextColor(getResources().getColor(R.color.White));
		searchButton.setBackgroundResource(R.layout.button);		
		searchButton.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		searchButtonParams.setMargins(0, (int)(7 * SCALE), 0, 0);
		searchButton.setLayoutParams(searchButtonParams);
		searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				// Projects default search time to now and increments the days ahead by one, this searches one day ahead
				getSearchDetails().setSearchTime(new Date());
				getSearchDetails().setNumberOfDaysAhead(getSearchDetails().getNumberOfDaysAhead() + 1);
				
				if(getSearchDetails().isJourneySearch()){
					new ProcessGetSubsequentStopTimesForJourneyTask().execute();
				}
				else{
					new ProcessGetSubsequentStopTimesForSingleTripTask().execute();
				}
			}			
		});
		buttonsRL.addView(searchButton);
		
		rl.addView(buttonsRL);
		
		if(Application.isDisplayAds(getApplicationContext()) == true){
			// Create AdView
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			// Initiate a generic request to load it with an ad
			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			rl.addView(ad);
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}

		// Display screen
		setContentView(rl);
	}
	
	/** On resume we check that search details are still available: if the activity was removed from memory the transient data
    may be lost (no selected route for a non journey, non point to point search), in which case the activity is finished.
    Otherwise the times list is reloaded, using the journey or the single trip search depending on the search type.
    **/
   @Override
   protected void onResume() {
	   super.onResume();
	   
	   // After the process is recreated, a plain route search without a selected route cannot be
	   // shown, so the screen closes. Journey and point-to-point searches continue.
	   if( (getSearchDetails().getSelectedRoute() == null) && (getSearchDetails().isJourneySearch() == false) && (getSearchDetails().isPointToPointSearch() == false)){
		   finish();
	   }
	   else{
		   try{
			   // The list is rebuilt on every resume so departed services drop off as time passes.
			   if(getSearchDetails().isJourneySearch() == true){
				   new ProcessLoadJourneyAdapterTask().execute();
			   }
			   else{
				   new ProcessLoadSingleTripAdapterTask().execute();
			   }
		   }
		   catch(Exception e){
			   finish();
		   }
	   }
   }
	
	/** Checks to see whether the timesList contains any times, if it does alter the visibility of the help image to GONE otherwise
	set it to be visible **/
	private void setClockVisibility(){
		// An empty list swaps in the clock graphic and message, and also prompts a check for a
		// stale timetable.
		if(timesList.getCount() == 0){
			noTimesFound.setVisibility(View.VISIBLE);
			noTimesFoundText.setVisibility(View.VISIBLE);
			timesList.setVisibility(View.GONE);
			checkTimetableNotOutdated();
		}
		else{
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			timesList.setVisibility(View.VISIBLE);
		}
	}
	
	/** If it appears that no routes are available for any search on the current day then display dialog that asks use to update. **/
	private void checkTimetableNotOutdated(){
		// Get all the routes available (normal routing)
		BasicRoute[] routes = routesFac.retrieveAvailableRoutes(new Date());
		if( (routes == null) || (routes.length == 0) ){
			// Dialogs are not shown while the activity is finishing, since a window that is going
			// away cannot host one.
			if(!isFinishing()) {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("Outdated Timetable");
				ad.setMessage("It appears your timetable is out of date, no routes or times will be available until you update your timetable. Would you like to check for updates now?");
				ad.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						new CheckForTimetableUpdatesTask().execute();
					}
				});
				ad.setNegativeButton("No", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
				try{
					ad.create().show();
				}
				catch(Exception e){
					// AlertDialog Error Leak, window probably finished
				}
			}
		}		
	}
	
	/** @param stopTimes array of times this returns the TimeData equivalent used for the listview **/
	private TimeData constructTimeData(StopTimeFromTo[] stopTimes){
		TimeDataItem[] timeDataItems =  new TimeDataItem[0];
		for(int i = 0; i < stopTimes.length; i++){
			try {						
				Stops fromStop = stopsFac.retrieve(stopTimes[i].getFromStopId());
				Stops toStop = null;
				Stops transferStop = null;
				
				Routes route = null;
				Routes route2 = null;
				
				// A to-stop id of -1 means the search has no destination stop, so toStop stays
				// null and any arrival or distance handling must allow for that.
				if(stopTimes[i].getToStopId() != -1)
					toStop = stopsFac.retrieve(stopTimes[i].getToStopId());
					
				// Database version 2 keys routes and trips by integer ids, while other versions
				// use string ids, so each lookup picks the matching getter.
				if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
					route = routesFac.retrieveRouteId(stopTimes[i].getRouteIdInt());
					if(stopTimes[i].isTransfer()){
						route2 = routesFac.retrieveRouteId(stopTimes[i].getRouteId2Int());
					}
				}
				else{
					route = routesFac.retrieveRouteId(stopTimes[i].getRouteId());
					if(stopTimes[i].isTransfer()){
						route2 = routesFac.retrieveRouteId(stopTimes[i].getRouteId2());
					}
				}
				
				// (We enter here only if a route has been selected from the advanced list - this can be implicitly determined by checking whether the toStopId is a non -1 value)
				boolean isNearbyDeparture = false;
				// A leg counts as a nearby departure only when the search has a destination and
				// the leg's from or to stop differs from the stops the user searched for.
				if(	(getSearchDetails().getToStop() != -1) && (stopTimes[i].getToStopId() != -1) && 
					( (getSearchDetails().getFromStop() != stopTimes[i].getFromStopId()) || (getSearchDetails().getToStop() != stopTimes[i].getToStopId()) ) ){
					// If we switched to a nearby departure
					isNearbyDeparture = true;
				}
				
				if(stopTimes[i].isTransfer()){
					// Determine the final stop id for the transfer (final stop on route 1)
					int finalStopIdForTransfer = 0;
					if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
						finalStopIdForTransfer = stopTimesFac.retrieveMaxStopIdForTripId(stopTimes[i].getTripIdInt());
					}
					else{
						finalStopIdForTransfer = stopTimesFac.retrieveMaxStopIdForTripId(stopTimes[i].getTripId());
					}
					transferStop = stopsFac.retrieve(finalStopIdForTransfer);
				}
				
				TimeDifference tripDuration = null;
				if(stopTimes[i].getToArrivalDateTime() != null){
					tripDuration = DateUtil.getTimesBetweenDates(stopTimes[i].getToArrivalDateTime(), stopTimes[i].getFromArrivalDateTime());
				}
				
				// Time remaining until departure, measured from the moment this item is built, so
				// it goes stale if the list is shown much later.
				TimeDifference timeToArrival = DateUtil.getTimesBetweenDates(stopTimes[i].getFromArrivalDateTime(), new Date());
				
				String toArrivalDateTime = "";
				
				Date toArrivalDate = null;
				
				if(!StringUtil.isEmpty(stopTimes[i].getToArrivalDateTimeAsTime())){
					toArrivalDateTime = stopTimes[i].getToArrivalDateTimeAsTime() + DateUtil.dateToDayOfWeekTimeSelectionFormat(stopTimes[i].getToArrivalDateTime());
					
					toArrivalDate = stopTimes[i].getToArrivalDateTime();
				}
				
				String formattedTripDistance = stopTimes[i].getFormattedTripDistance();
				// A missing stored distance is recalculated from the straight-line distance
				// between the two stop locations. It stays empty when either stop is unknown.
				if(StringUtil.isEmpty(formattedTripDistance)) {
					// Do a re-calculation of the trip distance
					if(fromStop != null && toStop != null) {
						formattedTripDistance = LocationUtil.formatTripDistance(
							fromStop.getLocation().distanceTo(toStop.getLocation()), true);
					}
				}
				
				TimeDataItem tda = new TimeDataItem(route,
					route2,
					fromStop, 
					toStop,
					transferStop,
					isNearbyDeparture,
					stopTimes[i].getFromArrivalDateTimeAsTime() + DateUtil.dateToDayOfWeekTimeSelectionFormat(stopTimes[i].getFromArrivalDateTime()), 
					toArrivalDateTime,
					formattedTripDistance,
					tripDuration,
					timeToArrival,
					stopTimes[i].getFromArrivalDateTime(),
					toArrivalDate);
				
				// The array grows by one copy per item, which keeps legs in the same order as the
				// input stop times.
				timeDataItems = (TimeDataItem[])ArrayUtils.addToArray(timeDataItems,tda,TimeDataItem.class);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new TimeData(timeDataItems);
	}
	
	/** Builds the list adapter for a single trip search from the stop times in the search details, starting at the most
    recently departed service, or showing only the last service if none has departed yet.
    **/
	private CustomTimeListAdapter loadAdapterSingleTrip(){		
		Vector<TimeData> data = new Vector<TimeData>();
		// The adapter is given the vector before it is filled, so the rows added below appear in
		// it. This runs on a worker thread; the adapter is attached to the list only in
		// onPostExecute.
		CustomTimeListAdapter adapter = new CustomTimeListAdapter(this, R.layout.single_trip_listview_holder, R.id.text, data, mInflater);
		latestDepartedService = getLatestDepartedService(getSearchDetails().getStopTimes());
		// Services from the most recent departed one onward are listed, so the one just missed
		// stays visible above the upcoming ones.
		if( (latestDepartedService > -1) && (getSearchDetails().getStopTimes().length > 0) ){
		    // If latestDepartedService > -1 then just build the list views from latestDepartedService onwards in the getSearchDetails().getStopTimes() array
			for(int i = 0; i < getSearchDetails().getStopTimes().length; i++){
				if(i >= latestDepartedService){
					StopTimeFromTo[] stopTimes = new StopTimeFromTo[1];
					stopTimes[0] = getSearchDetails().getStopTimes()[i];
					// Entries with neither a string nor an integer route id are skipped; either
					// form is accepted because both database versions are handled.
					if(	(StringUtil.isEmpty(stopTimes[0].getRouteId()) == false) ||
						(stopTimes[0].getRouteIdInt() != -1) ){
						TimeData td = constructTimeData(stopTimes);
						if(td != null){
							data.add(td);
						}
					}
				}
			}
		}
		else if( (latestDepartedService == -1) && (getSearchDetails().getStopTimes().length > 0) ){
			// In this scenario just display the last possible service in the getStopTimes() array
			StopTimeFromTo[] stopTimes = new StopTimeFromTo[1];
			stopTimes[0] = getSearchDetails().getStopTimes()[getSearchDetails().getStopTimes().length-1];
			if(	(StringUtil.isEmpty(stopTimes[0].getRouteId()) == false) ||
				(stopTimes[0].getRouteIdInt() != -1) ){
				TimeData td = constructTimeData(stopTimes);					
				if(td != null){
					data.add(td);						
				}
			}
		}
		return adapter;
	}
	
	/** Gets the most recently departed service from the given list of times
	 * @param times
	 * @return the item in the list which was the most recently departed 
	 */
	private int getLatestDepartedService(StopTimeFromTo[] times){
		Date date = new Date();
		if(times != null){
			for(int i = 0; i < times.length; i++){
				if(i == 0){
					if(times[i].getFromArrivalDateTime().after(date)){
						return 0;
					}
				}
				if(times[i].getFromArrivalDateTime().after(date)){
					return (i-1);
				}
			}
		}
		return -1;
	}
	
	/**
	 * Same rule as getLatestDepartedService, but each journey is timed by the departure of its
	 * first leg. An empty array gives -1. The array is read without a null check.
	 */
	private int getLatestDepartedJourney(Journies[] journies){
		int latest = -1;
		if(journies.length != 0){
			Date date = new Date();
			for(int i = 0; i < journies.length; i++){
				if(i == 0){
					if(journies[i].getStopTimes()[0].getFromArrivalDateTime().after(date)){
						return 0;
					}
				}
				if(journies[i].getStopTimes()[0].getFromArrivalDateTime().after(date)){
					return (i-1);
				}
			}
		}
		return latest;
	}
	
	private CustomTimeListAdapter loadAdapterForJourney(){
		Vector<TimeData> data = new Vector<TimeData>();
		CustomTimeListAdapter adapter = new CustomTimeListAdapter(this, R.layout.single_trip_listview_holder, R.id.text, data, mInflater);
		latestDepartedService = getLatestDepartedJourney(getSearchDetails().getJournies());
		if(latestDepartedService > -1){
		    // If latestDepartedService > -1 then just build the list views from latestDepartedService onwards in the getSearchDetails().getJournies() arrray
			for(int i = 0; i < getSearchDetails().getJournies().length; i++){
				if(i >= latestDepartedService){
					TimeData td = constructTimeData(getSearchDetails().getJournies()[i].getStopTimes());
					if(td != null){
						data.add(td);
					}
				}
			}
		}
		else if( (latestDepartedService == -1) && (getSearchDetails().getJournies().length > 0) ){
			// In this scenario just display the last possible service in the journies array
			TimeData td = constructTimeData(getSearchDetails().getJournies()[getSearchDetails().getJournies().length-1].getStopTimes());
			if(td != null){
				data.add(td);
			}
		}
		return adapter;
	}
	
	/** Returns a local instance of the tabhost passed to us by the parent. **/
	public SearchByRouteTabWidget getTabHost() {
		// This activity only works when hosted inside a SearchByRouteTabWidget, since the parent
		// is cast to it directly.
		return (SearchByRouteTabWidget)getParent();
	}
		
	/** Returns a local instance of the SearchDetails object **/
	public SearchByRoute getSearchDetails(){
		return getTabHost().getSearchDetails();
	}
	
	/** Sets the back button functionality **/
	public void onBackPressed() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// When the back-button preference is set, back moves to the previous tab instead of
		// leaving the activity.
		if(sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.backbutton), false)){
			getTabHost().switchTabLeftIfPossible(false);
		}
		else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){
		String[] menuItems = {};		
		
		if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
			FavouriteRoutes[] favouriteRoutes = favouriteRoutesFac.retrieveAllFavouriteRoutes();
			int routeTripCount = 0;
			// favouriteRoutes could be null to begin with
			if(favouriteRoutes != null){
				routeTripCount = favouriteRoutes.length;
			}		
			
			StopsHelper help = new StopsHelper(this);
			if(data.timeDataItem.length == 1){
				if (help.doesFavouriteRouteExist(data.timeDataItem[0].fromStop.getStopId(), (data.timeDataItem[0].toStop != null)?data.timeDataItem[0].toStop.getStopId():-1, 
						data.timeDataItem[0].route.getRouteIdInt(), data.timeDataItem[0].route.getRouteId(), getSearchDetails().getShowAlternateRoutesAsInteger())){
					menuItems = (String[])ArrayUtils.addToArray(menuItems,"Remove Favourite Route",String.class);
				}
				else{
					if (!Application.isOverFavouriteRouteTripLimit(this, routeTripCount)) {
						menuItems = (String[])ArrayUtils.addToArray(menuItems,"Add Favourite Route",String.class);
					}
				}
			}
		}
		
		// "Add Alarm" is always appended, so the menu is never empty and the length check below
		// always passes.
		menuItems = (String[])ArrayUtils.addToArray(menuItems,"Add Alarm",String.class);	
		
		if(menuItems.length > 0){
			menu.setHeaderTitle("Time");
			for(int i = 0; i < menuItems.length; i++){
				// Item ids follow menu order, but onContextItemSelected dispatches on the title
				// text, so the titles here and there must match exactly.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}		
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){		
		String menuItem = item.getTitle().toString();		
		if(menuItem.equals("Add Favourite Route")){			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Favourite Route");
			alert.setMessage("If you would like to name this favourite route please enter a favourite route name below, otherwise select Add.");
			final EditText input = new EditText(this);
			input.setSingleLine();
			input.setHint("(optional)");
			alert.setView(input);
			
			alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				String customName = "";
				if(input.getText() != null){
					customName = input.getText().toString();
				}
				if(Application.getDBVersion(TimeSelection.this) == DBAdapter.UPDATED_DATABASE_VERSION){
					FavouriteRoutes route = new FavouriteRoutes(data.timeDataItem[0].route.getRouteIdHist(), 
						data.timeDataItem[0].fromStop.getStopIdHist(), (data.timeDataItem[0].toStop != null)?data.timeDataItem[0].toStop.getStopIdHist() : "-1", 
						-1, customName, getSearchDetails().getShowAlternateRoutesAsInteger(), getSearchDetails().getOnlyShowTimedStopsAsInteger());
					favouriteRoutesFac.insert(route);
				}
				Toast.makeText(getApplicationContext(),"Added Favourite Route",Toast.LENGTH_LONG).show();
			  }
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			  }
			});
			alert.show();
		}
		else if(menuItem.equals("Remove Favourite Route")){
			// The route is looked up again by integer id to get its historic id, which is the key
			// favourites are stored and found under.
			Routes routeItem = routesFac.retrieveRouteId(data.timeDataItem[0].route.getRouteIdInt());
			FavouriteRoutes fav = favouriteRoutesFac.retrieveFavouriteRoute(routeItem.getRouteIdHist(), data.timeDataItem[0].fromStop.getStopIdHist(), 
				(data.timeDataItem[0].toStop != null)?data.timeDataItem[0].toStop.getStopIdHist() : "-1", getSearchDetails().getShowAlternateRoutesAsInteger());
			if(fav != null){
				favouriteRoutesFac.deleteFavouriteRoute(fav.getId());
				Toast.makeText(getApplicationContext(),"Removed Favourite Route",Toast.LENGTH_LONG).show();
			}
		}
		else if(menuItem.equals("Add Alarm")){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Add Alarm");
			alert.setMessage("Please select when the alarm should sound: ");
			
			LinearLayout alarmOptions = new LinearLayout(this);
			alarmOptions.setOrientation(LinearLayout.VERTICAL);
			
			final CheckBox departureCheckbox = new CheckBox(this);
			departureCheckbox.setText("5 minutes before departure stop");
			alarmOptions.addView(departureCheckbox);
			
			final CheckBox arrivalCheckbox = new CheckBox(this);
			// The arrival checkbox is only shown when there is a destination stop; when hidden it
			// stays unchecked, so no arrival alarm is set.
			if(data.timeDataItem[0].toStop != null){
				arrivalCheckbox.setText("5 minutes before arrival stop");
				alarmOptions.addView(arrivalCheckbox);							
			}
			
			final CheckBox transferCheckbox = new CheckBox(this);
			if(data.timeDataItem.length > 1){
				transferCheckbox.setText("5 minutes before transfer stop");
				alarmOptions.addView(transferCheckbox);							
			}
										
			alert.setView(alarmOptions);
			
			alert.setPositiveButton("Set Alarm", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Alarm ids start at 1 for a new table. Otherwise they continue from the highest
					// stored alarm id plus one, and each alarm set below takes the next id.
					int id = 1;
					AlarmFactory alarmFac = new AlarmFactory(getApplicationContext());
					if(!alarmFac.doesTableExist()){
						alarmFac.createTable();
					}
					else{
						// The next alarm id follows the highest stored alarm id
						Alarm[] alarms = alarmFac.retrieveAllAlarms();
						for(int i = 0; i < alarms.length; i++){
							id = Math.max(id, alarms[i].getAlarmId() + 1);
						}
					}
					
					AlarmUtil alarmUtil = new AlarmUtil(getApplicationContext());
					
					if(departureCheckbox.isChecked()){
						// One departure alarm is set per leg, so a two-leg journey gets two
						// departure alarms.
						for(int i = 0; i < data.timeDataItem.length; i++){
							Calendar cal = Calendar.getInstance();
							cal.setTime(data.timeDataItem[i].departureTimeAsDate);
							// Every alarm fires five minutes before its stop time; for example, a
							// departure at 08:30 sounds at 08:25.
							cal.add(Calendar.MINUTE, -5);
							alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id, data.timeDataItem[i].route, data.timeDataItem[i].fromStop, Alarm.DEPARTING, 5));
							id++;
						}
					}
					
					if(transferCheckbox.isChecked()){
						// With n legs there are n-1 transfers. Each one uses the arrival time of
						// leg i and the route of leg i+1 at the stop where leg i ends.
						for(int i = 0; i < data.timeDataItem.length-1; i++){
							Calendar cal = Calendar.getInstance();
							// Apply the arrival time for the first route and apply it to the second
							// route, but the fromStop is the toStop of the first route
							cal.setTime(data.timeDataItem[i].arrivalTimeAsDate);
							cal.add(Calendar.MINUTE, -5);
							alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id, data.timeDataItem[i+1].route, data.timeDataItem[i].toStop, Alarm.TRANSFER, 5));
							id++;
						}
					}
						
					if(arrivalCheckbox.isChecked()){
						if(data.timeDataItem.length == 1){
							// Use the getArrivalTimeAsDate from the current TimeDataItem
							Calendar cal = Calendar.getInstance();
							cal.setTime(data.timeDataItem[0].arrivalTimeAsDate);
							cal.add(Calendar.MINUTE, -5);
							alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id, data.timeDataItem[0].route, data.timeDataItem[0].toStop, Alarm.ARRIVING, 5));
							id++;
						}
						else{
							// Use the last item in the TimeDataItem array
							Calendar cal = Calendar.getInstance();
							cal.setTime(data.timeDataItem[data.timeDataItem.length-1].arrivalTimeAsDate);
							cal.add(Calendar.MINUTE, -5);
							alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id, data.timeDataItem[data.timeDataItem.length-1].route, 
									data.timeDataItem[data.timeDataItem.length-1].toStop, Alarm.ARRIVING, 5));
							id++;
						}
					}
					
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			  }
			});
			alert.show();
		}
		return true;
	}
	
	/** This method used worker thread to prevent ANR, retrieves the subsequent journies through the TimeSelectionHelper class
	 *  and appends them to the journies already found.
	 */
	private class ProcessGetSubsequentStopTimesForJourneyTask extends AsyncTask<Void,Void,String>{
		private CustomTimeListAdapter adapter;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute(){
			dialog = new ProgressDialog(TimeSelection.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Planning Trip");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
       	protected String doInBackground(Void... params){
            TimeSelectionHelper tsh = new TimeSelectionHelper(TimeSelection.this);
            
            Journies[] subsequentJournies = null;
			if(getSearchDetails().isTripPlanner() == true){
				subsequentJournies = tsh.getStopTimesForJourney(getSearchDetails(), true);
			}
			else{
				subsequentJournies = tsh.getStopTimesForJourney(getSearchDetails(), true, getSearchDetails().getFavouriteJourney());
			}
			
			Journies[] existingJournies = new Journies[0];
			// Retrieve the existing journies from the SearchDetails variable and add them to a seperate
			// array.
			if(getSearchDetails().getJournies() != null){
				existingJournies = getSearchDetails().getJournies();
			}
			// Check for null
			if(subsequentJournies != null) {
				for(int i = 0; i < subsequentJournies.length; i++){
					// Add the new journies to the existingJournies array
					existingJournies = (Journies[])ArrayUtils.addToArray(existingJournies, subsequentJournies[i], Journies.class);
				}		
			}
			
			// Store the array of Journies back in the SearchDetails variable.
			getSearchDetails().setJournies(existingJournies);
			
			adapter = loadAdapterForJourney();
			return "";
		}
		
		@Override
       	protected void onPostExecute(String result){
            if ((dialog != null) && dialog.isShowing()) {
            	try{
            		dialog.dismiss();
            	}
            	catch(Exception e){
            		// Error Leak - controlled
            	}
            }
			// The adapter is attached on the UI thread after the background build; visibility is
			// then updated from its count.
			timesList.setAdapter(adapter);
			setClockVisibility();
		}
	}
	
	/** This method used worker thread to prevent ANR, processes a single trip and a point to point both are handled by the TimeSelectionHelper class
	 *  then depending on the type will retrieve the subsequent times.
	 */
	private class ProcessGetSubsequentStopTimesForSingleTripTask extends AsyncTask<Void,Void,String>{
		private CustomTimeListAdapter adapter;
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute(){
			dialog = new ProgressDialog(TimeSelection.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Calculating Times");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
       	protected String doInBackground(Void... params){
            TimeSelectionHelper tsh = new TimeSelectionHelper(TimeSelection.this);
            
            StopTimeFromTo[] subsequentStopTimes = null;
			if(getSearchDetails().isPointToPointSearch()){
				subsequentStopTimes = tsh.getSubsequentStopTimesForPointToPoint(getSearchDetails());
			}
			else {
				subsequentStopTimes = tsh.getSubsequentStopTimesForSingleTrip(getSearchDetails());
			}
			
			StopTimeFromTo[] existingStopTimes = new StopTimeFromTo[0];
			// Retrieve the existing stop times from the SearchDetails variable and add them to a seperate
			// array.
			if(getSearchDetails().getStopTimes() != null){
				existingStopTimes = getSearchDetails().getStopTimes();
			}
			// Check for null
			if(subsequentStopTimes != null) {
				for(int i = 0; i < subsequentStopTimes.length; i++){
					// Add the new stop times to the existingStopTimes array
					existingStopTimes = (StopTimeFromTo[])ArrayUtils.addToArray(existingStopTimes, subsequentStopTimes[i], StopTimeFromTo.class);
				}		
			}
			
			// Store the array of StopTimeFromTo in the SearchDetails variable.
			getSearchDetails().setStopTimes(existingStopTimes);
			
			adapter = loadAdapterSingleTrip();
			return "";
		}
		
		@Override
       	protected void onPostExecute(String result){
            if ((dialog != null) && dialog.isShowing()) {
            	try{
            		dialog.dismiss();
            	}
            	catch(Exception e){
            		// Error Leak - controlled
            	}
            }
			timesList.setAdapter(adapter);
			setClockVisibility();
		}
	}
	
	private class CheckForTimetableUpdatesTask extends AsyncTask<Void,Void,String>{
		String returnType; 
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute(){
			if(!isFinishing()) {
				dialog = new ProgressDialog(TimeSelection.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setTitle("Checking for Timetable Updates");
				dialog.setMessage(varBasedConstants.getCheckingForTimetableUpdatesMsg());
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
		@Override
       	protected String doInBackground(Void... params){
			LocalSettingsHelper helper = new LocalSettingsHelper(TimeSelection.this);
			returnType = helper.retrieveAndUpdateLocalSettings(Application.getLocation(getApplicationContext()), true);
			return "";
		}
		
		@Override
       	protected void onPostExecute(String result){
                        
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }			
                        
			// The helper returns "success", "failure" or any other text, which is shown to the
			// user as the error message.
			if(returnType.equals("success")){
				LocalSettingsHelper localSettingsHelper = new LocalSettingsHelper(TimeSelection.this);
				if(localSettingsHelper.isTimetableCurrent() == false){
					AlertDialog.Builder ad = new AlertDialog.Builder(TimeSelection.this);
					ad.setTitle("New Timetable");
					ad.setMessage("A new timetable has been found, would you like to use the setup guide to update to the latest timetable?");
					ad.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							Intent myIntent = new Intent(TimeSelection.this, TimetableDownload.class);
							myIntent.putExtra("TimetableUpdate", true);
							startActivity(myIntent);
						}
					});
					ad.setNegativeButton("No", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
					ad.create().show();
				}
				else{
					if(!isFinishing()) {
						PresentationUtil.createDialog(TimeSelection.this, "Timetable Current", "Your timetable is current, no updates are needed.");
					}
				}
			}
			else if(returnType.equals("failure")){
				if(!isFinishing()) {
					PresentationUtil.createDialog(TimeSelection.this, "Error", "Unable to check for a timetable update, please try again later by using the 'Update Check' in Settings.");
				}
			}
			else{
				if(!isFinishing()) {
					PresentationUtil.createDialog(TimeSelection.this, "Error", returnType);
				}
			}
		}
	}
	
	private class ProcessLoadSingleTripAdapterTask extends AsyncTask<Void,Void,String>{
        private CustomTimeListAdapter adapter;
        private ProgressDialog dialog;
        
        @Override
		protected void onPreExecute(){
            dialog = new ProgressDialog(TimeSelection.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Displaying Times");
            dialog.setMessage("This may take a few moments");
            dialog.setCancelable(false);
            dialog.show();
        }
        
        @Override
       	protected String doInBackground(Void... unused){
        	adapter = loadAdapterSingleTrip();
            return "";
        }
        
        @Override
       	protected void onPostExecute(String result){
            if ((dialog != null) && dialog.isShowing()) {
            	try{
            		dialog.dismiss();
            	}
            	catch(Exception e){
            		// Error Leak controlled
            	}
            }
            timesList.setAdapter(adapter);
            setClockVisibility();
        }
	}
	
	private class ProcessLoadJourneyAdapterTask extends AsyncTask<Void,Void,String>{
        private CustomTimeListAdapter adapter;
        private ProgressDialog dialog;
        
        @Override
		protected void onPreExecute(){
            dialog = new ProgressDialog(TimeSelection.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle("Displaying Times");
            dialog.setMessage("This may take a few moments");
            dialog.setCancelable(false);
            dialog.show();
        }
        
        @Override
       	protected String doInBackground(Void... unused){
        	adapter = loadAdapterForJourney();
            return "";
        }
        
        @Override
       	protected void onPostExecute(String result){
            if ((dialog != null) && dialog.isShowing()) {
            	try{
            		dialog.dismiss();
            	}
            	catch(Exception e){
            		// Error Leak controlled
            	}
            }
			timesList.setAdapter(adapter);
			setClockVisibility();
        }
	}
}
