/*
 * Detail screen reached from GameInfoActivity. Its one complete button launches MainActivity, and
 * on creation it calls ScoreCounter.increment and then initCounter under its own TAG.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

public class GameInfoDetailActivity extends BaseActivity
		implements View.OnClickListener
{
	private static final String TAG = "GameInfoDetailActivity";

	private Button completeButton;

	// タップ挙動
	@Override
	public void onClick(View v)
	{
		// Only the complete button is handled; any other view is ignored.
		if (v == completeButton)
		{
			// 完了ボタンを押下
			launchActivity(MainActivity.class);
		}
	}

	// 生成メソッド
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "called onCreate");

		super.onCreate(savedInstanceState);

		// ウィンドウ初期化
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The layout is set after the soft-keyboard mode and before the button lookup, which needs
		// it.
		setContentView(R.layout.activity_game_info_demo2);

		// ボタンを預かる
		completeButton = (Button) this.findViewById(R.id.button_game_info_detail_complete);

		// クリックリスナーを設定
		completeButton.setOnClickListener(this);

		// スコアカウントアップ
		ScoreCounter.increment(this, TAG);

		// Runs after increment, with the same TAG key as that call.
		ScoreCounter.initCounter(this,TAG);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		Log.i(TAG, "called onCreateOptionsMenu");
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
