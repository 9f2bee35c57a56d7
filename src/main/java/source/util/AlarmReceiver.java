package source.util;

import GetMe2.source.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import presentation.alarm.AlarmSelection;

/**
 * Receives a fired service alarm (scheduled by AlarmUtil) and posts a notification with the
 * alarm's title and note, which opens the alarm list when tapped.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/** Each posted alarm gets its own notification id, so alarms firing together all show. */
	private static int notificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String note = intent.getStringExtra("note");

		// Every alarm uses request code 0 and the same Intent, so they all share one PendingIntent
		// that opens the alarm list.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, AlarmSelection.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.alarm)
				.setTicker(intent.getStringExtra("type"))
				.setContentTitle(title)
				.setContentText(note)
				.setContentIntent(contentIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.getNotification();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The pre-increment makes the first id 1. The counter is static and restarts at 0 in a new
		// process, so a new alarm can then replace a notification still showing under the same id.
		nm.notify(++notificationId, notification);
	}
}
