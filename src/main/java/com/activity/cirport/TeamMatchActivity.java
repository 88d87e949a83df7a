/*
 * Records a team match on a score board and saves it to the cloud. Marks dropped on score boxes
 * arrive as Handler messages and go to KendoScoreView; drawer items clear the board, load preset
 * teams, set the format or date, or save. saveMatch turns the board into a MatchRecord2, applies
 * it to the shared match object, and picks create or update from match.text. onSaved decides the
 * next step, and editMode and saved together control the date used and whether leaving asks for
 * confirmation.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;

import app.activity.BaseActivity;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchRecord2;
import app.model.FireUtil;
import app.model.UserAccount;
import app.picker.DateTimePicker;
import app.torneza.TorneZa;
import app.util.DateUtils;

import com.calnevel.view.KendoItemView;
import com.calnevel.view.KendoScoreView;
import com.google.android.material.navigation.NavigationView;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.Date;

/**
 * Records a team match in the cloud on RecActivity's screen (score board, mark palette, drawer
 * menu). Without extras a new match is saved through FireUtil.saveResult; with SCORE_DATA_KEY
 * (Match2) the stored match is rewritten through FireUtil.updateMatch and handed back under the
 * same key with RESULT_OK.
 */
public class TeamMatchActivity extends BaseActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

	private Button leftButton;
	private ImageButton rightButton;
	private EditText titleText;
	private KendoScoreView scoreView;
	private KendoItemView itemView;
	private DrawerLayout drawerLayout;

	// the stored match (edit mode, or a new match once saved); null before the first save
	private Match2 match;
	/**
	 * True only when opened with SCORE_DATA_KEY; a successful save then returns the match to the
	 * caller and finishes instead of staying open.
	 */
	private boolean editMode = false;
	/**
	 * Set after a new match is first saved; confirmExit then skips its warning, and later saves
	 * keep the date already stored in the match.
	 */
	private boolean saved = false;
	/**
	 * Set by the date picker and applied on the next save in place of the stored or current time.
	 */
	private Date matchDate;

	// a mark dropped on a score box: what = box position, obj = the mark
	private final Handler inputHandler = new Handler(Looper.getMainLooper(), msg -> {
		scoreView.handleScoreInputAt((String) msg.obj, msg.what);
		return true;
	});

	private final Handler itemHandler = new Handler(Looper.getMainLooper(), msg -> {
		// Only a drop of draggableTextView6 that carries a Point toggles the cancel label; every
		// other message is still consumed by returning true.
		if (msg.arg1 == DragEvent.ACTION_DROP && msg.what == R.id.draggableTextView6 && msg.obj instanceof Point) {
			itemView.toggleCancelLabel();
		}
		return true;
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the window gets focus, even though the title field
		// is an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_score_rec);

		titleText = (EditText) findViewById(R.id.titleBarTitle);
		scoreView = (KendoScoreView) findViewById(R.id.scoreView);
		itemView = (KendoItemView) findViewById(R.id.itemView);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftButton = (Button) findViewById(R.id.button_toolbar_left);
		leftButton.setOnClickListener(this);
		rightButton = (ImageButton) findViewById(R.id.button_toolbar_right);
		rightButton.setOnClickListener(this);
		// The handlers are attached before the board is filled, so marks dropped on either view
		// reach this activity.
		scoreView.setInputViewHandler(inputHandler);
		itemView.setHandler(itemHandler);

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// clips are recorded on the device screen (RecActivity) only
		navigationView.getMenu().findItem(R.id.nav_camera).setVisible(false);

		match = (Match2) getIntent().getSerializableExtra("SCORE_DATA_KEY");
		if (match != null) {
			editMode = true;
			// In edit mode the New match item is hidden, so the stored match cannot be replaced by
			// an empty board.
			navigationView.getMenu().findItem(R.id.nav_new_match).setVisible(false);
			scoreView.set(match);
			titleText.setText(match.meta.title);
		} else {
			// A new match starts from the board's own format instead of a loaded match.
			scoreView.applyFormat();
		}
	}

	/** The board's content as RecActivity stores it, turned into the cloud's Match2. */
	private void saveMatch() {
		UserAccount session = CirportApplication.getInstance().session;
		KendoScoreView.MatchData data = scoreView.buildMatchData("/");
		MatchRecord2 record = new MatchRecord2();
		record.setNames(data.teamAName, data.teamBName);
		record.setPlayersList(data.teamAPlayers);
		record.setPlayersBList(data.teamBPlayers);
		record.setScoresList(data.teamAScores);
		record.setScoresBList(data.teamBScores);
		record.parseFields(data.notes);
		String title = titleText.getText().toString();
		record.setGameName(title);
		if (match == null) {
			match = new Match2();
		}
		// A date picked on this screen always wins; otherwise an edited or already saved match
		// keeps match.meta.date, and only a first save of a new match uses the current time.
		Date date = matchDate != null ? matchDate : (editMode || saved) ? match.meta.date : new Date();
		// The quoted slashes and colon are literal, so the text is year/month/day then hour:minute
		// in the default zone.
		record.setDate(DateUtils.format(date, "yyyy'/'MM'/'dd HH':'mm"));
		match.applyRecord(record);
		match.meta.title = title;

		// The progress dialog blocks input until one of the callbacks below detaches it.
		attachPresenter();
		// An empty text means the match has not been stored yet; after saveResult succeeds the new
		// document id goes into match.text, so the next save goes through updateMatch instead of
		// creating a second copy.
		if (match.text.isEmpty()) {
			FireUtil.saveResult(session.info.type, session.info.name, match, (ref, e) -> {
				detachPresenter();
				if (e == null) {
					match.text = ref.getId();
				}
				onSaved(e);
			});
		} else {
			FireUtil.updateMatch(session.info.type, session.info.name, match, (ref, e) -> {
				detachPresenter();
				onSaved(e);
			});
		}
	}

	/**
	 * Three outcomes: an error shows an alert and leaves everything as it is so the user can save
	 * again; edit mode returns the match under SCORE_DATA_KEY and finishes; a new match stays
	 * open, marked as saved.
	 */
	private void onSaved(Exception e) {
		if (e != null) {
			new AlertDialog.Builder(this).setTitle("Save")
					.setMessage("保存に失敗しました。申し訳ありませんが再度保存を実行してください。")
					.setPositiveButton("OK", null).show();
		} else if (editMode) {
			Intent intent = new Intent();
			intent.putExtra("SCORE_DATA_KEY", match);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			saved = true;
			new AlertDialog.Builder(this).setTitle("試合結果を保存しました。").setPositiveButton("OK", null).show();
		}
	}

	private void showDatePicker() {
		DateTimePicker picker = new DateTimePicker();
		picker.setOnDateTimeSetListener(new DateTimePicker.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(Date date, int year, int month, int day, int hour, int minute) {
				matchDate = date;
			}
		});
		// The picker opens at the current time; the chosen value only takes effect on the next
		// save.
		picker.show(this, new Date());
	}

	private void confirmExit() {
		// Leaving without a prompt happens only when the board is empty or the match has been
		// saved.
		if (!scoreView.isAllEmpty() && !saved) {
			new AlertDialog.Builder(this).setTitle("前の画面へ戻ります")
					.setMessage("保存はお済みですか?\n保存していない場合、入力中のスコアは消去されます。")
					.setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
					.setNegativeButton(android.R.string.cancel, null).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nav_new_match) {
			// Clears the board and shows an empty result, leaving match, saved and matchDate as
			// they are.
			scoreView.refreshAll();
			scoreView.showResultView();
			scoreView.refreshResult();
		} else if (id == R.id.nav_save_match) {
			saveMatch();
		} else if (id == R.id.nav_team_r) {
			// Request codes 1 and 2 are matched in onActivityResult to fill the red or white side.
			startActivityForResult(new Intent(this, TorneZaSetListActivity.class), 1);
		} else if (id == R.id.nav_team_w) {
			startActivityForResult(new Intent(this, TorneZaSetListActivity.class), 2);
		} else if (id == R.id.nav_format) {
			scoreView.showFormatDialog();
		} else if (id == R.id.nav_match_date) {
			showDatePicker();
		} else if (id == R.id.nav_representation_match) {
			// Toggles between the representative bout and the normal result view.
			if (scoreView.isRepresentativeVisible()) {
				scoreView.showResult();
				scoreView.showResultView();
			} else {
				scoreView.showRepresentative();
			}
		} else if (id == R.id.nav_usage) {
			startActivity(new Intent(this, HelpActivity.class));
		}
		// The drawer closes after any item, including ones that start another screen.
		drawerLayout.closeDrawer(Gravity.LEFT);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a preset team (TorneZaSetListActivity) fills the red (1) or white (2) side
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			TorneZa team = (TorneZa) data.getSerializableExtra("PRESET_DATA_KEY");
			if (requestCode == 1) {
				scoreView.setTeamAPlayer(team.playerNames);
				scoreView.headerRow.player1Field.setText(team.teamName);
			} else if (requestCode == 2) {
				scoreView.setTeamBPlayer(team.playerNames);
				scoreView.headerRow.player2Field.setText(team.teamName);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks first, as the right button does, so unsaved marks are not lost.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default back handling, which would finish the activity
			// without asking.
			confirmExit();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view == leftButton) {
			drawerLayout.openDrawer(Gravity.LEFT);
		} else if (view == rightButton) {
			confirmExit();
		}
	}
}
