package source.activities;

import com.google.android.maps.MapActivity;

/**
 * Base class of the app's map screens.
 */
public abstract class ExtendedMapActivity extends MapActivity {
}
