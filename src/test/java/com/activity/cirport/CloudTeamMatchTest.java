/*
 * Walks a team match through the screens in one ordered test: TeamMatchActivity records and saves
 * three matches, TeamMatchListActivity lists them in pages, TeamMatchViewerActivity shows one,
 * TeamMatchActivity edits it, and the viewer deletes it. Every activity is built by hand with
 * Robolectric, and each result is delivered back to its caller with receiveResult. The tests check
 * the outcome in CloudData.docs through matchDoc() and matches(). The steps depend on one another:
 * the list has to hold the recorded matches before a row can be opened, and the viewer's intent is
 * kept so the list can receive its answer.
 */
package com.activity.cirport;

import static com.activity.cirport.DeviceTeamMatchTest.drop;
import static com.activity.cirport.DeviceTeamMatchTest.idle;
import static com.activity.cirport.DeviceTeamMatchTest.nav;
import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.kendo.stats.Match2;
import app.model.AccountType;
import app.model.FireUtil;
import app.model.Review;

import com.calnevel.view.KendoScoreRowView;
import com.calnevel.view.KendoScoreView;
import com.system.cirport.CloudSession;
import com.system.cirport.R;
import com.system.cirport.backend.CloudData;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Team matches in the cloud: recorded, listed page by page, viewed, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CloudTeamMatchTest {

    @SuppressWarnings("unchecked")
    static Map<String, Object> matchDoc(String title) {
        // Scans every stored document for one of object "match" whose meta title is equal to this
        // title, and returns the first hit. Together with await it is also used to wait until a
        // save has landed.
        for (Map<String, Object> doc : CloudData.docs.values())
            if ("match".equals(doc.get("object")) && title.equals(((Map<String, Object>) doc.get("meta")).get("title")))
                return doc;
        return null;
    }

    static long matches() {
        return CloudData.docs.values().stream().filter(d -> "match".equals(d.get("object"))).count();
    }

    /** Records and saves a new match of n players; from 7 the format dialog's item 0 gives 3, item 1 gives 5. */
    static void record(String title, int formatItem, int n) throws Exception {
        TeamMatchActivity rec = Robolectric.buildActivity(TeamMatchActivity.class).setup().get();
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        // A negative formatItem leaves the format alone, so the board keeps its default of 7
        // players.
        if (formatItem >= 0) {
            nav(rec, R.id.nav_format);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(formatItem);
            idle();
        }
        assertEquals(n, board.format.getPlayerCount());
        ((EditText) rec.findViewById(R.id.titleBarTitle)).setText(title);
        board.headerRow.player1Field.setText("Red");
        board.headerRow.player2Field.setText("White");
        // Each row gets one mark: even rows on team A's side and odd rows on team B's. With 3
        // players, team A wins rows 0 and 2.
        for (int i = 0; i < n; i++) {
            KendoScoreRowView row = board.getRowByIndex(i);
            row.player1Field.setText("r" + (i + 1));
            row.player2Field.setText("w" + (i + 1));
            drop(i % 2 == 0 ? row.teamAScoreView : row.teamBScoreView, "メ");
        }
        rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(rec.isFinishing());                        // Back asks first; Cancel keeps the marks
        nav(rec, R.id.nav_save_match);
        // Saving happens in the background, so the test waits until the document with this title
        // exists.
        await(() -> matchDoc(title) != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent as the started activity gets it from another process: its extras are copies. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The write left the position at the end of the parcel; it must go back to 0 before the
        // copy is read.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The list row showing the match of this title. */
    private static int rowOf(ListView rows, String title) {
        // Each row view is built from the adapter, so rows that are not on screen are found too.
        // If no row has this title the method returns -1.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (title.equals(((TextView) row.findViewById(R.id.textView_match_name)).getText().toString()))
                return i;
        }
        return -1;
    }

    private static TeamMatchViewerActivity open(TeamMatchListActivity list, ListView rows, String title) {
        // The list starts the viewer for a result. The viewer is built from that exact intent so
        // that its later answer can be routed back to the list.
        rows.performItemClick(null, rowOf(rows, title), 0);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TeamMatchViewerActivity.class, intent).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordedListedPagedViewedEditedAndDeleted() throws Exception {
        CloudSession.signIn(true);
        String teamId = CloudSession.createTeam("Dojo");
        // 28 stored five-player matches plus the three recorded below make 31, one more than a
        // page.
        for (int i = 0; i < 28; i++)
            CloudTeamReviewTest.storedMatch(teamId, "old" + i, 5, String.format("2026/11/%02d 10:00", i + 1));
        record("three", 0, 3);
        record("five", 1, 5);
        record("seven", -1, 7);
        Map<String, Object> three = matchDoc("three");
        // The stored format is the player count as text, and data.results holds one entry per
        // bout, here 3.
        assertEquals("3", ((Map<String, Object>) three.get("meta")).get("format"));
        assertEquals(3, ((Map<String, Object>) ((Map<String, Object>) three.get("data")).get("results")).size());
        assertEquals("7", ((Map<String, Object>) matchDoc("seven").get("meta")).get("format"));

        // the list: 30 a page, the next page when scrolled to the end
        TeamMatchListActivity list = Robolectric.buildActivity(TeamMatchListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView_game_list);
        // The first page stops at 30. Selecting the last row and letting 100 ms pass makes the
        // list load the 31st match.
        await(() -> rows.getAdapter().getCount() == 30);
        rows.setSelection(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> rows.getAdapter().getCount() == 31);

        // view one, edit it through TeamMatchActivity
        TeamMatchViewerActivity viewer = open(list, rows, "seven");
        // The intent is kept so the list can later receive the viewer's answer for it.
        Intent shown = viewer.getIntent();
        assertEquals("seven", text(viewer, R.id.titleBarTitle));
        KendoScoreView board = viewer.findViewById(R.id.scoreView);
        assertEquals("r7", board.rowSeven.getPlayer1Name());
        // The right toolbar button opens the editor for a result, passing the match in the intent.
        viewer.findViewById(R.id.button_toolbar_right).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        TeamMatchActivity editor = Robolectric.buildActivity(TeamMatchActivity.class, edit).setup().get();
        KendoScoreView editBoard = editor.findViewById(R.id.scoreView);
        assertEquals(7, editBoard.format.getPlayerCount());
        ((EditText) editor.findViewById(R.id.titleBarTitle)).setText("seven, final");
        editBoard.rowSeven.player1Field.setText("Sato");
        nav(editor, R.id.nav_save_match);
        await(editor::isFinishing);
        // The editor's result intent carries the edited match, which updates both the viewer's
        // title and its board.
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("seven, final", text(viewer, R.id.titleBarTitle));
        assertEquals("Sato", board.rowSeven.getPlayer1Name());
        viewer.findViewById(R.id.button_toolbar_left).performClick();
        // Closing the viewer hands the edited match to the list, which replaces the row in place,
        // so the count stays at 31.
        shadowOf(list).receiveResult(shown, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(31, rows.getAdapter().getCount());
        assertEquals(-1, rowOf(rows, "seven"));
        assertTrue(rowOf(rows, "seven, final") >= 0);
        assertNull(matchDoc("seven"));
        // The edit overwrote the old document rather than adding one, so there are still 31
        // matches.
        assertEquals(31, matches());

        // its reviews: the review list's answer stays with the viewer
        viewer = open(list, rows, "seven, final");
        Review review = new Review();
        review.comment.content = "good men";
        review.meta.isPrivate = false;
        // A one-element array, because the lambda can only change the contents of an effectively
        // final variable.
        boolean[] seeded = {false};
        FireUtil.saveReviewsTransaction(AccountType.teams, teamId, (Match2) viewer.getIntent().getSerializableExtra("SAVE_DATA"),
                Collections.singletonList(review), e -> seeded[0] = true);
        await(() -> seeded[0]);
        viewer.findViewById(R.id.button_toolbar_right4).performClick();
        Intent reviews = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The intent is parceled so the review list gets copies of its extras, not the viewer's
        // objects.
        ReviewListActivity reviewList = Robolectric.buildActivity(ReviewListActivity.class, parceled(reviews)).setup().get();
        await(() -> ((ListView) reviewList.findViewById(R.id.listView_team_list)).getAdapter().getCount() == 1);
        reviewList.findViewById(R.id.button_toolbar_left).performClick();
        shadowOf(viewer).receiveResult(reviews, shadowOf(reviewList).getResultCode(), shadowOf(reviewList).getResultIntent());
        // The screen opened by this button receives the viewer's match, whose participants now
        // hold the review that the review list sent back.
        viewer.findViewById(R.id.button_toolbar_right5).performClick();
        Match2 held = (Match2) shadowOf(viewer).getNextStartedActivityForResult().intent.getSerializableExtra("SCORE_DATA_KEY");
        assertEquals("good men", held.participants.get(0).comment.content);

        // the help layout from the viewer's menu
        viewer.findViewById(R.id.button_toolbar_right3).performClick();
        // Item 2 of the viewer's menu starts the help screen and passes the layout id in
        // LAYOUT_ID. That screen inflates exactly one view into its content.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent help = shadowOf(viewer).getNextStartedActivity();
        assertEquals(R.layout.activity_score_kendo_reading_help, help.getIntExtra("LAYOUT_ID", 0));
        GameResultHelpActivity helpScreen = Robolectric.buildActivity(GameResultHelpActivity.class, help).setup().get();
        assertEquals(1, ((android.view.ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildCount());

        // the head-to-head of this match from the same menu
        viewer.findViewById(R.id.button_toolbar_right3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent headToHead = shadowOf(viewer).getNextStartedActivity();
        assertEquals(QuickTeamStatsActivity.class.getName(), headToHead.getComponent().getClassName());
        QuickTeamStatsActivity quick = Robolectric.buildActivity(QuickTeamStatsActivity.class, headToHead).setup().get();
        android.view.ViewGroup team = quick.findViewById(R.id.vsStatsView_team);
        await(() -> ((TextView) team.getChildAt(1)).getText().toString().startsWith("31試合"));
        // The first child of the team stats view joins the two team names with " vs ".
        assertEquals("Red vs White", ((TextView) team.getChildAt(0)).getText().toString());

        // delete it
        shown = viewer.getIntent();
        viewer.findViewById(R.id.button_toolbar_right2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(viewer::isFinishing);
        shadowOf(list).receiveResult(shown, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(30, rows.getAdapter().getCount());
        assertEquals(-1, rowOf(rows, "seven, final"));
        assertNull(matchDoc("seven, final"));
        assertEquals(30, matches());
        // Deleting the match also removed the review saved earlier, so no review documents remain.
        assertEquals(0, CloudData.docs.values().stream().filter(d -> "review".equals(d.get("object"))).count());

        // the seven-player board given a three-player match counts only its three bouts: A wins 2 with 2 points
        board.set((Match2) open(list, rows, "three").getIntent().getSerializableExtra("SAVE_DATA"));
        // record() gave rows 0 and 2 a mark on team A's side and row 1 a mark on team B's side.
        assertEquals("2/2", ((TextView) board.findViewById(R.id.textView_team1Score)).getText().toString());
    }
}
