/*
 * Drives the team-match review screens end to end against the in-memory cloud store. A five-bout
 * match is saved under a new team, and two reviews from another account are seeded in one
 * transaction. ReviewListActivity is then opened in read mode, and every EditReviewActivity it
 * starts is built from the intent it recorded. open and save stand in for the activity-result
 * round trip, so each step starts an editor from the list, acts on it and feeds the result back
 * before row counts or the raw documents in CloudData.docs are checked.
 */
package com.activity.cirport;

import static com.system.cirport.CloudSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.kendo.stats.Match2;
import app.kendo.stats.MatchRecord2;
import app.model.AccountType;
import app.model.FireUtil;
import app.model.Review;

import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.EditMode;
import com.system.cirport.R;
import com.system.cirport.backend.CloudData;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reviews of a stored team match, opened as the match viewer opens the review list. */
@RunWith(RobolectricTestRunner.class)
public class CloudTeamReviewTest {

    /** A team match of n bouts on date (yyyy/MM/dd HH:mm) (players r1.. and w1..) stored in the team's results. */
    static Match2 storedMatch(String teamId, String title, int n, String date) {
        // All four arrays have length n, one slot per bout, and bout i uses index i.
        String[] red = new String[n], white = new String[n], redScores = new String[n], whiteScores = new String[n];
        for (int i = 0; i < n; i++) {
            red[i] = "r" + (i + 1);
            white[i] = "w" + (i + 1);
            // Only even indexes get the mark, so for five bouts red scores in bouts 1, 3 and 5 and
            // white never scores.
            redScores[i] = i % 2 == 0 ? "メ" : "";
            whiteScores[i] = "";
        }
        MatchRecord2 record = new MatchRecord2();
        record.init(-1, title, "Red", "White", red, white, redScores, whiteScores, date, "");
        Match2 match = new Match2();
        match.applyRecord(record);
        // The title is set on meta after applyRecord, so applyRecord cannot overwrite the value
        // that is saved.
        match.meta.title = title;
        // The callback stores the new document id in match.text, which the review's "rid" is later
        // compared with.
        FireUtil.saveResult(AccountType.teams, teamId, match, (ref, e) -> match.text = ref.getId());
        // Saving finishes asynchronously, so this blocks until the callback has filled match.text.
        await(() -> !match.text.isEmpty());
        return match;
    }

    /** The stored review document whose comment is content, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> reviewDoc(String content) {
        // Scans every stored document and returns the first review whose contents.comment.content
        // equals content; with duplicates, the order of the map's values decides.
        for (Map<String, Object> doc : CloudData.docs.values()) {
            Object contents = doc.get("contents");
            // The "object" test runs first, so the cast to nested maps is only applied to review
            // documents.
            if ("review".equals(doc.get("object"))
                    && content.equals(((Map<String, Map<String, Object>>) contents).get("comment").get("content")))
                return doc;
        }
        // A null result is how the test proves that an edit replaced the old text or that a delete
        // removed the document.
        return null;
    }

    private static EditReviewActivity open(Activity list) {
        // getNextStartedActivityForResult consumes the pending intent, so every call must follow
        // exactly one click that starts an editor.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditReviewActivity.class, CloudTeamMatchTest.parceled(intent)).setup().get();
    }

    private static void save(Activity list, EditReviewActivity edit, int button) {
        // The intent is taken before the click, because receiveResult must be given the same
        // intent that started the editor.
        Intent started = edit.getIntent();
        edit.findViewById(button).performClick();
        await(edit::isFinishing);
        // A failed save stops the test here, not later at a confusing row count.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Delivering the result is what lets the list refresh, so row counts are checked only
        // after this.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reviewsWrittenEditedDeletedAndOthersPrivateOnesHidden() {
        CloudSession.signIn(true);
        String teamId = CloudSession.createTeam("Dojo");
        Match2 match = storedMatch(teamId, "Taikai", 5, "2026/12/01 10:00");
        // hidden keeps the default for isPrivate and only open is made public, so the list first
        // shows a single row.
        Review hidden = new Review();
        hidden.comment.content = "hanako, private";
        hidden.meta.createdBy = "uHanako0002";
        Review open = new Review();
        open.comment.content = "hanako, public";
        open.meta.createdBy = "uHanako0002";
        open.meta.isPrivate = false;
        // A one-element array lets the lambda set a flag that the await below can read.
        boolean[] seeded = {false};
        FireUtil.saveReviewsTransaction(AccountType.teams, teamId, match, Arrays.asList(hidden, open), e -> seeded[0] = true);
        await(() -> seeded[0]);

        Intent start = new Intent(CirportApplication.getInstance(), ReviewListActivity.class)
                .putExtra("SCORE_DATA_KEY", match)
                .putExtra("MODE", EditMode.Read);
        ReviewListActivity list = Robolectric.buildActivity(ReviewListActivity.class, start).setup().get();
        ListView rows = list.findViewById(R.id.listView_team_list);
        await(() -> rows.getAdapter().getCount() == 1);

        // a new review left empty is not uploaded
        list.findViewById(R.id.button_add).performClick();
        // A new review saved with no text finishes at once with RESULT_CANCELED, and no result is
        // passed back to the list.
        EditReviewActivity empty = open(list);
        empty.findViewById(R.id.button_toolbar_right).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        // write one: bout second (next, next, previous), public
        list.findViewById(R.id.button_add).performClick();
        EditReviewActivity edit = open(list);
        // Starting on bout 1, next, next reaches bout 3 and back returns to bout 2. The label then
        // reads "r2 vs w2" and the stored position is 1, counted from zero.
        edit.findViewById(R.id.button_next).performClick();
        edit.findViewById(R.id.button_next).performClick();
        edit.findViewById(R.id.button_back).performClick();
        assertEquals("r2 vs w2", ((TextView) edit.findViewById(R.id.textView_position)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText_content)).setText("good kote");
        // One toggle turns the new review public, as the isPrivate false check below confirms.
        edit.findViewById(R.id.switchButton).performClick();
        save(list, edit, R.id.button_toolbar_right);
        assertEquals(2, rows.getAdapter().getCount());
        Map<String, Object> doc = reviewDoc("good kote");
        Map<String, Object> meta = (Map<String, Object>) doc.get("meta");
        assertEquals(false, meta.get("isPrivate"));
        assertEquals(1L, meta.get("position"));
        assertEquals(match.text, meta.get("rid"));
        // index.r.player holds the red player of the chosen bout.
        assertEquals("r2", ((Map<String, Object>) ((Map<String, Object>) doc.get("index")).get("r")).get("player"));

        // edit it
        rows.performItemClick(null, 1, 0);
        edit = open(list);
        ((EditText) edit.findViewById(R.id.editText_content)).setText("better kote");
        save(list, edit, R.id.button_toolbar_right);
        // No document keeps the old text, so the edit updated the review rather than adding one.
        assertNull(reviewDoc("good kote"));
        assertEquals("uTaro0001", ((Map<String, Object>) reviewDoc("better kote").get("meta")).get("createdBy"));

        // made private again with the toggle alone
        rows.performItemClick(null, 1, 0);
        edit = open(list);
        // Only the switch changes here, and the toggle alone must still count as a change worth
        // saving.
        edit.findViewById(R.id.switchButton).performClick();
        save(list, edit, R.id.button_toolbar_right);
        assertEquals(true, ((Map<String, Object>) reviewDoc("better kote").get("meta")).get("isPrivate"));

        // delete it
        rows.performItemClick(null, 1, 0);
        edit = open(list);
        // Delete first asks for confirmation, so the positive button is pressed and the result is
        // forwarded by hand.
        edit.findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(edit::isFinishing);
        shadowOf(list).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // One row remains: the seeded public review.
        assertEquals(1, rows.getAdapter().getCount());
        assertNull(reviewDoc("better kote"));
        // The other account's private review was never listed, yet it is still stored.
        assertFalse(reviewDoc("hanako, private") == null);
    }
}
