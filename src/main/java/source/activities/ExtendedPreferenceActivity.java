package source.activities;

import android.preference.PreferenceActivity;

/**
 * Base class of the app's settings screen.
 */
public class ExtendedPreferenceActivity extends PreferenceActivity {
}
