/*
 * Shows one player's record, from a PlayerStats passed in the intent, as text figures, a bar graph
 * and a list of matches. The graph sets the player's scored and conceded ratios in five categories
 * beside averages over the player's team, read through PlayerInfoDbHelper. The matches come from
 * MovieDbHelper and are rewritten by markTakenMatches before being shown. A tap sends that
 * rewritten list to MovieDigestActivity in repeat mode. When there are no matches, the list
 * section is removed from the layout.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.kendo.stats.Game2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.PlayerInfoDbHelper;
import app.kendo.stats.PlayerStats;
import app.kendo.stats.ScoreListAdapter;

import com.melvevo.cirport.BarGraphView;
import com.system.cirport.ArgbColor;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import app.activity.BaseActivity;

import java.util.ArrayList;

public class PersonalStatsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	private ArrayList<PlayerStats> statsList;
	private ArrayList<Game2> matches;
	private PlayerInfoDbHelper playerStore;
	private MovieDbHelper matchStore;
	private PlayerStats personalStats;
	private ScoreListAdapter gameAdapter;
	private ListView gameList;
	private ArrayList<ArgbColor> graphSeries;
	private BarGraphView graph;
	private ScrollView scrollView;
	private Button backButton;
	private TextView nameView;
	private TextView gameCountView;
	private TextView winRateView;
	private TextView getScoreView;
	private TextView giveScoreView;
	
	/**
	 * One label per category, in the same order as the five slots of every ratio array below.
	 */
	private static final String[] LABELS = { "面", "小手", "胴", "突き", "反則" };
	
	/**
	 * Each slot is the plain mean over all team players. For example, face ratios of 0.5 and 1.0
	 * give 0.75. An empty team gives NaN in every slot, since float 0/0 is NaN.
	 */
	private float[] averageScoreRatios(){
		int playerNum = statsList.size();
		float facePercent = 0;
		float kotePercent = 0;
		float domePercent = 0;
		float tsukiPercent = 0;
		float hansokuPercent = 0;
		for (int i = 0; i < playerNum; i++){
			// Each player's array must hold at least five entries, or the indexing below throws.
			float[] playerPercent = statsList.get(i).getScoreRatios();
			facePercent += playerPercent[0];
			kotePercent += playerPercent[1];
			domePercent += playerPercent[2];
			tsukiPercent += playerPercent[3];
			hansokuPercent += playerPercent[4];
		}
		return new float[]{
				facePercent/playerNum,
				kotePercent/playerNum,
				domePercent/playerNum,
				tsukiPercent/playerNum,
				hansokuPercent/playerNum
		};
	}
	
	/**
	 * Same as averageScoreRatios, but uses getAllowedRatios.
	 */
	private float[] averageAllowedRatios(){
		int playerNum = statsList.size();
		float facePercent = 0;
		float kotePercent = 0;
		float domePercent = 0;
		float tsukiPercent = 0;
		float hansokuPercent = 0;
		for (int i = 0; i < playerNum; i++){
			float[] playerPercent = statsList.get(i).getAllowedRatios();
			facePercent += playerPercent[0];
			kotePercent += playerPercent[1];
			domePercent += playerPercent[2];
			tsukiPercent += playerPercent[3];
			hansokuPercent += playerPercent[4];
		}
		return new float[]{
			facePercent/playerNum,
			kotePercent/playerNum,
			domePercent/playerNum,
			tsukiPercent/playerNum,
			hansokuPercent/playerNum
		};
	}
	
	//対象選手が記録した本数＜被取得＞に印をつける
	private void markTakenMatches(){
		// This changes the Game2 objects in matches themselves, and onItemClick later sends these
		// changed objects to MovieDigestActivity.
		for (int i = 0, total = matches.size(); i < total; i++){
			String score = matches.get(i).getScore(true);
			int scoreLen = score.length();
			// For example, a three-character score keeps only its third character; a score of one
			// character or fewer is left as it is.
			if (scoreLen > 1){//最後の一文字だけを残す
				String lastCharacter = score.substring(scoreLen - 1, scoreLen);
				matches.get(i).setScore(lastCharacter, true);
			}
			// Only the player name is compared, not the team. On a match, side false takes side
			// true's team and player names, and the side-true score gains the "被" prefix.
			if (matches.get(i).getPlayerName(false).equals(personalStats.playerName)){//対象選手が相手側の場合、＜被取得＞に変更
				matches.get(i).setTeamName(matches.get(i).getTeamName(true), false);
				matches.get(i).setPlayerName(matches.get(i).getPlayerName(true), false);
				matches.get(i).setScore("被" + matches.get(i).getScore(true), true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton){
			this.finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_stats_ver3);

		// personalStats is read throughout the code below, so the caller must supply
		// PERSONAL_STATS.
		if (getIntent().getExtras() != null){
			personalStats = (PlayerStats)getIntent().getSerializableExtra("PERSONAL_STATS");
		}

		// Five colours, one per category, in LABELS order. Every stacked bar and label uses this
		// same list.
		graphSeries = new ArrayList<ArgbColor>();
		graphSeries.add(ArgbColor.createBlue());
		graphSeries.add(ArgbColor.createPurple());
		graphSeries.add(ArgbColor.createLime());
		graphSeries.add(ArgbColor.createOrange());
		graphSeries.add(ArgbColor.createRed());
		playerStore = new PlayerInfoDbHelper(this);
		// The averages plotted as "チーム" are computed over the players returned for the player's
		// team name.
		statsList = playerStore.selectByTeam(new String[]{personalStats.teamName});
		
		String winRateText = Float.toString(personalStats.getWinPercent());
		String atkAverageText = Float.toString(personalStats.getAverageScored());
		String defAverageText = Float.toString(personalStats.getAverageAllowed());
		// Each figure is cut to four characters rather than rounded. For example, 66.666664
		// becomes "66.6", and 0.99999 becomes "0.99".
		if (winRateText.length() > 4){
			winRateText = winRateText.substring(0, 4);
		}
		if (atkAverageText.length() > 4){
			atkAverageText = atkAverageText.substring(0, 4);
		}
		if (defAverageText.length() > 4){
			defAverageText = defAverageText.substring(0, 4);
		}
		float[] atkTable = personalStats.getScoreRatios();//選手の＜記録した＞本数の割合を取得
		float[] defTable = personalStats.getAllowedRatios();//選手の＜被取得＞本数の割合を取得
		float[] atkTeamTable = averageScoreRatios();
		float[] defTeamTable = averageAllowedRatios();
		
		nameView = (TextView)findViewById(R.id.textView_player_name_personal_stats);
		gameCountView = (TextView)findViewById(R.id.textView_game_number_personal_stats);
		winRateView = (TextView)findViewById(R.id.textView_win_rate_personal_stats);
		getScoreView = (TextView)findViewById(R.id.textView_get_score_average_personal_stats);
		giveScoreView = (TextView)findViewById(R.id.textView_give_score_average_personal_stats);
		
		backButton = (Button)findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);
		
		graph = (BarGraphView)findViewById(R.id.BarGraphView_personal_stats);

		//ここから、グラフセットアップ

		nameView.setText(personalStats.teamName + " " + personalStats.playerName);
		gameCountView.setText(personalStats.gameNum + "試合");
		winRateView.setText(winRateText + "%");
		getScoreView.setText(atkAverageText + "本");
		giveScoreView.setText(defAverageText + "本");

		graph.setMargins(100, 20, 100, 40);
		// The range runs from 0 to 5 along the category slots and from 0 to 2.2 in height. That
		// top value is where the "平均本数" title marker sits.
		graph.setRange(0, 0, 5, 2.2f);
		graph.setXAxisStyle(255, 100, 100, 100, 2);
		graph.setYAxisStyle(255, 100, 100, 100, 2);
		// Slot 1 is the player's scored ratios and slot 3 is the conceded ratios. The team
		// averages use slots 2 and 4. The x markers below use the same values.
		graph.addStackedBars(atkTable, 1, graphSeries, 30);
		graph.addStackedBars(defTable, 3, graphSeries, 30);
		//以下は全員の平均値をプロット
		graph.addStackedBars(atkTeamTable, 2, graphSeries, 30);
		graph.addStackedBars(defTeamTable, 4, graphSeries, 30);
		//グラフの目盛り
		graph.addLabels(LABELS, graphSeries, 20);
		//グラフの横の目盛り
		graph.addMarker("0.5", 0.5f, 20, false, true);
		graph.addMarker("1.0", 1.0f, 20, false, true);
		graph.addMarker("1.5", 1.5f, 20, false, true);
		graph.addMarker("2.0", 2.0f, 20, false, true);
		graph.addMarker("平均本数", 2.2f, 20, false, false);
		// Captions under slots 1 to 4, matching the positions passed to addStackedBars above.
		graph.addMarker("取得", 1.0f, 20, true, false);
		graph.addMarker("チーム", 2.0f, 20, true, false);
		graph.addMarker("被取得", 3.0f, 20, true, false);
		graph.addMarker("チーム", 4.0f, 20, true, false);
		
		matchStore = new MovieDbHelper(this);
		// The result becomes matches, which both the adapter and onItemClick use afterwards.
		matches = matchStore.selectByPlayer(new String[]{
				personalStats.teamName, personalStats.playerName, personalStats.teamName, personalStats.playerName});
		// With no matches, the list section is removed, and no adapter or click listener is ever
		// set.
		if (matches.size() != 0){
			markTakenMatches();
			gameAdapter = new ScoreListAdapter(this, matches);
			gameList = (ListView)findViewById(R.id.listView_personal_stats);
			gameList.setAdapter(gameAdapter);
			gameList.setOnItemClickListener(this);
		}else{
			LinearLayout drawerLayout = (LinearLayout)findViewById(R.id.drawer_layout_personal_stats);
			drawerLayout.removeView((LinearLayout)findViewById(R.id.LinearLayout_personal_stats));
		}
		
		scrollView = (ScrollView)findViewById(R.id.ScrollView_personal_stats);
		// Posted so the scroll runs after layout, when the content height is known.
		scrollView.post(new Runnable(){//ページがリロードされたときに、上部に飛ぶようにする
			public void run(){
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		
        ScoreCounter.increment(this, "PersonalStatsActivity");
        ScoreCounter.initCounter(this, "PersonalStatsActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {//一覧リスト内の対戦結果をクリック
		Intent intent = new Intent(this, MovieDigestActivity.class);

		/*
		 * 対戦結果をクリックした時、選択した対戦結果データのpositionを呼び出されるActivityに渡す
		 */
		intent.putExtra("SAVE_MOVIE_DATA", matches);

		//Positionを次のMovieDigestActivityに引き渡す
		intent.putExtra("POSITION_KEY", position);

		//同じ場面を繰り返し再生する
		intent.putExtra("MOVIE_PINPOINT_REPEAT_KEY", true);

		// Request code 1 is sent, but onActivityResult does nothing with the result.
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
	}
	@Override
	protected void onStop() {
		super.onStop();
	}


}
