/*
 * A result cell that shows a position label, a win, lose or draw symbol for each team, and a pair
 * of scores for each team. updateResult compares the first score pair and falls back to the
 * second, sets the symbols through setWinnerTeam, then stores and shows the scores with setScores.
 * formatTeamScore later reads the same four stored numbers. Each text view starts with a drag
 * listener that accepts every event, and setDragListener replaces it with a TextDragListener from
 * the caller.
 */
package com.calnevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draggable.view.cirport.TextDragListener;
import com.system.cirport.R;

import java.util.HashMap;
import java.util.Map;

public class KendoScoreResultView extends LinearLayout {

    /**
     * Public so owners can set texts and backgrounds directly.
     */
    public TextView position;
    public TextView team1Result;
    public TextView team2Result;

    public TextView team1Score;
    public TextView team2Score;

    /**
     * Win, Lose and Draw key the symbol map; Team1Win, Team2Win and Draw are the outcomes passed
     * to setWinnerTeam.
     */
    enum ResultType {Win, Lose, Draw, Team1Win, Team2Win}

    /**
     * Filled once in the constructor; only Win, Lose and Draw have entries.
     */
    private Map<ResultType, String> resultSymbols = new HashMap<KendoScoreResultView.ResultType, String>();

    /**
     * Last values given to setScores, all 0 before the first call.
     */
    private int teamAFirstScore = 0;
    private int teamBFirstScore = 0;
    private int teamASecondScore = 0;
    private int teamBSecondScore = 0;

    public KendoScoreResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setView(context);
        initResultSymbols();
    }

    private void initResultSymbols() {
        resultSymbols.put(ResultType.Win, "○");
        resultSymbols.put(ResultType.Lose, "×");
        resultSymbols.put(ResultType.Draw, "△");
    }

    private void setView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.kendo_score_result_view,
                this);

        position = view.findViewById(R.id.textView_position);
        team1Result = view.findViewById(R.id.textView_team1Result);
        team2Result = view.findViewById(R.id.textView_team2Result);
        team1Score = view.findViewById(R.id.textView_team1Score);
        team2Score = view.findViewById(R.id.textView_team2Score);

        OnDragListener dragListener = new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        };

        position.setOnDragListener(dragListener);
        team1Result.setOnDragListener(dragListener);
        team2Result.setOnDragListener(dragListener);
        team1Score.setOnDragListener(dragListener);
        team2Score.setOnDragListener(dragListener);
    }

    /**
     * After setScores(3, 1, 2, 0), TeamA with delimiter "-" gives "3-2"; any team other than TeamA
     * gets the TeamB pair.
     */
    public String formatTeamScore(MatchFormatResolver.Team team, String scoreDelimiter) {
        if (team == MatchFormatResolver.Team.TeamA) {
            return teamAFirstScore + scoreDelimiter + teamASecondScore;
        } else {
            return teamBFirstScore + scoreDelimiter + teamBSecondScore;
        }
    }

    public String formatPair(int first, int second) {
        return first + "/" + second;
    }

    /**
     * The first pair decides, and the second pair decides only when a1 equals b1. For (1, 1, 3, 2)
     * team 1 wins on the second pair; for (2, 2, 1, 1) the result is a draw.
     */
    public void updateResult(int a1, int b1, int a2, int b2) {
        if (a1 > b1) {
            setWinnerTeam(ResultType.Team1Win);
        } else if (a1 < b1) {
            setWinnerTeam(ResultType.Team2Win);
        } else if (a2 > b2) {
            setWinnerTeam(ResultType.Team1Win);
        } else if (a2 < b2) {
            setWinnerTeam(ResultType.Team2Win);
        } else {
            setWinnerTeam(ResultType.Draw);
        }

        // Runs after the symbols are set, whatever the outcome.
        setScores(a1, b1, a2, b2);
    }

    public void setRightBackgrounds() {
        position.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_top_right));

        team2Result.setBackground(getContext().getDrawable(
                R.drawable.background_score_view_bottom_right));
    }

    public void setScores(int a1, int b1, int a2, int b2) {
        teamAFirstScore = a1;
        teamBFirstScore = b1;
        teamASecondScore = a2;
        teamBSecondScore = b2;

        // Each team's two scores share one text, so a1 of 3 and a2 of 2 show as "3/2".
        team1Score.setText(formatPair(a1, a2));
        team2Score.setText(formatPair(b1, b2));
    }

    public void setDragListener(TextDragListener dragListener) {
        position.setOnDragListener(dragListener);
        team1Result.setOnDragListener(dragListener);
        team2Result.setOnDragListener(dragListener);
        team1Score.setOnDragListener(dragListener);
        team2Score.setOnDragListener(dragListener);
    }

    /**
     * Only Team1Win, Team2Win and Draw change the labels; passing Win or Lose leaves both texts as
     * they were.
     */
    public void setWinnerTeam(ResultType result) {
        if (result == ResultType.Team1Win) {
            team1Result.setText(resultSymbols.get(ResultType.Win));
            team2Result.setText(resultSymbols.get(ResultType.Lose));
        } else if (result == ResultType.Team2Win) {
            team1Result.setText(resultSymbols.get(ResultType.Lose));
            team2Result.setText(resultSymbols.get(ResultType.Win));
        } else if (result == ResultType.Draw) {
            team1Result.setText(resultSymbols.get(ResultType.Draw));
            team2Result.setText(resultSymbols.get(ResultType.Draw));
        }
    }
}
