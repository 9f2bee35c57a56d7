package source.activities;

import android.app.TabActivity;

/**
 * Base class of the app's tabbed screens.
 */
public class ExtendedTabActivity extends TabActivity {
}
