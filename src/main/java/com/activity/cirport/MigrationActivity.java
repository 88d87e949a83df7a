/*
 * Uploads match data stored on the device to the current user's cloud document, and switches the
 * app's data source between device and cloud. Each upload button sets target, loads at most 1200
 * of the newest matches of its kind and hands them to FireUtil.saveMatchesRecursive. The callback
 * uses target to record success or failure in both the preferences flag and the field, then
 * refreshState disables the button of any kind already uploaded. The toggle writes the data source
 * preference at once, and MainActivity reads it when it resumes.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;
import app.kendo.stats.IndividualMatchDatabase;
import app.kendo.stats.Match2;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.kendo.stats.TableDatabase;
import app.model.FireUtil;
import app.model.AccountType;

import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.DataSource;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

import java.util.List;

public class MigrationActivity extends BaseActivity  implements View.OnClickListener {
	/** 移行の対象 */
	enum MigrationTarget {
		/** 単試合データ */
 		ind,
 		/** 集合データ */
		team
	};

	private Button leftToolbarButton;
	private Button migrationTeamButton;
	private Button migrationIndividualButton;
	private Button switchSourceButton;
	/**
	 * Kind of the running upload; the completion callbacks read it, so it must be set before
	 * uploadMatches starts.
	 */
	private MigrationTarget target = MigrationTarget.ind;
	private boolean teamMigrated;
	private boolean individualMigrated;
	private DataSource dataSource;

	/**
	 * Newest created first, at most count items, starting from offset 0.
	 */
	private List<Match2> loadIndividualMatches(int count){
		var db = new IndividualMatchDatabase(this);
		var items = db.query(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, count, 0);
		return Match2.fromInputs(items);
	}

	private List<Match2> loadTeamMatches(int count){
		List<Match2> matches;

		// データベースがupdate済?
		if ((CirportApplication.getInstance().isDbUpdated() == true)){
			var db = new ResultDatabase(this);
			var items = db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.DateDesc, -1, count, 0);
			matches = Match2.fromRecords(items);
		}else{
			var db = new ScoreDbHelper(this);
			var items = db.selectPage(count, 0);
			matches = Match2.fromRecords(items);
		}

		return matches;
	}

	private void migrateIndividual(){
		attachPresenter();
		target = MigrationTarget.ind;

		var matches = loadIndividualMatches(1200);
		uploadMatches(matches);
	}

	private void migrateTeam(){
		attachPresenter();
		target = MigrationTarget.team;

		var matches = loadTeamMatches(1200);
		uploadMatches(matches);
	}

	/**
	 * データを個人ドキュメントへアップロードする
	 * @param matches アップするデータのリスト
	 */
	private void uploadMatches(List<Match2> matches){
		// Progress ends in both cases, but flags are re-read and buttons updated only on success,
		// so after a failure the button stays enabled for another try.
		var callback = new FireUtil.ErrorCallback(){
			@Override
			public void onResult(Exception exception) {
				detachPresenter();
				if (exception == null){
					onMigrationSucceeded();
					refreshState();
				}else{
					onMigrationFailed();
				}
			}

		};

		// (matches.size() + 399) / 400 is the ceiling of size/400, matching the 400 passed before
		// it: 1200 matches give 3, 401 give 2, 0 give 0.
		FireUtil.saveMatchesRecursive(AccountType.users, FireUtil.getCurrentUserId(), matches,
								0, 400,
								0,
								(matches.size() + 399) / 400,
								callback);
	}

	/**
	 * Label reflects the source currently selected here, which toggleSource keeps equal to the
	 * saved preference.
	 */
	private void updateSwitchLabel(){
		int res = dataSource == DataSource.device ? R.string.migration_switch_button_before :
									                R.string.migration_switch_button_after;
		switchSourceButton.setText(res);
	}

	/**
	 * Each field mirrors its own upload flag: individualMigrated the individual one and
	 * teamMigrated the team one. Keep this pairing in step with refreshState.
	 */
	private void onMigrationFailed(){
		if (target == MigrationTarget.ind){
			AppPreferences.setIndividualUploaded(this, false);
			individualMigrated = false;
		}else{
			AppPreferences.setTeamUploaded(this, false);
			teamMigrated = false;
		}
		Dialogs.showMigrationFailed(this);
	}

	private void onMigrationSucceeded(){
		if (target == MigrationTarget.ind){
			AppPreferences.setIndividualUploaded(this, true);
			individualMigrated = true;
		}else{
			AppPreferences.setTeamUploaded(this, true);
			teamMigrated = true;
		}
		Dialogs.showMigrationSucceeded(this);
	}

	/**
	 * Flips between device and cloud, saves the new value at once with no confirmation and
	 * relabels the button.
	 */
	private void toggleSource(){
		if (this.dataSource == DataSource.device) {
			this.dataSource = DataSource.cloud;
			// ローカルデータとクラウドデータを切り替える
			AppPreferences.setDataSource(this, dataSource);
		}else{
			this.dataSource = DataSource.device;
			// ローカルデータとクラウドデータを切り替える
			AppPreferences.setDataSource(this, dataSource);
		}
		updateSwitchLabel();
	}

	private void refreshState(){
		// teamMigrated holds the team flag and gates the team button; individualMigrated holds the
		// individual flag and gates the individual button.
		teamMigrated = AppPreferences.isTeamUploaded(this);
		individualMigrated = AppPreferences.isIndividualUploaded(this);

		migrationTeamButton.setEnabled(!teamMigrated);
		migrationIndividualButton.setEnabled(!individualMigrated);
	}

	@Override
	public void onClick(View view) {
		if (view == leftToolbarButton){
			// 閉じる
			finish();
		}else if (view == migrationTeamButton){
			migrateTeam();
		}else if (view == migrationIndividualButton){
			migrateIndividual();
		}else if (view == this.switchSourceButton){
			toggleSource();
		}
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_migration);

		Bundle extras = getIntent().getExtras();
		
		this.leftToolbarButton = (Button)findViewById(R.id.button_toolbar_left);
		this.migrationTeamButton = (Button)findViewById(R.id.button_migration_team);
		this.migrationIndividualButton = (Button)findViewById(R.id.button_migration_individual);
		this.switchSourceButton = (Button)findViewById(R.id.button_switch_source);

		this.leftToolbarButton.setOnClickListener(this);
		this.migrationTeamButton.setOnClickListener(this);
		this.migrationIndividualButton.setOnClickListener(this);
		this.switchSourceButton.setOnClickListener(this);

		// onCreate only reads the flags; refreshState in onResume, which always follows onCreate,
		// sets the buttons' enabled state.
		this.dataSource = AppPreferences.getDataSource(this);
		this.teamMigrated = AppPreferences.isTeamUploaded(this);
		this.individualMigrated = AppPreferences.isIndividualUploaded(this);

		updateSwitchLabel();
	}

	@Override
	public void onStart(){
		super.onStart();

	}

	@Override
	protected void onStop(){
		super.onStop();

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume(){
		super.onResume();

		refreshState();
	}
}
