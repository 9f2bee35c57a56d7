package presentation;

/**
 * Stores text that is not fetched by means of a resource id;
 * provides the ability to change String values once and have
 * the entire system updated accordingly (particularly beneficial
 * for menu options and button captions).
 *
 * If you are adding multiple versions of a String this should go in strings.xml so that
 * the resource can be managed by Android SDK.
 *
 * @see android.app.Activity#getString(int id)
 * @see android.content.Context#getString(int id, java.lang.Object... formatArgs)
 *
 */
public class TextConstants {

    /** The empty string */
    public static final String EMPTY = "";
    /** A space character */
    public static final String SPACE = " ";
    /** Instructional (optional) text */
    public static final String OPTIONAL = "(optional)";
    /** Text indicating choice between options*/
    public static final String OR = "OR";

    /** Buttons and menu options */
    public static final String   AND_ALTERNATE_SERVICES = " (and alternate services)",
            LOADING_MAP = "Loading Map", UPDATING_MAP = "Updating Map", CREATING_MAP = "Creating Map",
            REMOVE_ALARM = "Remove alarm", UPDATED_FAVOURITE_TRIP = "Updated Favourite Trip", UPDATE_FAVOURITE_TRIP_MSG = "Please enter the new favourite trip name below, otherwise leave it blank for no name and click Update.",
            REMOVED_FAVOURITE_ROUTE = "Removed Favourite Route", ADDED_FAVOURITE_ROUTE = "Added Favourite Route", UPDATED_FAVOURITE_ROUTE = "Updated Favourite Route", ROUTE = "Route",
            TYPE = "Type: ", COMMENT = "Comment: ", EMAIL = "Email: ", SEND_FEEDBACK = "Send Feedback",
            FINISH = "Finish", VIEW_PLANNED_TRIP = "View Planned Trip", ADD_LEG_TO_TRIP = "Add Leg to Trip", SET_STOPS = "Set Stops",
            CLEAR_PLANNED_TRIP = "Clear Planned Trip", ADD_FAVOURITE_ROUTE = "Add Favourite Route", UPDATE_FAVOURITE_ROUTE_MSG = "Please enter the new favourite route name below, otherwise leave it blank for no name and click Update.",
            FIND_TIMES = "Find Times", ADD_ALARM = "Add Alarm", ADD_ALARM_DESCRIPTION = "Please select when the alarm should sound: ",
            EDIT_NAME = "Edit Name", DEPART = "Depart", ARRIVE = "Arrive", SUPPORT_THE_APP = "Would you like some time without ads? Would you like to support this app so development continues? Well luckily you can! Tap an ad and this app will be ad free for a week",
            UPDATE_FAVOURITE_TRIP_ERROR = "Unable to update Favourite Trip", UPDATE_FAVOURITE_ROUTE_ERROR = "Unable to update Favourite Route", ERROR_ADDING_FAVOURITE_TRIP = "Error adding favourite trip", REMOVE_FAVOURITE_TRIP = "Remove Favourite Trip",
            FAVOURITE_TRIP_ADDED = "Added Favourite Trip", REMOVE_FAVOURITE_ROUTE = "Remove Favourite Route",
            FAVOURITE_TRIP_MSG = "If you would like to name this favourite trip please enter a favourite trip name below, otherwise select Add.", DETAILS = "Details", STOP = "Stop", TIME = "Time",
            TRANSFER = "Transfer", ARRIVAL = "Arrival", DEPARTURE = "Departure",SETTINGS = "Settings",
            FROM = "From", TO = "To", FAVOURITE_ROUTESTRIPS = "Favourite Routes/Trips", FAVOURITE_TRIPS = "Favourite Trips", FAVOURITE_ROUTES = "Favourite Routes",
            FAVOURITE_ROUTE = "Favourite Route", FAVOURITE_TRIP = "Favourite Trip", DOWNLOAD_TIMETABLE = "Download Timetable", UPDATE_DATABASE = "Update Database",
            TIMETABLE_DOWNLOAD = "Timetable Download\n", APPLICATION_SPECIAL = "Application Special", ABOUT = "About",
            FROM_OR_TO_HERE = "Please select if you would like to depart from or arrive here",
            ADD_LEG = "Add Leg", MODIFY_TRIP = "Modify Trip", PLAN_TRIP = "Plan Trip", SEARCH_BY_LOCATION = "Search by Location", REFRESH = "Refresh",
            PLEASE_CREATE_FAVOURITE_ROUTE_OR_TRIP = "Please create a favourite route using 'Search by Route' or create a favourite trip using the 'Trip Planner'",
            FAVOURITE_ROUTE_MSG = "If you would like to name this favourite route please enter a favourite route name below, otherwise select Add.", UPDATE = "Update",
            SEARCH_BY_ROUTE = "Search by Route", SHOW_NEXT_DAY = "Extend Search by One Day", SELECT_ROUTE = "Select Route", DETERMINING_TIMETABLE_SIZE="Determining timetable size",
            NO_TRIPS_FOUND = "No trips have been added to the journey, for advice on creating a trip select the 'Trip Planner' from the main menu.",
            NO_LEGS_FOUND = "Please add at least two legs to your trip", REMOVE_ALARM_TEXT = "Would you like to remove this alarm?", BETA = "BETA Feature", NO = "No", YES = "Yes",
            PLANNING_TRIP = "Planning Trip", TIMETABLE_DOWNLOAD_SUCCESSFUL = "Timetable download successful!", SEND_USAGE_DATA = "Yes! I'm fine with error information being sent",
            EXTRACT_DATABASE = "Extract Database", SELECT_FROM_TO_LOCATION = "Please select a departure and arrival location by tapping the map.",
            POINT_TO_POINT = "Point to Point", POINT_TO_POINT_PRE_ENTRY_INFO = "NOTE THIS IS A BETA: Select your departure point and arrival point by tapping the map, a trip will be planned between these two points. Note at this stage connections aren't supported, i.e. connecting a bus and train together to reach your destination. Your feedback would be greatly appreciated! You can leave feedback by selecting your phones menu button on the home screen :-)",
            STOPS_NEAR_ME = "Stops Near Me Map", STOPS_NEAR_ME_INFO = "BETA: Select a stop on the map or a route from the drop down list. Note turning on GPS will improve accuracy.",
            USER_LOCATION_UNAVAILABLE = "User location unavailable, please try again in a few moments once your device has found your location.",
            SENDING_FEEDBACK = "Sending Feedback", UPDATE_COMPLETE = "Update Complete!\n", SETUP_COMPLETE = "Setup Complete!\n", MORE_TO_COME = "More To Come!",
            BACK = "Back", LICENCE_AGREEMENT = "Licence Agreement", PREPARING = "Preparing", FEEDBACK = "Feedback", FEEDBACK_SENT = "Feedback Sent!", INVALID_EMAIL = "Invalid Email", NEXT = "Next",
            VIEW_LICENCE_DETAILS = "View Licence Details", CANCEL = "Cancel", OUTDATED_TIMETABLE = "Outdated Timetable", ALARMS = "Alarms", STOP_IS_ARRIVAL_STOP = "This stop is currently selected as an Arrival stop",
            RECENT_CHANGES = "Recent Changes", REMOVE = "Remove", TIMETABLE_CURRENT = "Timetable Current", OK = "Ok",
            NO_THANKS = "No thanks :-(", CLEAR = "Clear", MOVE_UP = "Move Up", MOVE_DOWN = "Move Down",
            MEGABYTE = "MB", STOP_IS_DEPARTURE_STOP = "This stop is currently selected as a Departure stop",
            ADD = "Add", ADD_TO_FAVOURITES = "Add to Favourites", ADD_TO_TRIP = "Add to Trip", BUY = "Buy", SET_ALARM = "Set Alarm", VIEW_TIMES = "View Times",
            STOP_FROM = "Stop From", STOP_FROM_MAP = "Select Stop via Map", STOP_TO = "Stop To", NEW_TIMETABLE = "New Timetable", SUCCESS = "Success",
            BLUE = "blue", RED = "red";

    /** Generic Text*/
    public static final String   SERVICE_UNAVAILABLE = "service currently unavailable.", PLEASE_ENTER_COMMENT = "Please enter a comment in the comment text box.", PLEASE_ENTER_VALID_EMAIL = "Please check the email address you have entered as it is not valid.",
            ONLY_SHOW_TIMED_STOPS = "Only show timed stops?", COMING_SOON = "Coming soon!", DEPARTURE_AND_ARRIVAL_STOPS_REQUIRED = "Departure and Arrival stops are required, please select both or choose Cancel",
            DEPARTURE_STOP_REQUIRED = "A Departure stop is required, please select one or choose Cancel", THIS_MAY_TAKE_A_FEW_MOMENTS = "This may take a few moments",
            NO_DATABASE_FOUND = "No database was found, please setup the database before continuing by selecting the Extract Database button.",
            PLEASE_SETUP_DATABASE = "Please setup the database by using 'Settings'", THANKYOU = "Thank you for your contribution.", MIN_POINT_TO_POINT_DISTANCE = "Departure and arrival locations must be at least 400 metres apart.",
            DATABASE_NOT_UPDATED = "The database wasn't updated, please select 'Update Database' before continuing.",
            EXISTING_DATABASE_FOUND = "An existing database has been found, would you like to remove it before loading new timetable data? (recommended) This will result in the new timetable being available sooner while keeping user customised data such as Favourite Routes.",
            CALCULATING_TIMES = "Calculating Times", SELECTED_STOPS_WITH_OPPOSITE_DIRECTIONS = "The selected stops are for sevices running in opposite directions! Please choose stops on the correct side of the road, services in the same direction are indicated by a coloured line where possible (you may need to zoom in further)",
            DISPLAYING_TIMES = "Displaying Times", DATABASE_UNAVAILABLE = "Database Unavailable", NOW = "Now", DATABASE_FOUND = "Existing Database Found", NEW_TIMETABLE_MSG = "A new timetable has been found, would you like to use the setup guide to update to the latest timetable?", OUTDATED_TIMETABLE_TEXT = "It appears your timetable is out of date, no routes or times will be available until you update your timetable. Would you like to check for updates now?",
            DOWNLOADING_TIMETABLE = "Downloading Timetable", ERROR_SENDING_FEEDBACK = "Unable to send feedback, please try again later.", DATABASE_SETUP = "Database Setup\n", CHECKING_FOR_TIMETABLE_UPDATES_TIMEOUT_ERROR = "Unable to check for a timetable update, please check your Internet connection and try again by using the 'Update Check' in Settings.",
            TIMETABLE_CURRENT_MSG = "Your timetable is current, no updates are needed.", MORE_COMING_SOON = "More location based functions coming soon!", DATABASE_UPDATE = "Database Update\n", LOCATION_SELECTION = "Location Selection", BEFORE_DEPARTURE_STOP = "5 minutes before departure stop", BEFORE_TRANSFER_STOP = "5 minutes before transfer stop",
            TRIP_PLANNER = "Trip Planner", ERROR = "Error", SHOW_ALTERNATE_SERVICES = "Show alternate services?", PLEASE_WAIT_WHILE_LOADING_MAP = "Please wait while the map is loaded.", CHECKING_FOR_TIMETABLE_UPDATES = "Checking for Timetable Updates", FEEDBACK_IS_READ = "Your feedback is read! Stay tuned for the next version to see your requested changes.", COMMENT_REQUIRED = "Comment Required",
            NO_OTHER_SERVICES_FROM_THIS_STOP = "No other services are available from this stop.",
            SENDING_FEEDBACK_PLEASE_WAIT = "Please wait while feedback is sent", BEFORE_ARRIVAL_STOP = "5 minutes before arrival stop",
            NO_FAVOURITES_FOUND = "No favourite routes or trips found, to add a favourite route select the magnifying glass in the top right corner. A trip guide is available here by selecting the Menu button then Trip Planner.",
            DETERMINING_TIMETABLE_SIZE_TEXT="Please wait while the size of the timetable is determined.", LOCAL_SETTINGS_TIMEOUT_ERROR = "Unable to gather local settings, please check your Internet connection and try again",
            LOCAL_SETTINGS_GENERIC_ERROR = "Unable to gather local settings, please try again later", CHECKING_FOR_TIMETABLE_UPDATES_GENERIC_ERROR = "Unable to check for a timetable update, please try again later by using the 'Update Check' in Settings.", GATHERING_LOCAL_DATA = "Gathering Local Data",
            ADDED_TO_TRIP = "Added leg to Trip",
            DEPARTURE_AFTER_ARRIVAL = "The selected Departure stop is after the selected Arrival stop, please check your selected stops",
            MULTIPLE_STOPS_FOUND = "Multiple stops found, please select your desired stop:", UNABLE_TO_FIND_NEARBY_STOPS = "Unable to find any nearby stops.",
            UNABLE_TO_SWITCH_DIRECTION = "Sorry, unable to switch service direction.", UNABLE_TO_DISPLAY_TIMES = "Sorry, there was a problem displaying the map for the selected time", DATABASE_EXTRACTION_SUCCESSFUL = "Database extraction successful!", 
        	NO_SERVICES_AVAILABLE_FOR_PLANNED_TRIP = "No services found for planned trip", NO_SERVICES_AVAILABLE = "No services found for selected trip", WELCOME = "Welcome\n", 
        	NO_ROUTES_FOUND = "No Routes found for supplied timetable data or no timetable has been loaded!", EXTRACTING_DATABASE = "Extracting Database", EXTRACTING_DATABASE_MSG = "Please wait while the database is extracted, this may take a few moments.", 
        	FINDING_NEARBY_STOPS = "Finding Nearby Stops", 
            FAVOURITE_ROUTE_LIMIT = "Favourite Route Limit", ROAMING_ZONE_LAST_TRIP = "The last service added to the trip planner has no destination (is it a roaming zone?), if you would like to add another service to this trip you'll need to remove the roaming zone and re-add it later.",
            FAVOURITE_TRIP_LIMIT = "Favourite Trip Limit", PREPARING_TO_EXTRACT = "Preparing to extract the Database", NO_ALARMS_FOUND = "No alarms have been set, to set an alarm long press a service displayed on the times screen and select 'Add Alarm'. Use this screen to remove any alarms that have been set.", 
            TRIP_ADVICE = "The trip planner is designed to help you plan a journey using multiple transit options, advising on the best time to depart in order to make your connections.\n\nUse the trip planner by adding services with the 'Add Leg' button, once you're done select the 'View Planned Trip' button to view your times. You can save your trip with the 'Add to Favourites' button then select it from the home screen.\n\nAs you add each service to the trip planner it will be displayed on this screen, hold your finger on a service for additional options such as changing the order of services or removing services from the trip.\n\nHINT: The settings screen located in the main menu has the option 'Transfer Delay', this allows you to modify how much time should be allowed between service transfers.",
            STOPS_NEAR_ME_PRE_ENTRY_INFO = "NOTE THIS IS A BETA: Stops are shown near your current location with approximate travel routes for departing services, not recommended for slower devices. Your feedback would be greatly appreciated! You can leave feedback by selecting your phones menu button on the home screen :-)",
            STOPS_NEAR_ME_MAP_DESCRIPTION = "Displays a map with stops near your location. Shows the routes taken by services departing from these stops and their final destination. Note this is currently in beta.",
            STOPS_NEAR_ME_LIST_DESCRIPTION = "This feature will be here soon, stay tuned!", 
            STOPS_NEAR_ME_LIST = "Stops Near Me List",
            SEARCH_BY_ROUTE_DESCRIPTION = "Find a service by route number, allows filtering of transport type and selection of stops.", TRIP_PLANNER_DESCRIPTION = "Allows you to link multiple routes together to create one trip.",
            DOWNLOAD_TIMETABLE_DATA = "Do you wish to proceed with downloading the timetable data?", FINDING_ROUTES = "Finding routes", FINDING_STOPS = "Finding stops", UPDATING_STOPS = "Updating stops",
            NO_FAVOURITE_ROUTES_FOUND = "No favourite routes found, to add a favourite route select the bus.", NO_FAVOURITE_ROUTES_OR_TRIPS_FOUND = "No Favourite Routes or Trips found",
            NO_FAVOURITE_TRIPS_FOUND = "No favourite trips found, to create a trip select the bus.", PLANNED_TRIP_CLEARED = "Planned Trip has been cleared";

    /** Timetable Update Constants */
    public static final String   UPDATE_WARNING = "Important: Sometimes transport agencies change critical components of timetable data related to routes and stops, as a result there is a very small chance some favourite routes will be lost due to updating your timetable.",
            DATABASE_UPDATE_TEXT = "Now that you have downloaded the timetable its time to update the database.";

    /** Timetable download Constants */
    public static final String   DOWNLOAD_IS_APPROX = " The download is ";
}
