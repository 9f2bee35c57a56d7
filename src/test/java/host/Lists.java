package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Finding views by type, and a list row's long-press context menu, as a user meets them. */
public final class Lists {

	private Lists() {
	}

	/** The first view under root of the given type, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Scrolls the list to the row at position, long-presses it and picks entry from the context
	 * menu that opens; returns the menu's entries.
	 */
	public static List<String> longPress(ListView list, int position, String entry) {
		list.setSelection(position);
		AppHost.runTasks();
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> entries = new ArrayList<String>();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			entries.add(items.getItem(i).toString());
		}
		shadowOf(menu).clickOnItem(entries.indexOf(entry));
		AppHost.runTasks();
		return entries;
	}
}
