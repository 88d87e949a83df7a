/*
 * Feeds a list view with one row per Schedule, showing its title, place and formatted period.
 * getView inflates cell_schedule_list only when no recycled row is offered. It keeps the three
 * TextViews in a ScheduleViewHolder stored as the row's tag, then sets all three texts on every
 * call so a reused row never shows stale data. setSchedules replaces the list that getCount and
 * getView read.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Schedule;
import app.util.DateUtils;

import com.system.cirport.R;

import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

    private Context context;

    List<Schedule> schedules;

    public ScheduleListAdapter (Context context, List<Schedule> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    /**
     * Only replaces the reference; the list view redraws after notifyDataSetChanged.
     */
    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        // schedules must be non-null; an empty list gives no rows.
        return schedules.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Schedule schedule = schedules.get(position);
        ScheduleViewHolder viewHolder;
        // Inflate and look up views only for brand-new rows; recycled rows bring their holder in
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_schedule_list, null);
            viewHolder = new ScheduleViewHolder();
            viewHolder.title = convertView.findViewById(R.id.textView_title);
            viewHolder.place = convertView.findViewById(R.id.textView_place);
            viewHolder.date = convertView.findViewById(R.id.textView_date);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ScheduleViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(schedule.title);
        viewHolder.place.setText(schedule.place);
        // The period's start and end are passed together with one pattern to
        // DateUtils.formatDateRange, which builds the single date string. The pattern is the same
        // one VideoListAdapter uses for a single date.
        viewHolder.date.setText(DateUtils.formatDateRange(schedule.period.start, schedule.period.end, "yyyy/MM/dd HH:mm"));
        return convertView;
    }

    public class ScheduleViewHolder {
        TextView title;
        TextView date;
        TextView place;
    }
}
