/*
 * Parses a local-settings XML reply with SAX into a single LocalSettingsResponse. startElement
 * raises the boolean flag named after the element, and characters appends the text it receives to
 * the response field whose flag is up. endElement lowers the flag again, and getParsedData hands
 * back the filled object once parsing ends. Elements with other names are ignored and their text
 * is dropped.
 */
package source.servlets.localsettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import source.util.StringUtil;

public class LocalSettingsXmlHandler extends DefaultHandler {

	//
	// Name constants
	//	
	public static final String MSG = "msg";
	
	
	//
	// Data
	//
	private boolean location = false;
	private boolean minSetupTime = false;
	private boolean maxSetupTime = false;
	private boolean timetableVersion = false;
	private boolean timetableAddress = false;
	private boolean timetableAuthority = false;
	private boolean timetableAuthorityAddress = false;
	private boolean timetableLicence = false;
	private boolean timetableSize = false;
	private boolean schemaVersion = false;
	private boolean liteTimetableAddress = false;
	private boolean liteTimetableSize = false;
	private boolean msg = false;
	/**
	 * Created once in the constructor and filled in place; getParsedData returns this same object.
	 */
	private LocalSettingsResponse localSettingsResponse;
	
	

	public LocalSettingsXmlHandler() {
		super();
		localSettingsResponse = new LocalSettingsResponse();
	}
	
	
	/**
	 * Neither hook resets the flags or the response, so feeding a second document to the same
	 * handler appends its text to the values left by the first.
	 */
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}
	
	

	/**
	 * Only localName is compared, so the parser must report local names; qName and attributes are
	 * ignored. A flag stays up until its own end tag, so text of an unknown child element inside a
	 * flagged element is also appended to that field.
	 */
	public void startElement(String namespacesURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("location")) {
			location = true;
		} else if (localName.equals("min_setup_time")) {
			minSetupTime = true;
		} else if (localName.equals("max_setup_time")) {
			maxSetupTime = true;
		} else if (localName.equals("timetable_version")) {
			timetableVersion = true;
		} else if (localName.equals("timetable_address")) {
			timetableAddress = true;
		} else if (localName.equals("timetable_authority")) {
			timetableAuthority = true;
		} else if (localName.equals("timetable_authority_address")) {
			timetableAuthorityAddress = true;
		} else if (localName.equals("timetable_licence")) {
			timetableLicence = true;
		} else if (localName.equals("timetable_size")) {
			timetableSize = true;
		} else if (localName.equals("schema_version")) {
			schemaVersion = true;
		} else if (localName.equals("lite_timetable_address")) {
			liteTimetableAddress = true;
		} else if (localName.equals("lite_timetable_size")) {
			liteTimetableSize = true;
		} else if (localName.equals("msg")) {
			msg = true;
		}
	}

	

	/**
	 * Clears only the flag of the element that closed, so the other flags keep their state.
	 */
	public void endElement(String namespaceURL, String localName, String qName)	throws SAXException {
		
		if (localName.equals("location")) {
			location = false;
		} else if (localName.equals("min_setup_time")) {
			minSetupTime = false;
		} else if (localName.equals("max_setup_time")) {
			maxSetupTime = false;
		} else if (localName.equals("timetable_version")) {
			timetableVersion = false;
		} else if (localName.equals("timetable_address")) {
			timetableAddress = false;
		} else if (localName.equals("timetable_authority")) {
			timetableAuthority = false;
		} else if (localName.equals("timetable_authority_address")) {
			timetableAuthorityAddress = false;
		} else if (localName.equals("timetable_licence")) {
			timetableLicence = false;
		} else if (localName.equals("timetable_size")) {
			timetableSize = false;
		} else if (localName.equals("schema_version")) {
			schemaVersion = false;
		} else if (localName.equals("lite_timetable_address")) {
			liteTimetableAddress = false;
		} else if (localName.equals("lite_timetable_size")) {
			liteTimetableSize = false;
		} else if (localName.equals("msg")) {
			this.msg = false;
		}
	}

	
	
	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended to its field
	 * and the text is kept whole. If two flags were set at once, the first matching branch wins.
	 */
	public void characters(char[] ch , int start, int length) {
		// Text is not trimmed: whitespace and newlines inside an element become part of the value,
		// while text outside any flagged element is discarded.
		if (location) {
			// Before the first chunk the getter returns null, which plain concatenation would turn
			// into "null", so the value passes through StringUtil.nullToEmpty first. Chunks "ab"
			// then "cd" leave "abcd".
			localSettingsResponse.setLocation(StringUtil.nullToEmpty(localSettingsResponse.getLocation()) + new String(ch, start, length));
		} else if (minSetupTime) {
			localSettingsResponse.setMinSetupTime(StringUtil.nullToEmpty(localSettingsResponse.getMinSetupTime()) + new String(ch, start, length));
		} else if (maxSetupTime) {
			localSettingsResponse.setMaxSetupTime(StringUtil.nullToEmpty(localSettingsResponse.getMaxSetupTime()) + new String(ch, start, length));
		} else if (timetableVersion) {
			localSettingsResponse.setTimetableVersion(StringUtil.nullToEmpty(localSettingsResponse.getTimetableVersion()) + new String(ch, start, length));
		} else if (schemaVersion) {
			localSettingsResponse.setSchemaVersion(StringUtil.nullToEmpty(localSettingsResponse.getSchemaVersion()) + new String(ch, start, length));
		} else if (liteTimetableAddress) {
			localSettingsResponse.setLiteTimetableAddress(StringUtil.nullToEmpty(localSettingsResponse.getLiteTimetableAddress()) + new String(ch, start, length));
		} else if (liteTimetableSize) {
			localSettingsResponse.setLiteTimetableSize(StringUtil.nullToEmpty(localSettingsResponse.getLiteTimetableSize()) + new String(ch, start, length));
		} else if (timetableAddress) {
			localSettingsResponse.setTimetableAddress(StringUtil.nullToEmpty(localSettingsResponse.getTimetableAddress()) + new String(ch, start, length));
		} else if (timetableAuthority) {
			localSettingsResponse.setTimetableAuthority(StringUtil.nullToEmpty(localSettingsResponse.getTimetableAuthority()) + new String(ch, start, length));
		} else if (timetableAuthorityAddress) {
			localSettingsResponse.setTimetableAuthorityAddress(StringUtil.nullToEmpty(localSettingsResponse.getTimetableAuthorityAddress()) + new String(ch, start, length));
		} else if (timetableLicence) {
			// Built with a StringBuffer rather than +, with the same result: the existing text
			// followed by the new chunk.
			StringBuffer timetableLicenceBuffer = new StringBuffer(StringUtil.nullToEmpty(localSettingsResponse.getTimetableLicence()));
			timetableLicenceBuffer.append(new String(ch, start, length));
			localSettingsResponse.setTimetableLicence(timetableLicenceBuffer.toString());
		} else if (timetableSize) {
			localSettingsResponse.setTimetableSize(StringUtil.nullToEmpty(localSettingsResponse.getTimetableSize()) + new String(ch, start, length));
		} else if (msg) {
			localSettingsResponse.setMsg(StringUtil.nullToEmpty(localSettingsResponse.getMsg()) + new String(ch, start, length));
		}
	}
	

	
	/**
	 * Call after parsing completes; before that, or for an element that never appeared, the
	 * matching getter returns null.
	 */
	public LocalSettingsResponse getParsedData() {
		return this.localSettingsResponse;
	}
}
