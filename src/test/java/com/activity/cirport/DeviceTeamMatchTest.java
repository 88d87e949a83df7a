/*
 * Exercises local match recording and reading, with no cloud involved. record fills RecActivity's
 * score board through its views, adds marks with synthetic drop events and saves through the
 * navigation drawer. The tests then read the matches back through ScoreKendoReadingListActivity,
 * ScoreKendoReadingActivity and ResultDatabase. The main looper is idled after each UI action so
 * that posted dialogs and saves take effect. An edit follows the activity-result path: the started
 * intent builds RecActivity, and its result is handed back with receiveResult.
 */
package com.activity.cirport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;

import com.calnevel.view.KendoScoreRowView;
import com.calnevel.view.KendoScoreView;
import com.google.android.material.navigation.NavigationView;
import com.system.cirport.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DeviceTeamMatchTest {

    static void idle() {
        // Runs every task already posted to the main looper; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system hands a score box when a mark from the palette is dropped on it. */
    static void drop(View box, String mark) throws Exception {
        // DragEvent has no public constructor, so its hidden static obtain is called by
        // reflection. The parameter types must match that method's signature on the running SDK.
        // Only ACTION_DROP and the plain-text clip carrying the mark are meaningful; every other
        // argument is zero, null or false.
        DragEvent e = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, DragEvent.ACTION_DROP),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null),
                ClassParameter.from(ClipDescription.class, null),
                ClassParameter.from(ClipData.class, ClipData.newPlainText("", mark)),
                ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                ClassParameter.from(boolean.class, false));
        // onDragEvent is called on the box directly, skipping the drag framework, and the looper
        // is idled so the drop is applied.
        box.onDragEvent(e);
        idle();
    }

    static void nav(android.app.Activity rec, int id) {
        NavigationView nv = rec.findViewById(R.id.nav_view);
        // Runs the menu item as if it were tapped in the drawer.
        nv.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Records one match: format, team and player names, a mark per bout, optionally a representative bout. */
    static RecActivity record(String title, int formatItem, int players, boolean representative) throws Exception {
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        // A negative formatItem keeps the starting format.
        if (formatItem >= 0) {
            nav(rec, R.id.nav_format);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(formatItem);
            idle();
        }
        // The player count is checked before the rows are filled, because the loop trusts players.
        assertEquals(players, board.format.getPlayerCount());
        ((EditText) rec.findViewById(R.id.titleBarTitle)).setText(title);
        board.headerRow.player1Field.setText("Red");
        board.headerRow.player2Field.setText("White");
        for (int i = 0; i < players; i++) {
            KendoScoreRowView row = board.getRowByIndex(i);
            row.player1Field.setText("r" + (i + 1));
            row.player2Field.setText("w" + (i + 1));
            // Marks alternate sides: with three players red scores in bouts 1 and 3 and white in
            // bout 2.
            drop(i % 2 == 0 ? row.teamAScoreView : row.teamBScoreView, "メ");
        }
        if (representative) {
            // The representative row is shown through its menu item before its fields are filled.
            nav(rec, R.id.nav_representation_match);
            board.representativeRow.player1Field.setText("rr");
            board.representativeRow.player2Field.setText("ww");
            drop(board.representativeRow.teamBScoreView, "コ");
        }
        nav(rec, R.id.nav_save_match);
        return rec;
    }

    static ListView drawer(android.app.Activity a) {
        ListView l = a.findViewById(R.id.left_drawer_score_kendo_reading);
        // Drawer rows are not created until populateItems runs, and performItemClick needs them.
        shadowOf(l).populateItems();
        return l;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void recordListReadCopyEditDelete() throws Exception {
        record("three", 0, 3, false);          // format dialog from 7: item 0 = 3 players
        record("five", 1, 5, false);           // item 1 = 5 players
        record("seven", -1, 7, false);         // 7 players (the start)

        ScoreKendoReadingListActivity list = Robolectric.buildActivity(ScoreKendoReadingListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is "seven", the last one recorded, and the click on row 2 below opens "three".
        assertEquals("seven", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_match_name)).getText().toString());

        // open the 3-player match: three bouts, rows 4..7 hidden
        shadowOf(rows).performItemClick(2);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The screen is set up and then given window focus before any field is read.
        ScoreKendoReadingActivity three = Robolectric.buildActivity(ScoreKendoReadingActivity.class, open).setup().windowFocusChanged(true).get();
        assertEquals("r3", text(three, R.id.autoCompleteTextView4_score_kendo_name_reading1));
        assertEquals(View.GONE, ((View) three.findViewById(R.id.autoCompleteTextView5_score_kendo_name_reading1).getParent()).getVisibility());
        // Red won bouts 1 and 3 of three, so the red total reads "2/2". For seven bouts, red's 1,
        // 3, 5 and 7 give "4/4".
        assertEquals("2/2", text(three, R.id.textView7_score_kendo_score_reading1));

        // open the 7-player match, read it, copy its summary
        shadowOf(rows).performItemClick(0);
        ActivityController<ScoreKendoReadingActivity> c = Robolectric.buildActivity(ScoreKendoReadingActivity.class, shadowOf(list).getNextStartedActivity()).setup().windowFocusChanged(true);
        ScoreKendoReadingActivity seven = c.get();
        assertEquals("seven", text(seven, R.id.textView_score_kendo_reading_game_name));
        assertEquals("Red", text(seven, R.id.autoCompleteTextView1_score_kendo_name_reading1));
        assertEquals("w7", text(seven, R.id.autoCompleteTextView8_score_kendo_name_reading2));
        assertEquals("4/4", text(seven, R.id.textView7_score_kendo_score_reading1));
        // Drawer item 3 copies a plain-text summary to the clipboard.
        drawer(seven).performItemClick(null, 3, 0);
        idle();
        ClipboardManager cm = (ClipboardManager) seven.getSystemService(Context.CLIPBOARD_SERVICE);
        String summary = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The summary starts with the title and the red team name, and it lists each bout with its
        // marks.
        assertTrue(summary, summary.startsWith("seven\nRed "));
        assertTrue(summary, summary.contains("r7 メ"));
        assertTrue(cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN));
        drawer(seven).performItemClick(null, 4, 0);                              // 使い方
        assertEquals(HelpActivity.class.getName(), shadowOf(seven).getNextStartedActivity().getComponent().getClassName());

        // edit it through RecActivity and see the change
        drawer(seven).performItemClick(null, 0, 0);
        idle();
        Intent edit = shadowOf(seven).getNextStartedActivityForResult().intent;
        assertEquals(RecActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<RecActivity> rc = Robolectric.buildActivity(RecActivity.class, edit).setup();
        RecActivity rec = rc.get();
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        assertEquals(7, board.format.getPlayerCount());
        // rowSeven is the seventh bout, whose red name appears in the reader's
        // autoCompleteTextView8 field.
        board.rowSeven.player1Field.setText("Sato");
        nav(rec, R.id.nav_save_match);
        // Saving a stored match asks for confirmation, and the positive button overwrites it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        rc.windowFocusChanged(true);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(rec).getResultCode());
        // Forwarding the result is what refreshes the reading screen with the new name.
        shadowOf(seven).receiveResult(edit, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        assertEquals("Sato", text(seven, R.id.autoCompleteTextView8_score_kendo_name_reading1));
        // playersA index 6 is the seventh bout in the stored record.
        assertEquals("Sato", new ResultDatabase(rec).selectAll().get(0).playersA.get(6));

        // delete it
        drawer(seven).performItemClick(null, 1, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ArrayList<MatchRecord2> left = new ResultDatabase(rec).selectAll();
        assertEquals(2, left.size());
        // Two records are left, and selectAll returns "five" first.
        assertEquals("five", left.get(0).gameName);
        assertEquals(ScoreKendoReadingListActivity.class.getName(), shadowOf(seven).getNextStartedActivity().getComponent().getClassName());
        assertTrue(seven.isFinishing());                                        // Back can't show the deleted match
    }

    @Test
    public void representativeBoutIsSavedAndReloaded() throws Exception {
        record("rep", -1, 7, true);
        // The representative names and mark go into the stored record, not into the regular bouts.
        MatchRecord2 saved = new ResultDatabase(org.robolectric.RuntimeEnvironment.getApplication()).selectAll().get(0);
        assertEquals("rr", saved.representativeA);
        assertEquals("ww", saved.representativeB);
        // The white representative mark is stored with the prefix "first_attack" in front of it.
        assertEquals("first_attackコ", saved.scoreB);

        // Reopening the saved record through SCORE_DATA_KEY has to show the representative row
        // again with its names.
        RecActivity edit = Robolectric.buildActivity(RecActivity.class, new Intent().putExtra("SCORE_DATA_KEY", saved)).setup().get();
        KendoScoreView board = edit.findViewById(R.id.scoreView);
        assertTrue(board.isRepresentativeVisible());
        assertEquals("ww", board.representativeRow.getPlayer2Name());
    }
}
