package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shim: Robolectric starts no embedded activity, so this builds each tab's activity as a
 * child of the tab activity, keeps it per id and hands its window to the TabHost. As the
 * platform's single-mode manager does, switching tabs pauses the shown child and resumes the next.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShim {

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity child = activities.get(id);
		String shown = currentId;
		currentId = id;
		if (shown != null && !id.equals(shown)) {
			controllers.get(shown).pause();
			if (child != null) {
				controllers.get(id).resume();
			}
		}
		if (child == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			child = controller.get();
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			shadowOf(child).setParent(parent);
			ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", id);
			controller.create().start().postCreate(null).resume();
			activities.put(id, child);
			controllers.put(id, controller);
		}
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return activities.get(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}
}
