/*
 * Robolectric tests walk the statistics screens from list to detail. The screens are fed match
 * records stored on the device through ResultDatabase or, for a signed-in cloud session, saved
 * with FireUtil. The record helper builds a five-position match with generated player names,
 * seasons supplies the two-match fixture most tests share, and seedDevice stores it. Navigation is
 * checked by reading each started intent's component and extras, then building the next activity
 * from that intent. await, idle and tapRow wait for asynchronous screens, run posted looper work
 * and click rows found by their label.
 */
package com.activity.cirport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.chart.stats.TeamStats;
import app.kendo.stats.Game2;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.Rank;
import app.kendo.stats.ResultDatabase;
import app.model.FireUtil;
import app.player.PlayerDbHelper;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.melvevo.cirport.BarGraphView;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.DataSource;
import com.system.cirport.R;
import com.views.vsstats.VSStatsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * The application object exposes the loaded match list (items, setItems) and the session,
     * which the tests read directly.
     */
    private final CirportApplication app = (CirportApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs everything queued on the main looper; it is used after clicks and selections whose
        // handlers post work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MatchRecord2 record(String game, String date, String a, String b, String scoresA, String scoresB) {
        MatchRecord2 r = new MatchRecord2();
        r.gameName = game;
        r.date = date;
        r.setNames(a, b);
        String pa = "", pb = "";
        // Player names are the team's first character plus the position, skipping the leading
        // comma when i is 1. For example, team 青葉 gives 青1,青2,青3,青4,青5.
        for (int i = 1; i <= 5; i++) {
            pa += (i > 1 ? "," : "") + a.charAt(0) + i;
            pb += (i > 1 ? "," : "") + b.charAt(0) + i;
        }
        r.setPlayersA(pa, ",");
        r.setPlayersB(pb, ",");
        // Score strings hold one comma-separated entry per position, and an empty entry means no
        // points at that position.
        r.setScoresA(scoresA, ",");
        r.setScoresB(scoresB, ",");
        return r;
    }

    /** 青葉 beats 桜台 in April (4 bouts to 0) and loses to 港北 in October (1 to 3). */
    static List<MatchRecord2> seasons() {
        // Order matters: index 0 is the April match and index 1 the October one, and tests pick
        // them with get(0) and get(1).
        List<MatchRecord2> list = new ArrayList<>();
        list.add(record("春季大会", "2026/04/10 10:00", "青葉", "桜台", "メメ,コ,,ド,メ", ",メ,,,"));
        list.add(record("秋季大会", "2026/10/10 10:00", "港北", "青葉", "メ,メ,コ,,", ",,,メ,"));
        return list;
    }

    private void seedDevice() {
        ResultDatabase db = new ResultDatabase(app);
        for (MatchRecord2 r : seasons()) db.insertRecord(r);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void await(Activity a, int id, String expected) {
        // Polls until the view shows exactly the expected text; it is used for screens that fill
        // in their numbers asynchronously.
        CloudSession.await(() -> expected.equals(text(a, id)));
    }

    /** Taps the row whose first text is the given one. */
    private static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter, so no layout pass is needed. A row is
            // either a TextView itself or a group whose first child is the label, and the method
            // throws when no row matches.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row instanceof TextView ? (TextView) row : (TextView) ((ViewGroup) row).getChildAt(0);
            if (label.getText().toString().equals(text)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Intent modeIntent(String mode) {
        // The Mode extra chooses where a team tap leads: Team opens TeamStatsActivity and Player
        // opens PlayerList4StatusActivity, as the tests assert.
        return new Intent(RuntimeEnvironment.getApplication(), TeamListActivity.class).putExtra("Mode", mode);
    }

    private static void pickDate(Activity a, int buttonId, int y, int m, int d) {
        a.findViewById(buttonId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void teamAnalyticsFromDeviceMatchesAndDateRange() {
        seedDevice();
        TeamListActivity list = Robolectric.buildActivity(TeamListActivity.class, modeIntent("Team")).setup().get();
        tapRow(list.findViewById(R.id.listView_team_list), "青葉");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TeamStatsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("青葉", next.getStringExtra("TEAM_NAME_KEY"));
        // Opening the list loaded both stored records into the application's items.
        assertEquals(2, app.items.size());

        TeamStatsActivity stats = Robolectric.buildActivity(TeamStatsActivity.class, next).setup().get();
        await(stats, R.id.textView_match_number, "2");
        // One win in April and one loss in October give 50.0 for each rate.
        assertEquals("50.0", text(stats, R.id.textView_win_rate));
        assertEquals("50.0", text(stats, R.id.textView_loss_rate));
        PieChart winLoss = stats.findViewById(R.id.pieChart_win_rate);
        assertEquals(50f, winLoss.getData().getDataSet().getEntryForIndex(0).getValue(), 0.01f);
        BarChart positions = stats.findViewById(R.id.barChart_position_win_rate_ranking);
        assertEquals(120f, positions.getAxisLeft().getAxisMaximum(), 0f); // yAxisMax applied
        assertEquals(3, positions.getBarData().getDataSets().get(0).getEntryCount());

        // A range of October 1 to December 31 keeps only the October loss. That gives one match,
        // 0.0 won and 100.0 lost, and the period row becomes visible.
        pickDate(stats, R.id.button_toolbar_right, 2026, 9, 1);
        pickDate(stats, R.id.button_toolbar_right2, 2026, 11, 31);
        await(stats, R.id.textView_match_number, "1");
        assertEquals("0.0", text(stats, R.id.textView_win_rate));
        assertEquals("100.0", text(stats, R.id.textView_loss_rate));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.linearLayout_period).getVisibility());
        assertEquals("10/1", text(stats, R.id.textView_period_start));
    }

    @Test
    public void teamAnalyticsFromCloudWhenSubscribed() {
        CloudSession.signIn(true);
        // The cloud data source makes the list read saved results instead of the device database.
        AppPreferences.setDataSource(app, DataSource.cloud);
        boolean[] saved = {false, false};
        int i = 0;
        for (MatchRecord2 r : seasons()) {
            Match2 m = new Match2();
            m.applyRecord(r);
            // k is a final copy of the index for the callback. A flag turns true only when its
            // save reports no error, and the wait needs both flags.
            final int k = i++;
            FireUtil.saveResult(app.session.info.type, app.session.info.name, m, (ref, e) -> saved[k] = e == null);
        }
        CloudSession.await(() -> saved[0] && saved[1]);

        TeamListActivity list = Robolectric.buildActivity(TeamListActivity.class, modeIntent("Team")).setup().get();
        ListView rows = list.findViewById(R.id.listView_team_list);
        // Three teams appear once the asynchronous load finishes. 港北 played only the October match
        // and won it, so it shows 1 match at 100.0.
        CloudSession.await(() -> rows.getAdapter().getCount() == 3);
        tapRow(rows, "港北");
        TeamStatsActivity stats = Robolectric.buildActivity(TeamStatsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        await(stats, R.id.textView_match_number, "1");
        assertEquals("100.0", text(stats, R.id.textView_win_rate));
    }

    @Test
    public void playerAnalyticsAndClips() {
        seedDevice();
        // A clip of player 青1 scoring in the April match, stored in the movie database; it should
        // be the one clip listed on that player's screen.
        Game2 clip = new Game2();
        clip.setGameName("春季大会");
        clip.setTeamName("青葉", true);
        clip.setTeamName("桜台", false);
        clip.setPlayerName("青1", true);
        clip.setPlayerName("桜1", false);
        clip.setScore("メ", true);
        clip.setScore("", false);
        clip.setTag("/sdcard/clip1.mp4");
        clip.setTime("00:01:23");
        new MovieDbHelper(app).insertGame(clip);

        TeamListActivity list = Robolectric.buildActivity(TeamListActivity.class, modeIntent("Player")).setup().get();
        tapRow(list.findViewById(R.id.listView_team_list), "青葉");
        Intent toPlayers = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerList4StatusActivity.class.getName(), toPlayers.getComponent().getClassName());

        PlayerList4StatusActivity players = Robolectric.buildActivity(PlayerList4StatusActivity.class, toPlayers).setup().get();
        ListView playerRows = players.findViewById(R.id.listView_player_list);
        // Five rows: the generated names of the tapped team.
        assertEquals(5, playerRows.getAdapter().getCount());
        tapRow(playerRows, "青1");
        Intent toStats = shadowOf(players).getNextStartedActivity();
        assertEquals("青1", toStats.getStringExtra("PLAYER_NAME_KEY"));
        assertEquals("青葉", toStats.getStringExtra("TEAM_NAME_KEY"));
        assertEquals(5, ((ArrayList<?>) toStats.getSerializableExtra("PLAYER_LIST_KEY")).size());

        PersonalStatsActivity_Ver2 stats = Robolectric.buildActivity(PersonalStatsActivity_Ver2.class, toStats).setup().get();
        // Worked numbers for 青1 at position 1: in April it scored 2 against 0 and won, and in
        // October it scored 0 against 1 and lost. That gives 2 games, a 50 win rate (no decimal,
        // unlike the team screen), 2/2 = 1.0 scored and 1/2 = 0.5 conceded per game.
        await(stats, R.id.textView_game_number_personal_stats, "2");
        assertEquals("50", text(stats, R.id.textView_win_rate_personal_stats));
        assertEquals("1.0", text(stats, R.id.textView_get_score_average_personal_stats));
        assertEquals("0.5", text(stats, R.id.textView_give_score_average_personal_stats));
        BarChart scored = stats.findViewById(R.id.barChart_avg_scored);
        assertEquals(1f, scored.getBarData().getDataSets().get(0).getEntryForIndex(0).getY(), 0.001f);
        assertEquals(2.3f, scored.getAxisLeft().getAxisMaximum(), 0f);

        ListView clips = stats.findViewById(R.id.listView_personal_stats);
        assertEquals(1, clips.getAdapter().getCount());
        // Clicking the clip starts MovieDigestActivity with the clip's position and the whole clip
        // list.
        clips.performItemClick(clips.getAdapter().getView(0, null, clips), 0, 0);
        Intent toClip = shadowOf(stats).getNextStartedActivity();
        assertEquals(MovieDigestActivity.class.getName(), toClip.getComponent().getClassName());
        assertEquals(0, toClip.getIntExtra("POSITION_KEY", -1));
        assertEquals(1, ((ArrayList<?>) toClip.getSerializableExtra("SAVE_MOVIE_DATA")).size());
    }

    @Test
    public void quickHeadToHeadAndColourToggle() {
        seedDevice();
        Intent read = new Intent(app, ScoreKendoReadingActivity.class)        // 春季大会, as its list row opens it
                .putExtra("SAVE_DATA", new ResultDatabase(app).selectAll()).putExtra("POSITION_KEY", 1);
        ScoreKendoReadingActivity result = Robolectric.buildActivity(ScoreKendoReadingActivity.class, read).setup().get();
        DeviceTeamMatchTest.drawer(result).performItemClick(null, 5, 0);     // 対戦成績
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(QuickTeamStatsActivity.class.getName(), intent.getComponent().getClassName());
        QuickTeamStatsActivity quick = Robolectric.buildActivity(QuickTeamStatsActivity.class, intent).setup().get();
        VSStatsView team = quick.findViewById(R.id.vsStatsView_team);
        VSStatsView first = quick.findViewById(R.id.vsStatsView_first);
        // The two teams met once, in April, and 青葉 won; the first-position players show the same
        // single result.
        assertEquals("青葉 vs 桜台", ((TextView) team.getChildAt(0)).getText().toString());
        assertEquals("1試合 1勝 0敗", ((TextView) team.getChildAt(1)).getText().toString());
        assertEquals("青1 vs 桜1", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("1試合 1勝 0敗", ((TextView) first.getChildAt(1)).getText().toString());

        // Each tap swaps the sides, so the record reads 0 wins and 1 loss from the other side. A
        // second tap restores the original order.
        quick.findViewById(R.id.button_toolbar_right).performClick(); // first tap already swaps
        assertEquals("桜台 vs 青葉", ((TextView) team.getChildAt(0)).getText().toString());
        assertEquals("1試合 0勝 1敗", ((TextView) team.getChildAt(1)).getText().toString());
        assertEquals("桜1 vs 青1", ((TextView) first.getChildAt(0)).getText().toString());
        quick.findViewById(R.id.button_toolbar_right).performClick();
        assertEquals("青葉 vs 桜台", ((TextView) team.getChildAt(0)).getText().toString());
    }

    @Test
    public void olderPlayerListAndBarGraph() throws Exception {
        seedDevice();
        PersonalStatsListActivity list = Robolectric.buildActivity(PersonalStatsListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView_personal_stats_list);
        assertEquals(15, rows.getAdapter().getCount()); // 5 players of each of the three teams
        // Finds the row index of 青1 by name, building every row from the adapter to read its
        // label.
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View v = rows.getAdapter().getView(i, null, rows);
            if (((TextView) v.findViewById(R.id.textView_personal_stats_list_player_name)).getText().toString().equals("青1")) row = i;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalStatsActivity.class.getName(), next.getComponent().getClassName());

        PersonalStatsActivity player = Robolectric.buildActivity(PersonalStatsActivity.class, next).setup().get();
        // This screen shows the same numbers as the newer one, but with units and one decimal
        // place.
        assertEquals("青葉 青1", text(player, R.id.textView_player_name_personal_stats));
        assertEquals("2試合", text(player, R.id.textView_game_number_personal_stats));
        assertEquals("50.0%", text(player, R.id.textView_win_rate_personal_stats));
        assertEquals("1.0本", text(player, R.id.textView_get_score_average_personal_stats));

        // The graph draws once its surface exists (the draw thread is started by surfaceCreated).
        BarGraphView graph = player.findViewById(R.id.BarGraphView_personal_stats);
        // The size is set before surfaceCreated starts the draw thread. The private thread field
        // is then read by reflection and joined with a 3 second limit, and a non-empty private
        // bars list shows that drawing ran.
        graph.surfaceChanged(graph.getHolder(), 0, 600, 400);
        graph.surfaceCreated(graph.getHolder());
        java.lang.reflect.Field f = BarGraphView.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread thread = (Thread) f.get(graph);
        assertNotNull(thread);
        thread.join(3000);
        java.lang.reflect.Field bars = BarGraphView.class.getDeclaredField("bars");
        bars.setAccessible(true);
        assertFalse(((List<?>) bars.get(graph)).isEmpty());
    }

    /** 40 players, each in two bouts, with many tied rates: the ranking sorts must keep the comparator contract. */
    @Test
    public void teamRankingWithManyTiedPlayers() {
        String[] scores = { ",メ,メ,,メメ", "メ,メメ,メ,メ,メ", "メ,メ,メ,,", "メ,メメ,,,メメ", "メメ,メメ,メ,メメ,メメ", "メメ,メ,メメ,,メメ",
                "メ,メ,,メ,メメ", ",,,,メメ", "メ,メメ,メ,,", ",,,メ,メメ", "メ,,メメ,,", "メ,メメ,メ,メメ,メメ", ",メ,メ,,メ",
                ",メメ,メ,メメ,メメ", "メ,メ,メ,メ,", ",,メ,,メメ" };
        ResultDatabase db = new ResultDatabase(app);
        for (int m = 0; m < 16; m++) {
            MatchRecord2 r = record("練習試合" + m, "2026/05/10 10:00", "大洋", "港北", scores[m], ",,,,");
            // p = m % 8 pairs match m with match m + 8. Eight name groups of five give 40 players,
            // each in exactly two matches, and team B never scores.
            int p = m % 8;
            r.setPlayersA("大" + p + "a,大" + p + "b,大" + p + "c,大" + p + "d,大" + p + "e", ",");
            db.insertRecord(r);
        }
        // Items are set directly, so the stats screen reads these 16 matches without going through
        // the list screen.
        app.setItems(Match2.fromRecords(db.selectAll()));
        Intent intent = new Intent(app, TeamStatsActivity.class).putExtra("TEAM_NAME_KEY", "大洋");
        TeamStatsActivity stats = Robolectric.buildActivity(TeamStatsActivity.class, intent).setup().get();
        await(stats, R.id.textView_match_number, "16");
        BarChart scored = stats.findViewById(R.id.barChart_scored_ranking);
        // Reaching 16 matches and a first scored bar of 2 shows the ranking sorted these ties
        // without failing.
        assertEquals(2f, scored.getBarData().getDataSets().get(0).getEntryForIndex(0).getY(), 0f);
    }

    /** The charts' round sorts leave each later game credited to its own round. */
    @Test
    public void roundsSortedThenAnotherMatchAdded() {
        List<Match2> matches = Match2.fromRecords(seasons());
        // Sorting rounds by wins and then losses reorders the tracker before the second match is
        // added. Each round record must still carry its own rank and the same toWdlArray values as
        // stats built from both matches in one pass.
        TeamStats sorted = new TeamStats("青葉");
        sorted.addFromMatch(matches.get(0));
        sorted.sortSeasonsByWins();
        sorted.sortSeasonsByLosses();
        sorted.addFromMatch(matches.get(1));
        TeamStats plain = new TeamStats(matches, "青葉");
        for (int i = 0; i < 5; i++) {
            Rank rank = Rank.fromIndex(i);
            assertEquals(rank, sorted.seasonTracker.getRoundRecord(rank).position);
            assertArrayEquals(plain.seasonTracker.getRoundRecord(rank).toWdlArray(), sorted.seasonTracker.getRoundRecord(rank).toWdlArray(), 0f);
        }
    }

    private static void select(Spinner s, int position) {
        // Spinner selection handlers run through posted work, so the looper is idled after each
        // selection.
        s.setSelection(position);
        idle();
    }

    @Test
    public void researchGivesRateOrNoMatchingMatch() {
        seedDevice();
        ResearchActivity research = Robolectric.buildActivity(ResearchActivity.class).setup().get();
        idle();
        Spinner team = research.findViewById(R.id.spinner_team_research);
        Spinner position = research.findViewById(R.id.spinner_position_research);
        Spinner what = research.findViewById(R.id.spinner_what_research);
        Spinner result = research.findViewById(R.id.spinner_result_research);
        select(research.findViewById(R.id.spinner_game_format_research), 1); // 5人制
        assertEquals(4, team.getAdapter().getCount()); // all teams + 青葉, 桜台, 港北
        for (int i = 0; i < 5; i++) select(what, i % 2); // past the start-up selection events
        // 青葉's first player wins (勝つ) -> the team wins (チームが勝つ) in 1 of 1 such matches
        int aoba = 0;
        while (!team.getAdapter().getItem(aoba).equals("青葉")) aoba++;
        select(team, aoba);
        select(position, 0);
        select(what, 0);
        select(result, 0);
        // Worked case: 青葉's first player won in April and lost in October, so only April
        // qualifies. 青葉 won that match, giving 1 of 1, shown as 100.0％.
        assertEquals("100.0％", text(research, R.id.textView_result_research));
        // No match where 青葉's third player wins
        select(position, 2);
        select(what, 0);
        assertEquals("該当する試合がありませんでした。", text(research, R.id.textView_result_research));
    }

    @Test
    public void playersListAddEditDelete() {
        PlayerEditActivity_Demo create = Robolectric.buildActivity(PlayerEditActivity_Demo.class).setup().get();
        ((EditText) create.findViewById(R.id.editText_player_edit_player_name)).setText("山田");
        idle();
        ((RadioButton) create.findViewById(R.id.radio_player_edit_gender_woman)).performClick();
        // Saving a new player shows its message at once, whereas the edit below needs a positive
        // click on the confirmation first.
        create.findViewById(R.id.button_toolbar_right).performClick();
        assertEquals("選手情報を登録しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView_player_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("女性", ((TextView) row.findViewById(R.id.textView_player_list_gender)).getText().toString());
        rows.performItemClick(row, 0, 0);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        // The create flag is read with true as the fallback, so false proves the row opened the
        // editor in edit mode.
        assertFalse(toEdit.getBooleanExtra("PLAYER_CREATE_KEY", true));

        PlayerEditActivity_Demo edit = Robolectric.buildActivity(PlayerEditActivity_Demo.class, toEdit).setup().get();
        assertEquals("山田", ((EditText) edit.findViewById(R.id.editText_player_edit_player_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText_player_edit_player_name)).setText("山田花子");
        idle();
        edit.findViewById(R.id.button_toolbar_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals("山田花子", new PlayerDbHelper(app).getAllPlayers().get(0).playerName);

        // delete through the long-press menu's YES
        shadowOf(list).resetIsFinishing();
        // A RoboMenuItem whose menu info points at row 0 and whose title is YES.
        // onContextItemSelected is called directly with it, and the deletion must empty both the
        // list and the database.
        org.robolectric.fakes.RoboMenuItem yes = new org.robolectric.fakes.RoboMenuItem(app) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        };
        yes.setTitle("YES");
        list.onContextItemSelected(yes);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, new PlayerDbHelper(app).getAllPlayers().size());
    }

    @Test
    public void emptyPlayerNameKeepsSaveDisabled() {
        PlayerEditActivity_Demo create = Robolectric.buildActivity(PlayerEditActivity_Demo.class).setup().get();
        Button save = create.findViewById(R.id.button_toolbar_right);
        EditText name = create.findViewById(R.id.editText_player_edit_player_name);
        assertFalse(save.isEnabled());
        name.setText("佐藤");
        idle();
        assertTrue(save.isEnabled());
        name.setText("");
        idle();
        // Save stays disabled while the name is empty, and its state follows each text change once
        // the looper runs.
        assertFalse(save.isEnabled()); // the screen's answer: no save without a name
    }
}
