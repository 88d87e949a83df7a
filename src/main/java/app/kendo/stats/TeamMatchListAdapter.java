/*
 * Fills an Android list with one team-match summary row per Match2 from the cell_team_match_list
 * layout. Each row shows the match name, both team names, the date, the winner symbols, the point
 * totals and the win counts. Red values go on the team_r views and white values on the team_w
 * views. getView inflates a row only when no recycled view is given, and keeps its ten TextViews
 * in a ViewHolder on the row's tag.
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

public class TeamMatchListAdapter extends BaseAdapter {

    private Context context;
    List<Match2> matches;

    public TeamMatchListAdapter (Context context, List<Match2> matches) {
        this.context = context;
        this.matches = matches;
    }

    /**
     * Replaces only the list reference; the caller must call notifyDataSetChanged for the rows to
     * change.
     */
    public void setMatches (List<Match2> matches) {
        this.matches = matches;
    }

    @Override
    public int getCount() {
        return this.matches.size();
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
        TextView matchName;
        TextView teamRName;
        TextView teamWName;
        TextView teamRResult;
        TextView teamWResult;
        TextView teamRWinner;
        TextView teamWWinner;
        TextView teamRPoint;
        TextView teamWPoint;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Match2 match = matches.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.cell_team_match_list, null);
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
            holder.date = convertView.findViewById(R.id.textView_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.matchName.setText(match.meta.matchName);
        holder.teamRName.setText(match.redTeamName);
        holder.teamWName.setText(match.whiteTeamName);

        // The formatted date is set with no null check, unlike in MatchListAdapter2.
        String d = DateUtils.format(match.meta.date, "yyyy/MM/dd HH:mm");
        holder.date.setText(d);

        // Index 0 is shown for red and index 1 for white here and in the two arrays below, so each
        // array must hold at least two entries.
        String[] winStrs = match.getWinner().getSymbols();
        holder.teamRResult.setText(winStrs[0]);
        holder.teamWResult.setText(winStrs[1]);

        // Totals are turned into text with String.valueOf, because setText with an int would treat
        // the number as a resource id.
        int[] teamTotalPoint = match.countPoints();
        holder.teamRPoint.setText(String.valueOf(teamTotalPoint[0]));
        holder.teamWPoint.setText(String.valueOf(teamTotalPoint[1]));

        int[] teamTotalWin = match.countWins();
        holder.teamRWinner.setText(String.valueOf(teamTotalWin[0]));
        holder.teamWWinner.setText(String.valueOf(teamTotalWin[1]));

        return convertView;
    }
}
