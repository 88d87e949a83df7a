/*
 * Tests the team video screens against a local backend: uploading a picked clip, playing a listed
 * video through ExoPlayer, and deleting one from the context menu. Each test signs in and creates
 * a fresh team, then either uploads through EditVideoQueActivity or seeds a queued upload and lets
 * Backend.processQueue turn it into a team video. Asynchronous work is waited on with
 * CloudSession.await, and teamVideos counts the resulting documents in CloudData.docs under the
 * team's results path.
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.model.FireUtil;
import app.model.RemoteConfig;
import app.model.Video;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.firestore.DocumentReference;
import com.system.cirport.CirportApplication;
import com.system.cirport.CloudSession;
import com.system.cirport.R;
import com.system.cirport.backend.Backend;
import com.system.cirport.backend.CloudData;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The team's videos uploaded, listed, played with ExoPlayer and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TeamVideoTest {
    /**
     * The id returned by createTeam, used to find this team's documents in the backend store.
     */
    private String team;

    @Before
    public void signIn() throws Exception {
        // The backend is started before sign-in so the session and team calls have something to
        // talk to.
        Backend.start();
        CloudSession.signIn(true);
        team = CloudSession.createTeam("Dojo");
    }

    /** The 2-second fragmented H.264 MP4 shipped with the tests, as a file the document picker hands back. */
    private Uri clip() throws Exception {
        // The bundled clip is copied to a real temporary file so it can be handed over as a file
        // Uri, as a document picker would.
        File file = File.createTempFile("keiko", ".mp4");
        try (InputStream in = getClass().getResourceAsStream("/video/keiko.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Uri uri = Uri.fromFile(file);
        // The host's media framework reads the clip's length (ffprobe: 2.000000 s).
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return uri;
    }

    /** What a member's earlier upload left: a queued record and its file, turned into a team video by the backend. */
    private void seedVideo(String title) throws Exception {
        // Builds what an earlier upload leaves behind: a video record written to the transcode
        // queue and the clip file uploaded to queBucket at a path built from the queue document's
        // id.
        RemoteConfig config = CirportApplication.getInstance().dataManager;
        DocumentReference queue = FireUtil.getTranscodeQueue();
        Video video = new Video();
        video.title = title;
        video.date = new Date();
        video.duration = 2.0;
        video.extension = "mp4";
        // Two flags in an array, because the lambdas cannot assign local variables; each is set by
        // its own callback, and processQueue runs only once both the record and the file are in
        // place.
        boolean[] done = {false, false};
        FireUtil.writeVideoRecord(queue, team, video, (ref, e) -> done[0] = true);
        FireUtil.uploadFile(clip(), config.queBucket, config.buildPath(queue.getId(), "mp4"))
                .addOnSuccessListener(s -> done[1] = true);
        await(() -> done[0] && done[1]);
        Backend.processQueue();
    }

    private List<String> titles(Activity a) {
        ListView list = a.findViewById(R.id.listView);
        // populateItems lays out the rows, so getChildCount reflects the adapter's items instead
        // of zero.
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        return titles;
    }

    private VideoListActivity open(int rows) {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The list loads its rows asynchronously, so this waits until the expected number of
        // titles is shown.
        await(() -> titles(list).size() == rows);
        return list;
    }

    private int teamVideos() {
        int n = 0;
        for (String key : CloudData.docs.keySet())
            if (key.startsWith("teams/" + team + "/results/") && "video".equals(CloudData.docs.get(key).get("object"))) n++;
        return n;
    }

    @Test
    public void uploadedClipBecomesATeamVideo() throws Exception {
        VideoListActivity list = open(0);
        list.findViewById(R.id.button_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        EditVideoQueActivity upload = Robolectric.buildActivity(EditVideoQueActivity.class, started).setup().get();

        // Without a picked video, tapping upload leaves the activity open.
        upload.findViewById(R.id.button_toolbar_right).performClick();    // no video picked yet: nothing starts
        assertFalse(upload.isFinishing());
        upload.findViewById(R.id.button_select_video).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        // The picker's result is delivered by hand, carrying the clip's Uri with its registered
        // 2000 ms duration.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(clip()));
        ((EditText) upload.findViewById(R.id.editText_title)).setText("Kote practice");
        ((EditText) upload.findViewById(R.id.editText_match_name)).setText("Spring cup");
        List<String> progress = new ArrayList<>();
        ((TextView) upload.findViewById(R.id.textView_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { progress.add(s.toString()); }
        });
        upload.findViewById(R.id.button_toolbar_right).performClick();
        // While uploading, cancel is enabled and the upload button is disabled, so a second upload
        // cannot be started.
        assertTrue(upload.findViewById(R.id.button_cancel).isEnabled());
        assertFalse(upload.findViewById(R.id.button_toolbar_right).isEnabled());
        await(upload::isFinishing);

        assertTrue(progress.toString(), progress.contains("100"));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The upload only fills the queue; processing it is what creates the team video counted
        // next.
        Backend.processQueue();
        assertEquals(1, teamVideos());
        // The upload's result is handed back to the list, which then reloads and shows the new
        // title.
        shadowOf(list).receiveResult(started, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        await(() -> titles(list).equals(List.of("Kote practice")));
    }

    @Test
    public void tappedVideoPlaysFromItsSignedLink() throws Exception {
        seedVideo("Men drill");
        VideoListActivity list = open(1);
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Single-element array so the awaited lambda can store the intent it found.
        Intent[] started = {null};
        await(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        // The player is given a link on the backend's URL rather than a local file.
        assertTrue(started[0].getStringExtra("VIDEO_URL").startsWith(CloudData.backendUrl()));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started[0]).setup().get();
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper in 20 ms steps, with short real sleeps for ExoPlayer's background
        // loading, until tracks or an error appear or 10 s pass.
        while (exo.getCurrentTracks().isEmpty() && exo.getPlayerError() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertNull(exo.getPlayerError());
        Tracks.Group video = exo.getCurrentTracks().getGroups().get(0);
        assertEquals("video/avc", video.getMediaTrackGroup().getFormat(0).sampleMimeType);
        // The bundled clip is an H.264 stream 64 pixels wide, so these values show its real track
        // was read.
        assertEquals(64, video.getMediaTrackGroup().getFormat(0).width);
        assertTrue(exo.getPlayWhenReady());

        player.findViewById(R.id.button_toolbar_left).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoDeletedFromTheContextMenu() throws Exception {
        seedVideo("Do drill");
        VideoListActivity list = open(1);
        ListView rows = list.findViewById(R.id.listView);
        rows.showContextMenuForChild(rows.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The confirming entry is found by its text, the string R.string.ok, rather than by
        // position.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (menu.getListView().getAdapter().getItem(i).toString().equals(list.getString(R.string.ok)))
                shadowOf(menu).clickOnItem(i);
        // Deletion must clear both the list and the team's video document.
        await(() -> titles(list).isEmpty());
        assertEquals(0, teamVideos());
    }
}
