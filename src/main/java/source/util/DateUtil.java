package source.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	public static final int MONTH = Calendar.MONTH;
	public static final int DAY = Calendar.DAY_OF_YEAR;
	/**
	 * Calendar.HOUR is the 12-hour field, but adding to it still moves the time by whole hours.
	 */
	public static final int HOUR = Calendar.HOUR;
	public static final int MINUTE = Calendar.MINUTE;
	public static final int SECOND = Calendar.SECOND;

	public static final String HH24_MM = "HH:mm";
	public static final String HH24_MM_SS = "HH:mm:ss";
	public static final String DD_MM_YYYY_HHmmss = "dd/MM/yyyy HH:mm:ss";
	public static final String E = "E";
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String DMMMMMYYYY = "d MMMMM yyyy";

	/**
	 * yyyyMMdd String into Date
	 */
	public static Date getYYYYMMDDAsDate(String theDate) {
		return getStringAsDate(theDate, YYYYMMDD);
	}

	/**
	 * HH:mm:ss String into Date
	 */
	public static Date getHH_MM_SS_AsDate(String theDate) {
		return getStringAsDate(theDate, HH24_MM_SS);
	}

	/**
	 * String into Date, null if it cannot be parsed
	 */
	private static Date getStringAsDate(String theDate, String format) {
		// Returns null when the text cannot be parsed, so callers that read fields from the result
		// need a value in the given format.
		DateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = sdf.parse(theDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Date into dMMMMMyyyy String
	 */
	public static String dateToStringDMMMMMYYYY(Date date) {
		return dateToString(date, DMMMMMYYYY);
	}

	/**
	 * Date into yyyyMMdd String
	 */
	public static String dateToStringYYYYMMDD(Date date) {
		return dateToString(date, YYYYMMDD);
	}

	/**
	 * Date into DD/MM/YYYY HH:MM:SS String
	 */
	public static String dateToStringDD_MM_YYYY_HHcolonMMcolonSS(Date date) {
		return dateToString(date, DD_MM_YYYY_HHmmss);
	}

	/**
	 * Date into HH24:MM String
	 */
	public static String dateToStringHH24colonMM(Date date) {
		return dateToString(date, HH24_MM);
	}

	/**
	 * Date into HH24:MM:SS String
	 */
	public static String dateToStringHH24colonMMcolonSS(Date date) {
		return dateToString(date, HH24_MM_SS);
	}

	/**
	 * Date into Day Of Week
	 */
	public static String dateToDayOfWeek(Date date) {
		return dateToString(date, E);
	}

	/**
	 * Prints the day of the week if the date is not for the current day, if the
	 * date is the current day an empty string is returned
	 */
	public static String dateToDayOfWeekTimeSelectionFormat(Date date) {
		Date today = new Date();
		int compareValue = 0;
		// Compares the local day, month and year only.
		if (today.getDate() == date.getDate()) {
			if (today.getMonth() == date.getMonth()) {
				if (today.getYear() == date.getYear()) {
					compareValue = 1;
				}
			}
		}

		if (compareValue == 1) {
			return "";
		} else {
			return " (" + DateUtil.dateToString(date, DateUtil.E) + ")";
		}

	}

	/**
	 * Date into String, null if either argument is null
	 */
	public static String dateToString(Date date, String format) {
		String returning = null;
		if (date != null && format != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			returning = simpleDateFormat.format(date);
		}

		return returning;
	}

	/**
	 * Returns true if date1 is on or before date2, including the time
	 */
	public static boolean isDateOneOnOrBeforeDateTwoIncludeTime(Date date1,
			Date date2) {
		boolean returnValue = true;

		if (date1.compareTo(date2) > 0) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * compares two dates in day, month and year only, returns true if date1 is
	 * on or before date2
	 */
	public static boolean isDateOneOnOrBeforeDateTwo(Date date1, Date date2) {
		boolean returnValue = true;
		// Both dates are copied before their times are set to 01:00:00.000, so only the calendar
		// day decides the result and the caller's dates are left unchanged.
		date1 = (Date) date1.clone();
		date1.setHours(1);
		date1.setMinutes(0);
		date1.setSeconds(0);
		date1.setTime(date1.getTime() / 1000 * 1000);

		date2 = (Date) date2.clone();
		date2.setHours(1);
		date2.setMinutes(0);
		date2.setSeconds(0);
		date2.setTime(date2.getTime() / 1000 * 1000);
		if (date1.compareTo(date2) > 0) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Returns false when either string cannot be parsed.
	 */
	public static boolean isDateOnOrBetweenTwoDates(Date theDate,
			String fromDate, String toDate) {
		boolean isValidDate = false;

		try {
			Date startDate = getYYYYMMDDAsDate(fromDate);
			Date endDate = getYYYYMMDDAsDate(toDate);

			isValidDate = isDateOnOrBetweenTwoDates(theDate, startDate, endDate);
		} catch (Exception ex) {

		}
		return isValidDate;
	}

	/**
	 * Returns true if theDate is on or between fromDate and toDate, ignoring
	 * the time
	 */
	public static boolean isDateOnOrBetweenTwoDates(Date theDate,
			Date fromDate, Date toDate) {
		boolean isValidDate = false;

		try {
			if (isDateOneOnOrBeforeDateTwo(fromDate, theDate)
					&& isDateOneOnOrBeforeDateTwo(theDate, toDate)) {
				isValidDate = true;
			}
		} catch (Exception ex) {
		}

		return isValidDate;
	}

	/**
	 * adds theTime to theDate, the value of theField is the field to be
	 * modified, such as MONTH, DAY or HOUR
	 */
	public static final Date add(Date date, int theField, int theTime) {
		// A null date or a zero amount returns the same instance rather than a copy.
		if (date == null || theTime == 0) {
			return date;
		}

		// Convert the date to a calendar so the add method can be used
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(theField, theTime);

		return cal.getTime();
	}

	/**
	 * Adds numberOfMonths to theDate
	 */
	public static final Date addMonths(Date theDate, int numberOfMonths) {
		return add(theDate, MONTH, numberOfMonths);
	}

	/**
	 * Adds numberOfDays to theDate
	 */
	public static final Date addDays(Date theDate, int numberOfDays) {
		return add(theDate, DAY, numberOfDays);
	}

	/**
	 * Adds numberOfHours to theDate
	 */
	public static final Date addHours(Date theDate, int numberOfHours) {
		return add(theDate, HOUR, numberOfHours);
	}

	/**
	 * Adds numberOfMinutes to theDate
	 */
	public static final Date addMinutes(Date theDate, int numberOfMinutes) {
		return add(theDate, MINUTE, numberOfMinutes);
	}

	/**
	 * Adds numberOfSeconds to theDate
	 */
	public static final Date addSeconds(Date theDate, int numberOfSeconds) {
		return add(theDate, SECOND, numberOfSeconds);
	}

	/**
	 * Sets theDate to midnight and returns it with numberOfSeconds added
	 */
	public static final Date integerToDate(Date theDate, int numberOfSeconds) {
		// Changes the passed date in place; for example, 3600 seconds gives 01:00:00 on that day.
		theDate.setHours(0);
		theDate.setMinutes(0);
		theDate.setSeconds(0);
		return addSeconds(theDate, numberOfSeconds);
	}

	/**
	 * Sets the hour, minute and second of the date
	 */
	public static final Date setHourMinuteSecondOfDate(Date theDate,
			String time) {
		Date hourMinuteSecond = getHH_MM_SS_AsDate(time);

		return setHourMinuteSecondOfDate(theDate, hourMinuteSecond.getHours(),
				hourMinuteSecond.getMinutes(), hourMinuteSecond.getSeconds());
	}

	/**
	 * Sets the hour, minute and second of a copy of the date
	 */
	public static final Date setHourMinuteSecondOfDate(Date theDate,
			int hours, int minutes, int seconds) {
		theDate = (Date) theDate.clone();
		theDate.setHours(hours);
		theDate.setMinutes(minutes);
		theDate.setSeconds(seconds);

		return theDate;
	}

	/**
	 * Returns the difference between the start and finish time
	 */
	public static final TimeDifference getTimesBetweenDates(Date date1, Date date2) {
		
		// Computes date1 minus date2, split into whole weeks, days, hours and minutes, with
		// leftover seconds discarded. For example, 9 days, 3 hours and 5 minutes gives 1 week, 2
		// days, 3 hours and 5 minutes.
		long difference = date1.getTime() - date2.getTime();
		
		//weeks
		int differenceWeeks = (int) (difference /1000/60/60/24/7);
		
		// The long multiplier keeps weeks times 604,800,000 from overflowing int.
		difference = difference-(differenceWeeks*1000L*60*60*24*7);
		//days
		int differenceDays = (int) (difference /1000/60/60/24);
		
		// There are at most 6 days left at this point, so 6 × 86,400,000 still fits in an int.
		difference = difference-(differenceDays*1000*60*60*24);
		//hours
		int differenceHours = (int) (difference /1000/60/60);
		
		difference = difference-(differenceHours*1000*60*60);
		//minutes
		int differenceMinutes = (int) (difference/1000/60);
		
		return new TimeDifference(differenceMinutes, differenceHours, differenceDays, differenceWeeks);
	}
	
	/**
	 * Returns the difference in hours between two dates as a string
	 */
	public static final String getHoursBetweenDatesAsString(Date date1, Date date2) {
		
		long difference = date1.getTime() - date2.getTime();
		
		//hours
		long differenceHours = difference /1000/60/60;
		
		return Long.toString(differenceHours);
	}
}
