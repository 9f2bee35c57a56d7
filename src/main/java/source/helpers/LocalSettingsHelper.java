package source.helpers;

import GetMe2.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariableKeys;
import source.db.systemvariables.SystemVariablesFactory;
import source.servlets.localsettings.LocalSettingsResponse;
import source.servlets.localsettings.LocalSettingsXmlHandler;
import source.util.DateUtil;
import source.util.StringUtil;

/**
 * Has methods for retrieving local settings and periodically checking for an update
 */
public class LocalSettingsHelper
{

	private Context context;

	public LocalSettingsHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Retrieves and expands the values from the local settings servlet response
	 * 
	 * @return success if querying the servlet was successful. failure if there was an error with low level communication methods. some other message if there were server or connection issues.
	 */
	public String retrieveAndUpdateLocalSettings(String location, boolean isHomeScreenCheck)
	{
		// Callers tell outcomes apart by string: "success"; "failure" for unexpected errors; the
		// server's own message; or a connection message.
		String returnType = "success";
		try
		{
			// query servlet for response
			String xmlResponse = queryServlet("http://settings.example/getme2/localsettings.php", location);

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			LocalSettingsXmlHandler handler = new LocalSettingsXmlHandler();
			xr.setContentHandler(handler);

			// The whole response body is held as one string and parsed from memory.
			InputSource is = new InputSource(new StringReader(xmlResponse));
			xr.parse(is);

			LocalSettingsResponse response = handler.getParsedData();

			// the server sent back a message instead of the settings
			if (response == null || !StringUtil.isEmpty(response.getMsg()))
				return response.getMsg();

			// if we're still here then we have the response so insert it all into the DB
			SystemVariablesFactory sysVarFac = new SystemVariablesFactory(context);
			// Each setting is written separately, overwriting existing keys and adding new ones.
			// Every call opens the database again, and an error part way through leaves the
			// earlier keys already updated.
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.LOCATION, response.getLocation()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.MAX_SETUP_TIME, response.getMaxSetupTime()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.MIN_SETUP_TIME, response.getMinSetupTime()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_ADDRESS, response.getTimetableAddress()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_AUTHORITY, response.getTimetableAuthority()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_AUTHORITY_ADDRESS, response.getTimetableAuthorityAddress()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_LICENCE, response.getTimetableLicence()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_VERSION, response.getTimetableVersion()));
			// DownloadTimetableHelper reads this value as the expected download size.
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_SIZE, response.getTimetableSize()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.SCHEMA_VERSION, response.getSchemaVersion()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.LITE_TIMETABLE_ADDRESS, response.getLiteTimetableAddress()));
			sysVarFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.LITE_TIMETABLE_SIZE, response.getLiteTimetableSize()));
		}
		catch (SocketTimeoutException | ConnectException e)
		{
			// The wording depends on whether the check started from the home screen.
			if (isHomeScreenCheck)
				returnType = "Unable to check for a timetable update, please check your Internet connection and try again by using the 'Update Check' in Settings.";
			else
				returnType = "Unable to gather local settings, please check your Internet connection and try again";
		}
		catch (Exception e)
		{
			returnType = "failure";
			e.printStackTrace();
		}
		return returnType;
	}

	private String queryServlet(String servletAddress, String location) throws ClientProtocolException, IOException
	{
		String response;
		
		//Set the httpParameters
		HttpParams httpParameters = new BasicHttpParams();
		// Values are milliseconds: 15 s to establish the connection and 20 s of socket inactivity.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);// 15
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);//20
				
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		// Spaces are stripped from the location rather than encoded, so "Port Town" is sent as
		// "PortTown". No other character is escaped. schema_version is always 2.
		HttpPost httpPost = new HttpPost(servletAddress + "?location=" + location.replace(" ", "")
				+ "&schema_version=2");

		try
		{
			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws an IOException for status codes of 300 and above. That
			// is caught below, so a failed request yields null instead of an exception.
			response = httpClient.execute(httpPost, responseHandler);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Checks if an update check is required after the gap between update checks criteria (found in user preferences) has been met
	 * 
	 * @return true if an update check is required
	 */
	public boolean isUpdateCheckRequired()
	{
		// Defaults to true. The first call ever records today's date and still asks for a check.
		boolean isUpdateCheckRequired = true;
		
		SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(context);
		if (!sysVarsFac.doesTableExist())
			sysVarsFac.buildTable();

		// if key doesn't exist then we need to put a new one with today's date so we don't do multiple checks.
		if (sysVarsFac.doesKeyExist(SystemVariableKeys.LAST_UPDATE))
		{
			SystemVariable lastCheckDate = sysVarsFac.retrieveSystemVariable(SystemVariableKeys.LAST_UPDATE);
			// With an interval of 7, the check becomes due once the stored date plus 7 days is on
			// or before now. The stored date is reset to today before returning, so a due check is
			// consumed even if the caller's update later fails.
			Date lastCheckDateWithUpdateInterval = DateUtil.addDays(lastCheckDate.getDescriptionAsDate(), getUpdateInterval());
			
			//if update gap is set to -1 then this will cause update checks to never occur
			if (getUpdateInterval() != -1 && DateUtil.isDateOneOnOrBeforeDateTwo(lastCheckDateWithUpdateInterval, new Date()))
				sysVarsFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.LAST_UPDATE, DateUtil.dateToStringYYYYMMDD(new Date())));
			else
				isUpdateCheckRequired = false;
		}
		else
		{
			sysVarsFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.LAST_UPDATE, DateUtil.dateToStringYYYYMMDD(new Date())));
		}

		return isUpdateCheckRequired;
	}
	
	/**
	 * Update interval in days, stored in preferences as a string. A missing or non-numeric value
	 * falls back to DefaultUpdateInterval. That resource must itself be numeric because its parse
	 * sits outside the try.
	 */
	private int getUpdateInterval()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		String defaultInterval = context.getResources().getString(R.string.DefaultUpdateInterval);
		
		int updateinterval = Integer.valueOf(defaultInterval);
		
		//a non numeric stored value causes an exception to be thrown, in which case the default value is kept
		try
		{
			updateinterval = Integer.valueOf(sharedPreferences.getString(context.getResources().getString(R.string.UpdateInterval), Integer.toString(updateinterval)));
		}
		catch (NumberFormatException nfe)
		{
			
		}
		
		return updateinterval;
	}
	
	/**
	 * On the very first run both versions are set to "1" and false is returned. If only
	 * TIMETABLE_VERSION exists, it is copied into CURRENT_TIMETABLE_VERSION and counts as current.
	 */
	public boolean isTimetableCurrent()
	{
		boolean isCurrent = false;
		
		SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(context);
		
		SystemVariable currentTimetableVersion = sysVarsFac.retrieveSystemVariable(SystemVariableKeys.CURRENT_TIMETABLE_VERSION);
		SystemVariable timetableVersion = sysVarsFac.retrieveSystemVariable(SystemVariableKeys.TIMETABLE_VERSION);
		
		if (currentTimetableVersion == null)
		{
			//create variable with no timetable in the app so current timetable version is false
			if (timetableVersion == null) 
			{
				//this means this is the first time the app has checked as well
				sysVarsFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.TIMETABLE_VERSION, "1"));
				sysVarsFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.CURRENT_TIMETABLE_VERSION, "1"));
			}
			else
			{
				sysVarsFac.addOrUpdateVariable(new SystemVariable(SystemVariableKeys.CURRENT_TIMETABLE_VERSION, timetableVersion.getDescription()));
				isCurrent = true;
			}
		}
		else
		{
			// Versions compare as integers. Installed 3 against advertised 4 is not current; equal
			// or higher is current.
			if (currentTimetableVersion.getDescriptionAsInt() >= timetableVersion.getDescriptionAsInt())
				isCurrent = true;
		}
			
		return isCurrent;
	}

}
