/*
 * Fills an Android list with one row per Match2 from the individual_match_list_cell layout. Each
 * row shows the match name, the red and white team names, the first game's two players with their
 * display text, and the match date. Red goes to the team A views and white to the team B views.
 * getView inflates a row only when no recycled view is given, and keeps the found TextViews in a
 * ViewHolder on the row's tag for reuse.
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

public class MatchListAdapter2 extends BaseAdapter {

    private Context context;
    List<Match2> matches;

    public MatchListAdapter2 (Context context, List<Match2> matches) {
        this.context = context;
        this.matches = matches;
    }

    /**
     * Replaces only the list reference; the rows change once the caller calls
     * notifyDataSetChanged.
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
        TextView teamAName;
        TextView teamAPlayerName;
        TextView teamAScore;
        TextView teamBScore;
        TextView teamBName;
        TextView teamBPlayerName;
        TextView date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every match needs at least one game, since games.get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Match2 match = matches.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.individual_match_list_cell, null);
            holder = new ViewHolder();
            holder.matchName = convertView.findViewById(R.id.textView_match_name);
            holder.teamAName = convertView.findViewById(R.id.textView_teamAName);
            holder.teamAPlayerName = convertView.findViewById(R.id.textView_teamAPlayerName);
            holder.teamAScore = convertView.findViewById(R.id.textView_teamAScore);
            holder.teamBScore = convertView.findViewById(R.id.textView_teamBScore);
            holder.teamBName = convertView.findViewById(R.id.textView_teamBName);
            holder.teamBPlayerName = convertView.findViewById(R.id.textView_teamBPlayerName);
            holder.date = convertView.findViewById(R.id.textView_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.matchName.setText(match.meta.matchName);
        holder.teamAName.setText(match.redTeamName);
        holder.teamAPlayerName.setText(match.games.get(0).redPlayer.label);
        holder.teamAScore.setText(match.games.get(0).redPlayer.getDisplayText());
        holder.teamBScore.setText(match.games.get(0).whitePlayer.getDisplayText());
        holder.teamBName.setText(match.whiteTeamName);
        holder.teamBPlayerName.setText(match.games.get(0).whitePlayer.label);
        // When formatting yields null, the date view keeps the text it already had.
        String d = DateUtils.format(match.meta.date, "yyyy/MM/dd HH:mm");
        if (d != null) {
            holder.date.setText(d);
        }

        return convertView;
    }
}
