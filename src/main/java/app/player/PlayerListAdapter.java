/*
 * Shows a list of PlayerData in a list view, one row per player with the player's name and gender.
 * Row views are reused, and a ViewHolder kept in each view's tag holds that row's TextViews.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.system.cirport.R;

import java.util.List;

public class PlayerListAdapter extends BaseAdapter {

    List<PlayerData> players;
    private Context context;

    public PlayerListAdapter(Context context, List<PlayerData> players){
        this.context = context;
        this.players = players;
    }

    /**
     * Only replaces the list reference; the caller has to call notifyDataSetChanged before the
     * visible rows show the new list.
     */
    public void setPlayers( List<PlayerData> players ){
        this.players = players;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    /**
     * Always returns null, and getItemId always returns 0, so callers read players from their own
     * list by position.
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
        PlayerData player = players.get( index );

        // A new row is inflated and its TextViews are looked up once. A recycled row brings its
        // ViewHolder in the tag, which skips findViewById.
        if( view == null ){
            LayoutInflater inflater = LayoutInflater.from( context );
            view = inflater.inflate( R.layout.player_list, null );

            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById( R.id.textView_player_list_name );
            viewHolder.genderView = view.findViewById( R.id.textView_player_list_gender );

            view.setTag( viewHolder );
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.nameView.setText( player.playerName );
        viewHolder.genderView.setText( player.gender );

        return view;
    }

    public class ViewHolder{
        TextView nameView, genderView;
    }

}
