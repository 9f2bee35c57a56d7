package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shim: Robolectric starts no embedded activity, so this builds each tab's activity as a
 * child of the tab activity, keeps it per id and hands its window to the TabHost. As the
 * platform's single-mode manager does, only the shown child is resumed, and only while its parent
 * is: a child started while the tab activity is still being created is resumed with it, and
 * switching tabs pauses the child left and resumes the one shown.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShim {

	/** LocalActivityManager's state of a resumed parent. */
	private static final int RESUMED = 4;

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<String, ActivityController<? extends Activity>>();
	private final Set<String> resumed = new HashSet<String>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// remove() is true only for a child that is resumed, so a child is paused at most once and
		// never paused unless it was resumed.
		if (currentId != null && !id.equals(currentId) && resumed.remove(currentId)) {
			controllers.get(currentId).pause();
		}
		Activity child = activities.get(id);
		// Each id gets its activity built once; going back to a tab reuses that child and does not
		// create it again.
		if (child == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			child = controller.get();
			// The child gets the tab activity as its parent and the tab's id as its embedded id,
			// as an embedded child has on the device.
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			shadowOf(child).setParent(parent);
			ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", id);
			// The child is taken only as far as postCreate; whether it is resumed depends on the
			// parent's state below.
			controller.create().start().postCreate(null);
			activities.put(id, child);
			controllers.put(id, controller);
		}
		currentId = id;
		// If the parent is not resumed yet, dispatchResume resumes this child later, when the tab
		// activity itself resumes.
		if (ReflectionHelpers.<Integer>getField(realManager, "mCurState") == RESUMED) {
			resumeCurrent();
		}
		return child.getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		// Records the parent as resumed, so any tab started after this is resumed at once by
		// startActivity.
		ReflectionHelpers.setField(realManager, "mCurState", RESUMED);
		resumeCurrent();
	}

	private void resumeCurrent() {
		// add() is false when the child is already resumed, so it never gets a second resume.
		if (currentId != null && resumed.add(currentId)) {
			controllers.get(currentId).resume();
		}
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
