package source.util;

import java.io.Serializable;

/**
 * Represents the time (difference) between two services 
 */
public class TimeDifference implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each unit is stored as given and never normalised. For example, 90 minutes stays 90 minutes
	 * with 0 hours.
	 */
	private int minutes, hours, days, weeks;
	
	/**
	 * Constructor, setting the minute, hour, day and week values
	 */
	public TimeDifference(int minutes, int hours, int days, int weeks) {
		this.minutes = minutes;
		this.hours = hours;
		this.days = days;
		this.weeks = weeks;
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}
	
	/**
	 * Returns the total amount of trip time in minutes 
	 */
	public String getTotalTripMinutes(){
		
		// 1440 is 60 times 24 and 10080 is 1440 times 7. For example, 5 minutes and 1 hour give
		// 65.
		int totalMinutes = getMinutes() + getHours() * 60 + getDays() 
			* 1440 + getWeeks() * 10080;			
		
		return (totalMinutes == 0 ? "< 1 min trip" : (totalMinutes + " min trip"));
	}

	/**
	 * @return the formattedMinutes
	 */
	public String getFormattedMinutes() {
		// "Now" only when every unit is zero.
		if(getMinutes() == 0 && getHours() == 0 && getDays() == 0 && getWeeks() == 0){
			return "Now";
		}
		else if(getMinutes() == 1 || getMinutes() == -1){
			return (Integer.toString(getMinutes()) + " min");
		}
		else if(getMinutes() <= 1 && getMinutes() >= -1){
			return "";
		}
		else{
			return Integer.toString(getMinutes()) + " mins";
		}
	}

	/**
	 * @param minutes the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @return the hours
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * @return the formattedHours
	 */
	public String getFormattedHours() {
		if(getHours() == 1 || getHours() == -1){
			return (Integer.toString(getHours()) + " hour");
		}
		else if(getHours() <= 1 && getHours() >= -1){
			return "";
		}
		else{
			return Integer.toString(getHours()) + " hours";
		}
	}

	/**
	 * @param hours the hours to set
	 */
	public void setHours(int hours) {
		this.hours = hours;
	}

	/**
	 * @return the days
	 */
	public int getDays() {
		return days;
	}

	/**
	 * @return the formattedDays
	 */
	public String getFormattedDays() {
		if(getDays() == 1 || getDays() == -1){
			return (Integer.toString(getDays()) + " day");
		}
		else if(getDays() <= 1 && getDays() >= -1){
			return "";
		}
		else{
			return Integer.toString(getDays()) + " days";
		}
	}

	/**
	 * @param days the days to set
	 */
	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * @return the weeks
	 */
	public int getWeeks() {
		return weeks;
	}

	/**
	 * @return the formattedWeeks
	 */
	public String getFormattedWeeks() {
		if(getWeeks() == 1 || getWeeks() == -1){
			return (Integer.toString(getWeeks()) + " week");
		}
		else if(getWeeks() <= 1 && getWeeks() >= -1){
			return "";
		}
		else{
			return Integer.toString(getWeeks()) + " weeks";
		}
	}

	/**
	 * @param weeks the weeks to set
	 */
	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}
	
}
