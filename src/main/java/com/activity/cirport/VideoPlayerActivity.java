/*
 * Plays one HLS stream whose url arrives as the VIDEO_URL extra, using ExoPlayer with an adaptive
 * track selector. startPlayback builds the player and releasePlayer tears it down, and which
 * lifecycle pair calls them depends on the API level. Track selection parameters survive a
 * release: releasePlayer saves them and the next startPlayback applies them, so a rebuilt player
 * keeps the earlier selection settings.
 */
package com.activity.cirport;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;
import app.model.Video;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.system.cirport.R;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays empty if the activity starts without extras; startPlayback parses whatever it holds.
     */
    private String videoUrl = "";
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private PlayerView playerView;
    private Button backButton;

    private DefaultTrackSelector trackSelector;
    /**
     * Carried across player rebuilds; it starts as defaults in onCreate and is replaced with the
     * selector's current values on each release.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    /**
     * Built once in onCreate and reused for every media source, so startPlayback must not run
     * before onCreate.
     */
    private DataSource.Factory dataSourceFactory;

    public VideoPlayerActivity() {
    }

    /**
     * Each call makes a new selector, load control, player and HLS source; playback starts as soon
     * as preparation finishes because playWhenReady is set before prepare.
     */
    private void startPlayback(String link) {
        Uri uri = Uri.parse(link);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        trackSelector.setParameters(trackParameters);

        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this,
                new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        player.prepare(mediaSource);
    }

    /**
     * Does nothing when no player exists. Parameters are saved before the selector reference is
     * dropped, and clearing player lets onResume or onStart build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            saveTrackParameters();
            stopPlayback();
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        playerView = (PlayerView) findViewById(R.id.player_view);
        backButton = (Button) findViewById(R.id.button_toolbar_left);
    }

    private void stopPlayback() {
        if (player != null) {
            player.getPlayWhenReady();
            player.getCurrentWindowIndex();
        }
        long time = 0;
        if (player != null) {
            time = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackParameters = trackSelector.getParameters();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Video video = (Video)extras.getSerializable("VIDEO_OBJ");
            this.videoUrl = extras.getString("VIDEO_URL");
        }
        bindViews();
        setClickListeners();

        // The user agent comes from Util.getUserAgent with "Test" as the application name.
        dataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "Test"));
        trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Up to API 23 the player lives between onResume and onPause, above that between onStart and onStop
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also builds a player on newer APIs when none exists at resume; on a
        // normal start onStart has already built one, so this is skipped and only one player runs.
        if (Util.SDK_INT <= 23 || player == null) {
            startPlayback(videoUrl);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 24 and above the player is built here and released in onStop.
        if (Util.SDK_INT > 23) {
            startPlayback(videoUrl);
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }
}
