package source.servlets.localsettings;

import java.io.Serializable;

/**
 * Holds the local settings parsed from the server's XML reply. Every value is kept as the raw text
 * of its element, including sizes and times, and a field stays null when its element is absent.
 */
public class LocalSettingsResponse implements Serializable {

	//
	// Static Data
	//
	private static final long serialVersionUID = 1L;
	
	
	//
	// Data
	//
	private String location;
	/**
	 * Setup times are kept as text; callers parse them if they need numbers.
	 */
	private String minSetupTime;
	private String maxSetupTime;
	private String timetableVersion;
	private String timetableAddress;
	private String timetableAuthority;
	private String timetableAuthorityAddress;
	private String timetableLicence;
	/**
	 * The size is the text from the reply, not a parsed number.
	 */
	private String timetableSize;
	private String schemaVersion;
	/**
	 * The lite address and size describe a second timetable file, kept apart from the full one.
	 */
	private String liteTimetableAddress;
	private String liteTimetableSize;
	/**
	 * Holds the text of the msg element, if the reply has one.
	 */
	private String msg;
	
	

	/**
	 * Returns the liteTimetableAddress.
	 * @return Address.
	 */
	public String getLiteTimetableAddress() {
		return liteTimetableAddress;
	}
	
	
	/**
	 * Sets the liteTimetableAddress.
	 * @param liteTimetableAddress.
	 */
	public void setLiteTimetableAddress(String liteTimetableAddress) {
		this.liteTimetableAddress = liteTimetableAddress;
	}
	
	
	
	/**
	 * Returns the liteTimetableSize.
	 * @return Size of the file.
	 */
	public String getLiteTimetableSize() {
		return liteTimetableSize;
	}
	
	
	/**
	 * Sets the liteTimetableSize.
	 * @param liteTimetableSize.
	 */
	public void setLiteTimetableSize(String liteTimetableSize) {
		this.liteTimetableSize = liteTimetableSize;
	}
	
	
	
	/**
	 * Returns the schemaVersion.
	 * @return Schema Version.
	 */
	public String getSchemaVersion() {
		return schemaVersion;
	}
	
	
	/**
	 * Sets the schemaVersion.
	 * @param schemaVersion.
	 */
	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}
	
	

	/**
	 * Returns the timetableSize.
	 * @return timetableSize.
	 */
	public String getTimetableSize() {
		return timetableSize;
	}
	
	
	/**
	 * Sets the timetableSize.
	 * @param timetableSize.
	 */
	public void setTimetableSize(String timetableSize) {
		this.timetableSize = timetableSize;
	}
	
	

	/**
	 * Returns the location.
	 * @return Location.
	 */
	public String getLocation() {
		return location;
	}
	
	
	/**
	 * Sets the location.
	 * @param location.
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	
	
	/**
	 * Returns the minSetupTime.
	 * @return minSetupTime.
	 */
	public String getMinSetupTime() {
		return minSetupTime;
	}
	
	
	/**
	 * Sets the minSetupTime.
	 * @param minSetupTime.
	 */
	public void setMinSetupTime(String minSetupTime) {
		this.minSetupTime = minSetupTime;
	}
	
	
	/**
	 * Returns the maxSetupTime.
	 * @return maxSetupTime.
	 */
	public String getMaxSetupTime() {
		return maxSetupTime;
	}
	
	
	/**
	 * Sets the maxSetupTime.
	 * @param maxSetupTime.
	 */
	public void setMaxSetupTime(String maxSetupTime) {
		this.maxSetupTime = maxSetupTime;
	}
	
	
	/**
	 * Returns the timetableVersion.
	 * @return Timetable Version.
	 */
	public String getTimetableVersion() {
		return timetableVersion;
	}
	

	/**
	 * Sets the timetableVersion.
	 * @param timetableVersion.
	 */
	public void setTimetableVersion(String timetableVersion) {
		this.timetableVersion = timetableVersion;
	}
	
	
	
	/**
	 * Returns the timetableAddress.
	 * @return  Timetable Address.
	 */
	public String getTimetableAddress() {
		return timetableAddress;
	}


	/**
	 * Sets the timetableAddress.
	 * @param timetableAddress.
	 */
	public void setTimetableAddress(String timetableAddress) {
		this.timetableAddress = timetableAddress;
	}
	
	
	
	/**
	 * Returns the timetableAuthority.
	 * @return Timetable Authority.
	 */
	public String getTimetableAuthority() {
		return timetableAuthority;
	}


	/**
	 * Sets the timetableAuthority.
	 * @param timetableAuthority.
	 */
	public void setTimetableAuthority(String timetableAuthority) {
		this.timetableAuthority = timetableAuthority;
	}


	
	/**
	 * Returns the timetableAuthorityAddress.
	 * @return Timetable Authority Address.
	 */
	public String getTimetableAuthorityAddress() {
		return timetableAuthorityAddress;
	}


	/**
	 * Sets the timetableAuthorityAddress.
	 * @param timetableAuthorityAddress.
	 */
	public void setTimetableAuthorityAddress(String timetableAuthorityAddress) {
		this.timetableAuthorityAddress = timetableAuthorityAddress;
	}
	
	
	
	/**
	 * Returns the timetableLicence.
	 * @return Timetable Licence.
	 */
	public String getTimetableLicence() {
		return timetableLicence;
	}


	/**
	 * Sets the timetableLicence.
	 * @param timetableLicence.
	 */
	public void setTimetableLicence(String timetableLicence) {
		this.timetableLicence = timetableLicence;
	}
	
	
	
	/**
	 * Returns the msg.
	 * @return Message.
	 */
	public String getMsg() {
		return msg;
	}


	/**
	 * Sets the msg.
	 * @param msg.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
