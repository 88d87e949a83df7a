/*
 * Drives the recording screen through Robolectric with a faked back camera, 480p profile and
 * storage stats, then follows the clips it makes into the saved match, the digest and whole-file
 * players, the per-player query and the clip list. Each test builds its own RecActivity, opens the
 * camera view with nav, taps it to start and stop recording and drops marks on score cells. Saving
 * then writes one ResultDatabase match with a comma-terminated list of recorded files and one
 * MovieDbHelper row per kept clip. The helpers here are static so other tests in the package can
 * reuse them.
 */
package com.activity.cirport;

import static com.activity.cirport.DeviceTeamMatchTest.drop;
import static com.activity.cirport.DeviceTeamMatchTest.idle;
import static com.activity.cirport.DeviceTeamMatchTest.nav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TableRow;
import android.widget.VideoView;

import app.kendo.stats.Game2;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.ResultDatabase;

import com.calnevel.view.KendoScoreView;
import com.camera.cirport.CameraRecordView;
import com.system.cirport.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TeamMatchClipsTest {

    /**
     * Sends only an ACTION_DOWN at (1,1) with no ACTION_UP, so it reaches views that act on the
     * down event itself; a plain click listener, which fires on ACTION_UP, would not be triggered
     * by this.
     */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    /** The device: a back camera with a 480p profile, and free space on the external storage. */
    static void device() {
        // Camera id 0 is registered as back-facing, and the same id 0 gets the 480p profile, so
        // the recorder finds both a camera and a profile for it.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The profile is 720x480 at 30 frames per second, with the other arguments giving its
        // codec, bitrate and audio settings.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P, 1, 2, 1000000, 30, 720, 480, 3, 96000, 44100, 1));
        // Registers 100000 total, free and available blocks for the external storage directory, so
        // a free-space check on that path sees room to record.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Returns the previous or next button of the VideoView's MediaController, looked up by the
     * framework id named in which, such as "next" or "prev".
     */
    static View prevNext(VideoView video, String which) {
        // The controller is read from VideoView's private mMediaController field through
        // reflection, because VideoView has no getter for it.
        MediaController mc = ReflectionHelpers.getField(video, "mMediaController");
        mc.setAnchorView(video);   // what the player does once the video is open
        return mc.findViewById(android.content.res.Resources.getSystem().getIdentifier(which, "id", "android"));
    }

    @Test
    public void cameraReleasedWhileRecordingIsNoLongerRecording() {
        device();
        // setup() runs create, start and resume, so the activity is in its resumed state before
        // the navigation drawer is used.
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        nav(rec, R.id.nav_camera);
        TableRow row = rec.findViewById(R.id.tableRow_itemView);
        // The camera view is taken as the row's last child after the camera item is chosen; the
        // cast fails if anything else ends up last.
        CameraRecordView camera = (CameraRecordView) row.getChildAt(row.getChildCount() - 1);
        tap(camera);                                   // start
        assertTrue(camera.isRecording());
        // Releasing the camera mid-recording must clear the recording flag, otherwise a later tap
        // would try to stop a recorder that no longer has a camera.
        camera.releaseResources();
        assertFalse(camera.isRecording());
        assertFalse(camera.toggleRecording());         // no camera until the surface is created again
    }

    @Test
    public void cameraClipPerBoutListedAndPlayed() throws Exception {
        device();
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        ((android.widget.EditText) rec.findViewById(R.id.titleBarTitle)).setText("filmed");
        board.headerRow.player1Field.setText("Red");
        board.headerRow.player2Field.setText("White");
        board.rowOne.player1Field.setText("r1");
        board.rowTwo.player2Field.setText("w2");

        nav(rec, R.id.nav_camera);
        TableRow row = rec.findViewById(R.id.tableRow_itemView);
        CameraRecordView camera = (CameraRecordView) row.getChildAt(row.getChildCount() - 1);
        tap(camera);                                   // start
        String first = camera.getFileName();
        tap(camera);                                   // a stop tap within 2 s is ignored
        drop(board.rowOne.teamAScoreView, "メ");       // bout 1: a clip
        // Sleeping 2100 ms takes the next tap past the 2-second window in which a stop tap is
        // ignored.
        Thread.sleep(2100);
        tap(camera);                                   // stop
        tap(camera);                                   // start a second file
        String second = camera.getFileName();
        // The clip below is dropped about 2.1 s into the second file; it is stored with time "2",
        // in whole seconds, and the digest later seeks to 2000 ms.
        Thread.sleep(2100);
        drop(board.rowTwo.teamBScoreView, "コ");       // bout 2: a clip, 2 s into the file
        tap(camera);                                   // stop
        new File(first).createNewFile();               // what the device's recorder wrote
        new File(second).createNewFile();

        nav(rec, R.id.nav_save_match);
        nav(rec, R.id.nav_save_match);                 // saved again: no second match, no clip twice
        ArrayList<MatchRecord2> matches = new ResultDatabase(rec).selectAll();
        assertEquals(1, matches.size());
        // The match keeps its files as one comma-terminated string, so two files give
        // "first,second," and a second save must not append them again.
        assertEquals(first + "," + second + ",", matches.get(0).videoFileName);
        ArrayList<Game2> clips = new MovieDbHelper(rec).selectAll();
        assertEquals(2, clips.size());
        assertEquals("filmed", clips.get(0).getGameName());
        assertEquals("r1", clips.get(0).getPlayerName(true));
        // The second clip's tag is the file it was recorded in, which is how the digest knows to
        // switch files when moving between clips.
        assertEquals(second, clips.get(1).getTag());
        assertEquals("2", clips.get(1).getTime());

        // the match's clips: the digest button plays them, next and previous switch files
        ScoreKendoReadingListActivity list = Robolectric.buildActivity(ScoreKendoReadingListActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        ScoreKendoReadingActivity result = Robolectric.buildActivity(ScoreKendoReadingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        result.findViewById(R.id.button_score_kendo_reading_digest).performClick();
        Intent play = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals(MovieDigestActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<MovieDigestActivity> mc = Robolectric.buildActivity(MovieDigestActivity.class, play).setup();
        VideoView video = mc.get().findViewById(R.id.videoView_movie);
        assertEquals(first, shadowOf(video).getVideoPath());
        prevNext(video, "next").performClick();
        idle();
        assertEquals(second, shadowOf(video).getVideoPath());
        // Next moves to the second clip, so the player both loads the second file and seeks to the
        // clip's stored "2" seconds, 2000 ms.
        assertEquals(2000, video.getCurrentPosition());
        prevNext(video, "prev").performClick();
        idle();
        assertEquals(first, shadowOf(video).getVideoPath());
        // Ends the digest activity's lifecycle so its player is released before the whole-file
        // player is built.
        mc.pause().stop().destroy();

        // 全て plays the match's whole files one after another
        result.findViewById(R.id.button_score_kendo_reading_all).performClick();
        Intent all = shadowOf(result).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), all.getComponent().getClassName());
        VideoView whole = Robolectric.buildActivity(MovieActivity.class, all).setup().get().findViewById(R.id.videoView_movie);
        assertEquals(first, shadowOf(whole).getVideoPath());
        // Calling the completion listener by hand plays out the first file; the activity responds
        // by loading the next file of the match.
        shadowOf(whole).getOnCompletionListener().onCompletion(null);
        assertEquals(second, shadowOf(whole).getVideoPath());

        // one player's clips, as the player statistics hand them on
        ArrayList<Game2> mine = new MovieDbHelper(rec).selectByPlayer(new String[]{"White", "w2", "White", "w2"});
        assertEquals(1, mine.size());
        Intent player = new Intent(rec, MovieDigestActivity.class)
                .putExtra("SAVE_MOVIE_DATA", mine).putExtra("POSITION_KEY", 0).putExtra("MOVIE_PINPOINT_REPEAT_KEY", true);
        ActivityController<MovieDigestActivity> pc = Robolectric.buildActivity(MovieDigestActivity.class, player).setup();
        assertEquals(second, shadowOf((VideoView) pc.get().findViewById(R.id.videoView_movie)).getVideoPath());
        pc.pause().stop().destroy();

        // the clip list: a deleted clip leaves the list as well as the store
        MovieListActivity clipList = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        ListView clipRows = clipList.findViewById(R.id.listView_movie_list);
        // populateItems lays out the rows so getChildAt(0) returns a real row for the context
        // menu.
        shadowOf(clipRows).populateItems();
        clipRows.showContextMenuForChild(clipRows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);          // YES
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, new MovieDbHelper(rec).selectAll().size());
        // Both counts drop from 2 to 1, showing the adapter is refreshed as well as the database
        // row being removed.
        assertEquals(1, clipRows.getAdapter().getCount());
    }

    @Test
    public void clearedOrErasedScoresLeaveNoClipAndClearingStartsANewMatch() throws Exception {
        device();
        RecActivity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        KendoScoreView board = rec.findViewById(R.id.scoreView);
        TableRow row = rec.findViewById(R.id.tableRow_itemView);
        nav(rec, R.id.nav_camera);
        // Recording starts here so the mark below produces a pending clip, which confirming a new
        // match must discard.
        tap(row.getChildAt(row.getChildCount() - 1));          // start
        drop(board.rowOne.teamAScoreView, "メ");               // a clip of input then cleared
        nav(rec, R.id.nav_new_match);
        // Starting a new match asks for confirmation; only the positive button clears the board
        // and its pending clips.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ((EditText) rec.findViewById(R.id.titleBarTitle)).setText("first");
        board.rowTwo.player2Field.setText("w2");
        board.rowThree.player1Field.setText("r3");
        nav(rec, R.id.nav_camera);
        CameraRecordView camera = (CameraRecordView) row.getChildAt(row.getChildCount() - 1);
        tap(camera);                                           // start
        String file = camera.getFileName();
        drop(board.rowTwo.teamBScoreView, "コ");               // kept
        // A "ド" followed by "消" on the same cell erases the mark, and its clip must go with it,
        // leaving only the w2 clip.
        drop(board.rowThree.teamAScoreView, "ド");             // erased again
        drop(board.rowThree.teamAScoreView, "消");
        nav(rec, R.id.nav_save_match);
        ArrayList<Game2> clips = new MovieDbHelper(rec).selectAll();
        assertEquals(1, clips.size());
        assertEquals("w2", clips.get(0).getPlayerName(true));
        // One recorded file gives the single-entry list "file,".
        assertEquals(file + ",", new ResultDatabase(rec).selectAll().get(0).videoFileName);

        // cleared after saving: the next save is a second match
        nav(rec, R.id.nav_new_match);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) rec.findViewById(R.id.titleBarTitle)).setText("second");
        drop(board.rowOne.teamAScoreView, "メ");
        nav(rec, R.id.nav_save_match);
        ArrayList<MatchRecord2> matches = new ResultDatabase(rec).selectAll();
        assertEquals(2, matches.size());
        // With no file recorded for the match checked here, its file list is the empty string
        // rather than a lone comma.
        assertEquals("", matches.get(0).videoFileName);
    }
}
