/*
 * Wraps one Alarm so list adapters can hold and expose it.
 */
package presentation.alarm;

import source.db.alarm.Alarm;

public class AlarmDataItem {
    protected source.db.alarm.Alarm alarm = null;

    public AlarmDataItem(Alarm alarm)
    {
        this.alarm = alarm;
    }
}
