/*
 * Records a team match score sheet on one screen. Letters entered in the score view arrive as
 * handler messages and are shown there; while the camera view is recording, each scoring letter
 * also queues a clip entry tied to its score position. The activity runs in New mode, inserting a
 * match on the first save and updating it on later saves, or in Edit mode, updating a record
 * passed in through the launching intent. Saving writes the match through ScoreDbHelper (plus
 * ResultDatabase when the application reports an updated database) and then writes queued clip
 * entries through MovieDbHelper. Drawer items, list clicks and toolbar buttons lead to the same
 * actions, team presets return through onActivityResult, and the game format is kept in settings
 * between sessions.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.activity.BaseActivity;
import app.kendo.stats.Game2;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.picker.DateTimePicker;
import app.torneza.TorneZa;
import app.util.DateUtils;

import com.camera.cirport.CameraRecordView;
import com.camera.cirport.CameraRecorder;
import com.google.android.material.navigation.NavigationView;
import com.calnevel.view.KendoItemView;
import com.calnevel.view.KendoScoreView;
import com.calnevel.view.MatchView;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;
import com.system.cirport.SettingsStore;
import com.system.cirport.StorageManager;
import com.system.cirport.TipProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own listener for the toolbar buttons, the drawer items, list item clicks and touches
 * on the camera view.
 */
public class RecActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener {

	// Toolbar
	private Button leftButton;
	private ImageButton rightButton;	
	// Toolbar title
	private EditText titleText;

	private KendoScoreView scoreView;
	private KendoItemView itemView;
	private CirportApplication app;

	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private ActionBarDrawerToggle drawerToggle;

	// camera layout etc
	private TableRow cameraRow;
	private CameraRecordView cameraView;

	// positions where a score was erased
	private ArrayList<Integer> removedIndices;

	// data to edit
	private MatchRecord2 matchData = null;

	/**
	 * New is the default; onCreate switches to Edit when the launching intent carries extras, and
	 * the mode then picks the save path, the menu handler, the hidden drawer items and the date
	 * fallback.
	 */
	private static enum ActivityMode {
		New,
		Edit
	}

	// 記録画面の動作
	private ActivityMode mode = ActivityMode.New;

	// camera file name
    private String fileNames = "";

	// ハンドラインスタンス
	private ScoreInputHandler inputHandler = new ScoreInputHandler(this);
	/**
	 * Both handlers are created with the field initialisers and bound to this instance; bindViews
	 * passes them to the score view and the item view.
	 */
	private ItemHandler itemHandler        = new ItemHandler(this);

	/**
	 * Takes score input from the score view, where msg.obj is the letter and msg.what is the score
	 * position. The activity is held weakly, so a message that arrives after the activity is
	 * collected is dropped.
	 */
	private static class ScoreInputHandler extends Handler {
		private final WeakReference<RecActivity> activityRef;

		public ScoreInputHandler(RecActivity activity) {
			this.activityRef = new WeakReference<RecActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			RecActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// 入力された文字をスコアビューに反映
			String letter = (String)msg.obj;
			// The letter is always shown first, including the two letters that the check below
			// leaves out of clip tracking.
			activity.scoreView.handleScoreInputAt(letter, msg.what);

			// 有効打突の場合は動画IDを管理オブジェクトに保持
			if(!letter.equals("不") && !letter.equals("▲")) {
				if (letter.equals("消")) {
					activity.removedIndices.add(msg.what);
					// the erased score's clip entry, the latest one at this position, is not saved
					int i = activity.recordPositions.lastIndexOf(msg.what);
					// lastIndexOf boxes the position and matches by equals, so the position's
					// newest entry goes; for example positions [3, 5, 3] and an erase at 3 remove
					// index 2. Both lists drop the same index so they stay aligned.
					if (i != -1) {
						activity.records.remove(i);
						activity.recordPositions.remove(i);
					}
				}
				else {
					// addRecord queues nothing unless the camera view exists and is recording.
					activity.addRecord(activity, msg.what);
				}
			}
		}
	}

	/**
	 * Only a drop of draggableTextView6 that carries a Point flips the cancel label; every other
	 * item view message is ignored.
	 */
	private static class ItemHandler extends Handler {
		private final WeakReference<RecActivity> activityRef;

		public ItemHandler(RecActivity activity) {
			this.activityRef = new WeakReference<RecActivity>(activity);
		}

		/**
		 * Matches only when arg1 is ACTION_DROP, the message comes from draggableTextView6 and the payload's
		 * class is exactly Point; subclasses are rejected.
		 */
		private boolean isPointMessage(Message msg) {
			return msg.arg1 == DragEvent.ACTION_DROP &&
					msg.what == R.id.draggableTextView6 &&
					msg.obj.getClass() == Point.class;
		}

		@Override
		public void handleMessage(Message msg) {

			RecActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if(isPointMessage(msg)) {
				activity.itemView.toggleCancelLabel();
			}
		}
	}

    // activity track flag
    private boolean savedNew = false;
    /**
     * Set after a successful Edit-mode save; onWindowFocusChanged reads it to hand the record back
     * and finish.
     */
    private boolean savedEdit = false;
	/**
	 * Result of loading the record in Edit mode; it stays false in New mode, where
	 * onWindowFocusChanged ignores it.
	 */
	private boolean formatOk = false;

	// DB用
	private MovieDbHelper recordStore;
	/**
	 * Clip entries queued while recording and not yet written; index i pairs with index i of
	 * recordPositions.
	 */
	private ArrayList<Game2> records;
	// the score position of each entry in records
	private ArrayList<Integer> recordPositions;
	/**
	 * Date chosen in the picker; null means none was chosen, and formatMatchDate then falls back.
	 * saveNewMatch clears it after a first save.
	 */
	private Date matchDate;

	/**
	 * Shown when a team preset screen returns RESULT_OK with no extras; OK only closes the dialog.
	 */
	private void showTeamSettingError() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("チーム設定");
		dlg.setMessage("チーム設定に失敗しました。正しくチーム設定が行われていない可能性があります。"
				+ "申し訳ありませんが、もう一度チーム編成を行ってください。");
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	/**
	 * Stores the format under its enum name, the same string restoreGameFormat compares against
	 * when the screen opens again.
	 */
	private void saveGameFormat() {
		SettingsStore.putSetting(this, "CurrentGameFormat", scoreView.format.toString());
	}

	// camera 
	private void releaseCamera() {
		// A null view makes this a no-op, which is why save, clear, exit and pause call it freely;
		// nulling the field lets the next toggleCamera inflate a fresh view.
		if(cameraView != null) {
			cameraView.releaseResources();
			cameraRow.removeView(cameraView);
			cameraView = null;
		}
	}

	// save
	private boolean saveNewMatch() {
		if (savedNew) { // saved before: update that row and add only the clips recorded since
			// fileNames holds every clip started since the screen opened or was last cleared, so
			// the stored list only grows on each re-save.
			matchData.videoFileName = fileNames;
			// saveEditedMatch rewrites the row from the first save; on failure the queued clip
			// entries stay in place for the next attempt.
			if (!saveEditedMatch()) return false;
			updateRecordTitles();
			return true;
		}
		KendoScoreView.MatchData data = scoreView.buildMatchData("/");

		// Only New mode reaches here. After clearScore resets savedNew, the object from the
		// earlier save is reused, and the fields set below, rowId included, are overwritten before
		// a new row is inserted.
		if (matchData == null) {
			matchData = new MatchRecord2();
		}

		String title = titleText.getText().toString();
		// Removes each listed symbol from the title, for example "Final: A/B" becomes "Final AB".
		title = title.replaceAll("([.,/{}<>()\\[\\]=|'+~:*¥])", ""); // 特殊記号をタイトルから削除
		matchData.setGameName(title);
		// In New mode this is the picked date if there is one, otherwise the current time.
		matchData.setDate(formatMatchDate());
		
		matchData.videoFileName = fileNames; // for camera
		
		matchData.setNames(data.teamAName, data.teamBName);
		matchData.setPlayersList(data.teamAPlayers);
		matchData.setPlayersBList(data.teamBPlayers);
		matchData.setScoresList(data.teamAScores);
		matchData.setScoresBList(data.teamBScores);
		matchData.parseFields(data.notes);
		matchData.result = data.rulesA;
		matchData.score = data.rulesB;

		// insert core matchData and its sub objects
		int ret;
		// With the updated database the match goes into both stores and rowId becomes the
		// ResultDatabase id, but success is still judged by the ScoreDbHelper insert alone.
		if(app.isDbUpdated()) {
			ScoreDbHelper scoreDb = new ScoreDbHelper(this);
			ret = scoreDb.insertRecord(matchData);
			ResultDatabase resultDb = new ResultDatabase(this);
			matchData.setRowId(resultDb.insertRecord(matchData));
		}
        else {
			// old algorithm
        	ScoreDbHelper helper = new ScoreDbHelper(this);
        	ret = helper.insertRecord(matchData);
        	matchData.setRowId(ret);
        }

		// update records
		if(ret == -1) {
			return false; // NG
		}
		// ビデオリスト処理
		if(ret != -1) {
			updateRecordTitles(); 
		}
		// Dropping the picked date means a later re-save of this match, which goes through
		// saveEditedMatch, stamps the time of that save unless a date is picked again.
		matchDate = null;
		return true; // OK
	}

	/**
	 * Writes each queued clip entry through MovieDbHelper under the title text as typed, without
	 * the symbol stripping applied to the match name. It then empties both parallel lists, so no
	 * entry is written twice.
	 */
	private void updateRecordTitles() {
		String title = titleText.getText().toString();
		int size = records.size();
		for (int i = 0; i < size; i++) {
			records.get(i).setGameName(title);
			recordStore.insertGame(records.get(i));
		}
		records.clear();
		recordPositions.clear();
	}

	// camera
	private void toggleCamera() {
		// A missing view is inflated and sized 1.6 times as wide as the row is tall, for example a
		// 300 px row gives 480 by 300; if a view is already present it is released instead.
		if(cameraView == null) {
			cameraView = (CameraRecordView)getLayoutInflater().inflate(R.layout.layout_camera_view, null);
			TableRow.LayoutParams params = new TableRow.LayoutParams((int)(cameraRow.getHeight() * 1.6), cameraRow.getHeight());
			// Taps on the view reach onTouch, which starts and stops recording.
			cameraView.setOnTouchListener(this);
			cameraRow.addView(cameraView, params);
		}
		else {
			releaseCamera();
		}
	}

	// format setup
	private void restoreGameFormat(KendoScoreView view) {
		// 前回、画面終了時のgame formatを設定値から取得し、画面に設定
		String value = SettingsStore.getSetting(this, "CurrentGameFormat");
		// With no stored value the view keeps its current format, and the same holds for a string
		// that matches none of Three, Five or Seven.
		if(value == null) {
			return;
		}
		if(value.equals(KendoScoreView.GameFormat.Three.toString())) {
            view.format = KendoScoreView.GameFormat.Three;
        }
		else if(value.equals(KendoScoreView.GameFormat.Five.toString())) {
            view.format = KendoScoreView.GameFormat.Five;
        }
		else if(value.equals(KendoScoreView.GameFormat.Seven.toString())) {
            view.format = KendoScoreView.GameFormat.Seven;
        }
	}

	private void setMatchDate(Date date) {
		matchDate = date;
	}

    private void setupDrawer() {
		// Toolbarの設定
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// いわゆるバーガーボタンを使う場合のお約束
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);

		// The toggle's indicator is off and the home button is disabled below, so the drawer opens
		// only through leftButton in onClick or by swiping.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.syncState();

		navigationView = (NavigationView)findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
        
		// Edit mode hides the new-match and camera items, and handleEditMenu has no entries for
		// them either, so clearing and recording are available only in New mode.
		if (mode == ActivityMode.Edit) {
			MenuItem item = navigationView.getMenu().findItem(R.id.nav_new_match);
			item.setVisible(false);
			navigationView.getMenu().findItem(R.id.nav_camera).setVisible(false);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
    }

	private void loadMatch() {
		// Only Edit mode calls this, after bindViews, because it fills the bound score view and
		// title field.
		if (matchData == null) {
			return;
		}

		// put players and team name
		formatOk = scoreView.loadMatch(
				matchData.nameA, matchData.nameB,
				matchData.playersA, matchData.playersB,
				matchData.scoresA, matchData.scoresB,
				matchData.getFieldsArray());
		titleText.setText(matchData.gameName);

		// formatOk is false when the score view rejects the stored record. The error dialog is
		// shown, and onWindowFocusChanged hands the record back and finishes on the next focus
		// gain.
		if(!formatOk) {
			showFormatError();
		}
	}
	
	// add a scoring entry to the list while the camera is recording
	private void addRecord(RecActivity activity, int position) {
		final String NAME = "";

		if(activity.cameraView == null) {
			return;
		}
		if(activity.cameraView.isRecording() == false) {
			return;
		}
		// Even positions are team A's side and odd ones team B's; for example position 5 gives
		// column 1. The -1 case occurs only for a negative odd position.
		int column = position % 2;
		if (column == -1)
			return;
		Game2 game = new Game2();
		// The name starts empty; updateRecordTitles sets the title when the match is saved.
		game.setGameName(NAME);

		KendoScoreView scoreView = activity.scoreView;
		MatchView row = scoreView.getRowForPosition(position);

		// The scoring side is always stored as the first side (true) and its opponent as the
		// second, so for column 1 the B header, score and player come first.
		if (column == 0) { // A側打突
			game.setTeamName(scoreView.headerRow.player1Field.getText().toString(), true);
			game.setTeamName(scoreView.headerRow.player2Field.getText().toString(), false);
			game.setScore(row.teamAScoreView.getScore(), true);
			game.setScore(row.teamBScoreView.getScore(), false);
			game.setPlayerName(row.player1Field.getText().toString(), true);
			game.setPlayerName(row.player2Field.getText().toString(), false);
		} else { // B側打突
			game.setTeamName(scoreView.headerRow.player2Field.getText().toString(), true);
			game.setTeamName(scoreView.headerRow.player1Field.getText().toString(), false);
			game.setScore(row.teamBScoreView.getScore(), true);
			game.setScore(row.teamAScoreView.getScore(), false);
			game.setPlayerName(row.player2Field.getText().toString(), true);
			game.setPlayerName(row.player1Field.getText().toString(), false);
		}
		// Integer division by 1000 drops the remainder, for example 12345 gives "12". The tag is
		// the file name of the clip being recorded.
		game.setTime(Integer.toString((int)cameraView.getElapsedTime() / 1000));
		game.setTag(cameraView.getFileName());
		
		// Both lists grow together, so the erase path in ScoreInputHandler can remove an entry by
		// the same index.
		records.add(game);
		recordPositions.add(position);
	}

	// views
	private void bindViews() {
		this.titleText = (EditText)findViewById(R.id.titleBarTitle);

		// Order matters here: the score view gets its input handler, then restoreGameFormat sets
		// the stored format before applyFormat, so the screen opens in the format last used.
		this.scoreView = (KendoScoreView)findViewById(R.id.scoreView);
		this.itemView = (KendoItemView)findViewById(R.id.itemView);
		this.cameraRow = (TableRow)findViewById(R.id.tableRow_itemView);

		this.leftButton = (Button)findViewById(R.id.button_toolbar_left);	
		this.leftButton.setOnClickListener(this);

		// スコアビューのイベントリスナ設定
		this.scoreView.setInputViewHandler(inputHandler);

		// 前回、画面終了時のgame formatを設定値から取得し、画面に設定
		restoreGameFormat(this.scoreView);
		
		// 現在選択されているformatを適用する
		scoreView.applyFormat();

		// 取消ビューのイベントリスナ設定
		this.itemView.setHandler(itemHandler);

		this.rightButton = (ImageButton)findViewById(R.id.button_toolbar_right);	
		rightButton.setOnClickListener(this);
	}
	
	// menu clicks
	private void showDatePicker() {
		// The picker opens at the current time. The chosen date is only stored and takes effect at
		// the next save through formatMatchDate; the other callback arguments are not used.
		DateTimePicker picker = new DateTimePicker();
		picker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(Date date, int year, int month,
					int day, int hour, int minute) {
				setMatchDate(date);
			}
		});
		picker.show(this,  new Date());
	}

	/**
	 * Yes clears the grid, the queued clips and the file list, returns to the result view and
	 * releases the camera; No does nothing.
	 */
	private void confirmClearScores() {
		new AlertDialog.Builder(this).setTitle("入力中のスコアを消去します。よろしいですか?")
		 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 clearScore();
				 scoreView.showResultView();
				 scoreView.refreshResult();
				 releaseCamera();
			 }
		  }).setNegativeButton("No", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  }
	}).show();
	}

	private void showSaveError() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Save");
		dlg.setMessage("保存に失敗しました。申し訳ありませんが再度保存を実行してください。");
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	/**
	 * The success dialog appends a random tip from TipProvider to its message.
	 */
	private void showSaveSuccess() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("試合結果を保存しました。");
		dlg.setMessage("<Tips>\n" + TipProvider.getRandomTip(this));
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	/**
	 * Shown when loadMatch fails; its title and message come from string resources.
	 */
	private void showFormatError() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getResources().getString(R.string.game_format_error_title));
		dlg.setMessage(getResources().getString(R.string.game_format_error_message));
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	/**
	 * Requires matchData to be set: loaded in Edit mode, or by an earlier saveNewMatch. The video
	 * file names are left as they are.
	 */
	private boolean saveEditedMatch() {
		KendoScoreView.MatchData data = scoreView.buildMatchData("/");

		// タイトルから記号を削除
		String title = titleText.getText().toString();
		title = title.replaceAll("([.,/{}<>()\\[\\]=|'+~:*¥])", "");
		matchData.setGameName(title);
		// In Edit mode with no picked date, the loaded date is kept. This method does not clear a
		// picked date, so that date applies to every later save.
		matchData.setDate(formatMatchDate());
		matchData.setNames(data.teamAName, data.teamBName);
		matchData.setPlayersList(data.teamAPlayers);
		matchData.setPlayersBList(data.teamBPlayers);
		matchData.setScoresList(data.teamAScores);
		matchData.setScoresBList(data.teamBScores);
		matchData.parseFields(data.notes);
		matchData.result = data.rulesA;
		matchData.score = data.rulesB;

		int ret;
		// With the updated database both stores are updated, but the result comes only from the
		// ResultDatabase update; the ScoreDbHelper return value is not kept.
		if(app.isDbUpdated()) {
			ScoreDbHelper scoreDb = new ScoreDbHelper(this);
			scoreDb.updateRecord(matchData);
			ResultDatabase resultDb = new ResultDatabase(this);
			ret = resultDb.updateRecord(matchData);
		}
        else {
			// old algorithm
        	ScoreDbHelper helper = new ScoreDbHelper(this);
        	ret = helper.updateRecord(matchData);
        }
		
		return ret != -1;
	}

	private void confirmExit() {
		// Asks only while something is entered and no new match was saved; savedNew is never
		// set in Edit mode.
		if (!scoreView.isAllEmpty() && !savedNew) {
			new AlertDialog.Builder(this).setTitle("前の画面へ戻ります")
			.setMessage("保存はお済みですか?\n保存していない場合、入力中のスコアは消去されます。")
			 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 // Yes releases the camera before finishing; clip entries still queued are not
					 // written.
					 releaseCamera();
					 finish();
				 }
			  })
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {}
		}).show();
		}
		else {
			releaseCamera();
			finish();
		}
	}

	private void clearScore() {
		scoreView.refreshAll();
		// the cleared match's clips and files go with it, and the next save is a new match
		records.clear();
		recordPositions.clear();
		fileNames = "";
		savedNew = false;
	}

	/**
	 * Chooses the date in this order: the picked date, then the loaded record's date in Edit mode,
	 * then the current time. Both formatted cases use a four-digit year and two-digit month, day,
	 * hour and minute, with quoted separators.
	 */
	private String formatMatchDate() {
		if (matchDate != null) {
			 return DateUtils.format(matchDate, "yyyy'/'MM'/'dd HH':'mm");
		}
		else if (matchData != null && mode == ActivityMode.Edit) {
			return matchData.date;
		}
		return DateUtils.format(new Date(), "yyyy'/'MM'/'dd HH':'mm");
	}

	/**
	 * List positions in Edit mode: 0 save, 1 and 2 the team A and team B presets, 3 the
	 * representative bout, 4 format, 5 help, 6 exit; any other position does nothing.
	 */
	private void handleEditMenu(int position) {
		if (position == 0) {
			if (saveEditedMatch()) {
				releaseCamera();
				showSaveSuccess();
				// savedEdit causes the next focus gain to return the record and finish.
				savedEdit = true;
			}
			else {
				showSaveError();
			}
		}
		else if (position == 1) {
			// Request code 1 fills team A and code 2 fills team B in onActivityResult; help uses
			// code 4, which onActivityResult does not handle.
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (position == 2) {
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 2);
		}
		else if (position == 3) {
			if (scoreView.isRepresentativeVisible()) {
				confirmDeleteRepresentation();
			}
			else {
				scoreView.showRepresentative();
			}
		}
		else if (position == 4) {
			scoreView.showFormatDialog();
		}
		else if (position == 5) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 4);
		}
		else if (position == 6) {
			confirmExit();
		}
	}

	/**
	 * List positions in New mode: 0 clear, 1 save, 2 and 3 team presets, 4 representative bout, 5
	 * format, 6 camera, 7 help, 8 exit; any other position does nothing.
	 */
	private void handleNewMenu(int position) {
		if (position == 0) { // 入力クリア
			// Clearing asks only when something has been entered; on an empty grid nothing
			// happens.
			if (!scoreView.isAllEmpty()) {
				confirmClearScores();
			}
		}
		else if (position == 1) { // 保存
			if (saveNewMatch()) {
				// The camera is released after a successful save, so a new recording needs the
				// camera toggled on again.
				releaseCamera();
				showSaveSuccess();
				// savedNew is set only after success, so later saves update this match instead of
				// inserting another one.
				savedNew = true; // 保存済マーク
			}
			else {
				showSaveError();
			}
		}
		else if (position == 2) { // チーム設定(R)
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (position == 3) { // チーム設定(W)
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 2);
		}
		else if (position == 4) { // 代表戦
			if (scoreView.isRepresentativeVisible()) {
				confirmDeleteRepresentation();
			}
			else {
				scoreView.showRepresentative();
			}
		}
		else if (position == 5) { // 試合形式
			scoreView.showFormatDialog();
		}
		else if (position == 6) { // toggle camera mode
			toggleCamera();
		}
		else if (position == 7) { // 使い方
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 4);
		}
		else if (position == 8) {
			confirmExit();
		}
	}

	/**
	 * Drawer counterpart of the two list handlers. Save checks the mode itself, only the drawer
	 * offers the match date, and an unknown id does nothing.
	 */
	private void handleNavigation(int id) {
		if (id == R.id.nav_new_match) // 入力クリア
		{
            if (!scoreView.isAllEmpty()) {
                confirmClearScores();
            }
		} 
		else if (id == R.id.nav_save_match) // 保存
		{
			if (mode == ActivityMode.New) {
				if (saveNewMatch()) {
					releaseCamera();
					showSaveSuccess();
					savedNew = true; // 保存済マーク
				}
				else {
					showSaveError();
				}
			}
			else if(mode == ActivityMode.Edit) {
				if (saveEditedMatch()) {
					releaseCamera();
					showSaveSuccess();
					savedEdit = true;
				}
				else {
					showSaveError();
				}
			}
		} 
		else if (id == R.id.nav_team_r) // チーム表示R
		{
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 1);
		} 
		else if (id == R.id.nav_team_w) // チーム表示W
		{
			Intent intent = new Intent(this, TorneZaSetListActivity.class);
			startActivityForResult(intent, 2);
		} 
		else if (id == R.id.nav_format)  // 試合形式
		{
			scoreView.showFormatDialog();
		} 
		else if (id == R.id.nav_match_date) { // 試合日時
			showDatePicker();			
		}
		else if (id == R.id.nav_representation_match) {
			if (scoreView.isRepresentativeVisible()) {
				confirmDeleteRepresentation();
			}
			else {
				scoreView.showRepresentative();
			}
		}
		else if (id == R.id.nav_usage) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 4);
		}
		else if (id == R.id.nav_camera) { // toggle camera mode
			toggleCamera();
		}
	}

	/**
	 * An empty representative bout only switches to the result view; the delete confirmation
	 * appears only when something is entered in it.
	 */
	private void confirmDeleteRepresentation() {
        if (scoreView.isRepresentativeEmpty()) {
            scoreView.showResultView();
        }
        else {
			new AlertDialog.Builder(this).setTitle("代表戦の記録を削除します。よろしいですか?")
			 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 scoreView.showResult();
						 scoreView.showResultView();
				 }
			  }).setNegativeButton("No", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				  }
		    }).show();
        }
	}
	
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// The drawer closes after the action has run, and returning true marks every item as
		// handled.
		handleNavigation(menuItem.getItemId());
		drawerLayout.closeDrawer(Gravity.LEFT);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 1 and 2 with RESULT_OK are handled. A returned intent without extras
		// shows the team error, and any other result is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) { // 試合成績入力画面へ復帰
			if (data.getExtras() != null) {
				// The preset is read from "PRESET_DATA_KEY"; its player names fill team A and its
				// team name goes into the header's player1Field.
				TorneZa team = (TorneZa)data.getSerializableExtra("PRESET_DATA_KEY");
				scoreView.setTeamAPlayer(team.playerNames);
				scoreView.headerRow.player1Field.setText(team.teamName);
			}
			else {
				showTeamSettingError();
			}

		}
		else if (requestCode == 2 && resultCode == RESULT_OK) { // 試合成績入力画面へ復帰
			if (data.getExtras() != null) {
				TorneZa team = (TorneZa)data.getSerializableExtra("PRESET_DATA_KEY");
				scoreView.setTeamBPlayer(team.playerNames);
				scoreView.headerRow.player2Field.setText(team.teamName);
			}
			else {
				showTeamSettingError();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// leftButton stands in for the disabled drawer indicator, and rightButton exits through
		// the same confirmation as the back key.
		if (view == leftButton) {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
		else if (view == rightButton) {
			confirmExit();
		}
	}	
	
	// Drawer開閉
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer toggle follows the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SOFT_INPUT_STATE_ALWAYS_HIDDEN
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_score_rec);

		// received intent data
		if(getIntent().getExtras() != null) {
			matchData = (MatchRecord2)getIntent().getSerializableExtra("SCORE_DATA_KEY");
			mode = ActivityMode.Edit; // 編集モード
		}

		bindViews();

        setupDrawer();
        
        // DB用
        recordStore = new MovieDbHelper(this);
    	// The clip lists start empty for each activity instance; nothing queued survives a
    	// recreation.
    	records = new ArrayList<Game2>();
    	recordPositions = new ArrayList<Integer>();
        
        removedIndices = new ArrayList<Integer>();
    	
    	// app is needed only at save time, to choose between the two database paths.
    	app = (CirportApplication) getApplication(); // Applicationインスタンスを get :

    	// loadMatch must follow bindViews, because it writes into the bound score view and title
    	// field.
    	if (mode == ActivityMode.Edit) {
    		loadMatch();
    	}
    	
    	ScoreCounter.increment(this, "RecActivity");
        ScoreCounter.initCounter(this, "RecActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 画面終了時のgame formatを設定値に保存
		saveGameFormat();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Each list position means a different action in the two modes, so the click goes to the
		// handler for the current mode.
		if (mode == ActivityMode.New) {
			handleNewMenu(position);
		} else if (mode == ActivityMode.Edit) {
			handleEditMenu(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through confirmExit and is consumed; other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The camera is released on every pause, so when the screen comes back no camera view is
		// shown until it is toggled on again.
		releaseCamera();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Drawer開閉
		drawerToggle.syncState();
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

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only a touch down on the camera view acts. Returning false leaves every touch
        // unconsumed.
        if(action == MotionEvent.ACTION_DOWN) {
        	if(v == cameraView) {
        		// When StorageManager.hasEnoughSpace(10240L) is false, recording is not toggled
        		// and a dialog explains why.
        		if(StorageManager.hasEnoughSpace(10240L) == true) {
        			boolean wasRecording = cameraView.isRecording();
            		// A false return from toggleRecording shows the unsupported dialog.
            		if(cameraView.toggleRecording() == false) {
            			CameraRecorder.showUnsupportedDialog(this);
            		} 
            		// A file name is appended only when this touch started recording, so stopping (or
            		// a stop tap ignored within 2 s) adds nothing; the list ends with a comma, e.g. "a.mp4,b.mp4,".
            		if(!wasRecording && cameraView.isRecording()) 
            		{
                    	fileNames += cameraView.getFileName() + ",";
            		}
        		} else {
                	// 保存容量が少ない場合の対策
            		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            		dlg.setTitle("Save");
            		dlg.setMessage("保存容量が少なくなっているため録画できません");
            		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            			}
            		});
            		dlg.show();
                }
        	}
        }
        return false;
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 保存済ならば、ナビゲーション元コンポーネントへ、再読み込みを促す
		if(hasFocus) {
			// Runs on each gain of focus, such as when a dialog closes. After an Edit save, or
			// when an Edit record failed to load, matchData is handed back with RESULT_OK and the
			// activity finishes, so the caller can reload it.
			if(savedEdit || (!formatOk && mode == ActivityMode.Edit)) {
				Intent intent = new Intent();
				intent.putExtra("SCORE_DATA_KEY", matchData);
	    		setResult(RESULT_OK, intent);
	    		finish();
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
}
