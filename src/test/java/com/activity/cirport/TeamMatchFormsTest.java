/*
 * Checks two small forms under Robolectric: the win-by-default picker returns a boolean per bout,
 * and the save form records a file name in the motion-capture database.
 */
package com.activity.cirport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import com.system.cirport.MocapDatabaseHelper;
import com.system.cirport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamMatchFormsTest {

    @Test
    public void winByDefaultReturnsThePickedBouts() {
        WinByDefaultActivity a = Robolectric.buildActivity(WinByDefaultActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.checkBox_a_win_by_default2)).performClick();
        ((CheckBox) a.findViewById(R.id.checkBox_a_win_by_default5)).performClick();
        a.findViewById(R.id.button_player_edit_set).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Checkboxes are numbered from 1, so ticking 2 and 5 sets indexes 1 and 4 of the
        // seven-entry result.
        assertArrayEquals(new boolean[]{false, true, false, false, true, false, false},
                shadowOf(a).getResultIntent().getBooleanArrayExtra("A_WIN_BY_DEFAULT_NAME"));
    }

    @Test
    public void saveStoresTheFileName() {
        SaveActivity a = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editText_rec_file_name)).setText("practice");
        a.findViewById(R.id.button_save_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        SQLiteDatabase db = new MocapDatabaseHelper(a).getReadableDatabase();
        // Reads the table directly, so the check does not depend on any query helper in
        // MocapDatabaseHelper.
        Cursor c = db.rawQuery("select fileName from MocapFile", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The typed name "practice" is stored with ".txt" appended.
        assertEquals("practice.txt", c.getString(0));
        c.close();
    }
}
