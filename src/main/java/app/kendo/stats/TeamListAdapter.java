/*
 * Fills an Android list with one text row per name from the team_list layout. A row is inflated
 * only when no recycled view is given, and its TextView is kept in a ViewHolder on the row's tag.
 * The row count follows the size of the current list.
 */
package app.kendo.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.cirport.R;

import java.util.List;

public class TeamListAdapter extends BaseAdapter {

    public enum ListMode {
        player,
        team,
        none;
    }

    private Context context;
    List<String> teamNames;

    public TeamListAdapter (Context context, List<String> teamNames) {
        this.context = context;
        this.teamNames = teamNames;
    }

    /**
     * Swaps only the list reference; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setTeamNames (List<String> teamNames) {
        this.teamNames = teamNames;
    }

    @Override
    public int getCount() {
        return this.teamNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        TextView teamName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String teamName = teamNames.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.team_list, null);
            holder = new ViewHolder();
            holder.teamName = convertView.findViewById(R.id.textView_team_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.teamName.setText(teamName);

        return convertView;
    }
}
