/*
 * A match row with two team name fields and two player fields, built by inflating a layout into
 * itself and filling fields inherited from MatchView. The constructor inflates first and then
 * reads the "hint" attribute, because the hint step needs the fields to exist. Team names go
 * through TextNormalizer when written with setTeamAName or setTeamBName and when read with the
 * getters. clearInputs and setEnabled extend the inherited behaviour to the two team fields.
 */
package com.calnevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.system.cirport.TextNormalizer;

import com.raldazo.view.kendo.cirport.FocusEditText;
import com.system.cirport.R;

public class IndividualMatchView extends MatchView {
    /**
     * Public so callers can reach the team name fields directly; both are set in setView.
     */
    public FocusEditText teamANameView, teamBNameView;

    public IndividualMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView(context);
        setAttributeSet(attrs);
    }

    private void setAttributeSet(AttributeSet attribute) {
        // Read with no namespace; if the attribute is absent it counts as false and every hint
        // stays unset.
        boolean hint = attribute.getAttributeBooleanValue(null, "hint", false);

        if (hint) {
            if (teamANameView != null) teamANameView.setHint("Team");

            if (teamBNameView != null) teamBNameView.setHint("Team");

            if (player1Field != null) player1Field.setHint("Player");

            if (player2Field != null) player2Field.setHint("Player");
        }
    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.individual_match_view, this);

        teamANameView = view.findViewById(R.id.editText_teamAName);
        teamBNameView = view.findViewById(R.id.editText_teamBName);
        player1Field = view.findViewById(R.id.editText_teamAPlayerName);
        player2Field = view.findViewById(R.id.editText_teamBPlayerName);
        teamAScoreView = view.findViewById(R.id.textView_inputScoreView1);
        teamBScoreView = view.findViewById(R.id.textView_inputScoreView2);
        scoreContainer = view.findViewById(R.id.linearLayout);

        // This view is the key listener for all four text fields.
        player1Field.setOnKeyListener(this);
        player2Field.setOnKeyListener(this);
        teamANameView.setOnKeyListener(this);
        teamBNameView.setOnKeyListener(this);

        // Returning true marks each drag event as handled by the listener, so the fields' own drag
        // handling does not run.
        OnDragListener dragListener = new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        };

        teamANameView.setOnDragListener(dragListener);
        teamBNameView.setOnDragListener(dragListener);
        player1Field.setOnDragListener(dragListener);
        player2Field.setOnDragListener(dragListener);
    }

    @Override
    public void clearInputs() {
        // Clears the inherited fields first, then both team names.
        super.clearInputs();
        teamANameView.setText("");
        teamBNameView.setText("");
    }

    public String getTeamAName() {
        // Reads go through TextNormalizer, while setMatchValues stores the raw text unformatted.
        return TextNormalizer.normalize(teamANameView.getText().toString());
    }

    public String getTeamBName() {
        // Same normalization as getTeamAName.
        return TextNormalizer.normalize(teamBNameView.getText().toString());
    }

    public void setMatchValues(String teamANameValue, String teamBNameValue,
                               String player1Value, String player2Value, String itemset1,
                               String itemset2) {

        teamANameView.setText(teamANameValue);
        teamBNameView.setText(teamBNameValue);
        player1Field.setText(player1Value);
        player2Field.setText(player2Value);
        // Each score view receives its own itemset string.
        teamAScoreView.setItemset(itemset1);
        teamBScoreView.setItemset(itemset2);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to the inherited setTextFieldsEnable instead of super.setEnabled, then
        // applies it to both team name fields.
        super.setTextFieldsEnable(enabled);
        teamANameView.setEnabled(enabled);
        teamBNameView.setEnabled(enabled);
    }

    public void setTeamAName(String teamAName) {
        // Stored already normalized, so reading it back through getTeamAName normalizes it a
        // second time.
        teamANameView.setText(TextNormalizer.normalize(teamAName));
    }

    public void setTeamBName(String teamBName) {
        teamBNameView.setText(TextNormalizer.normalize(teamBName));
    }
}
