/*
 * Feeds a list view with one row per Video, showing its title, formatted date and match name.
 * getView inflates cell_video_list only when no recycled row is offered. It keeps the three
 * TextViews in a VideoViewHolder set as the row's tag. The texts are rebound on every call, so
 * reused rows pick up the new video. setVideos replaces the list that getCount and getView read.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Video;
import app.util.DateUtils;

import com.system.cirport.R;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context context;

    List<Video> videos;

    public VideoListAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged for the rows to update.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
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
        Video video = videos.get(position);
        VideoViewHolder viewHolder;
        // New rows get inflated and their views cached; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_video_list, null);
            viewHolder = new VideoViewHolder();
            viewHolder.title = convertView.findViewById(R.id.textView_title);
            viewHolder.date = convertView.findViewById(R.id.textView_date);
            viewHolder.matchName = convertView.findViewById(R.id.textView_match_name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(video.title);
        // video.date stays null until Video.updateFromMap sees a "date" entry, so videos built
        // without one hand null to DateUtils.format.
        viewHolder.date.setText(DateUtils.format(video.date, "yyyy/MM/dd HH:mm"));
        viewHolder.matchName.setText(video.matchName);
        return convertView;
    }

    public class VideoViewHolder {
        TextView title;
        TextView date;
        TextView matchName;
    }
}
