package source.db.calendar;

/**
 * A row of the calendar table: the weekdays (1 runs, 0 does not) and the yyyyMMdd dates between
 * which a service runs.
 */
public class Calendar {

	private String serviceId;
	private int monday;
	private int tuesday;
	private int wednesday;
	private int thursday;
	private int friday;
	private int saturday;
	private int sunday;
	/**
	 * Both are yyyyMMdd text. Digit strings of that fixed length sort in date order, so they can
	 * be compared as plain strings.
	 */
	private String startDate;
	private String endDate;

	public String getServiceId() {
		return serviceId;
	}
	public int getMonday() {
		return monday;
	}
	public int getTuesday() {
		return tuesday;
	}
	public int getWednesday() {
		return wednesday;
	}
	public int getThursday() {
		return thursday;
	}
	public int getFriday() {
		return friday;
	}
	public int getSaturday() {
		return saturday;
	}
	public int getSunday() {
		return sunday;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}

}
