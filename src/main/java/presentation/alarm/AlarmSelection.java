/*
 * Activity that lists stored alarms, lets the user remove one by tapping it, and shows an
 * explanatory message when none remain. onCreate builds the whole view tree in code: a title
 * button that closes the screen, the ListView, a ScrollView holding the empty-state text, and
 * optionally an ad banner pinned to the bottom. Each onResume, and each confirmed removal, runs
 * updateAlarms. updateAlarms makes sure the alarm table exists, deletes alarms whose time has
 * passed and re-reads the rest. It then fills the list through CustomAlarmSelectionListAdapter and
 * shows either the list or the message.
 */
package presentation.alarm;

import GetMe2.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;
import java.util.Vector;

import presentation.PresentationUtil;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.util.AdUtil;
import source.util.AlarmUtil;
import source.util.DataConstants;

public class AlarmSelection extends ExtendedActivity
{

    private StandardTextView noAlarmsFoundText = null;
    private Button titleButton = null;
    private ListView alarmList = null;
    /**
     * Latest snapshot from the AlarmFactory; updateAlarms replaces it on every call and addAlarms
     * reads it.
     */
    private Alarm[]  alarms = null;
    /**
     * Created at field initialisation, with the activity itself as the context.
     */
    private AlarmFactory alarmFac = new AlarmFactory(this);
    private ScrollView sv;
    /**
     * Obtained in onCreate and handed to each new adapter for inflating rows.
     */
    private LayoutInflater mInflater;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.setGravity(Gravity.TOP);
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        LinearLayout ll = new LinearLayout(this);
        // The content column gets id 1. Its ABOVE rule refers to id 2, which the ad banner
        // receives below, so the column stops above the banner when one is added.
        ll.setId(1);
        ll.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llParams.addRule(RelativeLayout.ABOVE, 2);
        ll.setLayoutParams(llParams);
        ll.setBackgroundColor(getResources().getColor(R.color.Black));

        titleButton = new Button(this);
        titleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
        titleButton.setText("Alarms");
        titleButton.setTextSize(20f);
        titleButton.setTextColor(getResources().getColor(R.color.White));
        titleButton.setGravity(Gravity.CENTER);
        titleButton.setPadding(0,0,0,0);
        titleButton.setIncludeFontPadding(false);
        titleButton.setShadowLayer(5f, 2f, 2f, Color.BLACK);
        titleButton.setTypeface(null, Typeface.BOLD);
        // Tapping the title closes this activity.
        titleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlarmSelection.this.finish();
            }
        });
        ll.addView(titleButton);

        alarmList = new ListView(this);

        // The tap handler is attached only if the alarm table exists when the activity is created;
        // updateAlarms creates the table later, in onResume.
        if (alarmFac.doesTableExist())
        {
            alarmList.setSelected(false);
            alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    // The adapter's items are AlarmDataItem objects, so the cast yields the alarm
                    // behind the tapped row.
                    final AlarmDataItem data = (AlarmDataItem)parent.getItemAtPosition(position);

                    AlertDialog.Builder ad = new AlertDialog.Builder(AlarmSelection.this);
                    ad.setTitle("Remove alarm");
                    ad.setMessage("Would you like to remove this alarm?");
                    ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming cancels the alarm through AlarmUtil and then rebuilds the
                            // list. The removed row disappears, and the empty-state text appears
                            // if it was the last alarm.
                            AlarmUtil alarmUtil = new AlarmUtil(AlarmSelection.this);
                            alarmUtil.cancelAlarm(data.alarm);
                            updateAlarms();
                        }});
                    ad.setNeutralButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }});
                    // Any exception thrown while showing the dialog is swallowed, leaving the
                    // screen unchanged.
                    try
                    {
                        ad.create().show();
                    }
                    catch(Exception e)
                    {    }
                }
            });
        }
        registerForContextMenu(alarmList);
        ll.addView(alarmList);

        LinearLayout noAlarmsLL = new LinearLayout(this);
        noAlarmsLL.setOrientation(LinearLayout.VERTICAL);
        noAlarmsLL.setGravity(Gravity.TOP);

        // Screen density turns the 5-unit padding into pixels; at density 1.5 each side becomes
        // (int)7.5 = 7 pixels.
        final float SCALE = getResources().getDisplayMetrics().density;
        noAlarmsFoundText = new StandardTextView(this);
        noAlarmsFoundText.setText("No alarms have been set, to set an alarm long press a service displayed on the times screen and select 'Add Alarm'. Use this screen to remove any alarms that have been set.");
        noAlarmsFoundText.setTextSize(16f);
        noAlarmsFoundText.setTextColor(getResources().getColor(R.color.White));
        noAlarmsFoundText.setGravity(Gravity.LEFT);
        noAlarmsFoundText.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        noAlarmsFoundText.setPadding( (int)(5f * SCALE),  (int)(5f * SCALE),  (int)(5f * SCALE),  (int)(5f * SCALE));
        noAlarmsLL.addView(noAlarmsFoundText);

        // updateAlarms makes either this scroll view or the list visible, never both.
        sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        sv.addView(noAlarmsLL);
        ll.addView(sv);

        rl.addView(ll);

        // The banner is added only when Application allows ads. Its ad unit depends on the
        // location, and requests are flagged as tests in dev mode.
        if(Application.isDisplayAds(this))
        {
            final AdView ad = new AdView(this, AdSize.BANNER, DataConstants.getAdUnitId(Application.getLocation(getApplicationContext())));
            // Id 2 matches the ABOVE rule on the content column.
            ad.setId(2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ad.setLayoutParams(lp);
            AdRequest adReq = new AdRequest();
            adReq.setTesting(Application.isDevMode(getApplicationContext()));
            ad.loadAd(adReq);
            rl.addView(ad);
            AdUtil.addListenerToAddView(getApplicationContext(), ad);
        }

        setContentView(rl);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshing here reloads the list each time the screen returns to the foreground, not
        // only on creation.
        updateAlarms();
    }

    private void updateAlarms()
    {
        // Creates the table on first use so the retrieval below has something to query.
        if (!alarmFac.doesTableExist())
        {
           alarmFac.buildTable();
        }

        alarms = alarmFac.retrieveAllAlarms();

        // remove alarms that are no longer valid
        Date currentTime = new Date();
        // Alarms whose time is earlier than the current epoch milliseconds are deleted from the
        // store. The array itself is not changed, which is why it is read again afterwards.
        for (int i=0;i<alarms.length;i++)
        {
            if (currentTime.getTime() > alarms[i].getTime())
            {
                alarmFac.deleteAlarm(alarms[i].getId());
            }
        }

        // re-read the alarms
        alarms = alarmFac.retrieveAllAlarms();

        // add alarms to list
        if (alarms != null && alarms.length > 0)
        {
            // A corrupt database produces an error dialog, but the list is still made visible
            // below.
            try
            {
                addAlarms();
            }
            catch(SQLiteDatabaseCorruptException e)
            {
                PresentationUtil.createDialog(this, "Error", "Unfortunately the database is corrupt, have you been having trouble with your SD card? A faulty SD card is probably the cause. Please try installing the database again using the 'Settings' menu.");
            }

            sv.setVisibility(View.GONE);
            alarmList.setVisibility(View.VISIBLE);
        }
        else
        {
            sv.setVisibility(View.VISIBLE);
            alarmList.setVisibility(View.GONE);
        }
    }

    private void addAlarms()
    {
        // Wraps each alarm in an AlarmDataItem and installs a new adapter, replacing the previous
        // one on every refresh.
        Vector<AlarmDataItem> data = new Vector<AlarmDataItem>();
        for (int i=0;i<alarms.length;i++)
        {
            AlarmDataItem adi = new AlarmDataItem(alarms[i]);
            data.add(adi);
        }
        CustomAlarmSelectionListAdapter adapter = new CustomAlarmSelectionListAdapter(this, R.layout.alarm_listview, R.id.text, data, mInflater);
        alarmList.setAdapter(adapter);
    }
}
