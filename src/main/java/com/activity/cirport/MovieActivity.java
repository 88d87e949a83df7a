/*
 * Plays a list of video file paths passed in the intent in a loop, with a MediaController
 * attached. Playback starts when the first file is prepared, and each completion loads the next
 * path, wrapping to the first after the last.
 */
package com.activity.cirport;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;

public class MovieActivity extends BaseActivity implements View.OnClickListener {
	private VideoView videoView;
	/**
	 * Taken from the VIDEO_FILE_NAME_KEY extra; it must hold at least one path, because onCreate
	 * plays element 0 unconditionally.
	 */
	private ArrayList<String> videoFiles;
	/**
	 * Index of the file now playing; only the completion listener changes it.
	 */
	private int currentIndex = 0;

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_movie);


		if (getIntent().getExtras() != null){
			videoFiles = (ArrayList<String>)getIntent().getSerializableExtra("VIDEO_FILE_NAME_KEY");
		}

		videoView = (VideoView) findViewById(R.id.videoView_movie);
		var mc = new MediaController(this);

		videoView.setVideoPath(videoFiles.get(0));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Starts playback as soon as the player reports the file prepared.
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});
		mc.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		videoView.setMediaController(mc);
		videoView.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						// Play the next file, wrapping around to the first
						if (currentIndex < videoFiles.size() - 1) {
							currentIndex++;
						} else {
							currentIndex = 0;
						}
						videoView.setVideoPath(videoFiles.get(currentIndex));
						videoView.start();
					}
				}
		);


		ScoreCounter.increment(this, "MovieActivity");
		ScoreCounter.initCounter(this, "MovieActivity");
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
		
}
