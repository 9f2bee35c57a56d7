/*
 * Schedules and cancels one-shot system alarms that broadcast to AlarmReceiver, and keeps a row
 * for each alarm in the alarm table. setAlarm stores the alarm, creating the table first if it is
 * missing, then registers a PendingIntent keyed by the alarm id. cancelAlarm rebuilds a
 * PendingIntent with the same id and receiver to cancel it, then deletes the row. Both methods
 * show a long toast.
 */
package source.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;

public class AlarmUtil {

	private Context context;
	
	
	public AlarmUtil(Context c) {
		this.context = c;
	}


	public void setAlarm(Alarm alarm) {
        Intent alarmintent = new Intent(context, AlarmReceiver.class);
        alarmintent.putExtra("title",alarm.getGeneratedTitle());
        alarmintent.putExtra("note", alarm.getGeneratedDescription());
        alarmintent.putExtra("type", alarm.getGeneratedMessageType());
        alarmintent.putExtra("routeType", alarm.getRoute().getRouteType());
        
        
        AlarmFactory alarmFac = new AlarmFactory(context);
        if (!alarmFac.doesTableExist()) {
        	alarmFac.createTable();
        }
        alarmFac.insert(alarm);
        
        // The alarm id is used as the request code of the system alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm.getAlarmId(),alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP treats alarm.getTime() as wall-clock milliseconds since the epoch and wakes
		// the device when the alarm is due.
		am.set(AlarmManager.RTC_WAKEUP, alarm.getTime(), sender);
		Toast.makeText(context, alarm.getGeneratedPostMessage(),Toast.LENGTH_LONG).show();
        }
	

	public void cancelAlarm(Alarm alarm) {
		// No extras are needed here: Android matches PendingIntents by request code and intent
		// target, not by extras, so this finds the one made in setAlarm.
		Intent alarmintent = new Intent(context, AlarmReceiver.class);
		
        // The alarm id is used as the request code of the system alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, alarm.getAlarmId(),alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		AlarmFactory alarmFac = new AlarmFactory(context);
		// The row is removed by getId, while the system alarm is keyed by getAlarmId.
		alarmFac.deleteAlarm(alarm.getId());
		Toast.makeText(context, "Alarm removed",Toast.LENGTH_LONG).show();
	}
}
