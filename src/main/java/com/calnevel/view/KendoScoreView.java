/*
 * Shows a kendo team-match scoresheet. It has a header row for team names, seven bout rows, a
 * representative (tiebreak) row and a result row that totals wins and points. The format field
 * (three, five or seven players) decides which bout rows are visible, and every list-building or
 * index-based method follows the same visible order: one, four and seven for three players; one,
 * two, four, six and seven for five; all seven for seven. Score inputs are tagged with an index
 * equal to row times two plus side, and handleScoreInputAt and getRowForPosition split that index
 * back into row and side. Loaders such as set and loadMatch clear every row with refreshAll, pick
 * a format, fill the rows and then recompute the result row with refreshResult.
 */
package com.calnevel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.kendo.stats.BaseMatch;
import app.kendo.stats.Game;
import app.kendo.stats.Match;
import app.kendo.stats.Match2;

import com.system.cirport.PlayerColor;
import com.system.cirport.R;
import com.system.cirport.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom LinearLayout that inflates its own layout in the constructor. Every row field is non-null
 * only after setView has run, and every other method relies on that.
 */
public class KendoScoreView extends LinearLayout {

    public KendoScoreRowView headerRow;
    public KendoScoreRowView rowOne;
    public KendoScoreRowView rowTwo;
    public KendoScoreRowView rowThree;
    public KendoScoreRowView rowFour;
    public KendoScoreRowView rowFive;
    public KendoScoreRowView rowSix;
    public KendoScoreRowView rowSeven;
    public KendoScoreRowView representativeRow;
    private KendoScoreResultView resultView;

    /**
     * Current player format. It starts at Seven, and initialize applies it through applyFormat.
     * The applyXFormat methods overwrite it as their last step, and getRowByIndex, getPlayerNames,
     * getScores and the setTeam* loops all read it.
     */
    public GameFormat format = GameFormat.Seven;

    /**
     * resetScoreboard reads indices 0 through 6 of this array as the seven bout labels, so it must
     * hold at least seven entries.
     */
    public static final String[] rowLabels = MatchFormatResolver.MatchFormat.Seven.getCells();

    /**
     * The attribute-set constructor is the one used when the view is declared in XML. All setup
     * happens in initialize.
     */
    public KendoScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    /**
     * The order matters: setView must bind the row fields before resetScoreboard, setRowTags or
     * applyFormat touch them. applyFormat runs last, so the initial Seven visibility is set after
     * the inputs have been cleared.
     */
    private void initialize(Context context) {
        setView(context);
        resetScoreboard();
        setRowTags();
        applyFormat();
    }

    /**
     * Labels the seven bout rows from rowLabels and blanks the header, representative and result
     * labels. refreshAll then clears all inputs and recomputes the result row, so the view starts
     * at zero wins and zero points.
     */
    private void resetScoreboard() {
        headerRow.position.setText("");
        rowOne.position.setText(rowLabels[0]);
        rowTwo.position.setText(rowLabels[1]);
        rowThree.position.setText(rowLabels[2]);
        rowFour.position.setText(rowLabels[3]);
        rowFive.position.setText(rowLabels[4]);
        rowSix.position.setText(rowLabels[5]);
        rowSeven.position.setText(rowLabels[6]);
        representativeRow.position.setText("");
        resultView.position.setText("");

        headerRow.setLeftBackgrounds();
        representativeRow.setRightBackgrounds();
        resultView.setRightBackgrounds();

        refreshAll();
    }

    /**
     * Inflating with this as the root attaches the layout to this view. The ids are not paired in
     * field order: resultView is bound to scoreViewRow9 and representativeRow to scoreViewRow10.
     */
    private void setView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.kendo_score_view, this);

        headerRow = view.findViewById(R.id.scoreViewRow1);
        rowOne = view.findViewById(R.id.scoreViewRow2);
        rowTwo = view.findViewById(R.id.scoreViewRow3);
        rowThree = view.findViewById(R.id.scoreViewRow4);
        rowFour = view.findViewById(R.id.scoreViewRow5);
        rowFive = view.findViewById(R.id.scoreViewRow6);
        rowSix = view.findViewById(R.id.scoreViewRow7);
        rowSeven = view.findViewById(R.id.scoreViewRow8);
        resultView = view.findViewById(R.id.scoreViewRow9);
        representativeRow = view.findViewById(R.id.scoreViewRow10);

    }

    /**
     * The header row gets no tags. For a tag, value / 2 is the row (0 to 6 for bouts, 7 for the
     * representative row) and value % 2 is the side (0 for team A, 1 for team B). For example, tag
     * 9 gives row 4 (rowFive) and side 1 (team B). This is the decoding that handleScoreInputAt
     * and getRowForPosition perform.
     */
    private void setRowTags() {
        // Tag each score input with its running index
        rowOne.teamAScoreView.setTag(0);
        rowOne.teamBScoreView.setTag(1);
        rowTwo.teamAScoreView.setTag(2);
        rowTwo.teamBScoreView.setTag(3);
        rowThree.teamAScoreView.setTag(4);
        rowThree.teamBScoreView.setTag(5);
        rowFour.teamAScoreView.setTag(6);
        rowFour.teamBScoreView.setTag(7);
        rowFive.teamAScoreView.setTag(8);
        rowFive.teamBScoreView.setTag(9);
        rowSix.teamAScoreView.setTag(10);
        rowSix.teamBScoreView.setTag(11);
        rowSeven.teamAScoreView.setTag(12);
        rowSeven.teamBScoreView.setTag(13);
        representativeRow.teamAScoreView.setTag(14);
        representativeRow.teamBScoreView.setTag(15);
    }

    /**
     * Offers the two formats other than the current one, in ascending player count, followed by
     * Cancel. The click handler must decode the chosen index against the same current format the
     * list was built from.
     */
    public void showFormatDialog() {
        Resources resources = getResources();
        String[] items;

        // Example: in the Three format the items are [five, seven, cancel], so which == 0 means
        // Five and which == 1 means Seven.
        if (format == GameFormat.Three) {
            items = new String[]{resources.getString(R.string.game_format_five_players),
                                 resources.getString(R.string.game_format_seven_players),
                                 resources.getString(android.R.string.cancel)};
        } else if (format == GameFormat.Five) {
            items = new String[]{resources.getString(R.string.game_format_three_players),
                                 resources.getString(R.string.game_format_seven_players),
                                 resources.getString(android.R.string.cancel)};
        } else {
            items = new String[]{resources.getString(R.string.game_format_three_players),
                                 resources.getString(R.string.game_format_five_players),
                                 resources.getString(android.R.string.cancel)};
        }

        Context context = this.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(resources.getString(R.string.change_game_format_message));
        // format is read again inside the listener. This works because the field is only changed
        // by the applyXFormat call that this handler makes after the check.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Cancel" is always the last item (index 2)
                if (which == 2) {
                    // User selected cancel - just dismiss the dialog
                    return;
                }

                // Apply the selected format based on which item was clicked
                if (format == GameFormat.Three) {
                    if (which == 0) {
                        // First option: Five players
                        applyFiveFormat();
                    } else {
                        // Second option (which == 1): Seven players
                        applySevenFormat();
                    }
                } else if (format == GameFormat.Five) {
                    if (which == 0) {
                        // First option: Three players
                        applyThreeFormat();
                    } else {
                        // Second option (which == 1): Seven players
                        applySevenFormat();
                    }
                } else {
                    // Current format is Seven
                    if (which == 0) {
                        // First option: Three players
                        applyThreeFormat();
                    } else {
                        // Second option (which == 1): Five players
                        applyFiveFormat();
                    }
                }

                // Clears every input, including rows the new format has just hidden, and
                // recomputes the result. A format change therefore always starts from an empty
                // sheet, while choosing Cancel returns before this and keeps the entries.
                refreshAll();
            }
        });
        // The dialog is built from getContext(), so it needs a context that can show dialogs.
        builder.show();
    }

    /**
     * The representative row and the result row share one slot: showing one hides the other.
     * showResultView reverses this.
     */
    public void showRepresentative() {
        representativeRow.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Totals come from all seven bout rows whatever their visibility, so a hidden row still counts
     * if it holds values. The representative row is never included.
     */
    public void refreshResult() {
        // Fixed order, rowOne to rowSeven. The order does not affect the totals but keeps the list
        // aligned with the row numbers.
        ArrayList<MatchView.MatchResult> results = new ArrayList<>();
        results.add(rowOne.getMatchResult());
        results.add(rowTwo.getMatchResult());
        results.add(rowThree.getMatchResult());
        results.add(rowFour.getMatchResult());
        results.add(rowFive.getMatchResult());
        results.add(rowSix.getMatchResult());
        results.add(rowSeven.getMatchResult());

        int teamAWins = 0;
        int teamBWins = 0;
        int teamAPoints = 0;
        int teamBPoints = 0;

        // A row adds a win only for Player1Win (team A) or Player2Win (team B). Any other result
        // type adds no win, but its points are still summed. For example, a row with result
        // Player1Win and scores 2 and 1 gives teamAWins 1, teamAPoints 2 and teamBPoints 1.
        for (MatchView.MatchResult r : results) {
            if (r.result == BaseMatch.ResultType.Player1Win) {
                teamAWins++;
            } else if (r.result == BaseMatch.ResultType.Player2Win) {
                teamBWins++;
            }

            teamAPoints += r.teamAScore;
            teamBPoints += r.teamBScore;
        }

        resultView.updateResult(teamAWins, teamBWins, teamAPoints, teamBPoints);
    }

    /**
     * Re-applies the visibility for the current format field. Because each applyXFormat rewrites
     * that field with the same value, calling this only refreshes the layout.
     */
    public void applyFormat() {
        setFormatByGameFormat(format);
    }

    /**
     * Three, Five and everything else, including null, fall to the seven-player layout.
     * setFormatByEnum and setFormatByGameFormat use the same fallback.
     */
    public void setFormatByType(MatchFormatResolver.MatchFormat format) {
        if (format == MatchFormatResolver.MatchFormat.Three) {
            applyThreeFormat();
        } else if (format == MatchFormatResolver.MatchFormat.Five) {
            applyFiveFormat();
        } else {
            applySevenFormat();
        }
    }

    /**
     * Maps the stored match enum (three, five, otherwise seven) onto the view formats. set(Match2)
     * uses this.
     */
    public void setFormatByEnum(Match.Format format) {
        if (format == Match.Format.three) {
            applyThreeFormat();
        } else if (format == Match.Format.five) {
            applyFiveFormat();
        } else {
            applySevenFormat();
        }
    }

    public void setFormatByGameFormat(GameFormat format) {
        if (format == GameFormat.Three) {
            applyThreeFormat();
        } else if (format == GameFormat.Five) {
            applyFiveFormat();
        } else {
            applySevenFormat();
        }
    }

    /**
     * Five-player layout: rows three and five are hidden. Hidden rows keep their inputs and still
     * feed refreshResult, so callers that switch formats clear the rows first. The representative
     * row is hidden and its inputs cleared in every format change.
     */
    public void applyFiveFormat() {
        headerRow.setVisibility(VISIBLE);
        rowOne.setVisibility(VISIBLE);
        rowTwo.setVisibility(VISIBLE);
        rowThree.setVisibility(GONE);
        rowFour.setVisibility(VISIBLE);
        rowFive.setVisibility(GONE);
        rowSix.setVisibility(VISIBLE);
        rowSeven.setVisibility(VISIBLE);
        resultView.setVisibility(VISIBLE);

        representativeRow.setVisibility(GONE);
        representativeRow.clearInputs();

        format = GameFormat.Five;
    }

    /**
     * Seven-player layout: every bout row is visible. The representative row is hidden and cleared
     * the same way as in the other formats.
     */
    public void applySevenFormat() {
        headerRow.setVisibility(VISIBLE);
        rowOne.setVisibility(VISIBLE);
        rowTwo.setVisibility(VISIBLE);
        rowThree.setVisibility(VISIBLE);
        rowFour.setVisibility(VISIBLE);
        rowFive.setVisibility(VISIBLE);
        rowSix.setVisibility(VISIBLE);
        rowSeven.setVisibility(VISIBLE);
        resultView.setVisibility(VISIBLE);

        representativeRow.setVisibility(GONE);
        representativeRow.clearInputs();

        format = GameFormat.Seven;
    }

    /**
     * Three-player layout: only rows one, four and seven stay visible, the same rows getRowByIndex
     * returns for indices 0 to 2.
     */
    public void applyThreeFormat() {
        headerRow.setVisibility(VISIBLE);
        rowOne.setVisibility(VISIBLE);
        rowTwo.setVisibility(GONE);
        rowThree.setVisibility(GONE);
        rowFour.setVisibility(VISIBLE);
        rowFive.setVisibility(GONE);
        rowSix.setVisibility(GONE);
        rowSeven.setVisibility(VISIBLE);
        resultView.setVisibility(VISIBLE);

        representativeRow.setVisibility(GONE);
        representativeRow.clearInputs();

        format = GameFormat.Three;
    }

    /**
     * Collects the on-screen rectangles of the score inputs row by row, from rowOne to the
     * representative row. This is the same order as the tags, and hidden rows are included. What
     * each row returns is up to getInputViewsAbsoluteRects.
     */
    public ArrayList<Rect> getInputScoreViewsRect() {
        ArrayList<Rect> rects = new ArrayList<Rect>();

        for (Rect rect : rowOne.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowTwo.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowThree.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowFour.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowFive.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowSix.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : rowSeven.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        for (Rect rect : representativeRow.getInputViewsAbsoluteRects()) {
            rects.add(rect);
        }

        return rects;
    }

    /**
     * Clears the header, all bout rows and the representative row, then recomputes the result,
     * which leaves the result row at zero wins and zero points. Visibility and the format field
     * are not changed.
     */
    public void refreshAll() {
        headerRow.clearInputs();
        rowOne.clearInputs();
        rowTwo.clearInputs();
        rowThree.clearInputs();
        rowFour.clearInputs();
        rowFive.clearInputs();
        rowSix.clearInputs();
        rowSeven.clearInputs();
        representativeRow.clearInputs();
        refreshResult();
    }

    /**
     * Clears the representative entries before switching back to the result row, so a dismissed
     * tiebreak leaves no values behind.
     */
    public void showResult() {
        representativeRow.clearInputs();
        showResultView();
    }

    /**
     * Maps a player index within the current format to the visible row it fills, and returns null
     * for an index outside the format. For example, in Five, index 2 maps to rowFour and index 5
     * to null; in Three, index 1 maps to rowFour.
     */
    public KendoScoreRowView getRowByIndex(int index) {
        KendoScoreRowView row = null;

        if (format == KendoScoreView.GameFormat.Seven) {
            if (index == 0) {
                row =  rowOne;
            } else if (index == 1) {
                row = rowTwo;
            } else if (index == 2) {
                row = rowThree;
            } else if (index == 3) {
                row = rowFour;
            } else if (index == 4) {
                row = rowFive;
            } else if (index == 5) {
                row = rowSix;
            } else if (index == 6) {
                row = rowSeven;
            }
        } else if (format == KendoScoreView.GameFormat.Five) {
            if (index == 0) {
                row =  rowOne;
            } else if (index == 1) {
                row = rowTwo;
            } else if (index == 2) {
                row = rowFour;
            } else if (index == 3) {
                row = rowSix;
            } else if (index == 4) {
                row = rowSeven;
            }
        } else if (format == KendoScoreView.GameFormat.Three) {
            if (index == 0) {
                row =  rowOne;
            } else if (index == 1) {
                row = rowFour;
            } else if (index == 2) {
                row = rowSeven;
            }
        }

        return row;
    }

    /**
     * Builds one team's names in the visible-row order of the current format, so the list length
     * equals the player count. For example, Five gives rows one, two, four, six and seven. TeamA
     * reads each row's player 1 and TeamB its player 2. Any other team value returns an empty
     * list.
     */
    public ArrayList<String> getPlayerNames(MatchFormatResolver.Team team) {
        ArrayList<String> playerNames = new ArrayList<>();

        if (team == MatchFormatResolver.Team.TeamA) {
            playerNames.add(rowOne.getPlayer1Name());
            if (format != GameFormat.Three) playerNames.add(rowTwo.getPlayer1Name());
            if (format == GameFormat.Seven) playerNames.add(rowThree.getPlayer1Name());
            playerNames.add(rowFour.getPlayer1Name());
            if (format == KendoScoreView.GameFormat.Seven) playerNames.add(rowFive.getPlayer1Name());
            if (format != KendoScoreView.GameFormat.Three) playerNames.add((rowSix.getPlayer1Name()));
            playerNames.add((rowSeven.getPlayer1Name()));
        } else if (team == MatchFormatResolver.Team.TeamB) {
            playerNames.add(rowOne.getPlayer2Name());
            if (format != GameFormat.Three) playerNames.add(rowTwo.getPlayer2Name());
            if (format == GameFormat.Seven) playerNames.add(rowThree.getPlayer2Name());
            playerNames.add(rowFour.getPlayer2Name());
            if (format == KendoScoreView.GameFormat.Seven) playerNames.add(rowFive.getPlayer2Name());
            if (format != KendoScoreView.GameFormat.Three) playerNames.add((rowSix.getPlayer2Name()));
            playerNames.add((rowSeven.getPlayer2Name()));
        }

        return playerNames;
    }

    /**
     * Unlike getRowByIndex, this ignores the format and addresses all seven bout rows by position.
     * It returns null outside 0 to 6, and never returns the representative row.
     */
    public KendoScoreRowView getRowAt(int position) {
        KendoScoreRowView row = null;

        if (position == 0) {
            row = rowOne;
        } else if (position == 1) {
            row = rowTwo;
        } else if (position == 2) {
            row = rowThree;
        } else if (position == 3) {
            row = rowFour;
        } else if (position == 4) {
            row = rowFive;
        } else if (position == 5) {
            row = rowSix;
        } else if (position == 6) {
            row = rowSeven;
        }

        return row;
    }

    /**
     * Refreshes the result first, then copies the current header names, the per-format player and
     * score lists and the representative row text into a new MatchData. symbolA is passed both to
     * the rules fields and to the representative row's formatting.
     */
    public MatchData buildMatchData(String symbolA) {
        refreshResult();

        MatchData data = new MatchData();

        // In the header row, player 1 holds the team A name and player 2 the team B name, the same
        // mapping that setHeaderName uses for red and white.
        data.teamAName = headerRow.getPlayer1Name();
        data.teamBName = headerRow.getPlayer2Name();

        data.teamAPlayers = getPlayerNames(MatchFormatResolver.Team.TeamA);
        data.teamBPlayers = getPlayerNames(MatchFormatResolver.Team.TeamB);

        data.teamAScores = getScores(MatchFormatResolver.Team.TeamA);
        data.teamBScores = getScores(MatchFormatResolver.Team.TeamB);

        data.rulesA = StringUtils.joinStrings(new String[] {}, symbolA);
        data.rulesB = StringUtils.joinStrings(new String[] {}, symbolA);
        data.notes = representativeRow.formatMatchText(symbolA);

        return data;
    }

    /**
     * This is an inner (non-static) class, so each instance keeps a reference to the
     * KendoScoreView that created it. Every field starts empty rather than null.
     */
    public class MatchData {
        public String teamAName = "";
        public String teamBName = "";
        public ArrayList<String> teamAPlayers = new ArrayList<>();
        public ArrayList<String> teamBPlayers = new ArrayList<>();
        public ArrayList<String> teamAScores = new ArrayList<>();
        public ArrayList<String> teamBScores = new ArrayList<>();
        public String notes = "";
        public String rulesA = "";
        public String rulesB = "";
    }

    /**
     * Decodes a tag-style position: position / 2 selects the row, and 14 or 15 select the
     * representative row whether or not it is visible. Anything from 16 up returns null. For
     * example, position 5 gives 5 / 2 = 2, which is rowThree.
     */
    public KendoScoreRowView getRowForPosition(int position) {
        KendoScoreRowView row = null;

        int p = position / 2;

        if (p == 0) {
            row = rowOne;
        } else if (p == 1) {
            row = rowTwo;
        } else if (p == 2) {
            row = rowThree;
        } else if (p == 3) {
            row = rowFour;
        } else if (p == 4) {
            row = rowFive;
        } else if (p == 5) {
            row = rowSix;
        } else if (p == 6) {
            row = rowSeven;
        } else if (p == 7) {
            row = representativeRow;
        }

        return row;
    }

    /**
     * Same row order and format rules as getPlayerNames, but reads the team A or team B score view
     * of each visible row. Any other team value returns an empty list.
     */
    public ArrayList<String> getScores(MatchFormatResolver.Team team) {
        ArrayList<String> scoreList = new ArrayList<>();

        if (team == MatchFormatResolver.Team.TeamA) {
            scoreList.add(rowOne.teamAScoreView.getScore());
            if (format != GameFormat.Three) scoreList.add(rowTwo.teamAScoreView.getScore());
            if (format == GameFormat.Seven) scoreList.add(rowThree.teamAScoreView.getScore());
            scoreList.add(rowFour.teamAScoreView.getScore());
            if (format == GameFormat.Seven) scoreList.add(rowFive.teamAScoreView.getScore());
            if (format != GameFormat.Three) scoreList.add(rowSix.teamAScoreView.getScore());
            scoreList.add(rowSeven.teamAScoreView.getScore());
        } else if (team == MatchFormatResolver.Team.TeamB) {
            scoreList.add(rowOne.teamBScoreView.getScore());
            if (format != GameFormat.Three) scoreList.add(rowTwo.teamBScoreView.getScore());
            if (format == GameFormat.Seven) scoreList.add(rowThree.teamBScoreView.getScore());
            scoreList.add(rowFour.teamBScoreView.getScore());
            if (format == GameFormat.Seven) scoreList.add(rowFive.teamBScoreView.getScore());
            if (format != GameFormat.Three) scoreList.add(rowSix.teamBScoreView.getScore());
            scoreList.add(rowSeven.teamBScoreView.getScore());
        }

        return scoreList;
    }

    /**
     * Counterpart of showRepresentative. Only visibility changes, so the representative row keeps
     * its inputs here.
     */
    public void showResultView() {
        representativeRow.setVisibility(GONE);
        resultView.setVisibility(VISIBLE);
    }

    /**
     * Checks every row, including the header, the representative row and rows the current format
     * hides. Text left in a hidden row makes this false.
     */
    public boolean isAllEmpty() {
        return  headerRow.isMatchEmpty() && rowOne.isMatchEmpty() && rowTwo.isMatchEmpty()
            && rowThree.isMatchEmpty() && rowFour.isMatchEmpty() && rowFive.isMatchEmpty()
            && rowSix.isMatchEmpty() && rowSeven.isMatchEmpty() && representativeRow.isMatchEmpty();
    }

    /**
     * The order matters: the rows are cleared, the format is set and then the games are written,
     * so getRowAt can target rows by round. The result is recomputed after the header names, and
     * the draw flags are handled last.
     */
    public void set(Match2 match) {
        // Rows the new format hides would keep an earlier match's scores and count in the result.
        refreshAll();
        setFormatByEnum(match.meta.format);

        setRows(match.games);

        // Red fills the header's player 1 (team A) side and white fills player 2 (team B).
        setHeaderName(match.redTeamName, PlayerColor.red);
        setHeaderName(match.whiteTeamName, PlayerColor.white);

        refreshResult();
        refreshRows();
    }

    /**
     * Applies the same draw-image flag to every bout row and the representative row. The header
     * row is left out.
     */
    public void setDraw(boolean show) {
        rowOne.setDrawImage(show);
        rowTwo.setDrawImage(show);
        rowThree.setDrawImage(show);
        rowFour.setDrawImage(show);
        rowFive.setDrawImage(show);
        rowSix.setDrawImage(show);
        rowSeven.setDrawImage(show);
        representativeRow.setDrawImage(show);
    }

    /**
     * toString returns the player count rather than the constant name: Five prints as "5". Code
     * that needs "Five" must use name().
     */
    public enum GameFormat {
        Three(3), Five(5), Seven(7);

        int players;

        GameFormat(int i) {
            players = i;
        }

        public int getPlayerCount() {
            return players;
        }

        @Override
        public String toString() {
            return Integer.toString(players);
        }
    }

    /**
     * Hands the same Handler to every row that has score inputs. The header row gets none,
     * matching the rows that carry tags.
     */
    public void setInputViewHandler(Handler handler) {
        rowOne.setInputViewHandler(handler);
        rowTwo.setInputViewHandler(handler);
        rowThree.setInputViewHandler(handler);
        rowFour.setInputViewHandler(handler);
        rowFive.setInputViewHandler(handler);
        rowSix.setInputViewHandler(handler);
        rowSeven.setInputViewHandler(handler);
        representativeRow.setInputViewHandler(handler);
    }

    /**
     * Unlike setInputViewHandler, this includes the header row, so team names follow the same edit
     * mode as player names.
     */
    public void setNameEditMode(boolean flag) {
        headerRow.setNameEditMode(flag);
        rowOne.setNameEditMode(flag);
        rowTwo.setNameEditMode(flag);
        rowThree.setNameEditMode(flag);
        rowFour.setNameEditMode(flag);
        rowFive.setNameEditMode(flag);
        rowSix.setNameEditMode(flag);
        rowSeven.setNameEditMode(flag);
        representativeRow.setNameEditMode(flag);
    }

    /**
     * Registers one listener on all nine name-bearing rows, header included.
     */
    public void setOnFocusNameEditor(MatchView.NameFocusListener listener) {
        headerRow.setOnFocusNameEditor(listener);
        rowOne.setOnFocusNameEditor(listener);
        rowTwo.setOnFocusNameEditor(listener);
        rowThree.setOnFocusNameEditor(listener);
        rowFour.setOnFocusNameEditor(listener);
        rowFive.setOnFocusNameEditor(listener);
        rowSix.setOnFocusNameEditor(listener);
        rowSeven.setOnFocusNameEditor(listener);
        representativeRow.setOnFocusNameEditor(listener);
    }

    /**
     * Expects exactly four entries: team A player name, team A score text, team B player name and
     * team B score text. Any other length, or four empty strings, falls back to the result view.
     * With length four every entry must be non-null, because isEmpty is called on each.
     */
    public void setRepresentation(String[] initialNames) {
        if (initialNames.length != 4) {
           showResultView();
           return;
        }

        if (initialNames[0].isEmpty() && initialNames[1].isEmpty() && initialNames[2].isEmpty() && initialNames[3].isEmpty()) {
            showResultView();
            return;
        }

        // Reached when at least one of the four entries is non-empty. For example, {"", "M", "",
        // ""} still fills the row and shows it.
        representativeRow.setPlayer1Name(initialNames[0]);
        representativeRow.setPlayer2Name(initialNames[2]);
        representativeRow.setTeamItemText(initialNames[1], 0);
        representativeRow.setTeamItemText(initialNames[3], 1);
        showRepresentative();
    }

    /**
     * Starts from the result view and switches to the representative row only when a tiebreak game
     * appears. Other games go to the row that getRowAt picks from their round index, regardless of
     * the current format. An index it does not map returns null, and that game is skipped.
     */
    public void setRows(List<Game> games) {
        showResultView();

        for (int i = 0; i < games.size(); i++) {
            Game g = games.get(i);
            // If several tiebreak games are present, each one overwrites the representative row,
            // so the last one wins.
            if (g.tiebreak) {
                representativeRow.setPlayer1Name(g.redPlayer.label);
                representativeRow.setPlayer2Name(g.whitePlayer.label);

                representativeRow.setTeamItemset(g.redPlayer.state, 0);
                representativeRow.setTeamItemset(g.whitePlayer.state, 1);

                showRepresentative();
            } else {
                MatchView row = getRowAt(g.round.index());
                if (row != null) {
                    row.setPlayer1Name(g.redPlayer.label);
                    row.setPlayer2Name(g.whitePlayer.label);

                    row.setTeamItemset(g.redPlayer.state, 0);
                    row.setTeamItemset(g.whitePlayer.state, 1);
                }
            }
        }

        // Totals are recomputed once after all games have been written, not once per game.
        refreshResult();
    }

    /**
     * count is capped at the format's player count, so extra names are ignored. For example, seven
     * names in the Five format fill indices 0 to 4, which are rows one, two, four, six and seven.
     * An empty array returns at once.
     */
    public void setTeamAPlayer(String[] players) {
        int count = Math.min(players.length, format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setPlayer1Name(players[i]);
            }
        }
    }

    /**
     * Writes team A score text (side 0) into the same visible rows. The result is not recomputed
     * here; loadMatch does that after all four setters have run.
     */
    public void setTeamAScore(String[] score) {
        int count = Math.min(score.length, format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setTeamItemText(score[i], 0);
            }
        }
    }

    /**
     * Mirror of setTeamAPlayer for team B, writing each name into player 2 of the visible rows.
     */
    public void setTeamBPlayer(String[] players) {
        int count = Math.min(players.length, format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setPlayer2Name(players[i]);
            }
        }
    }

    /**
     * Mirror of setTeamAScore that writes side 1. As there, refreshResult is left to the caller.
     */
    public void setTeamBScore(String[] score) {
        int count = Math.min(score.length, format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setTeamItemText(score[i], 1);
            }
        }
    }

    /**
     * Enables or disables the text fields of every row, including the header and the
     * representative row.
     */
    public void setTextFieldsEnable(boolean flag) {
        headerRow.setTextFieldsEnable(flag);
        rowOne.setTextFieldsEnable(flag);
        rowTwo.setTextFieldsEnable(flag);
        rowThree.setTextFieldsEnable(flag);
        rowFour.setTextFieldsEnable(flag);
        rowFive.setTextFieldsEnable(flag);
        rowSix.setTextFieldsEnable(flag);
        rowSeven.setTextFieldsEnable(flag);
        representativeRow.setTextFieldsEnable(flag);
    }

    /**
     * Because this view hides the representative and result rows in turn, true here also means the
     * result row is hidden.
     */
    public boolean isRepresentativeVisible() {
        return representativeRow.getVisibility() == View.VISIBLE;
    }

    public boolean isRepresentativeEmpty() {
        return representativeRow.isMatchEmpty();
    }

    /**
     * Clears the sheet before anything else, so a failed load still leaves an empty sheet. It
     * returns false when MatchFormatResolver finds no format for the four lists. The local format
     * shadows the field, which is why the field is written through this.format.
     */
    public boolean loadMatch(String teamA, String teamB, ArrayList<String> pairset1, ArrayList<String> pairset2, ArrayList<String> score1, ArrayList<String> score2, String[] repre) {

        refreshAll();

        MatchFormatResolver.MatchFormat format = MatchFormatResolver.getMatchFormat(pairset1, pairset2, score1, score2);

        if (format == null) {
            return false;
        }

        if (format == MatchFormatResolver.MatchFormat.Three) {
            this.format = GameFormat.Three;
        } else if (format == MatchFormatResolver.MatchFormat.Five) {
            this.format = GameFormat.Five;
        } else {
            this.format = GameFormat.Seven;
        }

        // Applies the visibility for the chosen format and clears the representative row before
        // setRepresentation may fill it again.
        applyFormat();

        // Header team names are written straight to the fields here, while the per-row setters
        // below write only the indices that the format allows.
        headerRow.player1Field.setText(teamA);
        headerRow.player2Field.setText(teamB);
        setTeamAPlayer(pairset1);
        setTeamBPlayer(pairset2);
        setTeamAScore(score1);
        setTeamBScore(score2);

        // Decides between the representative row and the result row for display. This has to come
        // after applyFormat, which always hides the representative row.
        setRepresentation(repre);

        refreshResult();
        return true;
    }

    /**
     * Asks every row that takes scores to act on its draw flag. The header row is not included,
     * matching setDraw.
     */
    public void refreshRows() {
        rowOne.handleDrawFlag();
        rowTwo.handleDrawFlag();
        rowThree.handleDrawFlag();
        rowFour.handleDrawFlag();
        rowFive.handleDrawFlag();
        rowSix.handleDrawFlag();
        rowSeven.handleDrawFlag();
        representativeRow.handleDrawFlag();
    }

    /**
     * Splits a tag-style position into row p and side s. For example, position 13 gives p = 6
     * (rowSeven) and s = 1 (team B). A negative odd position makes s == -1 and returns early. The
     * representative row (p == 7) accepts input only while it is visible. The result is recomputed
     * after every input, whichever row received it.
     */
    public void handleScoreInputAt(String score, int position) {
        int p = position / 2;
        int s = position % 2;

        if (s == -1) {
            return;
        }

        if (p == 0) {
            rowOne.handleScoreInput(score, s);
        } else if (p == 1) {
            rowTwo.handleScoreInput(score, s);
        } else if (p == 2) {
            rowThree.handleScoreInput(score, s);
        } else if (p == 3) {
            rowFour.handleScoreInput(score, s);
        } else if (p == 4) {
            rowFive.handleScoreInput(score, s);
        } else if (p == 5) {
            rowSix.handleScoreInput(score, s);
        } else if (p == 6) {
            rowSeven.handleScoreInput(score, s);
        } else if (p == 7 && representativeRow.getVisibility() == View.VISIBLE) {
            representativeRow.handleScoreInput(score, s);
        }

        refreshResult();
    }

    /**
     * Any colour other than red, including null, writes the team B (player 2) name.
     */
    public void setHeaderName(String name, PlayerColor player) {
        if (player == PlayerColor.red) {
            headerRow.setPlayer1Name(name);
        } else {
            headerRow.setPlayer2Name(name);
        }
    }

    /**
     * List version of setTeamAPlayer with the same cap: count is the smaller of the list size and
     * the format's player count, and rows come from getRowByIndex. A list shorter than the format
     * leaves the remaining rows unchanged, and those rows are only empty if the caller cleared
     * them first.
     */
    public void setTeamAPlayer(ArrayList<String> players) {
        int count = Math.min(players.size(), format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                String name = players.get(i);
                name = name.replace("", "");
                row.setPlayer1Name(name);
            }
        }
    }

    /**
     * List version of setTeamAScore. Side 0 is team A, and totals are not refreshed here.
     */
    public void setTeamAScore(ArrayList<String> score) {
        int count = Math.min(score.size(), format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setTeamItemText(score.get(i), 0);
            }
        }
    }

    /**
     * List version of setTeamBPlayer. Each name goes into player 2 of the visible row for its
     * index.
     */
    public void setTeamBPlayer(ArrayList<String> players) {
        int count = Math.min(players.size(), format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                String name = players.get(i);
                name = name.replace("", "");
                row.setPlayer2Name(name);
            }
        }
    }

    /**
     * List version of setTeamBScore. Side 1 is team B, and refreshResult is left to the caller, as
     * in loadMatch.
     */
    public void setTeamBScore(ArrayList<String> score) {
        int count = Math.min(score.size(), format.getPlayerCount());

        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            MatchView row = getRowByIndex(i);

            if (row != null) {
                row.setTeamItemText(score.get(i), 1);
            }
        }
    }

}
