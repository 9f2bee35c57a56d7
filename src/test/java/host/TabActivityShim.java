package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host shim: replaces Robolectric's fake TabActivity so the platform's own code runs. */
@Implements(TabActivity.class)
public class TabActivityShim extends ShadowActivityGroup {
}
