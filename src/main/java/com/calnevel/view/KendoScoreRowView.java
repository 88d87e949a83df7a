/*
 * A score row with a position label and two player name fields, inflated from a layout into fields
 * inherited from MatchView. Finishing either name with the keyboard's done action removes focus
 * from that field. The view registers itself as the key listener for both names and as the focus
 * listener for the second. The background methods restyle the position label and the second player
 * field for a row placed on the left or the right side.
 */
package com.calnevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.system.cirport.R;

public class KendoScoreRowView extends MatchView {

    /**
     * Public so owners can set the position text directly.
     */
    public TextView position;

    public KendoScoreRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setView(context);
    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.kendo_score_row_view, this);

        position = view.findViewById(R.id.textView_position);
        player1Field = view.findViewById(R.id.textView_player1Name);
        player2Field = view.findViewById(R.id.textView_player2Name);
        teamAScoreView = view.findViewById(R.id.textView_inputScoreView1);
        teamBScoreView = view.findViewById(R.id.textView_inputScoreView2);
        scoreContainer = view.findViewById(R.id.linearLayout);
        nameEditContainer = view.findViewById(R.id.frameLayout);
        drawImage = view.findViewById(R.id.imageView_draw);

        // Key events from both name fields go to this view's inherited handler.
        player1Field.setOnKeyListener(this);
        player2Field.setOnKeyListener(this);

        player1Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only removes focus; the editor action itself is not consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    player1Field.clearFocus();
                }

                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        player2Field.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    player2Field.clearFocus();
                }

                return false;
            }
        });

        // Handles every drag event in the listener, so these three views' own drag handling does
        // not run.
        OnDragListener dragListener = new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        };

        player1Field.setOnDragListener(dragListener);
        player2Field.setOnDragListener(dragListener);
        position.setOnDragListener(dragListener);

        // Only the second player field reports focus changes to this view.
        player2Field.setOnFocusChangeListener(this);
    }

    /**
     * Sets a top-left corner background on the label and a bottom-left one on the second player
     * field; setRightBackgrounds mirrors this.
     */
    public void setLeftBackgrounds() {
        // Context.getDrawable needs API level 21 or later.
        position.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_top_left));
        player2Field.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_bottom_left));
    }

    public void setRightBackgrounds() {
        position.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_top_right));
        player2Field.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_bottom_right));
    }
}
