// Stand-in for the Google Maps v1 add-on's MapActivity: a plain Activity base for screens that show a MapView.
package com.google.android.maps;

import android.app.Activity;

/** Base activity of the map screens. */
public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route; the stand-in never asks. */
	protected abstract boolean isRouteDisplayed();
}
