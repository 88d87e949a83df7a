/*
 * Displays one stored team match record, picked from a serialized list by index, and lets the user
 * edit, delete, copy, play back or compare it. onCreate reads the list and index from the intent,
 * binds the views, and collects the movie rows for the record's comma-separated video paths into
 * movieList before building the drawer. The scores are drawn in onWindowFocusChanged each time the
 * window gains focus, and again after RecActivity returns an edited record. The field position
 * selects the record for every action. Deletion uses ResultDatabase or ScoreDbHelper, chosen by
 * the application's isDbUpdated flag, and then removes the matching movie rows and files.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.drawer.DrawerHelper;
import app.kendo.stats.Game2;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;

import com.raldazo.view.kendo.cirport.KendoScoreView;
import com.system.cirport.CirportApplication;
import com.system.cirport.ClipboardHelper;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows one stored team match from the list passed in "SAVE_DATA", at the index given by
 * "POSITION_KEY". Its drawer offers edit, delete, movie delete, copy, usage and the head-to-head
 * of that record.
 */
public class ScoreKendoReadingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView firstPlayerName, secondPlayerName, gameName;
	private TextView team1Member2Name, team1Member3Name, team1Member4Name, team1Member5Name, team1Member6Name, team1Member7Name, team1Member8Name;
	private TextView team2Member2Name, team2Member3Name, team2Member4Name, team2Member5Name, team2Member6Name, team2Member7Name, team2Member8Name;
	private KendoScoreView team1Score1, team1Score2, team1Score3, team1Score4, team1Score5, team1Score6, team1Score7;
	private KendoScoreView team2Score1, team2Score2, team2Score3, team2Score4, team2Score5, team2Score6, team2Score7;
	private TextView team1Total, team2Total;
	private TextView team1Result, team2Result;
	private Button digestButton, allButton;
	private Button backButton;
	/**
	 * Filled from the "SAVE_DATA" extra; only the entry at position is read or replaced, and edits
	 * made through RecActivity change only this activity's copy.
	 */
	private ArrayList<MatchRecord2> scoreList;
	private DrawerHelper drawerHelper;
	private TableRow titleBar;
	private MovieDbHelper movieDatabase;
	/**
	 * Created in checkMovieFiles only when null and then appended to, and passed whole to
	 * MovieDigestActivity by onClick.
	 */
	private ArrayList<Game2> movieList;
	/**
	 * Stays 0 when the intent has no extras; onItemClick has a parameter with the same name, so
	 * code there reaches this field through this.position.
	 */
	private int position = 0;

	/**
	 * The index order must match the branches in onItemClick: 0 edit, 1 delete, 2 movie delete, 3
	 * copy, 4 usage, 5 head-to-head.
	 */
	private String[] drawerItems = {"編集", "削除", "動画削除", "コピー", "使い方", "対戦成績"};
	boolean deleteConfirmed = false;

	/**
	 * The record's row id is deleted from whichever store the isDbUpdated flag selects, so the
	 * branch must match the store the list was loaded from. An empty videoFileName is skipped
	 * because splitting an empty string still yields one empty name.
	 */
	private void deleteResult(){
		 if(((CirportApplication)getApplication()).isDbUpdated() == true){
			ResultDatabase rd = new ResultDatabase(this);
			rd.deleteById(scoreList.get(position).getRowId());
		}else{
			ScoreDbHelper scoreDb = new ScoreDbHelper(this);
			scoreDb.deleteRecord(scoreList.get(position).getRowId());
		}

		String videoFileName = scoreList.get(position).videoFileName;
		if(videoFileName.length() != 0){
			deleteMovieFiles(videoFileName.split(","));
		}

	}

	/**
	 * For each path, every movie row whose tag equals that path is deleted first, and then the
	 * file itself. A failed file delete shows a dialog, and the loop goes on to the next path.
	 * Both movie buttons are then removed, whatever the outcome, so playback cannot be started for
	 * the deleted movies.
	 */
	private void deleteMovieFiles(String[] fileNames){
	  	MovieDbHelper dbHelper = new MovieDbHelper(this);
	  	ArrayList<Game2> data = new ArrayList<Game2>();
	  	for(int i=0; i<fileNames.length; i++){
	  		data = dbHelper.selectBySql(dbHelper.buildSelectByTagSql(), new String[]{fileNames[i]});
			for(int j=0; j<data.size(); j++){
				dbHelper.deleteById(data.get(j).getId());
			}
	  		File file = new File(fileNames[i]);
	  		if(file.exists() == true){
	  			boolean success = file.delete();
	  			if(success != true){
	  				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  				builder.setTitle("Delete");
	  				builder.setMessage("試合結果の削除に失敗しました");
	  				builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
	  						public void onClick(DialogInterface dialog, int which) {
	  							Log.d("AlertDialog", "Positive which :" + which);
	  						}
	  				});
	  				builder.show();
	  			}
	  		}
	  	}
		titleBar.removeView(digestButton);
		titleBar.removeView(allButton);
	}

	/**
	 * A match has 3, 5 or 7 bouts: entry i fills row i (member views 2..8), rows past the list are
	 * hidden.
	 */
	private void showScore(MatchRecord2 data){
		// The boolean picks the side: true is the first team and false the second, the same as in
		// getName.
		ArrayList<String> playerList1 = data.getPlayers(true);
		ArrayList<String> playerList2 = data.getPlayers(false);
		ArrayList<String> scoreList1 = data.getScores(true);
		ArrayList<String> scoreList2 = data.getScores(false);

		gameName.setText(data.getGameName());
		firstPlayerName.setText(data.getName(true));
		secondPlayerName.setText(data.getName(false));
		TextView[] names1 = {team1Member2Name, team1Member3Name, team1Member4Name, team1Member5Name, team1Member6Name, team1Member7Name, team1Member8Name};
		TextView[] names2 = {team2Member2Name, team2Member3Name, team2Member4Name, team2Member5Name, team2Member6Name, team2Member7Name, team2Member8Name};
		KendoScoreView[] scores1 = {team1Score1, team1Score2, team1Score3, team1Score4, team1Score5, team1Score6, team1Score7};
		KendoScoreView[] scores2 = {team2Score1, team2Score2, team2Score3, team2Score4, team2Score5, team2Score6, team2Score7};
		// Each of the seven slots is always written, so slots beyond a list get an empty string.
		// For example, a five-entry player list fills slots 0 to 4, and slots 5 and 6 get "" and
		// their parent rows go GONE.
		for(int i=0; i<names1.length; i++){
			names1[i].setText(i < playerList1.size() ? playerList1.get(i) : "");
			names2[i].setText(i < playerList2.size() ? playerList2.get(i) : "");
			scores1[i].setScoreWithFlag(i < scoreList1.size() ? scoreList1.get(i) : "");
			scores2[i].setScoreWithFlag(i < scoreList2.size() ? scoreList2.get(i) : "");
			((View)names1[i].getParent()).setVisibility(i < playerList1.size() ? View.VISIBLE : View.GONE);
		}

		// countScores returns four ints: indexes 0 and 1 are shown for the first team and 2 and 3
		// for the second. For example, {3, 5, 2, 3} displays "3/5" and "2/3".
		int[] point = data.countScores(true);

		// resultMarks returns the first team's mark at index 0 and the second team's at index 1.
		String[] result = data.resultMarks(point[0], point[1], point[2], point[3], true);

		team1Total.setText(String.valueOf(point[0]) + "/" + String.valueOf(point[1]));
		team2Total.setText(String.valueOf(point[2]) + "/" + String.valueOf(point[3]));

		team1Result.setText(result[0]);
		team2Result.setText(result[1]);


	}

	// Hides the movie buttons when no movie is registered or any movie file is missing.
	private void checkMovieFiles(){
		String videoFileName = scoreList.get(position).videoFileName;
		// An empty videoFileName still splits into one empty element, so one query with an empty
		// tag is made.
		String[] playFile = videoFileName.split(",");
		if(movieList == null){
			movieList = new ArrayList<Game2>();
		}

		// Kept in a field; deleteMovieFiles opens its own helper instead of using this one.
		movieDatabase = new MovieDbHelper(this);


		// videoFileName is a comma-separated list of paths. Every row matched by each path is
		// appended to movieList, which is later sent to MovieDigestActivity.
		for(int j=0; j<playFile.length; j++){
			ArrayList<Game2> data = movieDatabase.selectBySql(movieDatabase.buildSelectByTagSql(), new String[]{playFile[j]});
			for(int k=0; k<data.size(); k++){
				movieList.add(data.get(k));
			}
		}



		boolean anyMissing = false;
		// A single missing file among the collected rows is enough to hide both buttons.
		for(int i=0; i<movieList.size(); i++){
			File file = new File(movieList.get(i).getTag());
			if(file.exists() == false){
				anyMissing = true;
			}
		}

		// No matching rows means there is nothing to play, which is handled the same as a missing
		// file.
		if(movieList.size() == 0){
			anyMissing = true;
		}

		if(anyMissing == true){
			// The buttons are removed from the row, not hidden, and nothing in this class adds
			// them back.
			titleBar.removeView(digestButton);
			titleBar.removeView(allButton);
		}
	}

	/**
	 * Must run before checkMovieFiles, which removes digestButton and allButton from titleBar. The
	 * score views use ids 2 to 6, 8 and 9, because id 7 is the total field bound below.
	 */
	private void bindViews(){
		titleBar = (TableRow) findViewById(R.id.tableRow_titleBar);
		gameName = (TextView) findViewById(R.id.textView_score_kendo_reading_game_name);
		// Selecting the view lets its text scroll if the layout gives it marquee ellipsizing.
		gameName.setSelected(true);
		firstPlayerName = (TextView) findViewById(R.id.autoCompleteTextView1_score_kendo_name_reading1);
		secondPlayerName = (TextView) findViewById(R.id.autoCompleteTextView1_score_kendo_name_reading2);
		team1Member2Name = (TextView) findViewById(R.id.autoCompleteTextView2_score_kendo_name_reading1);
		team1Member3Name = (TextView) findViewById(R.id.autoCompleteTextView3_score_kendo_name_reading1);
		team1Member4Name = (TextView) findViewById(R.id.autoCompleteTextView4_score_kendo_name_reading1);
		team1Member5Name = (TextView) findViewById(R.id.autoCompleteTextView5_score_kendo_name_reading1);
		team1Member6Name = (TextView) findViewById(R.id.autoCompleteTextView6_score_kendo_name_reading1);
		team1Member7Name = (TextView) findViewById(R.id.autoCompleteTextView7_score_kendo_name_reading1);
		team1Member8Name = (TextView) findViewById(R.id.autoCompleteTextView8_score_kendo_name_reading1);

		team2Member2Name = (TextView) findViewById(R.id.autoCompleteTextView2_score_kendo_name_reading2);
		team2Member3Name = (TextView) findViewById(R.id.autoCompleteTextView3_score_kendo_name_reading2);
		team2Member4Name = (TextView) findViewById(R.id.autoCompleteTextView4_score_kendo_name_reading2);
		team2Member5Name = (TextView) findViewById(R.id.autoCompleteTextView5_score_kendo_name_reading2);
		team2Member6Name = (TextView) findViewById(R.id.autoCompleteTextView6_score_kendo_name_reading2);
		team2Member7Name = (TextView) findViewById(R.id.autoCompleteTextView7_score_kendo_name_reading2);
		team2Member8Name = (TextView) findViewById(R.id.autoCompleteTextView8_score_kendo_name_reading2);

		team1Score1 = (KendoScoreView) findViewById(R.id.textView2_score_kendo_score_reading1);
		team1Score2 = (KendoScoreView) findViewById(R.id.textView3_score_kendo_score_reading1);
		team1Score3 = (KendoScoreView) findViewById(R.id.textView4_score_kendo_score_reading1);
		team1Score4 = (KendoScoreView) findViewById(R.id.textView5_score_kendo_score_reading1);
		team1Score5 = (KendoScoreView) findViewById(R.id.textView6_score_kendo_score_reading1);
		team1Score6 = (KendoScoreView) findViewById(R.id.textView8_score_kendo_score_reading1);
		team1Score7 = (KendoScoreView) findViewById(R.id.textView9_score_kendo_score_reading1);

		team2Score1 = (KendoScoreView) findViewById(R.id.textView2_score_kendo_score_reading2);
		team2Score2 = (KendoScoreView) findViewById(R.id.textView3_score_kendo_score_reading2);
		team2Score3 = (KendoScoreView) findViewById(R.id.textView4_score_kendo_score_reading2);
		team2Score4 = (KendoScoreView) findViewById(R.id.textView5_score_kendo_score_reading2);
		team2Score5 = (KendoScoreView) findViewById(R.id.textView6_score_kendo_score_reading2);
		team2Score6 = (KendoScoreView) findViewById(R.id.textView8_score_kendo_score_reading2);
		team2Score7 = (KendoScoreView) findViewById(R.id.textView9_score_kendo_score_reading2);

		team1Total = (TextView) findViewById(R.id.textView7_score_kendo_score_reading1);
		team2Total = (TextView) findViewById(R.id.textView7_score_kendo_score_reading2);
		team1Result = (TextView) findViewById(R.id.textView1_score_kendo_result_reading1);
		team2Result = (TextView) findViewById(R.id.textView1_score_kendo_result_reading2);
		digestButton = (Button) findViewById(R.id.button_score_kendo_reading_digest);
		digestButton.setOnClickListener(this);
		allButton = (Button) findViewById(R.id.button_score_kendo_reading_all);
		allButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

	}

	/**
	 * The current record travels serialized under "SCORE_DATA_KEY". Request code 2 is the one
	 * onActivityResult acts on.
	 */
	private void openDetail(){
		Intent intent = new Intent(this, RecActivity.class);
		intent.putExtra("SCORE_DATA_KEY", scoreList.get(position));
		Log.i("TeamResultAct", "pre id : " + scoreList.get(position).getRowId());
		try {
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException ex) {
			Log.e("TeamResultAct", "ActivityNotFoundException");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the edit request with RESULT_OK is handled. The returned record replaces the list
		// entry at position and is redrawn at once.
		if(requestCode == 2 && resultCode == RESULT_OK){
			if(data.getExtras() == null){

			}else{
				MatchRecord2 results = (MatchRecord2) data.getSerializableExtra("SCORE_DATA_KEY");
				scoreList.set(position, results);
				showScore(scoreList.get(position));
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Besides the back and all buttons, only digestButton is registered with this listener, so
		// the final branch runs for the digest button.
		if(v == backButton){
			finish();
		}else if(v == allButton){
			// The whole video files of the match, played one after another.
			Intent intent = new Intent(this, MovieActivity.class);
			// Each comma-separated path becomes one element of the list passed to MovieActivity.
			intent.putExtra("VIDEO_FILE_NAME_KEY", new ArrayList<String>(Arrays.asList(scoreList.get(position).videoFileName.split(","))));
			startActivity(intent);
		}else{
			// The digest button plays the match's clips, starting at movie 0.
			Intent intent = new Intent(this, MovieDigestActivity.class);
			intent.putExtra("SAVE_MOVIE_DATA", movieList);
			intent.putExtra("POSITION_KEY", 0);
			if(v == digestButton){
				intent.putExtra("MOVIE_DIGEST_KEY", true);
			}
			// onActivityResult ignores request code 1, so whatever comes back from this screen
			// does not change the display.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		drawerHelper.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_kendo_reading_ver5);

		// When there are no extras, scoreList stays null and position stays 0.
		if(getIntent().getExtras() != null){
			scoreList = (ArrayList<MatchRecord2>) getIntent().getSerializableExtra("SAVE_DATA");
			position = getIntent().getIntExtra("POSITION_KEY", 0);
		}

		bindViews();
		// Movie buttons are decided once here; the scores themselves are first drawn when the
		// window gains focus.
		checkMovieFiles();

		drawerHelper = new DrawerHelper(this, this, this, drawerItems,
				R.id.drawer_layout_score_kendo_reading, R.id.left_drawer_score_kendo_reading, R.layout.drawer_list_item);

		ScoreCounter.increment(this, "TeamResultAct");
		ScoreCounter.initCounter(this, "TeamResultAct");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Here position is the tapped drawer row (0 to 5, matching drawerItems), not the record index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		drawerHelper.closeDrawers();
		if(position == 0){
			openDetail();
		}else if(position == 1){
			new AlertDialog.Builder(this)
			.setTitle("試合結果を削除してもよろしいですか?")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					// After deleting, the list screen is started and this one is closed.
					deleteResult();
					deleteConfirmed = true;

					if(deleteConfirmed == true){
						Intent intent = new Intent(ScoreKendoReadingActivity.this, ScoreKendoReadingListActivity.class);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							Log.e("TeamResultAct", "ActivityNotFoundException");
						}
						// Closing this screen after starting the list keeps Back from returning to
						// the deleted record.
						finish();
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else if(position == 2){
			new AlertDialog.Builder(this)
			.setTitle("試合動画を削除してもよろしいですか?")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){
					// Inside the listener, the unqualified name would refer to the drawer row
					// parameter, so the field is reached through the outer instance.
					String videoFileName = scoreList.get(ScoreKendoReadingActivity.this.position).videoFileName;
					if(videoFileName.length() != 0){
						String[] fileNames = videoFileName.split(",");
						deleteMovieFiles(fileNames);
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else if(position == 3){
			// The text from buildSummary is copied, and the dialog then tells the user it can be
			// pasted.
			ClipboardHelper.copyToClipboard(this, scoreList.get(this.position).buildSummary());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("コピーしました!");
			builder.setMessage("試合結果をコピーしました。端末の貼付け(Paste)機能で結果をテキストとして貼付けることができます。");
			builder.setPositiveButton("OK", null);
			builder.show();
		}else if(position == 4){
			startActivity(new Intent(this, HelpActivity.class));
		}else if(position == 5){
			Intent intent = new Intent(this, QuickTeamStatsActivity.class);
			// A one-element subList is turned into Match2 objects and the first is sent. For
			// example, position 3 gives subList(3, 4).
			intent.putExtra("SAVE_DATA", Match2.fromRecords(scoreList.subList(this.position, this.position + 1)).get(0));
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // No items are inflated; returning true still lets the menu be shown.
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// DrawerHelper sees the item first; when it consumes the item, the superclass does not get
		// it.
		if (drawerHelper.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs in onPostCreate so the drawer helper syncs after the activity's state has been
		// restored.
		drawerHelper.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus == true){
			// Redraws each time focus returns, for example after a dialog or another activity
			// closes, so the view always shows the current list entry.
			showScore(scoreList.get(position));
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
