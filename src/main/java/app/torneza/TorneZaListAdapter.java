/*
 * Shows preset teams in a list, one row per TorneZa with its team name and a single line of player
 * names. Row views are reused, and a ViewHolder kept in each view's tag holds that row's
 * TextViews.
 */
package app.torneza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.cirport.R;

import java.util.List;

public class TorneZaListAdapter extends BaseAdapter {

    List<TorneZa> teams;
    private Context context;

    public TorneZaListAdapter( Context c, List<TorneZa> teams ){
        this.context = c;
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    /**
     * Always returns null, and getItemId always returns 0, so click handlers have to look the team
     * up in their own list by position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        TorneZa team = teams.get( index );

        if( view == null ){
            LayoutInflater inflater = LayoutInflater.from( context );
            view = inflater.inflate( R.layout.preset_team_list, null );

            viewHolder = new ViewHolder();
            viewHolder.teamNameView = view.findViewById( R.id.textView_preset_team_list_team_name );
            viewHolder.playerNameView = view.findViewById( R.id.textView_preset_team_list_player_name );

            view.setTag( viewHolder );
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Builds the player line by removing every "未設定" from each name and joining the results
        // with " ・ ". Names ["A", "未設定", "B"] give "A ・  ・ B": the separator stays even where a
        // name becomes empty. An empty list gives an empty string.
        String torneZaPlayersName = "";
        int playersCount = team.playerNames.size();
        for( int ii = 0; ii < playersCount; ii++ ){
            torneZaPlayersName += team.playerNames.get( ii ).replace( "未設定", "" );
            if( ii < playersCount - 1 ){
                torneZaPlayersName += " ・ ";
            }
        }

        viewHolder.teamNameView.setText( team.teamName );
        viewHolder.playerNameView.setText( torneZaPlayersName );

        return view;
    }

    public class ViewHolder{
        TextView teamNameView, playerNameView;
    }

}
