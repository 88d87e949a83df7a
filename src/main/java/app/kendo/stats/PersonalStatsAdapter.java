/*
 * Binds a list of PlayerStats to list rows showing each entry's team name, player name and last
 * update text; the row count follows the list's size.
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

public class PersonalStatsAdapter extends BaseAdapter {
	
	List<PlayerStats> stats;
	private Context context;
	
	public PersonalStatsAdapter(Context context, List<PlayerStats> stats) {
		this.context = context;
		this.stats = stats;
	}
	
	@Override
	public int getCount() {
		return stats.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayerStats ps = stats.get(position);
		
		ViewHolder holder;
		
		// A new row is inflated only when no recycled view is given; its three TextViews are
		// looked up once and cached in a ViewHolder stored as the view's tag, so recycled rows
		// skip findViewById.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.personal_stats_list, null);
			
			holder = new ViewHolder();
			holder.teamNameView = convertView.findViewById(R.id.textView_personal_stats_list_team_name);
			holder.playerNameView = convertView.findViewById(R.id.textView_personal_stats_list_player_name);
			holder.lastUpdateView = convertView.findViewById(R.id.textView_personal_stats_list_lastupdate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Text is set on every call, recycled or not, so a reused row never keeps the previous
		// entry's values.
		holder.teamNameView.setText(ps.teamName);
		holder.playerNameView.setText(ps.playerName);
		holder.lastUpdateView.setText(ps.lastUpdate);
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView teamNameView;
		TextView playerNameView;
		TextView lastUpdateView;
	}

}
