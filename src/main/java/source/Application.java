package source;

import GetMe2.source.R;

import android.content.Context;

import java.util.Date;

import source.db.routes.RoutesFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import source.util.DataConstants;
import source.util.DateUtil;

/**
 * Application class to handle (and store) application actions / values.
 */
public class Application extends android.app.Application {

	private static String LITE = "LITE";
	private static String TRUE = "TRUE";

	/** The database version stored statically */
	private static int DB_VERSION = -1;

	/**
	 * Gets the database version, loading it from the DB table if it has not been set yet.
	 * @param ctx the calling context
	 * @return the database version
	 */
	public static int getDBVersion(final Context ctx) {
		// -1 marks "not loaded yet", so a stored version of -1 would be read from the table on
		// every call.
		if (DB_VERSION == -1) {
			setDBVersion(ctx);
		}
		return DB_VERSION;
	}

	/**
	 * Set the DB Version by getting it from the DB table
	 * @param ctx the calling context
	 */
	public static void setDBVersion(final Context ctx) {
		RoutesFactory routesFac = new RoutesFactory(ctx);
		DB_VERSION = routesFac.getVersion();
	}

	/**
	 * Is the current version advertised
	 * @param ctx the calling context
	 * @return <code>TRUE</code> if the current version is advertised, <code>FALSE</code> otherwise
	 */
	public static boolean isDisplayAds(final Context ctx) {
		boolean displayAds = false;

		if (isLiteApplication(ctx)) {
			displayAds = true;

			SystemVariablesFactory sysVarFac = new SystemVariablesFactory(ctx);

			// If the system variable table is missing it is built and ads stay on for this call.
			if (sysVarFac.doesTableExist()) {
				if (sysVarFac.doesKeyExist("last_ad_clicked")) {
					SystemVariable lastAdClicked = sysVarFac.retrieveSystemVariable("last_ad_clicked");
					// Clicking an ad grants an ad free period of 7 days
					Date lastAdClickedWithAdFreePeriod = DateUtil.addDays(new Date(new Long(lastAdClicked.getDescription())), 7);

					if (DateUtil.isDateOneOnOrBeforeDateTwo(new Date(), lastAdClickedWithAdFreePeriod)) {
						displayAds = false;
					}
				}
			} else {
				sysVarFac.buildTable();
			}
		}

		return displayAds;
	}

	/**
	 * Is the current version the Lite version
	 * @param ctx the calling context
	 * @return <code>TRUE</code> if the application is the Lite version, <code>FALSE</code> otherwise
	 */
	public static boolean isLiteApplication(final Context ctx) {
		// Compared ignoring case, so "lite" and "Lite" also count as the Lite edition.
		return (ctx.getString(R.string.edition).equalsIgnoreCase(LITE));
	}

	/**
	 * Is the current version dev mode
	 * @param ctx the calling context
	 * @return <code>TRUE</code> if the application is DEV mode, <code>FALSE</code> otherwise
	 */
	public static boolean isDevMode(final Context ctx) {
		return (ctx.getString(R.string.devmode).equalsIgnoreCase(TRUE));
	}


	/**
	 * Gets the location of the application
	 * @param ctx the calling context
	 * @return the location of the app
	 */
	public static String getLocation(final Context ctx) {
		return ctx.getString(R.string.location);
	}

	/**
	 * Gets the application name
	 * @param ctx the calling context
	 * @return the name of the application
	 */
	public static String getAppName(final Context ctx) {
		return ctx.getString(R.string.app_name);
	}

	/**
	 * Gets the database file name
	 * @param ctx the calling context
	 * @return the name of the application db file
	 */
	public static String getDBFileName(final Context ctx) {
		return ctx.getString(R.string.dbname);
	}

	/**
	 * Has the user reached the favourite route and trip limit
	 * @param ctx the calling context
	 * @param favs the number of favourite routes and trips
	 * @return <code>TRUE</code> if ads are displayed and favourites >= 3 (locations with existing favourite trip routes)
	 * or favourites >= 1 (other locations), <code>FALSE</code> otherwise
	 */
	public static boolean isOverFavouriteRouteTripLimit(Context ctx, int favs) {
		if (Application.isDisplayAds(ctx)) {
			if ((DataConstants.isExistingFavouriteTripRoute(Application.getLocation(ctx)) && (favs >= 3))
					|| (!DataConstants.isExistingFavouriteTripRoute(Application.getLocation(ctx)) && (favs >= 1))) {
				return true;
			}
		}

		return false;
	}
}
