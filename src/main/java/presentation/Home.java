/*
 * Builds the home screen of a transit timetable app entirely in code and shows the user's
 * favourite routes or favourite trips in one shared list. The data comes from local SQLite
 * factories. The int field screen (HOME, ROUTES or TRIPS) is the central state: the bottom buttons
 * set it, and it decides which list is built, which context menu appears, which search task a tap
 * starts and what Back does. onCreate lays out the views and onResume reloads both favourite
 * arrays and refreshes the list. Tapping or long-pressing a row stores it in the field data, which
 * the context menu and the two AsyncTasks read. Those tasks compute stop times off the UI thread
 * and open the results screen, while a third task checks for timetable updates.
 */
package presentation;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Vector;

import presentation.alarm.AlarmSelection;
import presentation.feedback.Feedback;
import presentation.searchByRoute.SearchByRoute;
import presentation.searchByRoute.SearchByRouteTabWidget;
import presentation.settings.Settings;
import presentation.setup.TimetableDownload;
import presentation.tripplanner.TripPlanner;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.favouritejourneys.FavouriteJourneys;
import source.db.favouritejourneys.FavouriteJourneysFactory;
import source.db.favouriteroutes.FavouriteRoutes;
import source.db.favouriteroutes.FavouriteRoutesFactory;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.db.stops.StopsFactory;
import source.db.stoptimes.StopTimesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.db.trips.TripsFactory;
import source.helpers.LocalSettingsHelper;
import source.helpers.TimeSelectionHelper;
import source.helpers.TripPlannerHelper;
import source.util.ArrayUtils;
import source.util.DBAdapter;
import source.util.DataConstants;
import source.util.IntegerUtil;
import source.util.StringUtil;

/**
 * Views are built in onCreate, and the favourite arrays are rebuilt whenever favourites change.
 * The list, message area and button highlights must always be refreshed together through
 * setButtonBarVisibility followed by addFavouriteRoutes or addFavouriteTrips.
 */
public class Home extends ExtendedActivity {

    private LayoutInflater mInflater;
    /**
     * Built with this activity as its context when the instance is created, and used for the
     * application title, the about text and the update-check message.
     */
    VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);
    private TextView title;

    private Button favouriteRouteButton;
    private Button favouriteTripButton;

    private StandardTextView noFavouritesFoundText;

    private ListView favRoutesList;

    StopsFactory stopsFac = new StopsFactory(this);
    FavouriteRoutesFactory favRoutesFac = new FavouriteRoutesFactory(this);
    FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(this);

    /**
     * Reloaded from the database in onCreate, onResume, after a rename and after a removal. A null
     * array and an empty array both count as having no favourites in the doFavourite*Exist
     * helpers.
     */
    public FavouriteRoutes[] favRoutes;
    public FavouriteJourneys[] favJourneys;

    /**
     * The row last tapped or long-pressed. The context menu reads it, and both stop-time tasks
     * take it when they are created, so it must be set before any of them starts.
     */
    public FavouriteData data;

    private ScrollView sv;

    RoutesFactory routesFac = new RoutesFactory(this);
    StopTimesFactory stopTimesFac = new StopTimesFactory(this);
    TripsFactory tripsFac = new TripsFactory(this);

    /**
     * Values the screen field can take. They are compared with == throughout, so any new screen
     * needs a branch in setButtonBarVisibility, setScreen, processSelection and both context-menu
     * methods.
     */
    private final int HOME = 0;
    private final int ROUTES = 1;
    private final int TRIPS = 2;

    /**
     * Starts at HOME on every new instance. This means the ROUTES/TRIPS branch in onCreate does
     * not fill the list on a fresh launch.
     */
    private int screen = HOME;

    /**
     * Bottom bar holding the two tab buttons. It is a sibling of ll with id 2, so ll's ABOVE rule
     * keeps the list from running under it.
     */
    private RelativeLayout buttonsRL;

    /**
     * Layout is a RelativeLayout root with three children: a vertical content column (id 1), the
     * button bar (id 2) and, when ads are on, a support message (id 3). Because RelativeLayout
     * rules look up ids among siblings of the same parent, the buttons inside buttonsRL can reuse
     * ids 1 and 2 without clashing.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.setGravity(Gravity.TOP);
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        LinearLayout ll = new LinearLayout(this);
        ll.setId(1);
        ll.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llParams.addRule(RelativeLayout.ABOVE, 2);
        ll.setLayoutParams(llParams);
        ll.setBackgroundColor(getResources().getColor(R.color.Black));

        RelativeLayout titleRL = new RelativeLayout(this);

        title = new TextView(this);
        title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title));
        title.setText(varBasedConstants.getApplicationTitle());
        title.setTextSize(20.0f);
        title.setTextColor(getResources().getColor(R.color.White));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, 0);
        title.setIncludeFontPadding(false);
        title.setShadowLayer(5.0f, 2.0f, 2.0f, Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);

        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.ALIGN_LEFT);
        title.setLayoutParams(titleLP);
        titleRL.addView(title);

        // Added to titleRL after the title with FILL_PARENT width and a blank drawable, so it is
        // drawn over the title and the whole title bar acts as the search button.
        Button searchButton = new Button(this);
        searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               searchButtonHandler(false);
            }
        });

        RelativeLayout.LayoutParams searchButtonLP =
             new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                 LayoutParams.WRAP_CONTENT);
        searchButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        searchButton.setLayoutParams(searchButtonLP);

        titleRL.addView(searchButton);

        ll.addView(titleRL);

        // Both favourite tables are created before the retrieve calls below, so those reads always
        // find a table on first launch.
        if(false == favRoutesFac.doesTableExist()) {
            favRoutesFac.buildTable();
        }

        if(false == favJourneysFac.doesTableExist()) {
            favJourneysFac.buildTable();
        }

        favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();
        favJourneys = favJourneysFac.retrieveAllFavouriteJournies();

        StopsFactory stopsFac = new StopsFactory(this);
        favRoutesList = new ListView(this);

        // Row click handlers are attached only when the stop tables exist. Without them the list
        // still gets a context menu, but no row is ever stored in data.
        if(true == stopsFac.doRequiredTablesExist()){

            favRoutesList.setSelected(false);

            favRoutesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    data = (FavouriteData)parent.getItemAtPosition(position);
                    processSelection();
                }
            });

            // Returning false leaves the long press unconsumed, so the context menu registered
            // below still opens. By then data already holds the pressed row, which
            // onCreateContextMenu reads.
            favRoutesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    data = (FavouriteData)parent.getItemAtPosition(position);
                    return false;
                }
            });
        }
        else {
            // Showing a dialog for an activity that is already closing would fail, so every dialog
            // in this class is guarded by isFinishing.
            if(false == isFinishing()) {
                PresentationUtil.createDialog(this, "Database Unavailable", "Please setup the database by using 'Settings'");
            }
        }

        registerForContextMenu(favRoutesList);

        ll.addView(favRoutesList);

        LinearLayout noRoutesTripsLL = new LinearLayout(this);
        noRoutesTripsLL.setOrientation(LinearLayout.VERTICAL);
        noRoutesTripsLL.setGravity(Gravity.TOP);

        // Converts dp to pixels for padding and margins. For example, with a density of 1.5, 5 *
        // SCALE is 7.5, and the int cast gives 7 px.
        final float SCALE = getResources().getDisplayMetrics().density;

        ImageView appIconImage = new ImageView(this);
        appIconImage.setImageResource(R.drawable.appicon);
        // Unlike the title bar, the icon opens a screen that depends on the current tab (see
        // searchButtonHandler with true).
        appIconImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                searchButtonHandler(true);
            }
        });
        noRoutesTripsLL.addView(appIconImage);

        this.noFavouritesFoundText = new StandardTextView(this);
        noFavouritesFoundText.setText("No favourite routes or trips found, to add a favourite route select the magnifying glass in the top right corner. A trip guide is available here by selecting the Menu button then Trip Planner.");
        noFavouritesFoundText.setTextSize(16.0f);
        noFavouritesFoundText.setBackgroundResource(R.drawable.textgreenbg);
        noFavouritesFoundText.setTextColor(getResources().getColor(R.color.White));

        noFavouritesFoundText.setGravity(Gravity.CENTER);
        noFavouritesFoundText.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        noFavouritesFoundText.setPadding((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));

        noRoutesTripsLL.addView(noFavouritesFoundText);

        // Holds the app icon and the no-favourites message. setButtonBarVisibility hides it when
        // the current tab has entries, leaving the list the full space.
        sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        sv.addView(noRoutesTripsLL);

        ll.addView(sv);

        rl.addView(ll);

        buttonsRL = new RelativeLayout(this);
        buttonsRL.setId(2);
        buttonsRL.setBackgroundResource(R.drawable.mapbottombar);

        // A corrupt database shows a dialog here instead of crashing the activity during creation.
        try {

            if(screen == ROUTES) {

                addFavouriteRoutes();
            }
            else if(screen == TRIPS) {

                addFavouriteTrips();
            }
        }
        catch(SQLiteDatabaseCorruptException sqldbs) {

            if(false == isFinishing()) {

                PresentationUtil.createDialog(this, "Error",
                     "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
            }
        }

        RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // When ads are shown, the bar sits above the support message (id 3), which is pinned to
        // the parent bottom. Otherwise the bar takes the bottom itself.
        if(true == Application.isDisplayAds(getApplicationContext())) {

            buttonsRLParams.addRule(RelativeLayout.ABOVE, 3);
        }
        else {

            buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        buttonsRL.setLayoutParams(buttonsRLParams);

        favouriteRouteButton = new Button(this);
        favouriteRouteButton.setId(1);
        favouriteRouteButton.setText("Favourite Routes");

        favouriteRouteButton.setTextColor(getResources().getColor(R.color.White));
        favouriteRouteButton.setBackgroundResource(R.layout.buttonmediumnoshadow);

        RelativeLayout.LayoutParams favouriteRouteButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        favouriteRouteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        favouriteRouteButtonParams.setMargins((int)(10 * SCALE), (int) (7 * SCALE), 0, 0);
        favouriteRouteButton.setLayoutParams(favouriteRouteButtonParams);

        favouriteRouteButton.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        favouriteRouteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // setScreen must run first because setButtonBarVisibility and addFavouriteRoutes
                // both branch on the screen field.
                setScreen(ROUTES);

                setButtonBarVisibility();

                try {

                    addFavouriteRoutes();
                }
                catch(SQLiteDatabaseCorruptException sqldbs) {

                    if(false == isFinishing()) {

                        PresentationUtil.createDialog(Home.this, "Error",
                             "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
                    }
                }
            }
        });
        buttonsRL.addView(favouriteRouteButton);

        favouriteTripButton = new Button(this);
        favouriteTripButton.setId(2);
        favouriteTripButton.setText("Favourite Trips");

        favouriteTripButton.setTextColor(getResources().getColor(R.color.White));
        favouriteTripButton.setBackgroundResource(R.layout.buttonmediumnoshadow);

        RelativeLayout.LayoutParams favouriteTripButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        favouriteTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        favouriteTripButtonParams.setMargins(0, (int) (7 * SCALE), (int)(10 * SCALE), 0);

        favouriteTripButton.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);

        favouriteTripButton.setLayoutParams(favouriteTripButtonParams);
        favouriteTripButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setScreen(TRIPS);

                setButtonBarVisibility();
                addFavouriteTrips();
            }
        });
        buttonsRL.addView(favouriteTripButton);

        rl.addView(buttonsRL);

        // Sets the initial highlights and message visibility. This needs the buttons, sv and
        // noFavouritesFoundText created above, so it must stay after them.
        setButtonBarVisibility();

        if(true == Application.isDisplayAds(this)) {

            StandardTextView supportTheApp = new StandardTextView(this);
            supportTheApp.setId(3);
            supportTheApp.setText("Would you like some time without ads? Would you like to support this app so development continues? Well luckily you can! Tap an ad and this app will be ad free for a week");

            supportTheApp.setTextSize(12.0f);
            supportTheApp.setGravity(Gravity.CENTER);
            supportTheApp.setTextColor(getResources().getColor(R.color.White));
            supportTheApp.setPadding(5, 0, 5, 0);

            RelativeLayout.LayoutParams supportTheAppLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            supportTheAppLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            supportTheApp.setLayoutParams(supportTheAppLP);

            rl.addView(supportTheApp);
        }

        // Set last, once the whole view tree is built.
        setContentView(rl);
    }

    /**
     * The route table check and a non-empty route list are both needed, because every target
     * screen searches those routes. From the title bar (false) it always opens the search-type
     * chooser. From the app icon (true) it opens route search on ROUTES, the trip planner on TRIPS
     * and the chooser on HOME.
     */
    private void searchButtonHandler(boolean isAppIcon) {

        RoutesFactory routesFac = new RoutesFactory(this);

        if(false == routesFac.doesTableExist()) {

            if(false == isFinishing()) {
                PresentationUtil.createDialog(this, "Database Unavailable", "Please setup the database by using 'Settings'");
            }
        }
        else {

            try {

                Routes[] allRoutes = routesFac.retrieveAll();

                if(null != allRoutes && allRoutes.length > 0) {

                    if(false == isAppIcon) {

                        Intent myIntent = new Intent(Home.this, SearchTypeSelection.class);
                        startActivity(myIntent);
                    }
                    else {

                       if(screen == ROUTES) {

                          Intent myIntent = new Intent(Home.this, SearchByRouteTabWidget.class);
                          startActivity(myIntent);
                       }
                       else if(screen == TRIPS) {

                          Intent myIntent = new Intent(Home.this, TripPlanner.class);
                          startActivity(myIntent);
                       }
                       else if(screen == HOME) {

                          Intent myIntent = new Intent(Home.this, SearchTypeSelection.class);
                          startActivity(myIntent);
                       }
                    }
                }
                else {

                    if(false == isFinishing()) {
                        PresentationUtil.createDialog(this, "Error", "No Routes found for supplied timetable data or no timetable has been loaded!");
                    }
                }
            }
            catch(SQLiteDatabaseCorruptException sqldbs) {

                if(false == isFinishing()) {

                    PresentationUtil.createDialog(this, "Error",
                         "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
                }
            }
        }
    }

    /**
     * Highlights the button of the current tab with the pressed background and resets the other.
     * It then decides whether the icon/message area is visible. On HOME the message is hidden but
     * sv stays visible, so only the icon shows.
     */
    private void setButtonBarVisibility() {

        if(screen == ROUTES) {

            favouriteRouteButton.setBackgroundResource(R.layout.buttonmediumpressed);
            favouriteTripButton.setBackgroundResource(R.layout.buttonmediumnoshadow);

            if(!doFavouriteRoutesExist()) {

                noFavouritesFoundText.setText("No favourite routes found, to add a favourite route select the bus.");
                noFavouritesFoundText.setVisibility(View.VISIBLE);
            }
        }
        else if(screen == TRIPS) {

            favouriteRouteButton.setBackgroundResource(R.layout.buttonmediumnoshadow);
            favouriteTripButton.setBackgroundResource(R.layout.buttonmediumpressed);

            if(!doFavouriteJourneysExist()) {

                noFavouritesFoundText.setText("No favourite trips found, to create a trip select the bus.");
                noFavouritesFoundText.setVisibility(View.VISIBLE);
            }
        }
        else if(screen == HOME) {

            favouriteRouteButton.setBackgroundResource(R.layout.buttonmediumnoshadow);
            favouriteTripButton.setBackgroundResource(R.layout.buttonmediumnoshadow);
            noFavouritesFoundText.setVisibility(View.GONE);
        }

        // sv is hidden only when the active tab has favourites. In every other case, HOME
        // included, it is shown.
        if(doFavouriteJourneysExist() && screen == TRIPS) {

            sv.setVisibility(View.GONE);
        }
        else if(doFavouriteRoutesExist() && screen == ROUTES) {

            sv.setVisibility(View.GONE);
        }
        else {

            sv.setVisibility(View.VISIBLE);
        }
    }

    private boolean doFavouriteJourneysExist() {

        return !(null == favJourneys || favJourneys.length == 0);
    }

    private boolean doFavouriteRoutesExist() {

        return !(null == favRoutes || favRoutes.length == 0);
    }

    /**
     * Runs after onCreate and on every return to this screen. It optionally starts the update
     * check, reloads both favourite arrays, refreshes the bar and list for the current screen, and
     * may show the recent-changes dialog.
     */
    protected void onResume() {

        super.onResume();

        LocalSettingsHelper helper = new LocalSettingsHelper(this);

        // The check runs only when LocalSettingsHelper reports one is due. The task then shows its
        // own blocking progress dialog.
        if(helper.isUpdateCheckRequired()) {

            new CheckForTimetableUpdatesTask().execute();
        }

        // check if any new trips/routes favourited

        favJourneys = favJourneysFac.retrieveAllFavouriteJournies();
        favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();

        setButtonBarVisibility();

        try {

            if(screen == ROUTES) {

                addFavouriteRoutes();
            }
            else if(screen == TRIPS) {

                addFavouriteTrips();
            }

            SystemVariablesFactory sysVarFac = new SystemVariablesFactory(this);

            // The current change version is stored only after the dialog is shown, so the notes
            // appear once per CURRENT_CHANGE_VERSION. If the system-variables table is missing,
            // nothing is stored and the dialog appears again on the next resume.
            if(true == isDisplayRecentChanges()) {

                PresentationUtil.createDialog(this, "Recent Changes",
                     "- New Feature: Set an alarm for a departing/arriving service or a transfer between services. This is done by long pressing a service on the times screen.\n- Bug Fix: Timetable updater sometimes crashed when checking for a timetable update if no Internet connection was available.\n- Bug Fix: Timetable download progress bar incorrectly reported progress, resulting in the progress bar stalling at 100% while the timetable was still downloading.\n- Bug Fix: Further minor bug fixes causing various crashes\n- Improvement: Not specific to this application update, however future database updates will be even smaller and result in maps scrolling smoother.\n- Modification: Defaulted update check to once every three days to cater for transport departments not always making timetable updates available in time.\n- Improvement: Notification when timetable is out of date, an outdated timetable results in no routes or times being displayed.");

                if(sysVarFac.doesTableExist()) {

                    sysVarFac.addOrUpdateVariable(new SystemVariable("latest_recent_change", DataConstants.CURRENT_CHANGE_VERSION.toString()));
                }
            }
            else if(this.isDisplayPaidAppSpecial()) {

                final VariableBasedTextConstants varBasedConstants = new VariableBasedTextConstants(this);

                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                 ad.setTitle("Application Special");
                 ad.setMessage(varBasedConstants.getPaidAppComments());

                 ad.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                         Intent intent = new Intent(Intent.ACTION_VIEW);
                         // The store package id is assembled from the location value returned by
                         // Application.getLocation.
                         intent.setData(Uri.parse("market://details?id=GetMe2" + Application.getLocation(Home.this) + ".source"));
                         startActivity(intent);
                     }
                 });

                 ad.setNegativeButton("No thanks :-(", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                     }
                 });

                 ad.create().show();

                 if(sysVarFac.doesTableExist()) {

                     sysVarFac.addOrUpdateVariable(new SystemVariable("app_special_price", DataConstants.CURRENT_SPECIAL_NUMBER.toString()));
                 }
            }
        }
        catch(SQLiteDatabaseCorruptException sqldbs) {

            if(false == isFinishing()) {

                PresentationUtil.createDialog(this, "Error",
                     "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
            }
        }
        catch(SQLiteException sql) {

            if(false == isFinishing()) {

                PresentationUtil.createDialog(this, "Error",
                     "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
            }
        }
    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);

        return true;
    }

    /**
     * Matches menu ids from R.menu.options_menu. It returns true for every item, including ids
     * none of the branches handle.
     */
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        if(item.getItemId() == R.id.aboutText) {

            final VariableBasedTextConstants varBasedTextConstants = new VariableBasedTextConstants(this);

            if(false == isFinishing()) {
                PresentationUtil.createDialog(this, "About", varBasedTextConstants.getAboutText());
            }
        }
        else if(item.getItemId() == R.id.tripPlannerText) {

            FavouriteJourneysFactory favJourneysFac = new FavouriteJourneysFactory(this);

            // Makes sure the favourite journeys table exists before TripPlanner opens.
            if(false == favJourneysFac.doesTableExist()) {
                favJourneysFac.createTable();
            }

            Intent myIntent = new Intent(Home.this, TripPlanner.class);
            startActivity(myIntent);
        }
        else if(item.getItemId() == R.id.settingsText) {

            Intent myIntent = new Intent(Home.this, Settings.class);
            startActivity(myIntent);
        }
        else if(item.getItemId() == R.id.feedbackText) {

            Intent myIntent = new Intent(Home.this, Feedback.class);
            startActivity(myIntent);
        }
        else if(item.getItemId() == R.id.alarmText) {

            Intent myIntent = new Intent(Home.this, AlarmSelection.class);
            startActivity(myIntent);
        }

        return true;
    }

    /**
     * Rebuilds the list adapter from favRoutes, one FavouriteData holding a single
     * FavouriteDataItem per favourite. The first favourite whose route no longer resolves is
     * deleted, and removeFavouriteRoute calls this method again. Each pass therefore drops one
     * stale favourite until every remaining one resolves, and only then is the adapter set.
     */
    private void addFavouriteRoutes() {

        if(null != favRoutes && favRoutes.length != 0 || !doFavouriteRoutesExist()) {

            // This local Vector is the adapter's backing list and hides the field data holding the
            // tapped row.
            Vector<FavouriteData> data = new Vector<FavouriteData>();
            CustomFavouriteSelectionListAdapter adapter = new CustomFavouriteSelectionListAdapter(Home.this, R.layout.favourite_selection_holder, R.id.text, data, mInflater);

            int removeId = -1;

            for(int i = 0; i < favRoutes.length; i++) {

                FavouriteDataItem fdi = new FavouriteDataItem();
                fdi.setCustomName(favRoutes[i].getCustomName());

                // With the updated schema, routes are looked up by the history key and stop ids
                // are passed as strings. The other branch parses stop ids to int, so there they
                // must be numeric strings.
                if(Application.getDBVersion(Home.this) == DBAdapter.UPDATED_DATABASE_VERSION) {

                    Routes route = routesFac.retrieveRouteIdByHist(favRoutes[i].getRouteId());

                    if(null == route) {

                        removeId = favRoutes[i].getId();
                        break;
                    }
                    else {
                        fdi.setRoute(route);
                    }

                    fdi.setDepartureStop(stopsFac.retrieve(favRoutes[i].getFromStopId()));

                    // An empty to-stop id or "-1" means the favourite has no arrival stop, and the
                    // item's arrival stop stays unset.
                    if(false == (StringUtil.isEmpty(favRoutes[i].getToStopId())) && false == favRoutes[i].getToStopId().equals("-1")) {
                        fdi.setArrivalStop(stopsFac.retrieve(favRoutes[i].getToStopId()));
                    }
                }
                else {

                    Routes route = routesFac.retrieveRouteId(favRoutes[i].getRouteId());

                    if(null == route) {

                        removeId = favRoutes[i].getId();
                        break;
                    }
                    else {
                        fdi.setRoute(route);
                    }

                    fdi.setDepartureStop(stopsFac.retrieve(Integer.parseInt(favRoutes[i].getFromStopId())));

                    if(false == (StringUtil.isEmpty(favRoutes[i].getToStopId())) && false == favRoutes[i].getToStopId().equals("-1")) {
                        fdi.setArrivalStop(stopsFac.retrieve(Integer.parseInt(favRoutes[i].getToStopId())));
                    }
                }

                fdi.setAlternateRoutes(IntegerUtil.integerToBoolean(favRoutes[i].getShowAlternateRoutes()));

                FavouriteData fd = new FavouriteData(favRoutes[i], new FavouriteDataItem[] {fdi});
                adapter.add(fd);
            }

            // When a stale route was found, the half-built adapter is discarded and the recursive
            // rebuild in removeFavouriteRoute sets the list instead.
            if(-1 != removeId) {

                Home.this.removeFavouriteRoute(removeId);
            }
            else {
                favRoutesList.setAdapter(adapter);
            }
        }
        else {

            sv.setVisibility(View.VISIBLE);
            favRoutesList.setAdapter(null);
            noFavouritesFoundText.setText("No favourite routes found, to add a favourite route select the bus.");
        }
    }

    /**
     * Consecutive favJourneys rows sharing a journey identifier become one FavouriteData with one
     * item per row, and rows of the same journey that are not adjacent form separate entries. Each
     * item is appended one iteration late. For identifiers [5,5,7]: at i=1 item r0 is added, at
     * i=2 r1 is added, the id changes, so entry (row0,[r0,r1]) is added and row2 starts a new
     * group. After the loop, r2 is added as entry (row2,[r2]).
     */
    private void addFavouriteTrips() {

        if(null != favJourneys && favJourneys.length != 0 || !doFavouriteJourneysExist()) {

            Vector<FavouriteData> data = new Vector<FavouriteData>();
            CustomFavouriteSelectionListAdapter adapter = new CustomFavouriteSelectionListAdapter(Home.this, R.layout.favourite_selection_holder, R.id.text, data, mInflater);

            int currentJourneyId = -1;
            FavouriteDataItem[] fdis = new FavouriteDataItem[0];
            FavouriteDataItem fdi = null;

            FavouriteJourneys currentJourney = null;
            // Set to the identifier of the first journey with an unresolved route. As with routes,
            // that whole journey is deleted and the list rebuilt by recursion.
            int journeyIdentifier = -1;

            for(int i = 0; i < favJourneys.length; i++) {

                if(currentJourneyId == -1) {

                    currentJourneyId = favJourneys[i].getJourneyIdentifier();
                    currentJourney = favJourneys[i];
                }
                else {

                    // Appends the item built in the previous iteration before checking whether the
                    // identifier changed, so the finished group includes its last row.
                    fdis = (FavouriteDataItem[])ArrayUtils.addToArray(fdis, fdi, FavouriteDataItem.class);

                    if(currentJourneyId != favJourneys[i].getJourneyIdentifier()) {

                        FavouriteData fd = new FavouriteData(currentJourney, fdis);
                        adapter.add(fd);

                        fdis = new FavouriteDataItem[0];
                        currentJourneyId = favJourneys[i].getJourneyIdentifier();
                        currentJourney = favJourneys[i];
                    }
                }

                fdi = new FavouriteDataItem();

                if(Application.getDBVersion(Home.this) == DBAdapter.UPDATED_DATABASE_VERSION) {

                    Routes route = routesFac.retrieveRouteIdByHist(favJourneys[i].getRouteId());

                    if(null == route) {

                        journeyIdentifier = favJourneys[i].getJourneyIdentifier();
                        break;
                    }
                    else {
                        fdi.setRoute(route);
                    }

                    fdi.setDepartureStop(stopsFac.retrieve(favJourneys[i].getFromStopId()));
                    fdi.setArrivalStop(stopsFac.retrieve(favJourneys[i].getToStopId()));
                }
                else {

                    Routes route = routesFac.retrieveRouteId(favJourneys[i].getRouteId());

                    if(null == route) {

                        journeyIdentifier = favJourneys[i].getJourneyIdentifier();
                        break;
                    }
                    else {
                        fdi.setRoute(route);
                    }

                    fdi.setDepartureStop(stopsFac.retrieve(Integer.parseInt(favJourneys[i].getFromStopId())));
                    fdi.setArrivalStop(stopsFac.retrieve(Integer.parseInt(favJourneys[i].getToStopId())));
                }

                fdi.setCustomName(favJourneys[i].getCustomName());
                fdi.setAlternateRoutes(favJourneys[i].isShowAlternateRoutes());
                fdi.setSequence(favJourneys[i].getSequence());
                fdi.setDirectionId(favJourneys[i].getDirectionId());
            }

            if(-1 != journeyIdentifier) {

                Home.this.removeFavouriteJourney(journeyIdentifier);
            }
            else {
                // add final loop

                if(null != fdi) {
                    fdis = (FavouriteDataItem[])ArrayUtils.addToArray(fdis, fdi, FavouriteDataItem.class);
                    FavouriteData fd = new FavouriteData(currentJourney, fdis);
                    adapter.add(fd);
                }

                // If the loop built no item, fdi stays null, no final entry is added and the list
                // gets an empty adapter.
                favRoutesList.setAdapter(adapter);
            }
        }
        else {

            sv.setVisibility(View.VISIBLE);
            favRoutesList.setAdapter(null);
            noFavouritesFoundText.setText("No favourite trips found, to create a trip select the bus.");
        }
    }

    /**
     * Relies on data having been set by the long-click listener just before this runs. The header
     * shows the custom name with the route short name in brackets, or the route name alone when
     * there is no custom name.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        StringBuffer title = new StringBuffer();

        if(screen == ROUTES) {

            title.append("Favourite Route ");

            if(!StringUtil.isEmpty(data.favouriteDataItem[0].getCustomName())) {

                title.append(data.favouriteDataItem[0].getCustomName());

                if(null != data.favouriteDataItem[0].getRoute()) {

                    title.append(" (" + data.favouriteDataItem[0].getRoute().getRouteShortName() + ")");
                }
            }
            else if(null != data.favouriteDataItem[0].getRoute()) {
                title.append(data.favouriteDataItem[0].getRoute().getRouteShortNameOrLongName());
            }

            menu.setHeaderTitle(title.toString());

            // Item ids are just 0 to 2, and onContextItemSelected matches on the title text. These
            // strings must therefore stay identical in both methods.
            String[] menuItems = {"View Times",
                                  "Edit Name",
                                  "Remove Favourite Route"};

            for(int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
        else if(screen == TRIPS) {

            title.append("Favourite Trip ");

            StringBuffer journeyRoutes = new StringBuffer();
            String customName = "";
            boolean foundMatch = false;

            if(false == foundMatch) {
                customName = data.favouriteDataItem[0].getCustomName();
            }

            if(journeyRoutes.length() == 0) {
                journeyRoutes.append(data.favouriteDataItem[0].getRoute().getRouteShortNameOrLongName());
            }
            else {
                journeyRoutes.append(", " + data.favouriteDataItem[0].getRoute().getRouteShortNameOrLongName());
            }

            if(false == StringUtil.isEmpty(customName)) {

                title.append(customName);

                if(journeyRoutes.length() > 0) {

                    title.append(" (" + journeyRoutes.toString() + ")");
                }
            }
            else if(journeyRoutes.length() > 0) {

                title.append(" (" + journeyRoutes.toString() + ")");
            }

            menu.setHeaderTitle(title.toString());

            String[] menuItems = {"View Times",
                                  "Edit Name",
                                  "Remove Favourite Trip"};

            for(int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    /**
     * Acts on the row stored in data. Route actions use data.favouriteRoute and trip actions use
     * data.favouriteJourney, so the branch must match the tab that built the list.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        String menuItem = item.getTitle().toString();

        if(screen == ROUTES) {

            if(menuItem.equals("View Times")) {

                // The task copies data when it is created here, so a later tap cannot change which
                // favourite it searches.
                new ProcessGetStopTimesForSingleTripTask().execute();
            }
            else if(menuItem.equals("Edit Name")) {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("Favourite Route");
                alert.setMessage("Please enter the new favourite route name below, otherwise leave it blank for no name and click Update.");

                final EditText input = new EditText(this);
                input.setSingleLine();

                input.setHint("(optional)");
                alert.setView(input);

                alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                    String customName = "";

                    // An empty field saves an empty name, which clears the custom name and makes
                    // the list and header fall back to the route name.
                    if(null != input.getText()) {
                        customName = input.getText().toString();
                    }

                    // After a successful rename, the array is reloaded before the list is rebuilt,
                    // because the adapter is built from favRoutes and not from the database.
                    if(favRoutesFac.updateFavouriteRouteName(data.favouriteRoute.getId(), customName)) {

                        Toast.makeText(Home.this.getApplicationContext(), "Updated Favourite Route", Toast.LENGTH_LONG).show();
                        favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();
                        addFavouriteRoutes();
                    }
                    else {
                        Toast.makeText(Home.this.getApplicationContext(), "Unable to update Favourite Route", Toast.LENGTH_LONG).show();
                    }
                  }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                      // do nothing
                  }
                });

                alert.show();
            }
            else if(menuItem.equals("Remove Favourite Route")) {

                removeFavouriteRoute(data.favouriteRoute.getId());
            }
        }
        else if(screen == TRIPS) {

            if(menuItem.equals("View Times")) {

                new ProcessGetStopTimesForJourneyTask().execute();
            }
            else if(menuItem.equals("Edit Name")) {

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("Favourite Trip");
                alert.setMessage("Please enter the new favourite trip name below, otherwise leave it blank for no name and click Update.");

                final EditText input = new EditText(this);
                input.setSingleLine();

                input.setHint("(optional)");
                alert.setView(input);

                alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                    String customName = "";

                    if(null != input.getText()) {
                        customName = input.getText().toString();
                    }

                    // Renames by journey identifier, the same key used for grouping rows and for
                    // removal.
                    if(favJourneysFac.updateFavouriteJourneyName(data.favouriteJourney.getJourneyIdentifier(), customName)) {

                        Toast.makeText(Home.this.getApplicationContext(), "Updated Favourite Trip", Toast.LENGTH_LONG).show();
                        favJourneys = favJourneysFac.retrieveAllFavouriteJournies();
                        addFavouriteTrips();
                    }
                    else {
                        Toast.makeText(Home.this.getApplicationContext(), "Unable to update Favourite Trip", Toast.LENGTH_LONG).show();
                    }
                  }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                      // do nothing
                  }
                });

                alert.show();
            }
            else if(menuItem.equals("Remove Favourite Trip")) {

                removeFavouriteJourney(data.favouriteJourney.getJourneyIdentifier());
            }
        }

        return true;
    }

    /**
     * Deletes, reloads, and only then refreshes the bar and the list, since both read favRoutes.
     * addFavouriteRoutes may call back here to drop further stale favourites.
     */
    private void removeFavouriteRoute(int id) {

        favRoutesFac.deleteFavouriteRoute(id);
        favRoutes = favRoutesFac.retrieveAllFavouriteRoutes();

        setButtonBarVisibility();
        addFavouriteRoutes();
    }

    private void removeFavouriteJourney(int journeyIdentifier) {

        favJourneysFac.deleteFavouriteJourney(journeyIdentifier);
        favJourneys = favJourneysFac.retrieveAllFavouriteJournies();

        setButtonBarVisibility();
        addFavouriteTrips();

        // When neither kind of favourite remains, only the screen field is set to ROUTES. The
        // title and button highlights keep what the refreshes above just set.
        if((favJourneys == null || favJourneys.length == 0) && (favRoutes == null || favRoutes.length == 0)) {
            screen = ROUTES;
        }
    }

    /**
     * Stores the screen and retitles the header. It does not touch the list or buttons, so callers
     * follow it with setButtonBarVisibility and a list rebuild or clear.
     */
    private void setScreen(int screen) {

        this.screen = screen;

        if(screen == HOME) {
            title.setText(varBasedConstants.getApplicationTitle());
        }
        else if(screen == ROUTES) {
            title.setText("Favourite Routes");
        }
        else if(screen == TRIPS) {
            title.setText("Favourite Trips");
        }
    }

    /**
     * Back from a favourites tab returns to HOME and empties the list instead of leaving. Only on
     * HOME does the activity handle Back normally.
     */
    public void onBackPressed() {

        if(screen == HOME) {
            super.onBackPressed();
        }
        else {

            setScreen(HOME);

            setButtonBarVisibility();
            favRoutesList.setAdapter(null);
        }
    }

    /**
     * Trips and HOME use the journey search, which walks every leg in data. Routes use the
     * single-trip search, which also needs data.favouriteRoute, set only for entries built by
     * addFavouriteRoutes.
     */
    private void processSelection() {

        if(screen == ROUTES) {

            new ProcessGetStopTimesForSingleTripTask().execute();
        }
        else if(screen == TRIPS) {

            new ProcessGetStopTimesForJourneyTask().execute();
        }
        else if(screen == HOME) {

            new ProcessGetStopTimesForJourneyTask().execute();
        }
    }

    /**
     * Returns true unless a stored latest_recent_change value is at least CURRENT_CHANGE_VERSION.
     * For example, a stored 3 against a current 4 gives true, and a stored 4 gives false. A
     * missing table is created and the method returns true.
     */
    private boolean isDisplayRecentChanges() {

        boolean display = true;

        SystemVariablesFactory sysVarFac = new SystemVariablesFactory(this);

        if(sysVarFac.doesTableExist()) {

            if(sysVarFac.doesKeyExist("latest_recent_change")) {

                SystemVariable latestRecentChange = sysVarFac.retrieveSystemVariable("latest_recent_change");

                // The stored description must be a decimal integer, since new Integer(String)
                // throws NumberFormatException otherwise.
                Integer latestRecentChangeValue = new Integer(latestRecentChange.getDescription());

                if(DataConstants.CURRENT_CHANGE_VERSION <= latestRecentChangeValue) {
                    display = false;
                }
            }
        }
        else {
            sysVarFac.buildTable();
        }

        return display;
    }

    private boolean isDisplayPaidAppSpecial() {

        if(Application.isLiteApplication(this)) {

        }

        return false;
    }

    /**
     * Builds a trip search from every leg of the tapped favourite, then opens the results tabs.
     * The task keeps the favourite and a search object of its own, so a later tap can't change
     * them while this runs.
     */
    private class ProcessGetStopTimesForJourneyTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        private final FavouriteData data = Home.this.data;
        private final SearchByRoute searchDetails = new SearchByRoute();

        protected void onPreExecute() {

            this.dialog = new ProgressDialog(Home.this);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.setTitle("Calculating Times");
            this.dialog.setMessage("This may take a few moments");
            this.dialog.setCancelable(true);

            this.dialog.show();
        }

        /**
         * Runs off the UI thread and uses the Home factories only for read-only schema checks. The
         * route, alternate-route flag and stops come from the first leg only, while the full leg
         * array is converted into the journey passed to getStopTimesForJourney.
         */
        protected String doInBackground(final Void ... args) {

            searchDetails.setVersion2Schema((Application.getDBVersion(Home.this) == DBAdapter.UPDATED_DATABASE_VERSION));

            // Clears earlier results on the search object before the new search fills
            // journies.
            searchDetails.setJournies(null);
            searchDetails.setStopTimes(null);
            // The first leg must have a route and a departure stop. The arrival stop is optional
            // and skipped when null.
            searchDetails.setSelectedRoute(data.favouriteDataItem[0].getRoute());
            searchDetails.setShowAlternateRoutes(data.favouriteDataItem[0].alternateRoutes);

            searchDetails.setFromStop(data.favouriteDataItem[0].getDepartureStop().getStopId());

            if(null != data.favouriteDataItem[0].getArrivalStop()) {
                searchDetails.setToStop(data.favouriteDataItem[0].getArrivalStop().getStopId());
            }

            searchDetails.setInitialStopsViewing(true);
            searchDetails.setFavouriteRoute(true);
            searchDetails.setJourneySearch(true);
            searchDetails.setSearchTime(new Date());
            searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
            searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
            searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
            searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());
            searchDetails.setInitialStopsViewing(true);

            TimeSelectionHelper tsh = new TimeSelectionHelper(Home.this);
            TripPlannerHelper tph = new TripPlannerHelper(Home.this);
            searchDetails.setFavouriteJourney(tph.convertFavouriteJourniesToJourneyPlanner(data.favouriteDataItem));
            searchDetails.setJournies(tsh.getStopTimesForJourney(searchDetails, false, searchDetails.getFavouriteJourney()));

            return "";
        }

        /**
         * Runs on the UI thread after the search. It closes the spinner if it is still showing and
         * passes the filled search object to the results tabs under the key "SearchDetails".
         */
        protected void onPostExecute(final String s) {

            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            Intent myIntent = new Intent(Home.this, SearchByRouteTabWidget.class);
            myIntent.putExtra("SearchDetails", searchDetails);
            startActivity(myIntent);
        }
    }

    /**
     * Searches stop times for one favourite route on its own copy of the search object, then opens
     * the same results tabs as the journey task.
     */
    private class ProcessGetStopTimesForSingleTripTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        /**
         * Captured when the task is created, so processSelection and the context menu must set
         * Home.data before creating the task.
         */
        private final FavouriteData data = Home.this.data;
        private final SearchByRoute searchDetails = new SearchByRoute();

        protected void onPreExecute() {

            this.dialog = new ProgressDialog(Home.this);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.setTitle("Calculating Times");
            this.dialog.setMessage("This may take a few moments");
            this.dialog.setCancelable(true);

            this.dialog.show();
        }

        protected String doInBackground(final Void ... args) {

            searchDetails.setVersion2Schema((Application.getDBVersion(Home.this) == DBAdapter.UPDATED_DATABASE_VERSION));

            searchDetails.setJournies(null);
            searchDetails.setStopTimes(null);
            searchDetails.setJourneySearch(false);

            searchDetails.setSelectedRoute(data.favouriteDataItem[0].getRoute());
            searchDetails.setSearchTime(new Date());
            searchDetails.setHasDirectionId(tripsFac.hasDirectionId());
            searchDetails.setHasTimepoint(stopTimesFac.hasTimepoint());
            searchDetails.setHasPickupType(stopTimesFac.hasPickupType());
            searchDetails.setHasDropOffType(stopTimesFac.hasDropOffType());

            // The favourite's integer timepoint flag decides whether only timed stops are listed.
            searchDetails.setOnlyShowTimedStops(IntegerUtil.integerToBoolean(data.favouriteRoute.getTimepoint()));
            searchDetails.setFromStop(data.favouriteDataItem[0].getDepartureStop().getStopId());

            if(null != data.favouriteDataItem[0].getArrivalStop()) {
                searchDetails.setToStop(data.favouriteDataItem[0].getArrivalStop().getStopId());
            }
            else {
                // -1 marks a search with no arrival stop, the same marker favourites use for a
                // missing to-stop.
                searchDetails.setToStop(-1);
            }

            searchDetails.setDirection(data.favouriteRoute.getDirectionId());
            searchDetails.setInitialStopsViewing(true);
            searchDetails.setShowAlternateRoutes(data.favouriteDataItem[0].alternateRoutes);
            searchDetails.setFavouriteRoute(true);

            TimeSelectionHelper tsh = new TimeSelectionHelper(Home.this);
            searchDetails.setStopTimes(tsh.getStopTimesForSingleTrip(searchDetails));
            searchDetails.setToStopExists(true);

            return "";
        }

        protected void onPostExecute(final String s) {

            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            Intent myIntent = new Intent(Home.this, SearchByRouteTabWidget.class);
            myIntent.putExtra("SearchDetails", searchDetails);
            startActivity(myIntent);
        }
    }

    /**
     * Asks LocalSettingsHelper to fetch and store the settings for the current location, then
     * reports the result. "success" leads to a current-or-outdated check, "failure" gives a fixed
     * message, and any other string is shown as the error text itself.
     */
    private class CheckForTimetableUpdatesTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        String returnType;

        protected void onPreExecute() {

            this.dialog = new ProgressDialog(Home.this);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.setTitle("Checking for Timetable Updates");
            this.dialog.setMessage(varBasedConstants.getCheckingForTimetableUpdatesMsg());
            // Not cancelable, so the user cannot dismiss the spinner while the check runs.
            this.dialog.setCancelable(false);

            this.dialog.show();
        }

        protected String doInBackground(final Void ... args) {

            LocalSettingsHelper helper = new LocalSettingsHelper(Home.this);
            returnType = helper.retrieveAndUpdateLocalSettings(Application.getLocation(Home.this), true);

            return "";
        }

        protected void onPostExecute(final String s) {

            if (this.dialog != null && this.dialog.isShowing()) {

                // Any exception from dismiss is swallowed so that the result handling below still
                // runs.
                try {
                    this.dialog.dismiss();
                }
                catch(Exception e) {}
            }

            if(returnType.equals("success")) {

                LocalSettingsHelper localSettingsHelper = new LocalSettingsHelper(Home.this);

                // Offers the download guide only when the stored timetable is not current. Yes
                // opens TimetableDownload with the TimetableUpdate flag set.
                if(localSettingsHelper.isTimetableCurrent()) {

                    if(false == isFinishing()) {
                        PresentationUtil.createDialog(Home.this, "Success", "You have the latest timetable");
                    }
                }
                else {

                    if(false == isFinishing()) {

                        AlertDialog.Builder ad = new AlertDialog.Builder(Home.this);
                        ad.setTitle("New Timetable");
                        ad.setMessage("A new timetable has been found, would you like to use the setup guide to update to the latest timetable?");

                        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                Intent myIntent = new Intent(Home.this, TimetableDownload.class);
                                myIntent.putExtra("TimetableUpdate", true);
                                startActivity(myIntent);
                            }
                        });

                        ad.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                               // do nothing
                            }
                        });

                        ad.create().show();
                    }
                }
            }
            else if(!returnType.equals("failure")) {

                if(false == isFinishing()) {
                    PresentationUtil.createDialog(Home.this, "Error", returnType);
                }
            }
            else if(false == isFinishing()) {
                PresentationUtil.createDialog(Home.this, "Error", "Unable to check for a timetable update, please try again later by using the 'Update Check' in Settings.");
            }
        }
    }
}
