/*
 * Builds a screen for planning a multi-leg transit trip whose legs are stored in the journey
 * planner table. It shows help text while the table is empty and a list of legs otherwise. Legs
 * are added in SearchByRouteTabWidget, which "Add Leg" opens, and onResume reloads the table into
 * the journies array so new legs appear on return. A long press stores the leg's position in
 * selectedLeg, and the context menu then reorders legs by rewriting their trip sequence, or
 * deletes one, and reloads. "View Planned Trip" runs a background task that fills a SearchByRoute
 * from the first leg and hands it to SearchByRouteTabWidget, while "Add to Favourites" saves the
 * legs as a favourite and clears the table.
 */
package presentation.tripplanner;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;
import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.favouritejourneys.FavouriteJourneys;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.journeyplanner.JourneyPlanner;
import source.db.journeyplanner.JourneyPlannerFactory;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.TripsFactory;
import source.helpers.StopsHelper;
import source.helpers.TimeSelectionHelper;
import source.helpers.TripPlannerHelper;
import source.util.AdUtil;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.StringUtil;

/**
 * This is the 'Trip Planner', to use this facility the user is able to 'Add Leg' to the planned trip and can continue
 * to add additional legs. Each leg will be presented to the user as a list item in this screen, the user can hold their
 * finger on each list item and be presented with additional options to change the order of legs or remove them.
 */
public class TripPlanner extends ExtendedActivity {

	/**
	 * sv holds the help text and ll holds the leg list; updateAllJourniesRemoved shows one of them
	 * and hides the other, depending on whether any legs are stored.
	 */
	private ScrollView sv;
	private LinearLayout ll;
	private RelativeLayout buttonsRL;
	private ListView journiesList;
	private StandardTextView journiesText;
	
	/**
	 * Legs as last read from the journey planner table; list positions, selectedLeg and the
	 * context menu all index into this array, so it is reloaded after each table change before
	 * those indexes are used again.
	 */
	public JourneyPlanner[] journies;
	/**
	 * Position of the leg last clicked or long-pressed, set before the context menu is built so
	 * the menu and the chosen action refer to the same leg.
	 */
	public int selectedLeg;
	
	/**
	 * Database helpers built with the activity as context and shared by the UI code and the
	 * background task.
	 */
	StopsFactory stopsFac = new StopsFactory(this);
	JourneyPlannerFactory journeyPlannerFac = new JourneyPlannerFactory(this);
	/**
	 * Search state reused by every run of ProcessGetStopTimesForJourneyTask and passed to the
	 * results screen when a run ends.
	 */
	private SearchByRoute searchDetails = new SearchByRoute();
	RoutesFactory routesFac = new RoutesFactory(this);
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The root RelativeLayout places its children through the numeric ids set below: title (1)
		// at the top, help ScrollView (2) under it, leg list (3) between the ScrollView and the
		// button bar (4), and the ad banner (5) at the bottom when ads are shown.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));

		LinearLayout title = new LinearLayout(this);
		title.setId(1);
		
		android.widget.RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		title.setLayoutParams(titleParams);
		title.setOrientation(LinearLayout.HORIZONTAL);
		
		Button titleButton = new Button(this);
		titleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		titleButton.setText("Trip Planner");
		titleButton.setTextSize(20);
		
		titleButton.setTextColor(getResources().getColor(R.color.White));
		titleButton.setTypeface(null, Typeface.BOLD);
		titleButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		titleButton.setPadding(0, 0, 0, 0);
		titleButton.setIncludeFontPadding(false);
		titleButton.setShadowLayer(5, 2, 2, Color.BLACK);
		// Tapping the title closes this screen.
		titleButton.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				finish();
		    }
		});
		
		title.addView(titleButton);
		
		rl.addView(title);
		
		sv = new ScrollView(this);
		sv.setId(2);
		android.widget.RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		svParams.addRule(RelativeLayout.BELOW, 1);
		// With ads, the help text must end above the banner with id 5; without ads no bottom rule
		// is set.
		if (Application.isDisplayAds(getApplicationContext())){
			svParams.addRule(RelativeLayout.ABOVE, 5);
		}
		sv.setLayoutParams(svParams);

		LinearLayout svLL = new LinearLayout(this);
		svLL.setOrientation(LinearLayout.VERTICAL);
		svLL.setBackgroundColor(getResources().getColor(R.color.Black));
		
		journiesText = new StandardTextView(this);
		journiesText.setTextSize(16);
		journiesText.setTextColor(getResources().getColor(R.color.White));
		
		journiesText.setText("The trip planner is designed to help you plan a journey using multiple transit options, advising on the best time to depart in order to make your connections.\n\nUse the trip planner by adding services with the 'Add Leg' button, once you're done select the 'View Planned Trip' button to view your times. You can save your trip with the 'Add to Favourites' button then select it from the home screen.\n\nAs you add each service to the trip planner it will be displayed on this screen, hold your finger on a service for additional options such as changing the order of services or removing services from the trip.\n\nHINT: The settings screen located in the main menu has the option 'Transfer Delay', this allows you to modify how much time should be allowed between service transfers.");
		journiesText.setGravity(Gravity.LEFT);
		journiesText.setPadding(10, 0, 10, 0);
		svLL.addView(journiesText);
		
		sv.addView(svLL);
		
		rl.addView(sv);
		
		ll = new LinearLayout(this);
		ll.setId(3);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		android.widget.RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These rules refer to siblings in rl: 2 is the help ScrollView and 4 is the button bar,
		// so the list sits between them.
		llParams.addRule(RelativeLayout.BELOW, 2);
		llParams.addRule(RelativeLayout.ABOVE, 4);
		llParams.addRule(RelativeLayout.ALIGN_TOP);
		ll.setLayoutParams(llParams);
		
		// Creates the journey planner table on first use so the retrieve call below has a table to
		// read.
		if (!journeyPlannerFac.doesTableExist()) {
			journeyPlannerFac.buildTable();
		}
		
		journies = journeyPlannerFac.retrieveAllJournies();
		// Hides the help text as soon as stored legs exist; onResume runs after onCreate and sets
		// both views again through updateAllJourniesRemoved.
		if (journies != null && journies.length > 0) {
			sv.setVisibility(ScrollView.GONE);
		}
		
		journiesList = new ListView(this);
		journiesList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Fills the list before the listeners are attached. If journies is null here, addJournies
		// throws inside its own try and clears the table.
		addJournies();
		journiesList.setSelected(false);
		journiesList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        selectedLeg = position;
		    }
		});
		
		// Returns false so the long press is not consumed and the registered context menu still
		// opens, after selectedLeg has been set for onCreateContextMenu.
		journiesList.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedLeg = position;
				return false;
			}
		});
		
        registerForContextMenu(journiesList);
        
        
        
		ll.addView(journiesList);
		rl.addView(ll);
		
		
		
		// The buttons' ids 1 to 3 are resolved only among the children of buttonsRL, so reusing 1
		// and 2 from the root layout does not affect the title and ScrollView rules.
		buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(4);
		buttonsRL.setBackgroundResource(R.drawable.stopbottombar);
		android.widget.RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bar sits directly above the ad banner when ads are on, and otherwise anchors to the
		// bottom of the screen.
		if (Application.isDisplayAds(getApplicationContext())){
			buttonsRLParams.addRule(RelativeLayout.ABOVE, 5);
		} else {
			buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		buttonsRL.setLayoutParams(buttonsRLParams);
		
		Button addLegButton = new Button(this);
		addLegButton.setId(1);
		addLegButton.setText("Add Leg");
		addLegButton.setTextColor(getResources().getColor(R.color.White));
		addLegButton.setBackgroundResource(R.layout.buttonmedium);
		addLegButton.setShadowLayer(2, 1, 1, Color.BLACK);
		
		// Converts dp margins to pixels; at a density of 1.5, 7 dp gives (int) 10.5 = 10 px and 10
		// dp gives 15 px.
		final float SCALE = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams addLegButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addLegButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addLegButtonParams.setMargins((int) (7*SCALE), (int) (10*SCALE), 0, 0);
		addLegButton.setLayoutParams(addLegButtonParams); 
		
		// Opens the route search in trip-planner mode through the "TripPlanner" extra; the leg
		// chosen there is read back from the table in onResume.
		addLegButton.setOnClickListener(new OnClickListener() {
		     public void onClick(View v) {
 					Intent myIntent = new Intent(TripPlanner.this, SearchByRouteTabWidget.class);
 					myIntent.putExtra("TripPlanner", true);
					startActivity(myIntent);
		     }
		});
		
		buttonsRL.addView(addLegButton);
		
		Button viewPlannedTripButton = new Button(this);
		viewPlannedTripButton.setId(2);
		viewPlannedTripButton.setText("View Planned Trip");
		viewPlannedTripButton.setTextColor(getResources().getColor(R.color.White));
		viewPlannedTripButton.setBackgroundResource(R.layout.buttonmedium);
		
		RelativeLayout.LayoutParams viewPlannedTripButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewPlannedTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewPlannedTripButtonParams.setMargins(0, (int) (10*SCALE), (int) (7*SCALE), 0);
		viewPlannedTripButton.setLayoutParams(viewPlannedTripButtonParams); 
		
		viewPlannedTripButton.setShadowLayer(2, 1, 1, Color.BLACK);
		viewPlannedTripButton.setOnClickListener(new OnClickListener() {
		     public void onClick(View v) {	    	 
		    	 // An empty or missing leg array is refused; otherwise the time calculation runs
		    	 // off the UI thread in ProcessGetStopTimesForJourneyTask.
		    	 if (journies == null || journies.length == 0) {
		    		 // isFinishing keeps a dialog from being shown for an activity that is
		    		 // closing.
		    		 if (!isFinishing()) {
		    			 PresentationUtil.createDialog(TripPlanner.this, "Error", "Please add at least two legs to your trip");
		    		 }
		    	 } else {
		    		 new ProcessGetStopTimesForJourneyTask().execute();
		    	 }
		     }
		});
		
		buttonsRL.addView(viewPlannedTripButton);
		
		Button addToFavouritesButton = new Button(this);
		addToFavouritesButton.setId(3);
		addToFavouritesButton.setText("Add to Favourites");
		addToFavouritesButton.setTextColor(getResources().getColor(R.color.White));
		addToFavouritesButton.setBackgroundResource(R.layout.button);
		addToFavouritesButton.setShadowLayer(2, 1, 1, Color.BLACK);
		RelativeLayout.LayoutParams addToFavouritesButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addToFavouritesButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The second BELOW rule replaces the first, so the button is placed below the button with
		// id 2 in buttonsRL.
		addToFavouritesButtonParams.addRule(RelativeLayout.BELOW, 1);
		addToFavouritesButtonParams.addRule(RelativeLayout.BELOW, 2);
		addToFavouritesButtonParams.setMargins(0, (int) (20*SCALE), 0, 0);
		addToFavouritesButton.setLayoutParams(addToFavouritesButtonParams); 
		
		addToFavouritesButton.setOnClickListener(new OnClickListener() {
		     public void onClick(View v) {
		    	 // Saving as a favourite needs at least two legs.
		    	 if (journies == null || journies.length < 2) {
		    		 if (!isFinishing()) {
		    			 PresentationUtil.createDialog(TripPlanner.this, "Error", "Please add at least two legs to your trip");
		    		 }
		    	 } else {
		    		 FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(TripPlanner.this);
		    		 // countFavouriteJournies turns the stored rows into a number of distinct
		    		 // trips, which is what the limit check compares against.
		    		 FavouriteJourneys[] favouriteJournies = favJourneysFac.retrieveAllFavouriteJournies();
		    		 int favouriteJourneyCount = 0;
		    		 if (favouriteJournies != null) {
		    			 favouriteJourneyCount = countFavouriteJournies(favouriteJournies);
		    		 }
		    		 	    		 
		    		 // When the limit is reached, a store page is offered instead of the name
		    		 // prompt; the negative button only closes the dialog.
		    		 if(Application.isOverFavouriteRouteTripLimit(TripPlanner.this,favouriteJourneyCount)) {
		    			 VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(TripPlanner.this);
		    			 Builder ad = new AlertDialog.Builder(TripPlanner.this);
		    			 ad.setTitle("Favourite Trip Limit");
		    			 ad.setMessage(varBasedTextConstants.getFavouriteLimitText(false));
		    			 ad.setPositiveButton("Buy",new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					Intent intent = new Intent(Intent.ACTION_VIEW);
		    					// Store link built from the location returned by
		    					// Application.getLocation.
		    					intent.setData(Uri.parse("market://details?id=GetMe2"+Application.getLocation(TripPlanner.this)+".source"));
		    					startActivity(intent);
		    				}
		    			 });
		    			 ad.setNegativeButton("No thanks :-(",new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    				}
		    			 });
		    			 ad.create().show();
		    		 } else {
		    		 
		    			 AlertDialog.Builder alert = new AlertDialog.Builder(TripPlanner.this);
	
		    			 alert.setTitle("Favourite Trip");
		    			 alert.setMessage("If you would like to name this favourite trip please enter a favourite trip name below, otherwise select Add.");
	
		    			 // Set an EditText view to get user input 
		    			 final EditText input = new EditText(TripPlanner.this);
		    			 input.setSingleLine();
		    			 input.setHint("(optional)");
		    			 alert.setView(input);
	
		    			 alert.setPositiveButton("Add", new DialogInterface.OnClickListener() {
		    				 public void onClick(DialogInterface dialog, int whichButton) {
		    					 // Without typed input the name stays an empty string and is
		    					 // passed on as such.
		    					 String customName = "";
		    					 if (input.getText() != null) {
		    						 customName = input.getText().toString();
		    					 }
	
		    					 TripPlannerHelper tripPlannerHelper = new TripPlannerHelper(TripPlanner.this);
		    					 if (tripPlannerHelper.addTripToFavourites(journies, customName)) {
		    						 Toast.makeText(TripPlanner.this, "Added Favourite Trip", Toast.LENGTH_LONG).show();
	
		    						 // After a successful save the planned trip is wiped and the
		    						 // screen refreshed, which brings back the help text.
		    						 journeyPlannerFac.deleteAllJournies();
		    						 updateAllJourniesRemoved();
		    					 } else {
		    						 Toast.makeText(TripPlanner.this, "Error adding favourite trip", Toast.LENGTH_LONG).show();
		    					 }
		    				 }
		    			 });
	
		    			 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    				 public void onClick(DialogInterface dialog, int whichButton) {
		    					 // Canceled.
		    				 }
		    			 });
	
		    			 alert.show();
		    		 }
		    	 }
		     }

		});
		
		buttonsRL.addView(addToFavouritesButton);
		
		rl.addView(buttonsRL);
        		
		if (Application.isDisplayAds(getApplicationContext())){
			// The banner gets id 5 so the ScrollView and button bar rules that refer to 5 can
			// resolve; test ads are requested in dev mode.
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(5);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        ad.setLayoutParams(lp);
			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
	        ad.loadAd(adReq);
	        rl.addView(ad);
	        AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
        
		setContentView(rl);
	}

	/**
	 * Counts runs of equal journey identifiers, so each favourite trip counts once however many
	 * legs it has. Identifiers 3, 3, 7, 7, 7, 9 give 3. Legs of one trip must be adjacent in the
	 * array, since 3, 7, 3 would count as three trips.
	 */
	private int countFavouriteJournies(FavouriteJourneys[] favouriteJournies) {
		int count = 0;
		int journeyId = -1;

		for (int i=0;i<favouriteJournies.length;i++) {
			if (journeyId == -1 || journeyId != favouriteJournies[i].getJourneyIdentifier()) {
				journeyId = favouriteJournies[i].getJourneyIdentifier();
				count++;
			}
		}

		return count;
	}
	
	/**
	 * Runs after onCreate and on each return from the route search, so legs added or removed
	 * elsewhere are picked up whenever the screen comes to the front.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		
		updateAllJourniesRemoved();
    }
	
	/**
	 * This will add each of the individual legs of the planned trip to the list, looking up the route and stops
	 * of each leg in the database. If any of these details are missing the planned trip is cleared.
	 */
	private void addJournies() {
		try {
			// Builds a fresh adapter on each call, so the list shows the array as just read,
			// numbered from "Leg 1".
			ArrayAdapter<String> journiesArray = new ArrayAdapter<String>(this, R.layout.favroute_listview);
			
			for (int i=0;i<journies.length;i++) {
				// Get route
				Routes route;
				// Routes are looked up through a different query when the database is at the
				// updated version; the background task makes the same choice.
				if (Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION) {
					route = routesFac.retrieveRouteIdByHist(journies[i].getRouteId()); 
				} else {
					route = routesFac.retrieveRouteId(journies[i].getRouteId());
				}
				// Get stops
				Stops fromStop = stopsFac.retrieve(journies[i].getFromStopId());
				Stops toStop = stopsFac.retrieve(journies[i].getToStopId());
				
				StringBuffer journeyDescription = new StringBuffer();
				journeyDescription.append("Leg " + (i+1) + "\n\n");
				// Each entry reads "Leg n", a blank line, the route name, then " - " and the
				// from-stop name, with " to " and the to-stop name only when a named to-stop
				// exists.
				journeyDescription.append(route.getRouteNameForRoute(true));
				
				if (journies[i].isShowAlternateRoutes()) {
					journeyDescription.append(" (and alternate services)");
				}
				
				journeyDescription.append(" - " + fromStop.getStopName());

				// The to-stop is optional, while the route and from-stop are required for the text
				// above.
				if (toStop != null && !StringUtil.isEmpty(toStop.getStopName())) {
					journeyDescription.append(" to " + toStop.getStopName());
				}
				
				journiesArray.add(journeyDescription.toString());
			}
			
			journiesList.setAdapter(journiesArray);
		} catch (NullPointerException e) {
			journeyPlannerFac.deleteAllJournies();
		}
	}
	
	/**
	 * Rereads the table and switches between the leg list and the help text. When no legs remain,
	 * only visibility changes and the old adapter stays behind the hidden list.
	 */
	private void updateAllJourniesRemoved() {
		journies = journeyPlannerFac.retrieveAllJournies();
		if (journies != null && journies.length > 0) {
			try {
				addJournies();
			} catch (SQLiteDatabaseCorruptException e) { 
				PresentationUtil.createDialog(this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
			}
			
			sv.setVisibility(ScrollView.GONE);
			ll.setVisibility(LinearLayout.VISIBLE);
		} else {
			sv.setVisibility(ScrollView.VISIBLE);
			ll.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Modify Trip");
        
		// Item ids are positions within each array, so one id means different actions in different
		// menus, and onContextItemSelected therefore matches on the title. A first leg is never
		// offered Move Up and a last leg never Move Down.
		if (journies.length == 1) {
		    // A single leg can only be removed
		    menu.add(0, 0, 0, "Remove");
		} else if (selectedLeg == 0) {
		    String[] menuItems = {"Move Down", "Remove"};
		    for (int i = 0; i<menuItems.length; i++) {
		      menu.add(0, i, i, menuItems[i]);
		    }
		} else if ((selectedLeg + 1) == journies.length) {
		    String[] menuItems = {"Move Up", "Remove"};
		    for (int i = 0; i<menuItems.length; i++) {
		      menu.add(0, i, i, menuItems[i]);
		    }
		} else {
		    String[] menuItems = {"Move Up", "Move Down", "Remove"};
		    for (int i = 0; i<menuItems.length; i++) {
		      menu.add(0, i, i, menuItems[i]);
		    }
		}
		
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 
		// Titles are compared as literal strings, so they must match the menu labels exactly.
		String title = item.getTitle().toString();
		
		if (title.equals("Move Up")) {
			// Swaps the selected leg with the one above it by giving each the other's sequence. If
			// the selected leg has sequence 2 and the one above has 1, they become 1 and 2. The
			// menu only offers "Move Up" when selectedLeg is above 0, so index selectedLeg
			// - 1 exists.
			journeyPlannerFac.updateTripSequence(journies[selectedLeg - 1].getId(), journies[selectedLeg - 1].getTripSequence() + 1);
			journeyPlannerFac.updateTripSequence(journies[selectedLeg].getId(), journies[selectedLeg].getTripSequence() - 1);
			// Reloads so journies and the list reflect the swapped sequences before another menu
			// is built.
			updateAllJourniesRemoved();
		} else if (title.equals("Move Down")) {
			// Mirror of "Move Up". "Move Down" is only offered when the selected leg is not the
			// last one, so selectedLeg + 1 is in range.
			journeyPlannerFac.updateTripSequence(journies[selectedLeg].getId(), journies[selectedLeg].getTripSequence() + 1);
			journeyPlannerFac.updateTripSequence(journies[selectedLeg + 1].getId(), journies[selectedLeg + 1].getTripSequence() - 1);
			// Reloads for the same reason as after "Move Up".
			updateAllJourniesRemoved();
		} else if (title.equals("Remove")) {
			// Deletes the leg, rereads the remaining rows and renumbers them 0, 1, 2 and so on, in
			// the order retrieveAllJournies returns them. With sequences 0, 1, 2, 3 and leg 1
			// removed, the rest become 0, 1, 2, so later plus-one and minus-one swaps stay
			// contiguous.
			journeyPlannerFac.deleteJourneyEntry(journies[selectedLeg].getId());
			journies = journeyPlannerFac.retrieveAllJournies();
			
			for (int i=0;i<journies.length;i++) {			
				journeyPlannerFac.updateTripSequence(journies[i].getId(), i);
			}
			
			updateAllJourniesRemoved();
		}

		// Returns true for every item, including unknown titles, so each selection is reported as
		// handled.
		return true; 
	} 
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.trip_planner_menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Clearing the planned trip is the only item acted on; every other item is also reported
		// as handled.
		if (item.getItemId() == R.id.clearPlannedTripText) {
			journeyPlannerFac.deleteAllJournies();
    	    Toast.makeText(TripPlanner.this, "Planned Trip has been cleared", Toast.LENGTH_LONG).show();
			updateAllJourniesRemoved();
		}

		return true;
	}
	
	/**
	 * Calculates the trip's stop times on a background thread behind a cancellable spinner, then
	 * opens the results screen with the filled searchDetails.
	 */
	private class ProcessGetStopTimesForJourneyTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(TripPlanner.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Calculating Times");
			dialog.setMessage("This may take a few moments");
			// Cancelling only hides the dialog; onPostExecute still opens the results once the
			// work finishes.
			dialog.setCancelable(true);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Picks the schema by database version: the version-2 branch looks routes up with the
			// alternative query and uses integer trip ids, and the other branch uses the plain
			// route id.
			searchDetails.setVersion2Schema(Application.getDBVersion(TripPlanner.this) == DBAdapter.UPDATED_DATABASE_VERSION);				
			
			if (searchDetails.isVersion2Schema()) {
				// Only the first leg is written into searchDetails here: its route, that route's
				// trips, and the stops those trips serve.
				searchDetails.setSelectedRoute(routesFac.retrieveRouteIdByHist(journies[0].getRouteId()));
				searchDetails.setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(searchDetails.getSelectedRoute().getRouteIdInt(), searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(TripPlanner.this)), -1));
				searchDetails.setFromStops(stopsFac.retrieveStopsForTripIds(searchDetails.getTripIdsForRouteIdInt(), -1, searchDetails.isHasTimepoint() && searchDetails.isOnlyShowTimedStops(), true, searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(TripPlanner.this)), null));
			} else {
				searchDetails.setSelectedRoute(routesFac.retrieveRouteId(journies[0].getRouteId()));
				searchDetails.setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(searchDetails.getSelectedRoute().getRouteId(), searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(TripPlanner.this)), -1));				
				searchDetails.setFromStops(stopsFac.retrieveStopsForTripIds(searchDetails.getTripIdsForRouteId(), -1, searchDetails.isHasTimepoint() && searchDetails.isOnlyShowTimedStops(), true, searchDetails.getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(TripPlanner.this)), null));
			}
					
			// To-stops are derived from the from-stop just set, and the first leg's to-stop is
			// applied only when that list is non-empty.
			StopsHelper stopsHelper = new StopsHelper(getApplicationContext());
			searchDetails.setShowAlternateRoutes(journies[0].isShowAlternateRoutes());
			searchDetails.setFromStop(journies[0].getFromStopId());
			searchDetails.setToStops(stopsHelper.getToStops(searchDetails));
			
			if (searchDetails.getToStops() != null && searchDetails.getToStops().length > 0) {
				searchDetails.setToStop(journies[0].getToStopId());
			}
			
			// Flags marking the search as a favourite trip-planner journey, with the current time
			// as the search time.
			searchDetails.setInitialStopsViewing(true);
			searchDetails.setFavouriteRoute(true);
			searchDetails.setJourneySearch(true);
			searchDetails.setTripPlanner(true);
			searchDetails.setSearchTime(new Date());
			
			// Records which optional schedule columns the database has before the stop times are
			// calculated.
			searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
    		searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
    		searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
    		searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());
    		searchDetails.setInitialStopsViewing(true);
    		
		    TimeSelectionHelper tsh = new TimeSelectionHelper(TripPlanner.this);
			// getStopTimesForJourney receives the whole searchDetails and its result is stored
			// back on it; the returned string is not used by onPostExecute.
			searchDetails.setJournies(tsh.getStopTimesForJourney(searchDetails, false));
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog may already be gone if the user cancelled it.
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			} 
			
			// Show the calculated times for the planned trip.
			Intent myIntent = new Intent(TripPlanner.this, SearchByRouteTabWidget.class);
			myIntent.putExtra("SearchDetails", searchDetails);
			startActivity(myIntent);
		}
	}
}
