/*
 * Widget configuration activity whose creation only runs the inherited ExtendedActivity setup.
 */
package presentation.widget;

import android.os.Bundle;

import source.activities.ExtendedActivity;

public class WidgetConfiguration extends ExtendedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
