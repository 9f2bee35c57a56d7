/*
 * Places WidgetProvider the way a launcher does, with the initial layout named in the provider
 * info the manifest attaches to its receiver. It then checks what the widget's update prints and
 * what the placed view shows.
 */
package presentation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import host.AppHost;
import host.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J29: the home-screen widget, placed as a launcher places it. */
public class WidgetProviderTest extends AppTest {

	/** The initial layout named by the provider info the manifest gives the widget receiver. */
	private static int initialLayout(Context app) throws Exception {
		// The receiver's meta-data holds the resource id of the provider info XML under the app
		// widget provider key.
		int info = app.getPackageManager().getReceiverInfo(new ComponentName(app, WidgetProvider.class), PackageManager.GET_META_DATA)
				.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		XmlResourceParser parser = app.getResources().getXml(info);
		// Skipping to the first start tag puts the parser on the root element. Its initialLayout
		// attribute in the Android namespace is read, or 0 if it is absent.
		while (parser.getEventType() != XmlResourceParser.START_TAG) {
			parser.next();
		}
		return parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
	}

	@Test
	public void placedWidgetShowsItsLayoutAndRunsItsUpdate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured while the widget is created, since its update must print
		// exactly one line. The finally block restores it even when creation throws.
		System.setOut(new PrintStream(log, true));
		int widget;
		try {
			widget = widgets.createWidget(WidgetProvider.class, initialLayout(app));
		} finally {
			System.setOut(out);
		}
		assertEquals("Updating widget...", log.toString().trim());
		assertNotNull(AppHost.findText(widgets.getViewFor(widget), "Testville Timetable"));
	}
}
