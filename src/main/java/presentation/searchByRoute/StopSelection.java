/*
 * Lets the user pick a from stop and a to stop on an already chosen route. It then either runs a
 * timetable search or adds the pair as a leg to a trip planner table. All state lives in a
 * SearchByRoute object held by the parent tab activity and reached through getSearchDetails. On
 * resume, a background task loads trip ids and stop lists for a newly chosen route, then fills the
 * from spinner. Each from selection rebuilds the to spinner, and each to selection refreshes the
 * direction, headsign, summary text and favourite star. A few one-shot flags (timed-stops toggle,
 * direction switch, prior stop) carry a user action through these spinner callbacks so the right
 * stop ends up selected.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.Serializable;
import java.util.Date;

import presentation.PresentationUtil;
import presentation.VariableBasedTextConstants;

import source.Application;
import source.activities.ExtendedActivity;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.headsign.Headsign;
import source.db.headsign.HeadsignFactory;
import source.db.journeyplanner.JourneyPlanner;
import source.db.journeyplanner.JourneyPlannerFactory;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.Stops;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.trips.Trips;
import source.db.trips.TripsFactory;
import source.helpers.StopsHelper;
import source.util.AdUtil;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.StringUtil;

/**
 * Activity hosted inside a SearchByRouteTabWidget; getParent is cast to that type, so it must not
 * be started on its own.
 */
public class StopSelection extends ExtendedActivity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Data factories bound to this activity as context. Each is used only from the methods below
	 * that read or write its table.
	 */
	StopTimesFactory stopTimesFac = new StopTimesFactory(this);
	TripsFactory tripsFac = new TripsFactory(this);
	StopsFactory stopsFac = new StopsFactory(this);
	RoutesFactory routesFac = new RoutesFactory(this);
	FavouriteRoutesFactory favouriteRoutesFac = new FavouriteRoutesFactory(this);
	JourneyPlannerFactory journeyPlannerFac = new JourneyPlannerFactory(this);
	
	/**
	 * Route id whose stops were last loaded by ProcessUpdateStopsTask. onResume compares against
	 * it to skip reloading when the route has not changed: the string form for the older database,
	 * the int form otherwise.
	 */
	private String currentRouteId;
	/**
	 * Starts at -1, so the first onResume reloads unless the selected route's int id is itself -1.
	 */
	private int currentRouteIdInt = -1;

	/**
	 * Set true only by the timed-stops checkbox click. It lets the rebuilt from and to lists
	 * reselect the stop the user already had. It is reset in the from-spinner callback after the
	 * to list is rebuilt, so it lasts one rebuild.
	 */
	private boolean onlyShowTimedStopsSelected;
	/**
	 * Set true just before switchFromToStops changes the from selection. The resulting
	 * updateToStopList then selects priorFromStop in the new to list. Reset in the from-spinner
	 * callback like the flag above.
	 */
	private boolean directionSwitch;
	
	private Spinner fromSpinner;
	private Spinner toSpinner;
	
	private TextView toText;
	public TextView headsign;

	private CheckBox onlyShowTimedStops;
	private CheckBox showAlternateRoutes;
	
	private ImageView arrows;
	
	private CheckBox favouriteStar;
	
	private TextView fullStopDetailsText;
	
	private Button findTimes;

	/**
	 * Stop to select in the to spinner after a direction switch. updateToStopList reads its id
	 * whenever directionSwitch is true, so it has to be set whenever that flag is.
	 */
	private Stops priorFromStop;
	/**
	 * The from/to pair in place before a nearest-stop switch. A second press of the arrows
	 * restores exactly this pair instead of searching again. Both are cleared by any to-list
	 * rebuild that was not caused by a switch.
	 */
	private Stops preDirectionSwitchFromStop;
	private Stops preDirectionSwitchToStop;

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);

		// The whole screen is built in code. Ids set on views are only resolved against siblings
		// in the same RelativeLayout, so reusing 1, 2 and 3 in different parents does not clash.
		RelativeLayout parentRL = new RelativeLayout(this);
		parentRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		parentRL.setBackgroundColor(this.getResources().getColor(R.color.Black));

		LinearLayout parentLL = new LinearLayout(this);
		parentLL.setId(1);
		parentLL.setOrientation(LinearLayout.VERTICAL);
		parentLL.setPadding(5, 1, 5, 1);
		parentLL.setBackgroundColor(this.getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams parentLLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		parentLLParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Id 2 here is stopDetailsLL, added later to the same parentRL, so the scrolling area
		// stops above the bottom bar.
		parentLLParams.addRule(RelativeLayout.ABOVE, 2);
		parentLL.setLayoutParams(parentLLParams);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(this.getResources().getColor(R.color.Black));

		headsign = new TextView(this);
		headsign.setTextSize(12);
		headsign.setGravity(Gravity.CENTER);
		headsign.setTextColor(this.getResources().getColor(R.color.White));
		headsign.setBackgroundResource(R.drawable.tripsign);
		headsign.setPadding(5, 0, 5, 0);
		ll.addView(headsign);

		// A local TripsFactory that shadows the field of the same name; only the headsign check
		// below uses it.
		TripsFactory tripsFac = new TripsFactory(this);
		
		boolean hasTripHeadsign = tripsFac.hasTripHeadsign();
		
		// When no trip carries a headsign, the sign is hidden and a 10-unit black spacer keeps the
		// gap above the stop table.
		if(!hasTripHeadsign){
			headsign.setVisibility(View.GONE);
			PresentationUtil.addLineSpacer(getApplicationContext(), ll, 10, this.getResources().getColor(R.color.Black));
		}
		
		LinearLayout tableLL = new LinearLayout(this);
		tableLL.setBackgroundResource(R.drawable.stopsbg2);
		tableLL.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Button selectStopsFromMap = new Button(this);
		selectStopsFromMap.setId(1);
		selectStopsFromMap.setText("Select Stop via Map");
		selectStopsFromMap.setTextColor(this.getResources().getColor(R.color.White));
		selectStopsFromMap.setBackgroundResource(R.layout.button);
		selectStopsFromMap.setShadowLayer(2, 1, 1, Color.BLACK);
		// Opens the map picker with the current search details as a serializable extra. Request
		// code 100 is matched in onActivityResult, which takes the details back.
		selectStopsFromMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(StopSelection.this, StopSelectionMapView.class);
				getSearchDetails().setJournies(null);
				myIntent.putExtra("SearchDetails", getSearchDetails());
				startActivityForResult(myIntent, 100);
			}
		});
		RelativeLayout.LayoutParams selectStopsFromMapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		selectStopsFromMapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectStopsFromMap.setLayoutParams(selectStopsFromMapParams);
		rl.addView(selectStopsFromMap);

		TextView orText = new TextView(this);
		orText.setText("OR");
		orText.setTextColor(this.getResources().getColor(R.color.Green));
		orText.setId(2);
		RelativeLayout.LayoutParams orTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		orTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		orTextParams.addRule(RelativeLayout.BELOW, 1);
		orText.setLayoutParams(orTextParams);
		rl.addView(orText);

		TextView fromText = new TextView(this);
		fromText.setText("From");
		fromText.setTextColor(this.getResources().getColor(R.color.Green));
		fromText.setId(3);
		RelativeLayout.LayoutParams fromTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fromTextParams.addRule(RelativeLayout.BELOW, 2);
		fromTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Aligns the label's text baseline with the from spinner (id 4) so the two read as one
		// row.
		fromTextParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);        
		fromText.setLayoutParams(fromTextParams);
		rl.addView(fromText);

		fromSpinner = new Spinner(this);
		fromSpinner.setId(4);
		RelativeLayout.LayoutParams fromSpinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fromSpinnerParams.addRule(RelativeLayout.BELOW, 2);
		fromSpinnerParams.addRule(RelativeLayout.RIGHT_OF, 3);

		// This test appears three times and decides whether the arrows image (id 7) exists. The
		// two spinner rules that stop left of id 7 rely on it giving the same answer each time.
		if(getSearchDetails().isHasDirectionId() || DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
			fromSpinnerParams.addRule(RelativeLayout.LEFT_OF, 7);
		}
		
		fromSpinner.setLayoutParams(fromSpinnerParams);
		// Order matters here. The from stop is stored first, then the to list is rebuilt from it
		// while the one-shot flags are still set, then the flags are cleared. Only after that is
		// the newly selected to stop written back.
		fromSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(getFromStop() != null){
					getSearchDetails().setFromStop(getFromStop().getStopId());
				}
				updateToStopList();

				// Clearing here makes the timed-stops and direction-switch flags apply to exactly
				// one rebuild of the to list.
				setOnlyShowTimedStopsSelected(false);
				setDirectionSwitch(false);
				priorFromStop = null;
				
				if(getToStop() != null){
					getSearchDetails().setToStop(getToStop().getStopId());
				}
			}
			public void onNothingSelected(AdapterView<?> parent){}
		});
		rl.addView(fromSpinner);

		toText = new TextView(this);
		RelativeLayout.LayoutParams toTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toTextParams.addRule(RelativeLayout.BELOW, 3);
		toTextParams.addRule(RelativeLayout.ALIGN_BASELINE, 6);        
		toText.setLayoutParams(toTextParams);
		toText.setId(5);
		toText.setText("To");
		toText.setTextColor(this.getResources().getColor(R.color.Green));
		rl.addView(toText);

		toSpinner = new Spinner(this);
		toSpinner.setId(6);
		RelativeLayout.LayoutParams toSpinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toSpinnerParams.addRule(RelativeLayout.BELOW, 4);
		toSpinnerParams.addRule(RelativeLayout.RIGHT_OF, 5);
		toSpinnerParams.addRule(RelativeLayout.ALIGN_LEFT, 4);
		
		if(getSearchDetails().isHasDirectionId() || DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
			toSpinnerParams.addRule(RelativeLayout.LEFT_OF, 7);
		}
		
		toSpinner.setLayoutParams(toSpinnerParams);
		// Every to selection, including the one Android reports after a new adapter is set, stores
		// the stop id. It then refreshes the values that depend on the from/to pair.
		toSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(getToStop() != null){
					getSearchDetails().setToStop(getToStop().getStopId());
				}
				updateDirectionId();
				updateHeadsign();
				updateFullStopDetails();
				updateFavouriteStar();
			}

			public void onNothingSelected(AdapterView<?> parent){}
		});
		rl.addView(toSpinner);

		// The arrows only exist when a reverse direction can be worked out, either from direction
		// ids or from location rules. Callers elsewhere check arrows for null for this reason.
		if(getSearchDetails().isHasDirectionId() || DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
			arrows = new ImageView(this);
			arrows.setId(7);
			RelativeLayout.LayoutParams arrowsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			arrowsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowsParams.addRule(RelativeLayout.BELOW, 2);
			arrows.setLayoutParams(arrowsParams);
			arrows.setBackgroundResource(R.layout.arrows);
	
			arrows.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switchFromToStops();
				}
			});
			rl.addView(arrows);
		}
		tableLL.addView(rl);

		// The timed-stops checkbox exists only when the data has timepoints. updateFromStopList
		// tests isHasTimepoint before reading the checkbox for the same reason.
		if(getSearchDetails().isHasTimepoint()){
			onlyShowTimedStops = new CheckBox(this);
			onlyShowTimedStops.setText("Only show timed stops?");
			onlyShowTimedStops.setTextColor(this.getResources().getColor(R.color.Green));
			onlyShowTimedStops.setChecked(getSearchDetails().isOnlyShowTimedStops());
			onlyShowTimedStops.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The flag is raised before the rebuild so the currently selected from and to
					// stops stay selected in the filtered lists.
					setOnlyShowTimedStopsSelected(true);
					updateFromStopList();
				}
			});
			tableLL.addView(onlyShowTimedStops);
		}

		showAlternateRoutes = new CheckBox(this);
		showAlternateRoutes.setText("Show alternate services?");
		showAlternateRoutes.setTextColor(this.getResources().getColor(R.color.Green));
		showAlternateRoutes.setChecked(getSearchDetails().isShowAlternateRoutes());
		showAlternateRoutes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The alternate-services choice is stored first, because both the favourite lookup
				// and the summary text read it from the search details.
				getSearchDetails().setShowAlternateRoutes(showAlternateRoutes.isChecked());
				updateFavouriteStar();
				updateFullStopDetails();
			}
		});
		tableLL.addView(showAlternateRoutes);

		ll.addView(tableLL);

		// Adds scrolling ability to the main display
		ScrollView sv = new ScrollView(this);
		sv.setScrollbarFadingEnabled(false);
		sv.addView(ll);
		parentLL.addView(sv);
		parentRL.addView(parentLL);

		LinearLayout stopDetailsLL = new LinearLayout(this);
		stopDetailsLL.setId(2);
		stopDetailsLL.setOrientation(LinearLayout.VERTICAL);
		stopDetailsLL.setBackgroundResource(R.drawable.stopbottombar);
		
		RelativeLayout.LayoutParams stopDetailsLLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With ads, the bottom bar sits above the ad view (id 3 in parentRL). Without ads, it is
		// pinned to the bottom of the screen.
		if(Application.isDisplayAds(getApplicationContext())){
			stopDetailsLLParams.addRule(RelativeLayout.ABOVE, 3);
		}
		else{
			stopDetailsLLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		
		stopDetailsLL.setLayoutParams(stopDetailsLLParams);

		RelativeLayout stopDetailsRL = new RelativeLayout(this);
		stopDetailsRL.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		fullStopDetailsText = new TextView(this);
		fullStopDetailsText.setId(1);
		fullStopDetailsText.setTextSize(12);
		fullStopDetailsText.setTextColor(this.getResources().getColor(R.color.White));
		
		// Density factor, so the margins below are given in dp. For example, 5 dp on a 1.5 density
		// screen becomes 7 pixels after the int cast.
		final float SCALE = this.getResources().getDisplayMetrics().density;
		
		RelativeLayout.LayoutParams fullStopDetailsTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// In trip planner mode the star is hidden, so the summary text is not constrained to end
		// left of it.
		if(!getSearchDetails().isTripPlanner()){
			fullStopDetailsTextParams.addRule(RelativeLayout.LEFT_OF, 2);
		}
		fullStopDetailsTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fullStopDetailsTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		fullStopDetailsTextParams.setMargins((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), 0);
		fullStopDetailsText.setLayoutParams(fullStopDetailsTextParams);
		stopDetailsRL.addView(fullStopDetailsText);
		
		favouriteStar = new CheckBox(this);
		favouriteStar.setId(2);
		favouriteStar.setButtonDrawable(android.R.drawable.btn_star);
		
		//If the favourite route lookup fails, show the star as unchecked.
		try{
			StopsHelper help = new StopsHelper(this);
			favouriteStar.setChecked(help.doesFavouriteRouteExist(getSearchDetails()));
		}catch(NullPointerException e){
			favouriteStar.setChecked(false);
		}
		
		favouriteStar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				favouriteStarSelectedHandler();
			}
		});
		
		RelativeLayout.LayoutParams favouriteStarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		favouriteStarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		favouriteStarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		favouriteStarParams.setMargins(0, (int)(15 * SCALE), 0, 0);
		favouriteStar.setLayoutParams(favouriteStarParams);
		stopDetailsRL.addView(favouriteStar);
		
		// INVISIBLE rather than GONE keeps the star's space, so the button placed below it (id 2)
		// stays in the same spot.
		if(getSearchDetails().isTripPlanner()){
			favouriteStar.setVisibility(View.INVISIBLE);
		}
		else{
			favouriteStar.setVisibility(View.VISIBLE);
		}
		
		findTimes = new Button(this);
		findTimes.setId(3);
		// The click handler below branches on this exact label text, so the two "Add Leg to Trip"
		// literals must stay the same.
		findTimes.setText(getSearchDetails().isTripPlanner() ? "Add Leg to Trip" : "Find Times");
		findTimes.setTextColor(this.getResources().getColor(R.color.White));
		findTimes.setBackgroundResource(R.layout.button);
		findTimes.setShadowLayer(2, 1, 1, Color.BLACK);
		findTimes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(findTimes.getText().equals("Add Leg to Trip")){
					
					// The journey planner table is created on first use, before anything is read
					// from it.
					if(!journeyPlannerFac.doesTableExist()){
						journeyPlannerFac.buildTable();
					}
					
					JourneyPlanner[] existingJournies = journeyPlannerFac.retrieveAllJournies();
					
					// A last leg whose to stop id is -1 has no destination. No further leg may
					// follow it, so the user gets an error instead.
					if(existingJournies.length > 0 && existingJournies[existingJournies.length - 1].getToStopId() == -1){
						
						if(!isFinishing()){
							PresentationUtil.createDialog(StopSelection.this, "Error", "The last service added to the trip planner has no destination (is it a roaming zone?), if you would like to add another service to this trip you'll need to remove the roaming zone and re-add it later.");
						}
					}
					else{
						// Legs are numbered in order. With no legs the new one gets 0; if the last
						// element has sequence 2, the new one gets 3.
						int tripSequence = 0;
						if(existingJournies.length > 0){
							tripSequence = existingJournies[existingJournies.length - 1].getTripSequence() + 1;
						}
						
						// The updated database keys legs by the route's history id; older
						// databases use the plain route id.
						if(Application.getDBVersion(StopSelection.this) == DBAdapter.UPDATED_DATABASE_VERSION){
							JourneyPlanner journey = new JourneyPlanner(getSearchDetails().getSelectedRoute().getRouteIdHist(), getSearchDetails().getFromStop(), getSearchDetails().getToStop(), getSearchDetails().getDirection(), null, tripSequence, getSearchDetails().isShowAlternateRoutes());
							journeyPlannerFac.insert(journey);
						}
						else{
							JourneyPlanner journey = new JourneyPlanner(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getFromStop(), getSearchDetails().getToStop(), getSearchDetails().getDirection(), null, tripSequence, getSearchDetails().isShowAlternateRoutes());
							journeyPlannerFac.insert(journey);
						}

						Toast.makeText(getApplicationContext(), "Added leg to Trip", Toast.LENGTH_LONG).show();
					}

					// The activity closes after both the error and the success paths, so the user
					// goes back to the previous screen either way.
					finish();
				}
				else{
					// Search mode stamps the current time as the search time, then hands the
					// search details and tab host to StopsHelper to run the single-trip search.
					StopsHelper help = new StopsHelper(StopSelection.this, getSearchDetails(), getTabHost());
	
					getSearchDetails().setSearchTime(new Date());
					help.singleTripSearch();
				}
			}
		});
		RelativeLayout.LayoutParams findTimesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findTimesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		findTimesParams.addRule(RelativeLayout.BELOW, 1);
		// RelativeLayout keeps one anchor per rule, so this BELOW replaces the previous one and
		// the button is placed below the star (id 2).
		findTimesParams.addRule(RelativeLayout.BELOW, 2);
		findTimesParams.setMargins(0, (int)(15 * SCALE), 0, 0);
		findTimes.setLayoutParams(findTimesParams);
		stopDetailsRL.addView(findTimes);
		
		stopDetailsLL.addView(stopDetailsRL);
		parentRL.addView(stopDetailsLL);

		if(Application.isDisplayAds(getApplicationContext())){
			// The ad unit is chosen by the app's location. Test ads are requested when the app is
			// in dev mode.
			AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
			ad.setId(3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ad.setLayoutParams(lp);
			AdRequest adReq = new AdRequest();
			adReq.setTesting(Application.isDevMode(getApplicationContext()));
			ad.loadAd(adReq);
			
			parentRL.addView(ad);
			
			AdUtil.addListenerToAddView(getApplicationContext(), ad);
		}
		
		this.setContentView(parentRL);
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map picker returns a full replacement of the search details. Setting the
		// favourite-route flag makes the list rebuilds reload trip ids and select the returned
		// stops. updateToStopList clears the flag once a to stop is selected.
		if(requestCode == 100 && resultCode == RESULT_OK){
			this.setSearchDetails((SearchByRoute) data.getSerializableExtra("SearchDetails"));
			getSearchDetails().setFavouriteRoute(true);
			updateFromStopList();
		}
	}
	
	/**
	 * By the time this runs the CheckBox has already toggled itself. Checked means the user wants
	 * to add a favourite; unchecked means remove it.
	 */
	private void favouriteStarSelectedHandler(){
		
		if(favouriteStar.isChecked()){
			
			// The number of stored favourites, taken as 0 when the factory returns null, decides
			// whether the limit has been reached.
			FavouriteRoutes[] favouriteRoutes = favouriteRoutesFac.retrieveAllFavouriteRoutes();
			int routeTripCount = 0;
			
			if(favouriteRoutes != null){
				routeTripCount = favouriteRoutes.length;
			}
			
			// At the limit the star is unchecked again and a dialog offers the paid app. Its store
			// link is built from the current location name.
			if(Application.isOverFavouriteRouteTripLimit(StopSelection.this, routeTripCount)){
	
				favouriteStar.setChecked(false);
				
				VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(this);
				
				AlertDialog.Builder ad = new AlertDialog.Builder(this);  
				ad.setTitle("Favourite Route Limit");
				ad.setMessage(varBasedTextConstants.getFavouriteLimitText(true));
				ad.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=GetMe2"
								+ Application.getLocation(StopSelection.this) + ".source"));
						startActivity(intent);
					}
				});
				ad.setNegativeButton("No thanks :-(", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing...
					}
				});
				ad.create().show();   		
			}
			else{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
				alert.setTitle("Favourite Route");
				alert.setMessage("If you would like to name this favourite route please enter a favourite route name below, otherwise select Add.");
	
				// Optional name for the favourite. An empty string is stored when the user types
				// nothing.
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
						
						// The updated database stores history ids for the route and stops. Older
						// databases store the numeric ids as strings.
						if(Application.getDBVersion(StopSelection.this) == DBAdapter.UPDATED_DATABASE_VERSION){
							Stops fromStop = stopsFac.retrieveWithHistory(getSearchDetails().getFromStop());
							Stops toStop = stopsFac.retrieveWithHistory(getSearchDetails().getToStop());
							Routes routeItem = routesFac.retrieveRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt());
							
							String routeIdHist = routeItem.getRouteIdHist();
							String stopIdHist = fromStop.getStopIdHist();
							// With no to stop (for example a route that ends in a roaming area),
							// "-1" is stored as the destination. The removal lookup below uses the
							// same "-1".
							String toStopIdHist = (toStop != null)?toStop.getStopIdHist():"-1";
							
		    				int direction = getSearchDetails().getDirection();
							int showAlternateRoutesAsInteger = getSearchDetails().getShowAlternateRoutesAsInteger();
							int onlyShowTimedStopsAsInteger = getSearchDetails().getOnlyShowTimedStopsAsInteger();
							
							// Direction and the timed-stops setting are stored with the favourite,
							// but the removal lookup below matches only route, stops and the
							// alternate-services flag.
							FavouriteRoutes route = new FavouriteRoutes(routeIdHist, stopIdHist, toStopIdHist, direction, customName, showAlternateRoutesAsInteger, onlyShowTimedStopsAsInteger);
							
							favouriteRoutesFac.insert(route);
						}
						else{
							String routeId = getSearchDetails().getSelectedRoute().getRouteId();
		    				String fromStopId = Integer.toString(getSearchDetails().getFromStop());
		    				String toStopId = Integer.toString(getSearchDetails().getToStop());
		    				int direction = getSearchDetails().getDirection();
							int showAlternateRoutesAsInteger = getSearchDetails().getShowAlternateRoutesAsInteger();
							int onlyShowTimedStopsAsInteger = getSearchDetails().getOnlyShowTimedStopsAsInteger();
							
							FavouriteRoutes route = new FavouriteRoutes(routeId, fromStopId, toStopId, direction, customName, showAlternateRoutesAsInteger, onlyShowTimedStopsAsInteger);
							
							favouriteRoutesFac.insert(route);
						}
						
						Toast.makeText(getApplicationContext(), "Added Favourite Route", Toast.LENGTH_LONG).show();
					}
				});
	
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling the name prompt unchecks the star, since nothing was saved.
						favouriteStar.setChecked(false);
					}
				});
	
				alert.show();
			}
		}
		else{
			
			// Removal finds the favourite matching the current route, stops and alternate-services
			// flag, then deletes it by id. If nothing matches, nothing is deleted and no message
			// is shown.
			FavouriteRoutes fav = null;
			
			if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
				Stops fromStop = stopsFac.retrieve(getSearchDetails().getFromStop());
				Stops toStop = stopsFac.retrieve(getSearchDetails().getToStop());
				Routes routeItem = routesFac.retrieveRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt());
				
				fav = favouriteRoutesFac.retrieveFavouriteRoute(routeItem.getRouteIdHist(), fromStop.getStopIdHist(), (toStop != null)?toStop.getStopIdHist():"-1", getSearchDetails().getShowAlternateRoutesAsInteger());
			}
			else{
				fav = favouriteRoutesFac.retrieveFavouriteRoute(getSearchDetails().getSelectedRoute().getRouteId(), Integer.toString(getSearchDetails().getFromStop()), Integer.toString(getSearchDetails().getToStop()), getSearchDetails().getShowAlternateRoutesAsInteger());
			}
			
			if(fav != null){
				favouriteRoutesFac.deleteFavouriteRoute(fav.getId());
				Toast.makeText(getApplicationContext(), "Removed Favourite Route", Toast.LENGTH_LONG).show();
			}
		}	
	}
	
	/**
	 * Builds the bottom-bar summary, for example "12 (and alternate services) from Central to
	 * Airport". A from stop must be selected, since its name is always appended.
	 */
	private void updateFullStopDetails(){
		
		StringBuffer details = new StringBuffer();
		details.append(getSearchDetails().getSelectedRoute().getRouteShortNameOrLongName());
		if(getSearchDetails().isShowAlternateRoutes()){
			details.append(" (and alternate services)");
		}
		details.append(" from ");
		details.append(getFromStop().getStopName());
		// The "to" part is left out when there is no to stop or its name is empty, as with routes
		// that have no to list.
		if(getToStop() != null && !StringUtil.isEmpty(getToStop().getStopName())){
			details.append(" to ");
			details.append(getToStop().getStopName());
		}
		
		this.fullStopDetailsText.setText(details.toString());
	}
	
	/**
	 * Sets the star from whether a favourite already matches the current search details. It runs
	 * after stop or option changes so the star never shows a stale state.
	 */
	private void updateFavouriteStar(){
		StopsHelper help = new StopsHelper(StopSelection.this);
		
		if(help.doesFavouriteRouteExist(getSearchDetails())){
			favouriteStar.setChecked(true);
		}
		else{
			favouriteStar.setChecked(false);
		}
	}
	
	/**
	 * Reverses the trip by moving the from selection. The to stop is not set here: the from
	 * spinner callback rebuilds the to list and selects priorFromStop because directionSwitch is
	 * set. Rail-type routes reuse the same stops. Other routes look for the nearest stops in the
	 * opposite direction.
	 */
	private void switchFromToStops(){
		
		Stops toStop = getToStop();
		Stops fromStop = getFromStop();
		
		// On train, subway, tram, ferry or cable car routes, the current to stop becomes the from
		// stop and the old from stop becomes the to stop, provided the to stop also appears in the
		// from list.
		if(getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this))){
			for(int i=0; i<getSearchDetails().getFromStops().length; i++){
				if(getFromStop() != null && getToStop() != null &&
						getSearchDetails().getFromStops()[i].getStopId() == getToStop().getStopId()){
					priorFromStop = getFromStop();
					setDirectionSwitch(true);
					fromSpinner.setSelection(i);
					break;
				}
			}
		}
		else if(toStop != null && fromStop != null){

			Location toStopLocation = toStop.getLocation();
			Location fromStopLocation = fromStop.getLocation();

			Stops[] newFromStops = null;
			// The updated database and the older one share the same steps; they differ only in
			// using the int route id or the string route id.
			if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
				// For locations with several directions but no direction id, candidates come from
				// the whole route (the last argument passes the current to stop id). Otherwise
				// they come from the opposite direction.
				if(DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
					newFromStops = stopsFac.retrieveStopsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), false, toStop.getStopId());
				}
				else{
					newFromStops = stopsFac.retrieveStopsForRouteIdAndDirection(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getOppositeDirection(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
				}
	
				// A previous nearest-stop switch left the original pair behind, so this press
				// restores it exactly. The original from stop is reselected, the original to stop
				// becomes the to target, and the memory is cleared.
				if(preDirectionSwitchFromStop != null && preDirectionSwitchToStop != null){
					
					for(int i=0; i<getSearchDetails().getFromStops().length; i++){
						if(preDirectionSwitchFromStop.getStopId() == getSearchDetails().getFromStops()[i].getStopId()){
							priorFromStop = preDirectionSwitchToStop;
							setDirectionSwitch(true);
							fromSpinner.setSelection(i);
							preDirectionSwitchFromStop = null;
							preDirectionSwitchToStop = null;
							break;
						}
					}
				}
				else{
	
					// The new from stop is the candidate nearest to where the trip used to end.
					// For example, with candidates 300 m, 120 m and 450 m away, the 120 m stop is
					// picked.
					Stops closestFromStop = getClosestStopToStop(newFromStops, toStopLocation);
	
					// The nearest stop is only usable if it is also in the from spinner's list,
					// since the switch works by selecting that index.
					for(int i=0; i<getSearchDetails().getFromStops().length; i++){
						if(closestFromStop != null &&
								getSearchDetails().getFromStops()[i].getStopId() == closestFromStop.getStopId()){
							
							Stops[] newToStops = null;
							
							if(DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
								newToStops = stopsFac.retrieveStopsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), fromStop.getStopId());
							}
							else{
								newToStops = stopsFac.retrieveStopsForRouteIdAndDirection(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getOppositeDirection(), closestFromStop.getStopId(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
							}
							
							// The new to target is the stop, reachable from the new from stop in
							// the opposite direction, that lies nearest to where the trip used to
							// start.
							Stops closestToStop = getClosestStopToStop(newToStops, fromStopLocation);
	
							priorFromStop = closestToStop;
							setDirectionSwitch(true);
							fromSpinner.setSelection(i);
	
							// The pre-switch pair is kept so that pressing the arrows again goes
							// back to it. updateToStopList keeps it because directionSwitch is
							// set.
							preDirectionSwitchFromStop = fromStop;
							preDirectionSwitchToStop = toStop;
						}
					}
				}
			}
			else{
				if(DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
					newFromStops = stopsFac.retrieveStopsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), false, toStop.getStopId());
				}
				else{
					newFromStops = stopsFac.retrieveStopsForRouteIdAndDirection(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getOppositeDirection(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
				}
	
				if(preDirectionSwitchFromStop != null && preDirectionSwitchToStop != null){
					
					for(int i=0; i<getSearchDetails().getFromStops().length; i++){
						if(preDirectionSwitchFromStop.getStopId() == getSearchDetails().getFromStops()[i].getStopId()){
							priorFromStop = preDirectionSwitchToStop;
							setDirectionSwitch(true);
							fromSpinner.setSelection(i);
							preDirectionSwitchFromStop = null;
							preDirectionSwitchToStop = null;
							break;
						}
					}
				}
				else{
	
					Stops closestFromStop = getClosestStopToStop(newFromStops, toStopLocation);
	
					for(int i=0; i<getSearchDetails().getFromStops().length; i++){
						if(closestFromStop != null &&
								getSearchDetails().getFromStops()[i].getStopId() == closestFromStop.getStopId()){
							
							Stops[] newToStops = null;
							
							if(DataConstants.isMultiDirectionWithNoDirectionId(Application.getLocation(this))){
								newToStops = stopsFac.retrieveStopsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getFromStop(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), fromStop.getStopId());
							}
							else{
								newToStops = stopsFac.retrieveStopsForRouteIdAndDirection(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getOppositeDirection(), closestFromStop.getStopId(), -1, getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)));
							}
							
							Stops closestToStop = getClosestStopToStop(newToStops, fromStopLocation);
	
							priorFromStop = closestToStop;
							setDirectionSwitch(true);
							fromSpinner.setSelection(i);
	
							preDirectionSwitchFromStop = fromStop;
							preDirectionSwitchToStop = toStop;
						}
					}
				}
			}
		}

		// If neither the from nor the to stop id differs from before the press, no matching stops
		// were found and the user is told so. Both old stops must be non-null when this runs.
		if(!isStopsSwitched(fromStop, toStop)){
			Toast.makeText(this, "Sorry, unable to switch service direction.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * True when either stop id changed. It reads the current selections, so it must run after the
	 * setSelection calls above.
	 */
	private boolean isStopsSwitched(Stops previousFromStop, Stops previousToStop){
		return previousFromStop.getStopId() != getFromStop().getStopId() ||
		previousToStop.getStopId() != getToStop().getStopId();
	}

	/**
	 * Linear scan for the stop with the smallest distanceTo, in metres, from stopLocation. The -1
	 * marks that no distance has been taken yet. Ties keep the earlier stop, because only a
	 * strictly smaller distance replaces it. An empty array returns a new, empty Stops rather than
	 * null.
	 */
	private Stops getClosestStopToStop(Stops[] stopsToQuery, Location stopLocation){

		float shortestDistance = -1;
		Stops closestStop = new Stops();
		for(int i=0; i<stopsToQuery.length; i++){
			if(shortestDistance == -1){
				closestStop = stopsToQuery[i];
				shortestDistance = stopLocation.distanceTo(stopsToQuery[i].getLocation());
			}
			else{
				float candidateDistance = stopLocation.distanceTo(stopsToQuery[i].getLocation());
				if(candidateDistance < shortestDistance){
					shortestDistance = candidateDistance;
					closestStop = stopsToQuery[i];
				}
			}
		}
		return closestStop;
	}

	/**
	 * Maps the spinner's position to the from-stops array. It returns null when nothing is
	 * selected (-1) or when the position is past the end, as can happen while the array and the
	 * adapter are being replaced.
	 */
	private Stops getFromStop(){
		try{
			if(fromSpinner.getSelectedItemPosition() != -1){
				return getSearchDetails().getFromStops()[fromSpinner.getSelectedItemPosition()];
			}
		}catch(ArrayIndexOutOfBoundsException e){
			//Stop selection may not exist
		}

		return null;
	}

	private Stops getToStop(){
		try{
			if(toSpinner.getSelectedItemPosition() != -1){
				return getSearchDetails().getToStops()[toSpinner.getSelectedItemPosition()];
			}
		}catch(ArrayIndexOutOfBoundsException e){
			//Stop selection may not exist
		}

		return null;
	}

	/**
	 * Rebuilds the to spinner for the current from stop and picks which entry to select. It also
	 * records whether any to stop exists, and refreshes what depends on it.
	 */
	private void updateToStopList(){

		Stops currentToStop = getToStop();

		// On the first view the to stops computed by ProcessUpdateStopsTask are used as they are.
		// Every later rebuild asks StopsHelper to compute them for the current from stop.
		if(getSearchDetails().isInitialStopsViewing()){
			getSearchDetails().setInitialStopsViewing(false);
		}
		else{
			StopsHelper stopsHelper = new StopsHelper(getApplicationContext());
			getSearchDetails().setToStops(stopsHelper.getToStops(getSearchDetails()));	
		}

		int toStopPosition = -1;

		ArrayAdapter<String> toStopAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		toStopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if(getSearchDetails().getToStops() != null){
			for(int i=0; i < getSearchDetails().getToStops().length; i++){

				// An entry is chosen if it is the stored to stop, the stop that was selected
				// before a timed-stops toggle, or the switch target. Later matches overwrite
				// earlier ones, so the last matching index wins.
				if(getSearchDetails().getToStops()[i].getStopId() == getSearchDetails().getToStop() ||
						(isOnlyShowTimedStopsSelected() && currentToStop != null && currentToStop.getStopId() == getSearchDetails().getToStops()[i].getStopId()) ||
						(isDirectionSwitch() && priorFromStop.getStopId() ==  getSearchDetails().getToStops()[i].getStopId())){
					toStopPosition = i;
				}

				toStopAdapter.add(getSearchDetails().getToStops()[i].getStopName());
			}
		}
		toSpinner.setAdapter(toStopAdapter);

		// An explicit selection is made only for a favourite, a timed-stops toggle or a direction
		// switch; otherwise the spinner keeps the adapter's default. The favourite flag is cleared
		// here, so it only applies once a to stop is found.
		if((getSearchDetails().isFavouriteRoute() || isOnlyShowTimedStopsSelected() || (isDirectionSwitch())) && toStopPosition != -1){
			toSpinner.setSelection(toStopPosition, true);
			getSearchDetails().setFavouriteRoute(false);
		}

		//Hide spinner if no items exist
		if(toSpinner.getCount() > 0){
			getSearchDetails().setToStopExists(true);
			toSpinner.setVisibility(View.VISIBLE);
			toText.setVisibility(View.VISIBLE);
			if(arrows != null){
				arrows.setVisibility(View.VISIBLE);
			}
		}
		else{
			getSearchDetails().setToStopExists(false);
			toSpinner.setVisibility(View.GONE);
			toText.setVisibility(View.GONE);
			if(arrows != null){
				arrows.setVisibility(View.GONE);
			}
			updateHeadsign();
			updateFullStopDetails();
		}

		updateDirectionId();
		
		// Any rebuild not caused by a switch discards the remembered pre-switch pair, so a later
		// arrows press searches for nearest stops again.
		if(!isDirectionSwitch()){
			preDirectionSwitchFromStop = null;
			preDirectionSwitchToStop = null;
		}
	}

	protected void onResume() {
		super.onResume();
		
		// Stops are reloaded only when the selected route differs from the one last loaded. The
		// updated database compares int ids; older databases compare non-empty string ids.
		boolean processStops = true;
		
		if(getSearchDetails().getSelectedRoute() != null){
			if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
				if(currentRouteIdInt == getSearchDetails().getSelectedRoute().getRouteIdInt()){
					processStops = false;
				}
			}
			else{
				if(!StringUtil.isEmpty(currentRouteId) &&
						currentRouteId.equals(getSearchDetails().getSelectedRoute().getRouteId())){
					processStops = false;
				}
			}
		}

		if(processStops){
			// With no route selected there is nothing to show, so the activity closes; otherwise
			// the stops load off the UI thread.
			if(getSearchDetails().getSelectedRoute() == null){
				this.finish();
			}
			else{
				new ProcessUpdateStopsTask().execute();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}

	/**
	 * The headsign comes from a trip on the route that serves both chosen stops. The updated
	 * database holds the text in a separate headsign table keyed by an int. The text is cleared
	 * when no trip or headsign is found.
	 */
	private void updateHeadsign(){

		Trips trip;
		if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
			trip = tripsFac.retrieveTripForRouteIdAndStopIds(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getFromStop(), getSearchDetails().getToStop());
		}
		else{
			trip = tripsFac.retrieveTripForRouteIdAndStopIds(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getFromStop(), getSearchDetails().getToStop());
		}
		
		if(trip != null){
			if(Application.getDBVersion(this) == DBAdapter.UPDATED_DATABASE_VERSION){
				HeadsignFactory headsignFac = new HeadsignFactory(this);
				Headsign tripHeadsign = headsignFac.retrieve(trip.getTripHeadsignInt());
				
				if(tripHeadsign != null){
					headsign.setText(tripHeadsign.getDescription());
				}
				else{
					headsign.setText("");
				}
			}
			else{
				headsign.setText(trip.getTripHeadsign());
			}
		}
		else{
			headsign.setText("");
		}
	}

	/**
	 * Fills the from spinner from the search details. It first reloads trip ids for a favourite
	 * route, and reloads the stops if the timed-stops checkbox no longer matches the stored
	 * setting.
	 */
	private void updateFromStopList(){
		
		Stops currentFromStop = getFromStop();

		//Update trip ids
		if(getSearchDetails().isFavouriteRoute()){
			// A route restored from a favourite or from the map picker gets its trip ids reloaded,
			// so the stop lists below are based on that route.
			if(getSearchDetails().isVersion2Schema()){
				getSearchDetails().setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), -1));
			}
			else{
				getSearchDetails().setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), -1));
			}
		}

		// The checkbox is read only after isHasTimepoint passes, because it is created only in
		// that case. After the reload, the first stop in the new list becomes the stored from
		// stop.
		if(getSearchDetails().getFromStops() != null && getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops() != onlyShowTimedStops.isChecked()){
			getSearchDetails().setOnlyShowTimedStops(onlyShowTimedStops.isChecked());
			if(getSearchDetails().isVersion2Schema()){
				getSearchDetails().setFromStops(stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteIdInt(), -1, getSearchDetails().isOnlyShowTimedStops(), true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), null));
			}
			else{
				getSearchDetails().setFromStops(stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteId(), -1, getSearchDetails().isOnlyShowTimedStops(), true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)), null));
			}
			getSearchDetails().setFromStop(getSearchDetails().getFromStops()[0].getStopId());
		}

		int fromStopPosition = -1;
		
		ArrayAdapter<String> fromStopAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		fromStopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if(getSearchDetails().getFromStops() != null){
			for(int i=0; i < getSearchDetails().getFromStops().length; i++){
				if(getSearchDetails().getFromStops()[i].getStopId() == getSearchDetails().getFromStop() ||
				   (isOnlyShowTimedStopsSelected() && currentFromStop != null && currentFromStop.getStopId() == getSearchDetails().getFromStops()[i].getStopId())){
					fromStopPosition = i;
				}
				fromStopAdapter.add(getSearchDetails().getFromStops()[i].getStopName());
			}	
		}
		fromSpinner.setAdapter(fromStopAdapter);

		// The stored from stop is selected only for a favourite route or after a timed-stops
		// toggle. Setting the adapter triggers the from callback either way, which rebuilds the to
		// list.
		if((getSearchDetails().isFavouriteRoute() || isOnlyShowTimedStopsSelected()) && fromStopPosition != -1){
			fromSpinner.setSelection(fromStopPosition, true);
		}
	}

	/**
	 * Only rail-type routes with direction ids take their direction from a trip serving both
	 * stops. The direction is set to -1 when no such trip exists. Other routes keep whatever
	 * direction was already stored.
	 */
	private void updateDirectionId(){
		
		if(getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(this)) && getSearchDetails().isHasDirectionId() && getToStop() != null && getFromStop() != null){
			Trips trip;
			if(getSearchDetails().isVersion2Schema()){
				trip = tripsFac.retrieveTripForRouteIdAndStopIds(getSearchDetails().getSelectedRoute().getRouteIdInt(), getFromStop().getStopId(), getToStop().getStopId());	
			}
			else{
				trip = tripsFac.retrieveTripForRouteIdAndStopIds(getSearchDetails().getSelectedRoute().getRouteId(), getFromStop().getStopId(), getToStop().getStopId());	
			}
			
			if(trip == null){
				getSearchDetails().setDirection(-1);
			}
			else{
				getSearchDetails().setDirection(trip.getDirectionId());
			}
		}
	}
	
	/**
	 * The parent activity owns the tab set; this cast assumes the activity runs as one of its
	 * tabs.
	 */
	public SearchByRouteTabWidget getTabHost(){
		return ((SearchByRouteTabWidget)getParent());
	}

	/**
	 * Search details are held by the tab host, not this activity, so every tab reads and writes
	 * the same object.
	 */
	public SearchByRoute getSearchDetails(){
		return getTabHost().getSearchDetails();
	}

	public void setSearchDetails(SearchByRoute searchDetails){
		getTabHost().setSearchDetails(searchDetails);
	}
	
	/**
	 * Loads trip ids and stop lists for the selected route off the UI thread, with a progress
	 * dialog. It records the loaded route so onResume can skip a repeat load, then fills the from
	 * spinner on the UI thread.
	 */
	private class ProcessUpdateStopsTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;
		private String errorMessage;

		private boolean hasError;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(StopSelection.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle("Updating stops");
			dialog.setMessage("This may take a few moments");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try{
				// Lists are loaded only when both the from stops and the last stops are missing.
				// Otherwise the existing lists are kept and only the current route id is recorded.
				if(getSearchDetails().getFromStops() == null && getSearchDetails().getLastStops() == null){

					Integer[] finalStopIds = null;

					//Update trip ids
					if(getSearchDetails().isVersion2Schema()){
						// The second argument to retrieveTripIdsForRouteId follows whether any
						// trip on the route has a shape id.
						if(tripsFac.hasShapeIdForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt())){
							getSearchDetails().setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), true, -1));	
						}
						else{
							getSearchDetails().setTripIdsForRouteIdInt(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteIdInt(), false, -1));
						}

						//Final stop ids are not filtered out for Adelaide
						if(!Application.getLocation(StopSelection.this).equals("Adelaide")){
							finalStopIds = stopsFac.retrieveFinalStopIdsForTripIds(getSearchDetails().getTripIdsForRouteIdInt());
						}

						// The timed-stops filter applies only when the data has timepoints and the
						// user asked for it. The same combined flag is used for the from stops and
						// the last stops.
						getSearchDetails().setFromStops(stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteIdInt(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(), true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(StopSelection.this)), finalStopIds));
						getSearchDetails().setLastStops(stopsFac.retrieve999StopsForTripIds(getSearchDetails().getTripIdsForRouteIdInt(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(StopSelection.this)), finalStopIds));
					}
					else{
						if(tripsFac.hasShapeIdForRouteId(getSearchDetails().getSelectedRoute().getRouteId())){
							getSearchDetails().setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), true, -1));	
						}
						else{
							getSearchDetails().setTripIdsForRouteId(tripsFac.retrieveTripIdsForRouteId(getSearchDetails().getSelectedRoute().getRouteId(), false, -1));
						}

						//Final stop ids are not filtered out for Adelaide
						if(!Application.getLocation(StopSelection.this).equals("Adelaide")){
							finalStopIds = stopsFac.retrieveFinalStopIdsForTripIds(getSearchDetails().getTripIdsForRouteId());
						}
						
						getSearchDetails().setFromStops(stopsFac.retrieveStopsForTripIds(getSearchDetails().getTripIdsForRouteId(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(), true, getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(StopSelection.this)), finalStopIds));
						getSearchDetails().setLastStops(stopsFac.retrieve999StopsForTripIds(getSearchDetails().getTripIdsForRouteId(), -1, getSearchDetails().isHasTimepoint() && getSearchDetails().isOnlyShowTimedStops(), getSearchDetails().getSelectedRoute().isTrainSubwayTramFerryOrCableCar(Application.getLocation(StopSelection.this)), finalStopIds));	
					}

					// The to stops for the initial from stop are computed here too. That is why
					// updateToStopList skips recomputing them on the first view.
					StopsHelper stopsHelper = new StopsHelper(getApplicationContext());
					getSearchDetails().setToStops(stopsHelper.getToStops(getSearchDetails()));
				}

				if(getSearchDetails().isVersion2Schema()){
					currentRouteIdInt = getSearchDetails().getSelectedRoute().getRouteIdInt();
				}
				else{
					currentRouteId = getSearchDetails().getSelectedRoute().getRouteId();
				}
			} catch (SQLiteDatabaseCorruptException e) {
				// A corrupt database is reported after the dialog closes rather than thrown.
				// hasError makes onPostExecute show this message instead of filling the spinner.
				errorMessage = "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.";
				hasError = true;
			}

			return "";
		}

		/**
		 * Runs on the UI thread. It dismisses the progress dialog if still shown, then shows the
		 * error (unless the activity is closing) or fills the from spinner.
		 */
		protected void onPostExecute(String result) {  

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if(hasError){
				if(!isFinishing()){
					PresentationUtil.createDialog(StopSelection.this, "Error", errorMessage);
				}
			}
			else{		
				updateFromStopList();
			}
		}
	}

	public boolean isOnlyShowTimedStopsSelected() {
		return onlyShowTimedStopsSelected;
	}

	public void setOnlyShowTimedStopsSelected(boolean onlyShowTimedStopsSelected) {
		this.onlyShowTimedStopsSelected = onlyShowTimedStopsSelected;
	}

	public boolean isDirectionSwitch() {
		return directionSwitch;
	}

	public void setDirectionSwitch(boolean directionSwitch) {
		this.directionSwitch = directionSwitch;
	}

	/**
	 * When the "backbutton" preference is on, Back moves to the tab on the left; otherwise the
	 * normal Back handling runs.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean backbutton =sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.backbutton), false);
		
		if(backbutton){
			getTabHost().switchTabLeftIfPossible();
		}
		else{
			super.onBackPressed();
		}
	}

}
