package source.db.calendardates;

/**
 * A calendar exception: on the given date a service is added (exception type 1) or removed
 * (exception type 2).
 */
public class CalendarDates {

	/**
	 * -1 when built from a String service id.
	 */
	private int serviceIdInt = -1;
	private String serviceId;
	/**
	 * yyyyMMdd
	 */
	private String date;
	private int exceptionType;

	/**
	 * Int form: serviceId stays null, the yyyyMMdd date is kept as text.
	 */
	public CalendarDates(int serviceIdInt, int date, int exceptionType) {
		this.serviceIdInt = serviceIdInt;
		// The int date becomes the same eight digits as text, so getDate has the same form
		// whichever constructor was used.
		this.date = String.valueOf(date);
		this.exceptionType = exceptionType;
	}

	/**
	 * String form: serviceIdInt stays -1.
	 */
	public CalendarDates(String serviceId, String date, int exceptionType) {
		this.serviceId = serviceId;
		this.date = date;
		this.exceptionType = exceptionType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public int getServiceIdInt() {
		return serviceIdInt;
	}

	public String getDate() {
		return date;
	}

	public int getExceptionType() {
		return exceptionType;
	}

	/**
	 * True when the exception adds the service (exception type 1).
	 */
	public boolean isEnabled() {
		// Any value other than 1 reads as not enabled, not only 2.
		return exceptionType == 1;
	}

}
