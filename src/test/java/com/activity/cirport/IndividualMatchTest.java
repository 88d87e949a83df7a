/*
 * Robolectric tests for the individual match screen: players are entered, marks are recorded by
 * dragging or tapping palette items, a date and time are picked and the match is saved to the
 * device database or the cloud store. The tests then list, edit and delete saved matches. Each
 * helper performs one user gesture and ends with idle(), which waits for TaskExecutor's threads
 * and then drains the main looper, so assertions always see a settled screen. Cloud tests read
 * CloudData.docs under its lock because backend threads write it. Further tests cover leaving with
 * unsaved marks, pickers surviving recreation, the help screen and editing a row that has been
 * deleted.
 */
package com.activity.cirport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.concurrent.TaskExecutor;
import app.kendo.stats.IndividualMatch;
import app.kendo.stats.IndividualMatchDatabase;
import app.kendo.stats.Match2;
import app.kendo.stats.TableDatabase;
import app.model.AccountType;
import app.model.FireUtil;

import com.calnevel.view.IndividualMatchView;
import com.calnevel.view.KendoItemView;
import com.google.android.material.navigation.NavigationView;
import com.system.cirport.AppPreferences;
import com.system.cirport.CloudSession;
import com.system.cirport.DataSource;
import com.system.cirport.R;
import com.system.cirport.backend.CloudData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

@RunWith(RobolectricTestRunner.class)
public class IndividualMatchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        // the list pages on TaskExecutor's threads: let them finish first
        CloudSession.await(() -> !TaskExecutor.getInstance().isBusy());
        // Draining the main looper after the workers runs the callbacks they posted, such as
        // adapter updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(Activity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** A finger down on a palette item starts a drag carrying its text; the drop lands on target. */
    private static void drag(View item, View target) {
        // An ACTION_DOWN at (5, 5) on a palette item is enough to start its drag; the shadow
        // window manager records the drag's ClipData.
        item.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        // The target gets the same event sequence as a real drag: a start carrying the clip's
        // description, then a drop at (5, 5) carrying the clip itself.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.getDescription()).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(5).setY(5).setClipData(clip).build());
        idle();
    }

    private static IndividualMatchView bout(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Players, a mark by drag on each side, a mark chosen by a tap; returns the left bout. */
    private static IndividualMatchView record(IndividualMatchActivity activity) {
        IndividualMatchView left = bout(activity, R.id.individualMatchView1);
        KendoItemView palette = activity.findViewById(R.id.itemView);
        ((TextView) activity.findViewById(R.id.titleBarTitle)).setText("Spring cup");
        // The left bout gets both team names and both players; the right bout gets only its first
        // player.
        left.teamANameView.setText("Kita");
        left.player1Field.setText("Sato");
        left.teamBNameView.setText("Minami");
        left.player2Field.setText("Ito");
        drag(palette.dragItem1, left.teamAScoreView);          // メ for A
        drag(palette.dragItem6, palette.dragItem6);             // a tap: 消 -> 不
        assertEquals("不", palette.dragItem6.getText().toString());
        drag(palette.dragItem6, left.teamBScoreView);          // 不 for B
        IndividualMatchView right = bout(activity, R.id.individualMatchView3);
        right.player1Field.setText("Abe");
        drag(palette.dragItem2, right.teamAScoreView);         // a second bout side by side
        return left;
    }

    /**
     * The month is zero-based as in DatePicker, so (2024, 2, 5, 10, 30) is stored as "2024/03/05
     * 10:30".
     */
    private static void pickDate(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date opens the time picker, which becomes the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choose(int index) {
        // Taps the item at index in the latest list dialog, for example the side to save in the
        // save-match dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Closes the success dialog; the window gets its focus back, as Android reports it. */
    private static void closeSuccess(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure this is the save-success dialog and not some other alert.
        assertEquals("試合結果を保存しました。", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The focus change is delivered by hand. The edit flow only finishes with RESULT_OK after
        // this call, as the edit test asserts right after closeSuccess.
        activity.onWindowFocusChanged(true);
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the list. getView with a null convertView then builds a fresh row
        // from the adapter's current data, so the row reflects what the adapter holds now.
        shadowOf(list).populateItems();
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    /** Long press on a row, then the context menu's YES. */
    private static void delete(Activity activity, ListView list, int position) {
        shadowOf(list).populateItems();
        list.getChildAt(position).performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The context menu is either a dialog holding android.R.id.list or an AlertDialog whose
        // list is reached through getListView.
        ListView items = menu.findViewById(android.R.id.list) != null
            ? (ListView) menu.findViewById(android.R.id.list) : ((AlertDialog) menu).getListView();
        shadowOf(items).populateItems();
        // The first entry must read YES before it is clicked, so a changed menu order fails here
        // and deletes nothing.
        assertEquals("YES", ((TextView) items.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recordSaveListEditDeleteOnTheDevice() {
        IndividualMatchActivity activity = Robolectric.buildActivity(IndividualMatchActivity.class).setup().get();
        IndividualMatchView left = record(activity);
        // After the drags the left bout's score strings hold the dragged marks; B's holds the mark
        // produced by the tap.
        assertEquals("first_attackメ", left.getTeamAPlayerScore());
        assertEquals("不", left.getTeamBPlayerScore());
        menu(activity, R.id.nav_match_date);
        pickDate(2024, 2, 5, 10, 30);
        menu(activity, R.id.nav_save_match);
        choose(0);                                               // 左
        closeSuccess(activity);

        IndividualMatchDatabase db = new IndividualMatchDatabase(context);
        // The same query is used throughout: all rows, newest first.
        List<IndividualMatch> rows = db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0);
        assertEquals(1, rows.size());
        assertEquals("Spring cup", rows.get(0).gameName);
        assertEquals("Sato", rows.get(0).teamAPlayer);
        assertEquals("2024/03/05 10:30", rows.get(0).createdAt);

        ActivityController<IndividualMatchListActivity> list = Robolectric.buildActivity(IndividualMatchListActivity.class).setup();
        ListView listView = list.get().findViewById(R.id.listView);
        assertEquals(1, listView.getAdapter().getCount());
        View cell = row(listView, 0);
        assertEquals("Kita", text(cell, R.id.textView_teamAName));
        assertEquals("Ito", text(cell, R.id.textView_teamBPlayerName));
        assertEquals("不", text(cell, R.id.textView_teamBScore));
        assertEquals("2024/03/05 10:30", text(cell, R.id.textView_date));

        // Tapping the row starts the match screen with that record in its Intent.
        click(listView, 0);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        IndividualMatchActivity edit = Robolectric.buildActivity(IndividualMatchActivity.class, open).setup().get();
        IndividualMatchView center = bout(edit, R.id.individualMatchView2);
        assertEquals("Sato", center.getPlayer1Name());
        assertEquals("Spring cup", ((TextView) edit.findViewById(R.id.titleBarTitle)).getText().toString());
        // A loaded record fills the center bout, and the left bout is hidden.
        assertEquals(View.INVISIBLE, bout(edit, R.id.individualMatchView1).getVisibility());
        center.player1Field.setText("Kato");
        drag(((KendoItemView) edit.findViewById(R.id.itemView)).dragItem3, center.teamAScoreView);
        menu(edit, R.id.nav_save_match);
        closeSuccess(edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Handing the edit result back makes the list reload, so the row below shows the new
        // player.
        shadowOf(list.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        rows = db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0);
        assertEquals(1, rows.size());
        assertEquals("Kato", rows.get(0).teamAPlayer);
        // The third palette mark is appended to the stored score string.
        assertEquals("first_attackメド", rows.get(0).teamAScore);
        assertEquals("Kato", text(row(listView, 0), R.id.textView_teamAPlayerName));

        delete(list.get(), listView, 0);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0).size());
    }

    private static List<String> cloudMatches() {
        List<String> ids = new ArrayList<>();
        synchronized (CloudData.docs) {
            for (Map.Entry<String, Map<String, Object>> doc : CloudData.docs.entrySet()) {
                // A key users/uid/results/id splits into four parts with the id last; deeper keys
                // split into more parts and are skipped.
                String[] path = doc.getKey().split("/");
                if (doc.getKey().startsWith("users/uTaro0001/results/") && path.length == 4)
                    ids.add(path[3]);
            }
        }
        return ids;
    }

    @Test
    public void recordSaveListEditDeleteInTheCloud() {
        CloudSession.signIn(true);
        // With a subscription and the cloud source, saving writes one document to the user's
        // results.
        AppPreferences.setDataSource(context, DataSource.cloud);
        IndividualMatchActivity activity = Robolectric.buildActivity(IndividualMatchActivity.class).setup().get();
        record(activity);
        menu(activity, R.id.nav_save_match);
        choose(0);
        // The cloud save completes asynchronously, so the test waits for the success title instead
        // of idling.
        CloudSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && "試合結果を保存しました。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(1, cloudMatches().size());
        String savedId = cloudMatches().get(0);

        // 31 older matches, so the list has a second page
        for (int i = 0; i < 31; i++) {
            IndividualMatch old = new IndividualMatch();
            old.teamAPlayer = "p" + i;
            // All 31 matches are dated January 2020, older than the match just saved, so the saved
            // one sorts first.
            old.createdAt = String.format("2020/01/%02d 09:00", i + 1);
            Match2 m = new Match2();
            m.applyInput(old);
            // The callback is empty; completion is checked by counting documents until there are
            // 32.
            FireUtil.saveResult(AccountType.users, "uTaro0001", m, (ref, e) -> { });
        }
        CloudSession.await(() -> cloudMatches().size() == 32);

        ActivityController<IndividualMatchListActivityCloud> list = Robolectric.buildActivity(IndividualMatchListActivityCloud.class).setup();
        ListView listView = list.get().findViewById(R.id.listView);
        // The first page holds 30 rows. Selecting row 29, the last one loaded, fetches the next
        // page, which brings the count to 32.
        CloudSession.await(() -> listView.getAdapter().getCount() == 30);
        assertEquals("Sato", text(row(listView, 0), R.id.textView_teamAPlayerName));
        listView.setSelection(29);
        CloudSession.await(() -> listView.getAdapter().getCount() == 32);

        click(listView, 0);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        IndividualMatchActivity edit = Robolectric.buildActivity(IndividualMatchActivity.class, open).setup().get();
        IndividualMatchView center = bout(edit, R.id.individualMatchView2);
        assertEquals("Minami", center.getTeamBName());
        center.player2Field.setText("Mori");
        menu(edit, R.id.nav_save_match);
        CloudSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && "試合結果を保存しました。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        closeSuccess(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // After the result is handed back, row 0 is refreshed in place, and the stored document's
        // index field holds the new player's name.
        shadowOf(list.get()).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Mori", text(row(listView, 0), R.id.textView_teamBPlayerName));
        Map<String, Object> stored;
        synchronized (CloudData.docs) {
            stored = CloudData.docs.get("users/uTaro0001/results/" + savedId);
        }
        assertTrue(String.valueOf(stored.get("index")).contains("Mori"));
        // Editing rewrites the existing document, so the count stays at 32.
        assertEquals(32, cloudMatches().size());

        // Scrolling back to the top lays out row 0 again so its long press can be dispatched.
        listView.setSelection(0);
        idle();
        delete(list.get(), listView, 0);
        // The delete removes one row from the adapter and the saved document from the store.
        CloudSession.await(() -> listView.getAdapter().getCount() == 31);
        assertFalse(cloudMatches().contains(savedId));
    }

    @Test
    public void withoutSubscriptionTheCloudChoiceSavesOnTheDevice() {
        // signIn(false) has no subscription. Although cloud is selected, the match goes to the
        // device database and no cloud document appears.
        CloudSession.signIn(false);
        AppPreferences.setDataSource(context, DataSource.cloud);
        IndividualMatchActivity activity = Robolectric.buildActivity(IndividualMatchActivity.class).setup().get();
        record(activity);
        menu(activity, R.id.nav_save_match);
        choose(0);
        assertEquals(1, new IndividualMatchDatabase(context).query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0).size());
        assertTrue(cloudMatches().isEmpty());
    }

    @Test
    public void leavingWithUnsavedMarksAsksFirst() {
        IndividualMatchActivity activity = Robolectric.buildActivity(IndividualMatchActivity.class).setup().get();
        activity.findViewById(R.id.button_toolbar_right).performClick();   // nothing entered: leaves at once
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(IndividualMatchActivity.class).setup().get();
        IndividualMatchView left = record(activity);
        activity.findViewById(R.id.button_toolbar_right).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("前の画面へ戻ります", shadowOf(ask).getTitle().toString());
        // The negative button cancels leaving: the screen stays open and the recorded marks
        // remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("first_attackメ", left.getTeamAPlayerScore());
    }

    @Test
    public void aPickerLeftOpenWhileTheScreenIsRecreatedCloses() {
        ActivityController<IndividualMatchActivity> match = Robolectric.buildActivity(IndividualMatchActivity.class).setup();
        menu(match.get(), R.id.nav_match_date);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        match.recreate();                                   // the device rotated: the date picked would go nowhere
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        menu(match.get(), R.id.nav_match_date);             // opened again, the date leads to the time
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the reopened date picker leads to the time picker, which the second
        // recreation must close as well.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        match.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpOpensFromTheMatchScreenAndReturns() {
        ActivityController<IndividualMatchActivity> match = Robolectric.buildActivity(IndividualMatchActivity.class).setup();
        menu(match.get(), R.id.nav_usage);
        Intent help = shadowOf(match.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ((Button) screen.findViewById(R.id.button_titleBar_back)).performClick();
        assertTrue(screen.isFinishing());
        // Help returns RESULT_CANCELED, and the match screen must stay open after it.
        shadowOf(match.get()).receiveResult(help, Activity.RESULT_CANCELED, null);
        assertFalse(match.get().isFinishing());
    }

    @Test
    public void editedRowThatIsGoneLeavesTheListAsItIs() {
        IndividualMatch input = new IndividualMatch();
        input.teamAPlayer = "Sato";
        input.createdAt = "2024/03/05 10:30";
        IndividualMatchDatabase db = new IndividualMatchDatabase(context);
        // insert returns the new row's id, which is used to delete the row after the edit screen
        // has been opened.
        int id = db.insert(input);
        ActivityController<IndividualMatchListActivity> list = Robolectric.buildActivity(IndividualMatchListActivity.class).setup();
        ListView listView = list.get().findViewById(R.id.listView);
        idle();
        click(listView, 0);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        db.deleteById(id);
        idle();
        IndividualMatchActivity edit = Robolectric.buildActivity(IndividualMatchActivity.class, open).setup().get();
        menu(edit, R.id.nav_save_match);                        // its row is gone: nothing is stored
        // With its row gone, saving shows a plain "Save" dialog instead of the success title.
        assertEquals("Save", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Regaining focus does not finish the screen when nothing was stored.
        edit.onWindowFocusChanged(true);
        assertFalse(edit.isFinishing());
        // An OK result with an empty Intent leaves the list's row unchanged.
        shadowOf(list.get()).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertEquals("Sato", text(row(listView, 0), R.id.textView_teamAPlayerName));
    }
}
