/*
 * Binds a list of Game2 items to rows of the score_movie_list layout. getView inflates a row only
 * when no recycled view is passed in, keeps its four TextViews in a ViewHolder set as the view's
 * tag, and on reuse reads them back from that tag. Each row then shows the game name, team name,
 * player name and score of the item at its position.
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

public class ScoreListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so getCount and getView see later changes made to it.
     */
    List<Game2> items;
    /**
     * Caches the row's text views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView gameNameView;
        TextView teamNameView;
        TextView playerNameView;
        TextView resultView;
    }
    public ScoreListAdapter(Context context, List<Game2> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View view, ViewGroup parent) {

        Game2 item = items.get(position);
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The row is inflated with a null parent, so layout params from the row's root in the
            // XML are not applied.
            view = inflater.inflate(R.layout.score_movie_list, null);
            holder = new ViewHolder();

            holder.gameNameView = view.findViewById(R.id.textView_game_score_list_gamename);
            holder.teamNameView = view.findViewById(R.id.textView_game_score_list_teamname);
            holder.playerNameView = view.findViewById(R.id.textView_game_score_list_playername);
            holder.resultView = view.findViewById(R.id.textView_game_score_list_result);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.gameNameView.setText(item.getGameName());
        holder.teamNameView.setText(item.getTeamName(false));
        holder.playerNameView.setText(item.getPlayerName(false));
        holder.resultView.setText(item.getScore(true));

        return view;
    }
}
