/*
 * Lists team names collected from stored match records and opens a statistics screen for the team
 * the user taps. onCreate picks the mode from the intent extras, then loads matches either
 * asynchronously from the cloud through FireUtil or synchronously from one of two local databases.
 * Both paths end in showTeams, which rebuilds the name list and refreshes the adapter. On a tap,
 * the matches for that team are stored in the application object for the next screen, and
 * onDestroy clears them again.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.kendo.stats.Match;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchQueries;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.kendo.stats.TeamListAdapter;
import app.model.AccountType;
import app.model.FireUtil;

import com.google.firebase.firestore.DocumentSnapshot;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.DataSource;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.List;

public class TeamListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	enum Mode {
		Team("Team"),
		Player("Player");

		public String label;

		Mode(String label) {
			this.label = label;
		}

		/**
		 * Only an exact match with "Team" gives Team, and any other string, including an unknown
		 * one, falls back to Player.
		 */
		public static Mode fromString(String s) {
			if (s.equals(Team.label)) {
				return Team;
			} else {
				return Player;
			}
		}
	}

	private CirportApplication app;
	private ListView listView;
	private List<String> teamNames;
	private TeamListAdapter adapter;
	private List<Match2> matchList = new ArrayList<Match2>();
	private Match.MatchType queryType = null;
    private int pageLimit = 200;

	private Mode mode = Mode.Team;

	private DataSource dataSource;

	private Button leftToolbarButton;
	private Button rightToolbarButton;

	private void loadTeams() {
		String accountId = CirportApplication.getInstance().session.info.name;
		AccountType accountType = CirportApplication.getInstance().session.info.type;
		// In Player mode queryType stays null, so the query is passed no match type.
		if (this.mode == Mode.Team) {
			this.queryType = Match.MatchType.team;
		}
        // The callback runs after the query finishes; on an error matchList is left as it was, so
        // the list keeps showing its earlier names.
        FireUtil.MatchesCallback cb = (List<Match2> matches, DocumentSnapshot documentSnapshot, Exception error) -> {
            detachPresenter();
            if (error == null) {
                matchList = matches;
                showTeams();
            }
        };
        // Paired with detachPresenter in the callback, which runs whether or not the query failed.
        attachPresenter();
		FireUtil.queryMatches(accountType, accountId, null, queryType, this.pageLimit, null, cb);
	}

	private void showTeams() {
		// teamNames is replaced here and handed to the adapter, so the positions onItemClick reads
		// always match the rows on screen.
		teamNames = MatchQueries.collectTeamNames(matchList);
		adapter.setTeamNames(teamNames);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list_ver1);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The default "Team" (the enum constant's name) equals Team's label, so a missing Mode
			// extra keeps Team mode.
			mode = Mode.fromString(bundle.getString("Mode", Mode.Team.toString()));
		}

		this.app = (CirportApplication) getApplication();

		// The adapter starts from the empty match list, so the ListView has an adapter before any
		// asynchronous load finishes.
		this.teamNames = MatchQueries.collectTeamNames(this.matchList);
		this.adapter = new TeamListAdapter(this, this.teamNames);

		this.listView = (ListView) findViewById(R.id.listView_team_list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);

		this.leftToolbarButton = (Button)findViewById(R.id.button_toolbar_left);
		this.leftToolbarButton.setOnClickListener(this);
		this.rightToolbarButton = (Button)findViewById(R.id.button_toolbar_right);
		this.rightToolbarButton.setOnClickListener(this);

		this.dataSource = AppPreferences.getDataSource(this);
        // This value caps how many matches the cloud query asks for, with 200 used when no
        // preference is set.
        this.pageLimit = AppPreferences.getAnalyticsDataNum(this, 200);
		// Cloud loading is used when the data source is cloud or a session belongs to a teams
		// account; otherwise matches come from a local database chosen by isDbUpdated.
		if (this.dataSource == DataSource.cloud ||
				(CirportApplication.getInstance().session != null && CirportApplication.getInstance().session.info.type == AccountType.teams)) {
			loadTeams();
		} else {
			if (this.app.isDbUpdated()) {
				ResultDatabase db = new ResultDatabase(this);
				this.matchList = Match2.fromRecords(db.selectBySql(db.sqlSelectAll()));
			} else {
				ScoreDbHelper db = new ScoreDbHelper(this);
				this.matchList = Match2.fromRecords(db.selectByQuery(db.selectDescSql()));
			}
			// The local path fills matchList synchronously, so the names can be shown at once,
			// unlike the cloud path where the callback does it.
			showTeams();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public void onClick(View view) {
		if (view == this.leftToolbarButton) {
			this.finish();
		} else if (view == this.rightToolbarButton) {
			Dialogs.showStatsHelp(this);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the shared match list that onItemClick set for the next screen.
		CirportApplication.getInstance().clearItems();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String teamName = this.teamNames.get(position);
		Intent intent;
		// Player mode opens the per-player list, and every other mode opens team statistics.
		if (this.mode == Mode.Player) {
			intent = new Intent(this, PlayerList4StatusActivity.class);
		} else {
			intent = new Intent(this, TeamStatsActivity.class);
		}
		// Only the matches for the tapped team are passed on, through the application object,
		// while the name itself travels in the intent.
		List<Match2> selected = MatchQueries.filterByTeamName(this.matchList, teamName);
		CirportApplication.getInstance().setItems(selected);
		intent.putExtra("TEAM_NAME_KEY", this.teamNames.get(position));
		startActivity(intent);
	}
}
