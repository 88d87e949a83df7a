/*
 * Shows a list of team name strings, one row per name, reusing row views through a ViewHolder
 * cached in each view's tag.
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

public class TeamListAdapter2 extends BaseAdapter {
	
	List<String> teamNames;
	private Context context;
	
	public TeamListAdapter2(Context context, List<String> teamNames) {
		this.context = context;
		this.teamNames = teamNames;
	}
	
	@Override
	public int getCount() {
		return teamNames.size();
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
		String teamName = teamNames.get(position);
		
		ViewHolder holder;
		
		// Inflation and the findViewById lookup happen only for a fresh row; a recycled row takes
		// its holder from the tag, and the text is reset on both paths so no old name stays.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.team_list, null);
			
			holder = new ViewHolder();
			holder.teamNameView = convertView.findViewById(R.id.textView_team_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.teamNameView.setText(teamName);
		
		return convertView;
	}
	
	public class ViewHolder {
		TextView teamNameView;
	
	}

}
