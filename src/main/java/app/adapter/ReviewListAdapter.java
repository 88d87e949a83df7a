/*
 * Feeds a list view with one row per Review, showing both player names, the comment text and the
 * author's display name. getView builds a cell_review_list row only when the list view offers no
 * recycled row. It stores the four TextView lookups in a ReviewViewHolder kept as the row's tag,
 * and rebinds the texts on every call. setReviews replaces the list that getCount and getView
 * read.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Review;

import com.system.cirport.R;

import java.util.List;

public class ReviewListAdapter extends BaseAdapter {

    private Context context;

    List<Review> reviews;

    public ReviewListAdapter (Context context, List<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int getCount() {
        return reviews.size();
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
        // position runs from 0 to getCount() - 1, since the list view asks only for rows it
        // counted.
        Review review = reviews.get(position);
        ReviewViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.cell_review_list, null);
            viewHolder = new ReviewViewHolder();
            viewHolder.redPlayer = convertView.findViewById(R.id.textView_r_player);
            viewHolder.whitePlayer = convertView.findViewById(R.id.textView_w_player);
            viewHolder.content = convertView.findViewById(R.id.textView_content);
            viewHolder.createdBy = convertView.findViewById(R.id.textView_created_by);
            // The holder rides on the tag so that a recycled row skips the four findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ReviewViewHolder) convertView.getTag();
        }
        // Texts come from three parts of Review: player names from the match index, the body from
        // the comment, and the name from meta. Review's field initializers make each part non-null
        // on a new Review.
        viewHolder.redPlayer.setText(review.index.redPlayer);
        viewHolder.whitePlayer.setText(review.index.whitePlayer);
        viewHolder.content.setText(review.comment.content);
        viewHolder.createdBy.setText(review.meta.displayName);
        return convertView;
    }

    public class ReviewViewHolder {
        TextView redPlayer;
        TextView whitePlayer;
        TextView content;
        TextView createdBy;
    }
}
