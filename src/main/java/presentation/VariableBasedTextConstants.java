/*
 * Builds the user-facing strings shown across the app, mixing fixed wording with the application
 * title and with values looked up by key through a SystemVariablesFactory. The application title
 * is a fixed prefix plus the current location from Application. The factory is held in a static
 * field that each constructor call replaces. The Context is kept per instance for location,
 * package-name and version lookups. Several messages share helpers: getApplicationTitle is
 * embedded in most of them, and getDatabaseSetupTime supplies the duration phrase for the setup,
 * update and confirmation texts.
 */
package presentation;

import android.content.Context;
import android.content.pm.PackageManager;

import source.Application;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.util.DataConstants;
import source.util.StringUtil;

public class VariableBasedTextConstants {

    /**
     * Static, so every instance uses the factory built by the most recent constructor call,
     * together with the Context that call received.
     */
    private static SystemVariablesFactory sysVarFac;
    /**
     * Per-instance Context used for the location lookup, the package manager and the package name.
     */
    private Context context;

    public VariableBasedTextConstants(Context context)
    {
        super();
        sysVarFac = new SystemVariablesFactory(context);
        this.context = context;
    }


    public String getPointToPointDescription()
    {
        return
            "BETA: Select a departure and arrival point on the map and "
            + getApplicationTitle() + " will attempt to plan a trip for you. Note connecting services isn't supported... yet!";
    }

    public String getPaidAppComments()
    {
        return
            getApplicationTitle() + " is currently on special in the Android market. The paid version (available for a low low price) has no favourite route or trip limitation"
            + " and no ads! It also has the feel good factor for supporting future development :-)";
    }

    /**
     * Uses the verb "update" when isUpdate is true and "extract" otherwise. It then names the
     * authority and its address from the system variables timetable_authority and
     * timetable_authority_address.
     */
    public String getTimetableDownloadText(boolean isUpdate)
    {
        String extractUpdate = "extract";
        if (isUpdate)
        {
            extractUpdate = "update";
        }
       return
              "In order for " + getApplicationTitle() + " to " + extractUpdate + " the database a download is required. "
            + "By selecting the Download Timetable button you are agreeing to the " + sysVarFac.retrieveSystemVariable("timetable_authority").getDescription()
            + " licence agreement and acknowledge this data is available free of charge from "
            + sysVarFac.retrieveSystemVariable("timetable_authority_address").getDescription()
            + "\n\nThis agreement can be viewed by selecting the View Licence Agreement button below.";
    }

    /**
     * Returns the stored licence text, or "N/A" when no timetable_licence variable is found.
     */
    public String getLicence()
    {
        SystemVariable licence = sysVarFac.retrieveSystemVariable("timetable_licence");
        return (licence != null) ? licence.getDescription() : "N/A";
    }

    public String getTimetableDownloadTextDownloadTime()
    {
        SystemVariable timetableSize = sysVarFac.retrieveSystemVariable("timetable_size");
        StringBuffer downloadSizeText = new StringBuffer();
        // Without a timetable_size variable, a generic warning replaces the size estimate; both
        // branches then end with the same data-plan advice.
        if (timetableSize == null)
        {
            downloadSizeText.append("Please note this may be a large download");
        }
        else
        {
            downloadSizeText.append("Please note this download will be approximately ");
            // Integer division by 1024 comes before "mb" is appended, so a stored 20480 gives
            // "approximately 20mb" and 1500 gives "approximately 1mb".
            downloadSizeText.append(timetableSize.getDescriptionAsInt() / 1024);
            downloadSizeText.append("mb in size");
        }
        downloadSizeText.append(", if you are on a reduced data plan you may wish to download the timetable through another means such as WIFI.");
        return  downloadSizeText.toString();
    }

    public String getTimetableAddress()
    {
        return sysVarFac.retrieveSystemVariable("timetable_address").getDescription();
    }

    /**
     * Puts the shared duration phrase from getDatabaseSetupTime first, then explains local
     * storage. getDatabaseUpdateText has the same shape with update wording.
     */
    public String getDatabaseSetupText()
    {
        StringBuffer setupText = new StringBuffer();
        setupText.append("Extracting the database " + getDatabaseSetupTime());
        setupText.append(". Storing the timetable on your phone allows you to access timetables at all times, regardless of a data connection being available. "
                +  "This process only needs to be done when the timetable is updated, approximately once every 3 months. No data is transferred during database extraction.");
        return setupText.toString();
    }

    public String getDatabaseUpdateText()
    {
        StringBuffer setupText = new StringBuffer();
        setupText.append("Updating the database " + getDatabaseSetupTime());
        setupText.append(". Storing the timetable on your phone allows you to access timetables at all times, regardless of a data connection being available. "
                +  "No data is transferred during the database update.");
        return setupText.toString();
    }

    /**
     * Picks one of four phrases from min_setup_time and max_setup_time, treating a missing
     * variable and an empty description alike. With neither set: "may take some time". With only
     * min "5": "will take at least 5 minutes". With only max "10": "may take up to 10 minutes".
     * With both: "will take between 5 and 10 minutes depending on the speed of your phone".
     */
    public String getDatabaseSetupTime()
    {
        SystemVariable minSetupTime = sysVarFac.retrieveSystemVariable("min_setup_time");
        SystemVariable maxSetupTime = sysVarFac.retrieveSystemVariable("max_setup_time");
        return ((maxSetupTime == null || StringUtil.isEmpty(maxSetupTime.getDescription())) && (minSetupTime == null || StringUtil.isEmpty(minSetupTime.getDescription())))
                ? "may take some time"
                : ((maxSetupTime == null || StringUtil.isEmpty(maxSetupTime.getDescription()))
                    ? "will take at least " + minSetupTime.getDescription() + " minutes"
                    : (
                        (minSetupTime == null || StringUtil.isEmpty(minSetupTime.getDescription()))
                            ? "may take up to " + maxSetupTime.getDescription() + " minutes"
                            : "will take between " + minSetupTime.getDescription() + " and " + maxSetupTime.getDescription() + " minutes depending on the speed of your phone"
                    )
                );
    }

    public String getDatabaseSetupTimeText()
    {
        return "Database setup " + getDatabaseSetupTime() +  ", do you wish to proceed now?";
    }

    /**
     * Reads versionName from this package's info. If NameNotFoundException is thrown it is
     * discarded and the empty string is returned, so getAboutText then shows "Version " with
     * nothing after it.
     */
    public String getApplicationVersion()
    {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return appVersion;
    }

    public String getAboutText()
    {
        StringBuffer aboutText = new StringBuffer();
        aboutText.append("Version " + getApplicationVersion() + "\n\n");
        aboutText.append("Disclaimer\n");
        aboutText.append("The application developer makes no warranties, expressed or implied, about the performance of the application and in particular there ");
        aboutText.append("are no guarantees about the accuracy of the data that underpins the application's output. Users should make their own independent inquiries ");
        aboutText.append("about the arrival and departure times of any transport service that they plan to use.");
        return aboutText.toString();
    }

    /**
     * A fixed prefix followed by the location name from Application.getLocation; most messages in
     * this class embed it.
     */
    public String getApplicationTitle()
    {
        return "GetMe2 " + Application.getLocation(context);
    }

    public String getCheckingForTimetableUpdatesMsg()
    {
        return "Please wait while " + getApplicationTitle() + " checks for timetable updates.";
    }

    public String getGatheringLocalDataMsg()
    {
        return "Please wait while " + getApplicationTitle() + " gathers local settings.";
    }

    public String getUpdateCompleteText() {
        return "Congratulations! " + getApplicationTitle() + " is now up to date.";
    }

    public String getSetupCompleteText() {
        // Ends with the bare location rather than the full title.
        return "Congratulations! " + getApplicationTitle() + " is now ready to use, select finish to  explore your way around " + Application.getLocation(context) + ".";
    }

    public String getDatabaseSetupErrorDataText() {
        return  "Now that you have downloaded the timetable its time to extract the database, this is where all the service details are stored. "
                +  "Before starting this, is it ok if "
                + getApplicationTitle()
                +  " sends error information (a tiny amount of data) back to the developer in the case of an application error? This will assist in making "
                + getApplicationTitle() +  " even better!";
    }

    public String getWelcomeText() {
        return getApplicationTitle() + " is designed to get you from where you are to where you want to be, all using the public transport system available to you!"
                + "\n\n"
                + getApplicationTitle() + " works by downloading the timetable information provided by your local transport authority in what is known as GTFS (Google Transit Feed Specification). "
                + "Using this timetable information " + getApplicationTitle() + " extracts a database, allowing you to quickly and easily access the provided transport information."
                + "\n\nThe following screens will help you to get up and running with " + getApplicationTitle() + ".";
    }

    /**
     * The number shown is 3 when DataConstants.isExistingFavouriteTripRoute is true for the
     * current location, otherwise 1, and the same check decides the plural "s". A route with the
     * check true reads "limited to 3 favourite routes."; a trip with it false reads "limited to 1
     * favourite trip."
     */
    public String getFavouriteLimitText(boolean isFavouriteRoute)
    {
        StringBuffer text = new StringBuffer();
        text.append("This free version of " + getApplicationTitle() + " is limited to ");
        text.append(DataConstants.isExistingFavouriteTripRoute(Application.getLocation(context)) ? 3 : 1);
        text.append(" favourite ");
        if (isFavouriteRoute)
        {
            text.append("route");
        }
        else
        {
            text.append("trip");
        }
        // Repeats the location check from above so the plural agrees with the number printed
        // earlier.
        text.append(DataConstants.isExistingFavouriteTripRoute(Application.getLocation(context)) ? "s." : ".");

        text.append(" Please remove a favourite ");
        if (isFavouriteRoute)
        {
            text.append("route");
        }
        else
        {
            text.append("trip");
        }
        text.append(" or see the market for the full version :-)");
        return text.toString();
    }

}
