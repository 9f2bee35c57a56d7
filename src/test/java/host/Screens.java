package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import com.google.android.maps.MapView;

/** Finding views by their type, and pressing list rows and their long-press menus, as a user would. */
public final class Screens {

	private Screens() {
	}

	/** The first view of the type in the activity's window showing text (any text when null). */
	public static <T extends View> T find(Activity activity, Class<T> type, String text) {
		T found = find(activity.getWindow().getDecorView(), type, text);
		assertNotNull("no " + type.getSimpleName() + " \"" + text + "\"", found);
		return found;
	}

	/** The first view of the type under root showing text (any text when null), or null. */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// When text is given, the type must be a TextView or a subclass, because the match casts
		// to TextView.
		if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		// Depth first and in child order, so the first match in tree order is returned.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a list's row, then lets the app's work run. */
	public static void tapRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		AppHost.runTasks();
	}

	/** Scrolls to a list's row and long-presses it; the titles of the menu that opens. */
	public static List<String> longPress(ListView list, int position) {
		// Selecting the row scrolls it into view, and running the tasks lays the list out before
		// its children are read.
		list.setSelection(position);
		AppHost.runTasks();
		// List children cover only the visible rows: position 12 with first visible 10 is child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		// The long-press menu is the latest dialog shown.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItemAtPosition(i).toString());
		}
		return titles;
	}

	/** Long-presses a list's row and picks the item of that title from its menu; the menu's titles. */
	public static List<String> longPress(ListView list, int position, String item) {
		List<String> titles = longPress(list, position);
		if (!titles.contains(item)) {
			throw new AssertionError("the menu has no \"" + item + "\"");
		}
		// indexOf gives the first of repeated titles, so a menu with the same title twice always
		// gets its first one.
		tapRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), titles.indexOf(item));
		return titles;
	}

	/** Chooses the spinner's item showing text, then lets the app's work run. */
	public static void choose(Spinner spinner, String text) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(spinner.getItemAtPosition(i).toString());
		}
		if (!items.contains(text)) {
			throw new AssertionError("no \"" + text + "\" in " + items);
		}
		// If the same text appears twice, the first item with it is chosen.
		spinner.setSelection(items.indexOf(text));
		AppHost.runTasks();
	}

	/** A finger taps the map at a pixel, then lets the app's work run. */
	public static void tap(MapView map, Point at) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make a tap, not a drag or a long press.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
		AppHost.runTasks();
	}
}
