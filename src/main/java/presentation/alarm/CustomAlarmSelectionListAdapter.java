/*
 * Adapter that turns AlarmDataItem rows into list views for the alarm screen. getView reuses a
 * recycled row when given one. A ViewHolder stored as the row's tag finds each child view once and
 * caches it. For each row, getView looks up the alarm's route to choose a transport icon, then
 * fills the time, date, title and description from the alarm.
 */
package presentation.alarm;

import GetMe2.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import source.Application;
import source.db.routes.Routes;
import source.db.routes.RoutesFactory;
import source.helpers.DrawableItemHelper;
import source.util.DBAdapter;
import source.util.DateUtil;

public class CustomAlarmSelectionListAdapter extends ArrayAdapter<AlarmDataItem>
{
    DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
    private LayoutInflater mInflater;

    public CustomAlarmSelectionListAdapter(Context context, int resource, int textViewResourceId, List<AlarmDataItem> objects, LayoutInflater minflater)
    {
        super(context, resource, textViewResourceId, objects);
        mInflater = minflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AlarmDataItem rowData = getItem(position);

        // Only a freshly inflated row gets a new ViewHolder; recycled rows already carry one as
        // their tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.alarm_listview, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ImageView routeTypeImage = holder.getRouteTypeImage();
        RoutesFactory routesFac = new RoutesFactory(getContext());
        Routes route;
        // The route lookup depends on the database version. When it equals
        // UPDATED_DATABASE_VERSION the alarm's route id goes through retrieveRouteIdByHist; for
        // any other version the same id goes through retrieveRouteId.
        if (Application.getDBVersion(getContext()) == DBAdapter.UPDATED_DATABASE_VERSION)
        {
            route = routesFac.retrieveRouteIdByHist(rowData.alarm.getRouteIdHist());
        }
        else
        {
            route = routesFac.retrieveRouteId(rowData.alarm.getRouteIdHist());
        }
        // The route's type selects the transport icon, which is set as the image's background.
        routeTypeImage.setBackgroundResource(drawableItemHelper.getImageResourceForTransportType(route.getRouteType(), DrawableItemHelper.TRANSPORT_ICON));

        // The alarm time is read as epoch milliseconds; the same Date feeds both the time label
        // and the date label.
        Date alarmDate = new Date(rowData.alarm.getTime());

        TextView time = holder.getTime();
        time.setText(DateUtil.dateToStringHH24colonMM(alarmDate));

        TextView date = holder.getDate();
        date.setText(DateUtil.dateToStringDMMMMMYYYY(alarmDate));

        TextView title = holder.getTitle();
        title.setText(rowData.alarm.getTitle());

        TextView description = holder.getDescription();
        description.setText(rowData.alarm.getDescription());

        return convertView;
    }

    /**
     * Each getter finds its view with findViewById on the first call and returns the cached
     * reference afterwards.
     */
    private class ViewHolder
    {
        private View mRow;
        private ImageView routeTypeImage = null;
        private TextView time = null;
        private TextView date = null;
        private TextView title = null;
        private TextView description = null;

        public ViewHolder(View row) {mRow = row;}

        public ImageView getRouteTypeImage()
        {
            if (routeTypeImage == null)
            {
                routeTypeImage = (ImageView) mRow.findViewById(R.id.routeTypeImage);
            }
            return routeTypeImage;
        }

        public TextView getTime()
        {
            if (time == null)
            {
                time = (TextView) mRow.findViewById(R.id.time);
            }
            return time;
        }

        public TextView getDate()
        {
            if (date == null)
            {
                date = (TextView)mRow.findViewById(R.id.date);
            }
            return date;
        }

        public TextView getTitle()
        {
            if (title == null)
            {
                title = (TextView)mRow.findViewById(R.id.title);
            }
            return title;
        }
        public TextView getDescription()
        {
            if (description == null)
            {
                description = (TextView)mRow.findViewById(R.id.description);
            }
            return description;
        }
    }
}
