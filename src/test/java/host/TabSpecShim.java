package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shim: replaces Robolectric's fake TabSpec so the platform's own code runs. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShim {
}
