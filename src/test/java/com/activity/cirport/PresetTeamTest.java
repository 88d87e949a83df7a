/*
 * Robolectric tests drive the preset team screens end to end. A list of six slots opens an edit
 * screen when a row is clicked, and saving goes through a toolbar button and then a confirmation
 * dialog. A saved team is then picked for a match through a set list started for result.
 * Robolectric never launches a started activity, so each step reads the recorded intent and builds
 * the next activity from it. Every test starts with three players in the player database, and
 * these fill the edit screen's player spinners.
 */
package com.activity.cirport;

import static com.activity.cirport.DeviceTeamMatchTest.idle;
import static com.activity.cirport.DeviceTeamMatchTest.nav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.player.PlayerDbHelper;
import app.torneza.TorneZa;
import app.torneza.TorneZaDbHelper;

import com.calnevel.view.KendoScoreView;
import com.system.cirport.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PresetTeamTest {

    /**
     * Spinner position 0 is not one of these players. Positions 1 to 3 follow this insertion
     * order, so the later selections 1, 3 and 2 give the first, third and second inserted names.
     */
    @Before
    public void players() {
        PlayerDbHelper db = new PlayerDbHelper(RuntimeEnvironment.getApplication());
        for (String n : new String[]{"Aoki", "Baba", "Chiba"}) {
            db.insertPlayer(n, "Red", "", "", "", 0f, 0f, "", "");
        }
    }

    /** Opens slot 0 of the preset team list in the edit screen. */
    static TorneZaEditActivity openSlot(TorneZaListActivity list) {
        // Always opens row 0 and consumes the next started intent, so call it exactly once per row
        // click; a second call for the same click would read the wrong intent.
        ListView rows = list.findViewById(R.id.listView_preset_team_list);
        shadowOf(rows).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TorneZaEditActivity.class, edit).setup().get();
    }

    /**
     * Confirms the latest dialog, then idles the main looper so work that the click posted, such
     * as the save and the finish, runs before the caller asserts.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createEditAndPickForAMatch() {
        TorneZaListActivity list = Robolectric.buildActivity(TorneZaListActivity.class).setup().get();
        // Six slots are listed even though nothing has been saved yet.
        assertEquals(6, ((ListView) list.findViewById(R.id.listView_preset_team_list)).getAdapter().getCount());

        // create: name and two players in an empty (7-player) slot
        TorneZaEditActivity edit = openSlot(list);
        ((EditText) edit.findViewById(R.id.editText_preset_team_edit_team_name)).setText("Red");
        ((Spinner) edit.findViewById(R.id.spinner_preset_team_edit_player1)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spinner_preset_team_edit_player2)).setSelection(3);
        edit.findViewById(R.id.button_toolbar_right).performClick();
        ok();
        assertTrue(edit.isFinishing());
        TorneZa saved = new TorneZaDbHelper(edit).getAllPresetTeams().get(0);
        assertEquals("Red", saved.teamName);
        // The empty slot is a seven-player team, so seven names are stored. The five unset
        // positions keep the same placeholder text that an empty slot carries as its name, as the
        // last test shows.
        assertEquals(Arrays.asList("Aoki", "Chiba", "未設定", "未設定", "未設定", "未設定", "未設定"), saved.playerNames);

        // edit: reopened with its players, made a 3-player team
        edit = openSlot(list);
        assertEquals("Chiba", ((Spinner) edit.findViewById(R.id.spinner_preset_team_edit_player2)).getSelectedItem());
        // Item 0 of the format dialog makes a three-player team, as the three-name assertion below
        // shows. The first two chosen players survive the format change.
        edit.findViewById(R.id.button_change_format).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((Spinner) edit.findViewById(R.id.spinner_preset_team_edit_player3)).setSelection(2);
        edit.findViewById(R.id.button_toolbar_right).performClick();
        ok();
        assertEquals(Arrays.asList("Aoki", "Chiba", "Baba"), new TorneZaDbHelper(edit).getAllPresetTeams().get(0).playerNames);

        // pick it for team A of a match
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        // The team R menu entry starts the set list for result. The test builds that list from the
        // captured intent, taps slot 0, and hands the result back with receiveResult so the
        // recording screen applies the picked team.
        nav(rec, R.id.nav_team_r);
        Intent pick = shadowOf(rec).getNextStartedActivityForResult().intent;
        TorneZaSetListActivity set = Robolectric.buildActivity(TorneZaSetListActivity.class, pick).setup().get();
        shadowOf((ListView) set.findViewById(R.id.listView_preset_team_set_list)).performItemClick(0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(set).getResultCode());
        shadowOf(rec).receiveResult(pick, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        // The team name goes to the header row and player i goes to row i, so the third stored
        // name lands in row index 2.
        assertEquals("Red", board.headerRow.getPlayer1Name());
        assertEquals("Aoki", board.getRowByIndex(0).getPlayer1Name());
        assertEquals("Baba", board.getRowByIndex(2).getPlayer1Name());
    }

    @Test
    public void longPressYesEmptiesTheSlot() {
        TorneZaDbHelper db = new TorneZaDbHelper(RuntimeEnvironment.getApplication());
        TorneZaListActivity list = Robolectric.buildActivity(TorneZaListActivity.class).setup().get();
        TorneZa team = db.getAllPresetTeams().get(1);
        team.teamName = "White";
        team.playerNames.set(0, "Baba");
        db.updateTorneZaData(team);
        // The list is built again after the direct database update so that its rows show the
        // changed slot 1.
        list = Robolectric.buildActivity(TorneZaListActivity.class).setup().get();

        ListView rows = list.findViewById(R.id.listView_preset_team_list);
        // Creates the row views so that getChildAt(1) returns a view that can be long-pressed.
        shadowOf(rows).populateItems();
        rows.getChildAt(1).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // YES
        idle();

        // Deleting resets the slot to the placeholder instead of removing it, so six slots remain.
        TorneZa emptied = db.getAllPresetTeams().get(1);
        assertEquals("未設定", emptied.teamName);
        assertEquals("未設定", emptied.playerNames.get(0));
        assertEquals(6, db.getAllPresetTeams().size());
    }

    @Test
    public void emptyTeamNameLeavesConfirmOff() {
        TorneZaListActivity list = Robolectric.buildActivity(TorneZaListActivity.class).setup().get();
        TorneZaEditActivity edit = openSlot(list);
        EditText name = edit.findViewById(R.id.editText_preset_team_edit_team_name);
        // Confirm is enabled only while the name is non-empty. No save ran, so slot 0 still holds
        // the placeholder name afterwards.
        assertFalse(edit.findViewById(R.id.button_toolbar_right).isEnabled());
        name.setText("Red");
        assertTrue(edit.findViewById(R.id.button_toolbar_right).isEnabled());
        name.setText("");
        assertFalse(edit.findViewById(R.id.button_toolbar_right).isEnabled());
        assertEquals("未設定", new TorneZaDbHelper(edit).getAllPresetTeams().get(0).teamName);
    }
}
