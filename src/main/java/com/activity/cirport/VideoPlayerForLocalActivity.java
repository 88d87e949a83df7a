/*
 * Plays a local video whose Uri arrives in the "URI" intent extra. onCreate finds the views, wires
 * the back and play buttons to onClick, then hands the Uri to the VideoView. The video starts by
 * itself once prepared and rewinds to the first frame when it ends. The play button pauses or
 * resumes depending on isPlaying, and back closes the screen; the lifecycle overrides only call
 * super.
 */
package com.activity.cirport;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;

import app.activity.BaseActivity;

import com.system.cirport.R;

public class VideoPlayerForLocalActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private Button backButton;
    private ImageButton playButton;

    private Uri videoUri;

    private void setupVideoPlayer(){
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds without restarting, so playback resumes only when the play button is
                // pressed.
                videoView.seekTo(0);
            }
        });
    }

    private void setupClickListeners(){
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    private void findViews(){
        videoView = (VideoView)findViewById(R.id.videoView);
        backButton = (Button)findViewById(R.id.button_toolbar_left);
        playButton = (ImageButton)findViewById(R.id.button);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in findViews.
        if(view == backButton){
            finish();
        }else if(view == playButton) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageDrawable(getDrawable(R.drawable.ic_pause_white_24dp));
            } else {
                videoView.start();
                playButton.setImageDrawable(getDrawable(R.drawable.ic_play_arrow_white_24dp));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);

        Bundle extras = getIntent().getExtras();
        // Without extras, videoUri stays null.
        if(extras != null){
            videoUri = (Uri)extras.get("URI");
        }

        // findViews must run first, since the setup methods read the view fields it assigns.
        findViews();
        setupClickListeners();
        setupVideoPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();

    }

}
