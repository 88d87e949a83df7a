/*
 * Plays scenes from one or more video files, each scene given by a file path and a start time in
 * seconds. onCreate reads the list, the start index and the repeat flag, loads the first path and
 * seeks to its scene. onStart starts a worker thread, and onStop ends it. On each timer tick, and
 * on Next/Prev, the UI thread calls playCurrent. playCurrent only seeks when the file is already
 * loaded; otherwise message 1 reaches the handler, which loads the new path and calls playCurrent
 * again. That second call finds the paths equal, so it seeks.
 */
package com.activity.cirport;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import app.kendo.stats.Game2;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import app.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Plays a list of Game2 entries, each giving a video file path (tag) and a start time in seconds.
 * Every intervalMs the worker thread has the UI thread move to another entry.
 */
public class MovieDigestActivity extends BaseActivity implements OnClickListener, Runnable {
	private ArrayList<Game2> movies;
	private VideoView videoView;
	private int currentIndex = 0;
	/**
	 * Used both as the timer period and as the lead-in subtracted from a scene's start time.
	 */
	private int intervalMs = 20000;
	/**
	 * When true, each tick replays the current scene instead of advancing to the next one.
	 */
	private boolean repeatPinpoint = false;
	private Handler handler;
	private String currentPath;
	/**
	 * Volatile so that the loop in run sees the null written by onStop and exits.
	 */
	private volatile Thread worker;
	long lastTickTime;//最後にシークバーを動かした時間
	int seekPosition;//ムービー開始地点

	/**
	 * Wraps around: with 3 entries, index 2 goes to 0.
	 */
	private void moveToNext(){
		if (currentIndex < movies.size() - 1){
			currentIndex++;
		}else{
			currentIndex = 0;
		}
	}

	/**
	 * Wraps the other way: with 3 entries, index 0 goes to 2.
	 */
	private void moveToPrevious(){
		if (currentIndex > 0){
			currentIndex--;
		}else{
			currentIndex = movies.size() - 1;
		}
	}

	/**
	 * Integer.valueOf throws NumberFormatException if getTime is not a whole number. A time of
	 * "45" gives 45000 ms, which exceeds 20000, so the seek goes to 25000. A time of "15" stays at
	 * 15000.
	 */
	private void seekToMovieStart(int position){
		seekPosition = Integer.valueOf(movies.get(position).getTime()) * 1000;
		if (seekPosition > intervalMs){
			seekPosition -= intervalMs;
		}
		videoView.seekTo(seekPosition);
	}

	private void playNext(){
		moveToNext();
		playCurrent();
	}

	private void playPrevious(){
		moveToPrevious();
		playCurrent();
	}

	private void playCurrent(){
		if (!movies.get(currentIndex).getTag().equals(currentPath)) {
		/*
		 * 次に表示すべきデータのムービーファイルが前回と異なる
		 * URIを変更する必要があるため、handlerにSend
		 */
			handler.obtainMessage(1).sendToTarget();
		}else{
		/*
		 * 次に表示すべきデータのムービーファイルが前回と同じ
		 * URIを変更する必要はないため、シークのみ変更
		 */
			seekToMovieStart(currentIndex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ソフトキーボード表示を制御
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_movie);

        if (getIntent().getExtras() != null){
            // The list must arrive in the extras, and POSITION_KEY must be a valid index into it,
            // because the path below is read from that entry.
            movies = (ArrayList<Game2>)getIntent().getSerializableExtra("SAVE_MOVIE_DATA");
            currentIndex = getIntent().getIntExtra("POSITION_KEY", 0);
            repeatPinpoint = getIntent().getBooleanExtra("MOVIE_PINPOINT_REPEAT_KEY", false);
        }

    	videoView = (VideoView) this.findViewById(R.id.videoView_movie);
        MediaController controller = new MediaController(this);

        currentPath = movies.get(currentIndex).getTag();
        videoView.setVideoPath(currentPath);

        //動画の読み込みが完了したら再生開始
        videoView.setOnPreparedListener(new OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp){
                videoView.start(); //再生開始
            }
        });

        //MediaController に"Next"/"Prev"ボタンのリスナを指定(addしないと表示されない)
        controller.setPrevNextListeners(
        		// Nextボタンが押されたら、次の再生開始位置にシークする
        		new OnClickListener(){//動画M+1時点に飛ぶ

                    @Override
                    public void onClick(View v){
                        playNext();
                    }
                },
                // Prevボタンが押されたら、前の再生開始位置にシークする
                new OnClickListener(){//動画M-1時点に飛ぶ

                    @Override
                    public void onClick(View v){
                        playPrevious();
                    }
                });

        videoView.setMediaController(controller); //VideoViewへセット

        // The first scene starts at the entry the caller chose, not at the beginning of the file.
        seekToMovieStart(currentIndex);

        videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the file ends it restarts from 0, not from the current scene's start.
				videoView.seekTo(0);
				videoView.start();
			}
        });

        /*
         * UIスレッド上で動画プレイヤーのURIを変更するためのHandler
         */
        handler = new Handler(){
            public void handleMessage(Message msg){
            	if (msg.what == 1){
            		// currentPath must be updated before calling playCurrent, so that the call
            		// seeks instead of sending message 1 again.
            		currentPath = movies.get(currentIndex).getTag();
            		videoView.setVideoPath(currentPath);
					playCurrent();
        		}
        	}
        };

		ScoreCounter.increment(this, "MovieDigestActivity");
		ScoreCounter.initCounter(this, "MovieDigestActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();
		// A new thread is made on each start, and its loop runs until onStop sets worker to null.
		worker = new Thread(this);
		if (worker != null) {
			worker.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		worker = null;
	}

	@Override
	public void run() {
		lastTickTime = System.currentTimeMillis();
		while (worker != null) {
			//一定間隔が経過したら次の場面へ切り替える
			if ((System.currentTimeMillis() - lastTickTime) > intervalMs){
				// Resetting the tick time here means the next switch comes at least intervalMs
				// after this one.
				lastTickTime = System.currentTimeMillis();
				// The switch runs on the UI thread, where Next/Prev and the handler also move
				// currentIndex and seek.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!repeatPinpoint) {
							playNext();
						}else{
							playCurrent();
						}
					}
				});
			}
		}
	}
}
