package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shim: replaces Robolectric's fake TabHost so the platform's own code runs. */
@Implements(TabHost.class)
public class TabHostShim extends ShadowViewGroup {
}
