/*
 * Robolectric tests of start-up: onCreate copies rows from the older ScoreDbHelper store into
 * ResultDatabase and then sets a flag so the copy runs only once. Robolectric runs onCreate before
 * each test body, so the second test seeds old rows and clears the flag before calling onCreate
 * again.
 */
package com.system.cirport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.kendo.stats.LocalDataTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWithoutOldRowsOnlySetsTheFlag() {
        CirportApplication app = (CirportApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isDbUpdated());
        assertEquals(app, CirportApplication.getInstance());
        assertEquals(0, new ResultDatabase(app).selectAll().size());
    }

    @Test
    public void startMovesOldRowsIntoResultDatabaseOnce() {
        CirportApplication app = (CirportApplication) RuntimeEnvironment.getApplication();
        ScoreDbHelper old = new ScoreDbHelper(app);
        old.insertRecord(LocalDataTest.record("first", "A", "B", "2024/01/02 10:00"));
        old.insertRecord(LocalDataTest.record("second", "C", "D", "2024/01/03 10:00"));
        // Clearing Version31DBUpdated reopens the copy for the next onCreate; the assertFalse
        // after it shows that isDbUpdated reads this preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Version31DBUpdated", false).commit();
        assertFalse(app.isDbUpdated());

        app.onCreate();

        assertTrue(app.isDbUpdated());
        ArrayList<MatchRecord2> moved = new ResultDatabase(app).selectAll();
        assertEquals(2, moved.size());
        // Index 0 is the row with the later time, so selectAll does not return rows in insert
        // order; representativeB checks that fields beyond the names carry over too.
        assertEquals("second", moved.get(0).gameName);
        assertEquals("C", moved.get(0).nameA);
        assertEquals("b1", moved.get(0).representativeB);

        // once: a later start leaves the moved rows alone
        app.onCreate();
        assertEquals(2, new ResultDatabase(app).selectAll().size());
    }
}
