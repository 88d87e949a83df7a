/*
 * Shows a participation choice with two buttons. "Participate" opens GameInfoDetailActivity and
 * "not participate" goes to MainActivity, both through launchActivity. On creation it calls
 * ScoreCounter.increment and then initCounter, each keyed by this activity's TAG.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

public class GameInfoActivity extends BaseActivity
		implements View.OnClickListener
{
	private static final String TAG = "GameInfoActivity";

	private Button participationButton;
	private Button notParticipationButton;

	// タップ挙動
	@Override
	public void onClick(View v)
	{
		// Both branches only launch the next screen and do not finish this activity here.
		if (v == participationButton)
		{
			// 参加するボタンを押下
			launchActivity(GameInfoDetailActivity.class);
		}
		else if (v == notParticipationButton)
		{
			// 不参加ボタンを押下
			launchActivity(MainActivity.class);
		}
	}

	// 生成メソッド
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "called onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info_demo);

		participationButton = (Button)this.findViewById(R.id.button_game_info_participation);
		notParticipationButton = (Button)this.findViewById(R.id.button_game_info_not_participation);

		participationButton.setOnClickListener(this);
		notParticipationButton.setOnClickListener(this);

		// スコアカウントアップ
		ScoreCounter.increment(this, TAG);
		// Called after increment, with the same TAG key; swapping the two calls changes which one
		// runs first on that key.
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
