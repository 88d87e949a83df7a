/*
 * Feeds a list view with one row per Member, each showing the member's name. getView inflates
 * cell_member_list only when no recycled row is offered. It caches the TextView in a
 * MemberViewHolder kept as the row's tag, so findViewById runs once per row view. The adapter
 * reads the caller's list directly, so getCount and getView see whatever list setMembers last
 * stored.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Member;

import com.system.cirport.R;

import java.util.List;

/**
 * Row count comes from the list size; item and id lookups are not used to build rows.
 */
public class MemberListAdapter extends BaseAdapter {

    private Context context;

    List<Member> members;

    public MemberListAdapter (Context context, List<Member> members) {
        this.context = context;
        this.members = members;
    }

    /**
     * Only swaps the reference; rows on screen change once notifyDataSetChanged is next called on
     * this adapter.
     */
    public void setMembers(List<Member> members) {
        this.members = members;
    }

    @Override
    public int getCount() {
        // members must be non-null here; an empty list gives zero rows.
        return members.size();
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
        Member member = members.get(position);
        MemberViewHolder viewHolder;
        // A null convertView means a new row must be built; otherwise the row and its cached
        // holder are reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_member_list, null);
            viewHolder = new MemberViewHolder();
            viewHolder.name = convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(member.name);
        return convertView;
    }

    public class MemberViewHolder {
        TextView name;
    }
}
