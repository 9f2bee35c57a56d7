package source.activities;

import android.app.Activity;

/**
 * Base class of the app's plain screens.
 */
public class ExtendedActivity extends Activity {
}
