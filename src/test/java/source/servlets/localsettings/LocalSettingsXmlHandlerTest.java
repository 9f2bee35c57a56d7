/*
 * Feeds local settings replies to LocalSettingsXmlHandler through a SAX parser and checks the
 * fields of the parsed LocalSettingsResponse. A full settings reply leaves msg null, and a msg
 * reply carries the message.
 */
package source.servlets.localsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import host.AppTest;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LocalSettingsXmlHandlerTest extends AppTest {

	/** Parses as LocalSettingsHelper does. */
	private LocalSettingsResponse parse(String xml) throws Exception {
		// A new reader and handler are made for each call, so nothing parsed before is carried
		// into the next parse.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		LocalSettingsXmlHandler handler = new LocalSettingsXmlHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler.getParsedData();
	}

	@Test
	public void settingsReplyFillsEveryField() throws Exception {
		// The escaped ampersands in the address and licence must come back as single & characters.
		// SAX may hand such text to the handler in several characters() calls, so these assertions
		// check that the pieces are joined.
		LocalSettingsResponse r = parse("<localsettings><location>Testville</location>"
				+ "<min_setup_time>1</min_setup_time><max_setup_time>3</max_setup_time>"
				+ "<timetable_version>2</timetable_version><timetable_address>http://h/t.7z?a=1&amp;b=2</timetable_address>"
				+ "<timetable_authority>Transit</timetable_authority><timetable_authority_address>http://a</timetable_authority_address>"
				+ "<timetable_licence>Free &amp; open</timetable_licence><timetable_size>13</timetable_size>"
				+ "<schema_version>2</schema_version></localsettings>");
		assertNull(r.getMsg());
		assertEquals("Testville", r.getLocation());
		assertEquals("3", r.getMaxSetupTime());
		assertEquals("2", r.getTimetableVersion());
		assertEquals("http://h/t.7z?a=1&b=2", r.getTimetableAddress());
		assertEquals("Free & open", r.getTimetableLicence());
		assertEquals("13", r.getTimetableSize());
	}

	@Test
	public void msgReplyCarriesTheMessage() throws Exception {
		assertEquals("Nowhere is not supported", parse("<localsettings><msg>Nowhere is not supported</msg></localsettings>").getMsg());
	}
}
