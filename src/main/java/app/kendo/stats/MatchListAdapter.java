/*
 * Adapter that fills one list row per MatchRecord2 with team names, date, result marks, points and
 * win counts. Each getView call builds a fresh Match2 from the record and reads every displayed
 * value from it, so nothing computed is cached between calls. Rows are recycled through a
 * ViewHolder stored in the view's tag, so findViewById runs only when a new row is inflated. The
 * list passed to the constructor is kept by reference, so changes to it show after the adapter is
 * told to refresh.
 */
package app.kendo.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.cirport.R;

import app.util.DateUtils;

import java.util.List;

public class MatchListAdapter extends BaseAdapter {

	private Context context;
	List<MatchRecord2> records;
	
	public MatchListAdapter(Context context, List<MatchRecord2> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		// The row count follows the shared list's current size, so records must be added to or
		// removed from that list, not a copy.
		return records.size();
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
		ViewHolder holder;
		// The Match2 is rebuilt on every call, including for recycled views, so the row always
		// reflects the record's current contents.
		Match2 theMatch = new Match2();
		MatchRecord2 aRec = records.get(position);
		theMatch.applyRecord(aRec);

		// Android passes null when it has no old row to reuse; only then is the layout inflated
		// and its views looked up once.
		if (convertView == null) {
			// convertViewがない場合は新しく作成
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_team_match_list, null);

			holder = new ViewHolder();
			holder.matchName = convertView.findViewById(R.id.textView_match_name);
			holder.teamRName = convertView.findViewById(R.id.textView_team_r_name);
			holder.teamWName = convertView.findViewById(R.id.textView_team_w_name);
			holder.teamRResult = convertView.findViewById(R.id.textView_team_r_result);
			holder.teamWResult = convertView.findViewById(R.id.textView_team_w_result);
			holder.teamRWinner = convertView.findViewById(R.id.textView_team_r_winner);
			holder.teamWWinner = convertView.findViewById(R.id.textView_team_w_winner);
			holder.teamRPoint = convertView.findViewById(R.id.textView_team_r_point);
			holder.teamWPoint = convertView.findViewById(R.id.textView_team_w_point);
			holder.dateView = convertView.findViewById(R.id.textView_date);
			// Storing the holder as the tag is what lets the else branch recover the same
			// TextViews from a recycled row.
			convertView.setTag(holder);
		} else {
			// convertViewが再利用された場合
			holder = (ViewHolder) convertView.getTag();
		}

		// Viewに表示データをセット
		holder.matchName.setText(theMatch.meta.matchName);
		holder.teamRName.setText(theMatch.redTeamName);
		holder.teamWName.setText(theMatch.whiteTeamName);
		holder.dateView.setText(DateUtils.format(theMatch.meta.date, "yyyy/MM/dd HH:mm"));
		// Index 0 of each pair goes to the red team's views and index 1 to the white team's, here
		// and in the points and wins below.
		String[] result = theMatch.getWinner().getSymbols();
		holder.teamRResult.setText(result[0]);
		holder.teamWResult.setText(result[1]);
		int[] points = theMatch.countPoints();
		holder.teamRPoint.setText(String.valueOf(points[0]));
		holder.teamWPoint.setText(String.valueOf(points[1]));
		int[] wins = theMatch.countWins();
		holder.teamRWinner.setText(String.valueOf(wins[0]));
		holder.teamWWinner.setText(String.valueOf(wins[1]));

		return convertView;
	}
	
	/**
	 * Caches the row's TextViews so a recycled row skips repeated view lookups.
	 */
	public class ViewHolder {
		TextView matchName;
		TextView teamRName;
		TextView teamWName;
		TextView teamRResult;
		TextView teamWResult;
		TextView teamRWinner;
		TextView teamWWinner;
		TextView teamRPoint;
		TextView teamWPoint;
		TextView dateView;
	}

}
