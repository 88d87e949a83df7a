package com.activity.cirport;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;
import app.model.Video;

import com.google.android.exoplayer2.g0;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.k;
import com.google.android.exoplayer2.source.hls.l;
import com.google.android.exoplayer2.source.p;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.o;
import com.google.android.exoplayer2.util.d0;
import com.system.cirport.R;

/**
 * Plays the HLS stream from the VIDEO_URL extra. A new player is built each time playback starts
 * and released each time it stops.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private String videoUrl = "";
    private g0 player;
    private p mediaSource;
    private PlayerView playerView;
    private Button backButton;

    private com.google.android.exoplayer2.m0.c_2 trackSelector;
    private com.google.android.exoplayer2.m0.c_2.c_3 trackParameters;
    private i.a_2 dataSourceFactory;

    public VideoPlayerActivity() {
        new m();
    }

    private void startPlayback(String link) {
        Uri uri = Uri.parse(link);

        com.google.android.exoplayer2.m0.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.m0.a_2.a_3();
        trackSelector = new com.google.android.exoplayer2.m0.c_2(videoTrackSelectionFactory);
        // The parameters saved by the last release are handed to the new selector.
        trackSelector.J(trackParameters);

        g_2 loadControl = new g_2();
        player = k.b(this,
                new com.google.android.exoplayer2.i(this),
                trackSelector, loadControl);

        mediaSource = new l.b_2(dataSourceFactory).a(uri);
        player.d(true);
        playerView.setPlayer(player);
        player.p0(mediaSource);
    }

    private void releasePlayer() {
        if (player != null) {
            // This must run before trackSelector is nulled below, or the next start would lose the
            // saved parameters.
            saveTrackParameters();
            stopPlayback();
            player.r0();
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
            player.l();
            player.K();
        }
        long time = 0;
        if (player != null) {
            time = (long)Math.max(0, player.g());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackParameters = trackSelector.v();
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

        dataSourceFactory = new o(
                this, d0.G(this, "Test"));
        // Default parameters for the first start. Later starts use the ones saved by
        // releasePlayer.
        trackParameters = new com.google.android.exoplayer2.m0.c_2.d_2().a();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Up to API 23 the player lives between onResume and onPause, above that between onStart and onStop
    @Override
    public void onPause() {
        super.onPause();
        if (d0.a <= 23) {
            if (playerView != null) {
                playerView.A();
            }
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above the threshold, playback starts here only when onStart left no player, so an
        // existing player is not replaced.
        if (d0.a <= 23 || player == null) {
            startPlayback(videoUrl);
            if (playerView != null) {
                playerView.B();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (d0.a > 23) {
            startPlayback(videoUrl);
            if (playerView != null) {
                playerView.B();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (d0.a > 23) {
            if (playerView != null) {
                playerView.A();
            }
            releasePlayer();
        }
    }
}
