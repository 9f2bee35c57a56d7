package host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the app's tests: Robolectric with the host shims and a prepared device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabActivityShim.class, TabHostShim.class, TabSpecShim.class, LocalActivityManagerShim.class })
public abstract class AppTest {

	// Runs before every test, so each one starts on a device prepared the same way, whatever an
	// earlier test changed.
	@Before
	public void prepareHost() {
		AppHost.prepareDevice();
	}
}
