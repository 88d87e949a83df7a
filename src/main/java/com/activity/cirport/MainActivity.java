/*
 * Home menu screen that loads the account through a chain of callbacks and then shows or hides its
 * menu sections to match. On resume, until the remote config has loaded once, fetchAccount fetches
 * the app config, then the user config, then the user's teams. Each result is stored on the
 * CirportApplication singleton as dataManager, session and devices, and each failure ends the
 * progress display through detachPresenter. When the teams arrive, updateCurrentSelection re-reads
 * the data source and refreshes the toolbar and section visibility. Clicks and drawer items open
 * other screens, gated by sign-in, subscription, team membership and account type; a team switch
 * comes back through onActivityResult with request code 500.
 */
package com.activity.cirport;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.activity.BaseActivity;
import app.model.FireUtil;
import app.model.AccountType;
import app.model.RemoteConfig;
import app.model.Team;
import app.model.UserAccount;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.raldazo.view.kendo.cirport.TopButtonView;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.DataSource;
import com.system.cirport.Dialogs;
import com.system.cirport.MailSender;
import com.system.cirport.R;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
	private TopButtonView individualMatchButton;
	private TopButtonView teamMatchButton;
	private TopButtonView individualMatchListButton;
	private TopButtonView teamMatchListButton;
	private TopButtonView analyticsPlayerButton;
	private TopButtonView analyticsTeamButton;
	private TopButtonView shareScheduleButton;
	private TopButtonView shareVideoButton;
	private LinearLayout matchTitleRow;
	private LinearLayout matchButtonRow;
	private LinearLayout analyticsTitleRow;
	private LinearLayout analyticsButtonRow;
	private LinearLayout shareTitleRow;
	private LinearLayout shareButtonRow;
	private LinearLayout infoLayout;
	private LinearLayout teamNotFoundLayout;
	private LinearLayout migrationLayout;
	private Button loginButton;
	private Button formButton;
	private Button leftToolbarButton;
	private Button rightToolbarButton;
	private Button rightToolbarButton2;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Data source chosen in preferences, cached because onClick uses it to pick between the cloud
	 * and the device version of each match screen; re-read in onCreate, onResume and
	 * updateCurrentSelection.
	 */
	private DataSource teamType;
	/** true once the remote config has been loaded */
	private boolean loaded = false;

	/**
	 * Stores the installed version code and name in the default shared preferences under
	 * VersionCode and VersionName, and runs once the team query has answered; if the package
	 * lookup fails, nothing is written.
	 */
	private void saveVersionInfo(){
		var sp = PreferenceManager.getDefaultSharedPreferences(this);
        var editor = sp.edit();
		
        sp.getInt("VersionCode", 1);
        
        // バージョン情報
        PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

        //バージョンコードを保存する。
        editor.putInt("VersionCode", packageInfo.versionCode);
        editor.putString("VersionName", packageInfo.versionName);
        editor.apply();
	}

	/**
	 * Load the remote config, then the user config
	 */
	private void fetchAccount(){
		// Only the success path sets loaded, so a failed config fetch is tried again on the next
		// onResume. The user and team loads start from inside this callback, so they never run
		// before the config is stored.
		FireUtil.fetchAppConfig(new FireUtil.AppConfigCallback(){

			@Override
			public void onResult(RemoteConfig remoteConfig, Exception e) {
				if (e != null){
					detachPresenter();
					return;
				}

				// Set before the user and team loads complete, so a later failure in those steps
				// is not retried by onResume.
				loaded = true;
				CirportApplication.getInstance().dataManager = remoteConfig;

				loadUser();
			}

		});
		// Progress is attached after the request starts; every end of the chain (config error, no
		// signed-in user, user error, teams result) calls detachPresenter.
		attachPresenter();
	}

	/**
	 * Load the list of teams for the current user into local memory
	 */
	private void loadTeams() {
		// With no signed-in user there is nothing to query, so the progress is closed and devices
		// keeps its previous value.
		if (FireUtil.isSignedIn() == false) {
			detachPresenter();
			return;
		}

		FireUtil.queryTeamsForUser(new FireUtil.TeamsCallback(){

			@Override
			public void onResult(List<Team> teams, Exception exception) {
				// On error devices is left as it was, but the screen is still refreshed and the
				// version info saved.
				detachPresenter();
				if (exception == null){
					CirportApplication.getInstance().devices = teams;
				}

				updateCurrentSelection();
				saveVersionInfo();
			}

		});
	}

	/**
	 * Read user configuration and hand over to load team
	 */
	private void loadUser(){
		if (FireUtil.isSignedIn() == false) {
			detachPresenter();
			return;
		}

		// On success the account becomes the app-wide session that the gating checks in this class
		// read; teams are loaded only after it is set.
		FireUtil.fetchUserConfig(new FireUtil.UserConfigCallback() {

			@Override
			public void onResult(UserAccount user, Exception error) {
				if (error != null){
					detachPresenter();
				} else {
					// Application globals
					CirportApplication.getInstance().session = user;

					// Load team
					loadTeams();
				}
			}

		});
	}

	/**
	 * Handle a menu item selected in the drawer.
	 * @param itemId User selected menu ID
	 */
	private void onNavItemSelected(int itemId) {
		// Each id opens one screen or runs one helper; any other id does nothing.
		if (itemId == R.id.nav_account) {// account
			launchActivity(UserAccountActivity.class);
		} else if (itemId == R.id.nav_setting) {// settings
			launchActivity(TeamCreateAndEditMenuActivity.class);
		} else if (itemId == R.id.nav_create_team) { // create team
			openCreateTeam();
		} else if (itemId == R.id.nav_switch_team) { // switch team
			switchTeam();
		} else if (itemId == R.id.nav_team_members) { // manage team members
			openTeamMembers();
		} else if (itemId == R.id.nav_info) { // open information screen
			launchActivity(UpdateActivity.class);
		} else if (itemId == R.id.nav_usage) { // open help screen
			launchActivity(HelpActivity.class);
		}
	}

	/**
	 * With no active subscription the subscription dialog is shown. With one, the create screen
	 * opens only when the session is valid and the app's initialized flag is false; every other
	 * case falls through to the team-limit dialog.
	 */
	private void openCreateTeam(){

		if (CirportApplication.getInstance().session.hasActiveSubscription() == false) {
			Dialogs.showSubscriptionRequired(this);
		} else {
			if (CirportApplication.isSessionValid() == true) {
				if (CirportApplication.getInstance().initialized == false) {
					launchActivity(CreateTeamActivity.class);
					return;
				}
			}
			Dialogs.showTeamLimitReached(this);
		}
	}

	/**
	 * Opens the team picker only when at least one team was loaded; the choice comes back to
	 * onActivityResult under request code 500.
	 */
	private void switchTeam(){
		// Number of teams
		if (CirportApplication.getInstance().devices.size() == 0) {
			Dialogs.showAccessDenied(this);
		} else {
			var i = new Intent(this, SelectTeamActivity.class);
			startActivityForResult(i, 500);
		}
	}

	private void showShareDenied(){
		Dialogs.showShareDeniedDialog(this);
	}

	/**
	 * Both checks must pass: the account needs an active subscription or team members, and its
	 * type must be teams. Failing either shows the same access-denied dialog.
	 */
	private void openTeamMembers(){
		var session = CirportApplication.getInstance().session;
		if ((session.hasActiveSubscription() == true) || (session.hasTeamMembers() == true)) {
			if (session.info.type == AccountType.teams) {
				launchActivity(TeamMemberActivity.class);
			} else {
				Dialogs.showAccessDenied(this);
			}
		} else {
			Dialogs.showAccessDenied(this);
		}
	}

	/**
	 * Both analytics entries open TeamListActivity; only the Mode extra, Player or Team, tells
	 * them apart.
	 */
	private void openPlayerAnalytics() {
		var intent = new Intent(this, TeamListActivity.class);
		intent.putExtra("Mode","Player");
        startActivity(intent);
	}

	private void openTeamAnalytics() {
		var intent = new Intent(this, TeamListActivity.class);
		intent.putExtra("Mode","Team");
        startActivity(intent);
	}

	/**
	 * Handle nav view item clicks here.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// The drawer is closed after the action starts, and true is returned for every item,
		// including ids that onNavItemSelected ignores.
		onNavItemSelected(item.getItemId());

		// Close the navigation drawer
		drawerLayout.closeDrawer(Gravity.LEFT);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes to keep its drawer state in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void updateCurrentSelection() {
		// teamType is re-read first so later clicks use the current data source; refreshVisibility
		// runs last so the rows reflect the newly loaded session and teams.
		teamType = AppPreferences.getDataSource(this);
		super.updateCurrentSelection();

		// Update title
		super.updateToolbarTitle();
		refreshVisibility();
	}

	/**
	 * Bind event listener
	 */
	private void setClickListeners(){
		// Every clickable view routes to this activity's onClick, which tells them apart by
		// reference, so this must run after bindViews has filled the fields.
		shareScheduleButton.setOnClickListener(this);
		shareVideoButton.setOnClickListener(this);
		individualMatchListButton.setOnClickListener(this);
		teamMatchListButton.setOnClickListener(this);
		analyticsPlayerButton.setOnClickListener(this);
		analyticsTeamButton.setOnClickListener(this);
		leftToolbarButton.setOnClickListener(this);
		rightToolbarButton.setOnClickListener(this);
		rightToolbarButton2.setOnClickListener(this);
		formButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		individualMatchButton.setOnClickListener(this);
		teamMatchButton.setOnClickListener(this);
		migrationLayout.setOnClickListener(this);

	}

	/**
	 * Must run after setContentView in onCreate, since each lookup searches the current layout.
	 */
	private void bindViews(){
		individualMatchButton = (TopButtonView) findViewById(R.id.individual_match);
		teamMatchButton = (TopButtonView) findViewById(R.id.team_match);
		individualMatchListButton = (TopButtonView) findViewById(R.id.individual_match_list);
		teamMatchListButton = (TopButtonView) findViewById(R.id.team_match_list);
		analyticsPlayerButton = (TopButtonView) findViewById(R.id.analytics_player);
		analyticsTeamButton = (TopButtonView) findViewById(R.id.analytics_team);

		leftToolbarButton = (Button) findViewById(R.id.button_toolbar_left);
		rightToolbarButton = (Button) findViewById(R.id.button_toolbar_right);

		rightToolbarButton2 = (Button)findViewById(R.id.button_toolbar_right2);

		matchTitleRow = (LinearLayout)findViewById(R.id.linearLayout_title_row_match);
		matchButtonRow = (LinearLayout)findViewById(R.id.linearLayout_button_row_match);
		analyticsTitleRow = (LinearLayout)findViewById(R.id.linearLayout_title_row_analytics);
		analyticsButtonRow = (LinearLayout)findViewById(R.id.linearLayout_button_row_analytics);
		shareTitleRow = (LinearLayout)findViewById(R.id.linearLayout_title_row_share);
		shareButtonRow = (LinearLayout)findViewById(R.id.linearLayout_button_row_share);
		infoLayout = (LinearLayout)findViewById(R.id.linearLayout_info);
		teamNotFoundLayout =(LinearLayout)findViewById(R.id.linearLayout_team_not_found);
		migrationLayout = (LinearLayout)findViewById(R.id.linearLayout_need_migration);
		loginButton = (Button) findViewById(R.id.button_login);
		formButton = (Button)findViewById(R.id.button_form);
		shareScheduleButton = (TopButtonView)findViewById(R.id.share_schedule);
		shareVideoButton = (TopButtonView)findViewById(R.id.share_video);
	}

	/**
	 * Set up the drawer
	 */
	private void setupDrawer() {
		// Set a Toolbar to replace the ActionBar.
		var toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Find our drawer view
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);

		// Tie DrawerLayout events to the ActionBarToggle
		drawerLayout.addDrawerListener(drawerToggle);
		// The drawer indicator is turned off, so the drawer is opened from leftToolbarButton in
		// onClick; the home button is also disabled below.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.syncState();

		// Find the navigation view
		navigationView = findViewById(R.id.nav_view);
		// Setup drawer view
		navigationView.setNavigationItemSelectedListener(this);
		// Disable default title
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}

	/**
	 * Opens a mail draft to the support address with a fixed subject and a body ending in the
	 * app's version code; if the package lookup fails, the version shown falls back to 1.
	 */
	private void openContactMail() {
		var pm = this.getPackageManager();
		int versionCode;
		try {
			versionCode = pm.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 1;
		}
		String title = "";
		title = "チーム作成、招待について";
		String to = "support@mail.example";
		var androidVersion = "Android v" + versionCode;
		var message = "こちらに問い合わせ内容をお書きください。\n\n\n" + androidVersion;
		MailSender.sendMail(this, to, title, message);
	}

	/**
	 * Views are matched by reference against the bound fields. For the three match buttons, the
	 * cloud screen is chosen when the stored data source is cloud or the account type is teams;
	 * for example, a users account with DataSource.device opens RecActivity from the team match
	 * button.
	 */
	@Override
	public void onClick(View v) {

		if (v == individualMatchButton) {
			launchActivity(IndividualMatchActivity.class);
		} else if (v == teamMatchButton) {
			if ((teamType == DataSource.cloud) ||(CirportApplication.getInstance().session.info.type == AccountType.teams)) {
				launchActivity(TeamMatchActivity.class);
			} else {
				launchActivity(RecActivity.class);
			}
		} else if (v == individualMatchListButton) {
			if ((teamType == DataSource.cloud) ||(CirportApplication.getInstance().session.info.type == AccountType.teams)) {
				launchActivity(IndividualMatchListActivityCloud.class);
			} else {
				launchActivity(IndividualMatchListActivity.class);
			}
		} else if (v == teamMatchListButton) {
			if ((teamType == DataSource.cloud) ||(CirportApplication.getInstance().session.info.type == AccountType.teams)) {
				launchActivity(TeamMatchListActivity.class);
			} else {
				launchActivity(ScoreKendoReadingListActivity.class);
			}
		} else if (v == rightToolbarButton) {
			// Update information
			launchActivity(UpdateActivity.class);
		} else if (v == leftToolbarButton) {
			// Open drawer
			var conf = CirportApplication.getInstance().session;
			// A null session, or an account with neither an active subscription nor team members,
			// gets the login-required dialog instead of the drawer.
			if ((conf == null)
				 || ((conf.hasActiveSubscription() == false) && (conf.hasTeamMembers() == false))
				) {
				Dialogs.showLoginRequired(this);
				return;
			}
			drawerLayout.openDrawer(Gravity.LEFT);
		} else if (v == analyticsPlayerButton) {
			// Open player analytics
			openPlayerAnalytics();
		} else if (v == analyticsTeamButton) {
			// Open team analytics
			openTeamAnalytics();
		} else if (v == rightToolbarButton2) {
				launchActivity(QuestionsActivity.class);
		} else if (v == loginButton) {
			launchActivity(UserAccountActivity.class);
		} else if ( v == shareScheduleButton) {
			// Schedule and video sharing both require an account of type teams; any other type
			// gets the share-denied dialog.
			if (isTeamAccount()) {
				launchActivity(ScheduleListActivity.class);
			}else{
				// Team account required
				showShareDenied();
			}
		} else if (v == shareVideoButton) {
			if (isTeamAccount()) {
				launchActivity(VideoListActivity.class);
			} else {
				// Team account required
				showShareDenied();
			}
		} else if (v == formButton) {
			openContactMail();
		} else if (v == migrationLayout) {
			launchActivity(MigrationActivity.class);
		}
	}

	/**
	 * Reads session and its info with no null checks, so it assumes loadUser has already stored
	 * the user config.
	 */
	private boolean isTeamAccount() {
		var session = CirportApplication.getInstance().session;
		var info = session.info;
		var type = info.type;
		return (type == AccountType.teams);
	}

	/**
	 * First hides the three notice panels, then chooses one of three states from the Firebase user
	 * and the loaded session.
	 */
	private void refreshVisibility(){
		infoLayout.setVisibility(View.GONE);
		teamNotFoundLayout.setVisibility(View.GONE);
		migrationLayout.setVisibility(View.GONE);

		// With no Firebase user, only the info panel shows; every menu row and the drawer button
		// are hidden.
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			infoLayout.setVisibility(View.VISIBLE);

			matchTitleRow.setVisibility(View.GONE);
			matchButtonRow.setVisibility(View.GONE);
			analyticsTitleRow.setVisibility(View.GONE);
			analyticsButtonRow.setVisibility(View.GONE);
			shareTitleRow.setVisibility(View.GONE);
			shareButtonRow.setVisibility(View.GONE);

			teamNotFoundLayout.setVisibility(View.GONE);
			migrationLayout.setVisibility(View.GONE);

			leftToolbarButton.setVisibility(View.GONE);

			return;
		}

		var context = this;

		var session = CirportApplication.getInstance().session;
		var remote = CirportApplication.getInstance().dataManager;
		// Until both session and remote config are loaded, the rows keep whatever visibility they
		// had and the notice panels stay hidden.
		if ((session == null) || (remote == null)) {
			return;
		}

		// The rows and the info panel are always opposite: signedIn true gives rows VISIBLE and
		// info GONE, false gives the reverse.
		boolean signedIn = isSignedIn();
		int visibility = signedIn ? View.VISIBLE : View.GONE;
		int infoVisibility = signedIn ? View.GONE : View.VISIBLE;

		teamNotFoundLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(infoVisibility);
		matchTitleRow.setVisibility(visibility);
		matchButtonRow.setVisibility(visibility);
		analyticsTitleRow.setVisibility(visibility);
		analyticsButtonRow.setVisibility(visibility);
		shareTitleRow.setVisibility(visibility);
		shareButtonRow.setVisibility(visibility);
		leftToolbarButton.setVisibility(visibility);
		migrationLayout.setVisibility(View.GONE);
		// The migration notice needs all four conditions: signed in, an active subscription,
		// account type users and the device data source; tapping it opens MigrationActivity.
		if ((signedIn == true)
				&& (session.hasActiveSubscription() == true)
				&& (CirportApplication.getInstance().session.info.type == AccountType.users)
				&& (AppPreferences.getDataSource(context) == DataSource.device)) {
			// Show the migration notice
			migrationLayout.setVisibility(View.VISIBLE);
		}

		updateToolbarTitle();
	}

	/**
	 * Set the title of the toolbar
	 */
	private void setToolbarTitle(){
		var title = (TextView) findViewById(R.id.textView_toolbar_title);

		String name = FireUtil.getDisplayNameOrDefault("");
		// Returns early if the name is null or the layout has no title view.
		if (name == null || title == null) {
			return;
		}
		title.setText( name );
	}

	/**
	 * Does not consult Firebase auth. It returns false while session or remote config is missing,
	 * true when the config's enabled flag is set, and otherwise true only if the session has an
	 * active subscription or team members.
	 */
	private boolean isSignedIn(){
		var session = CirportApplication.getInstance().session;
		var remote = CirportApplication.getInstance().dataManager;
		if ((session == null) || (remote == null)) {
			return false;
		}

		if (remote.enabled == true) {
			return true;
		}

		if ((session.hasActiveSubscription() == true) || (session.hasTeamMembers() == true)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Change the layout file
		setContentView(R.layout.activity_menu_cirport_ver8);

		// bindViews must come before setClickListeners, and setupDrawer must run before
		// onPostCreate, which calls drawerToggle.syncState.
		bindViews();
		setClickListeners();
		setupDrawer();

		teamType = AppPreferences.getDataSource(this);

		setToolbarTitle();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	/**
	 * Maps a picker position to a team. With an active subscription, position 0 is the default
	 * team and the rest shift down one, so position 2 stores devices.get(1); without one, the
	 * position indexes devices directly and must be in range. The choice is saved as the cloud
	 * team and the screen refreshed.
	 */
	private void selectTeam(int index){
		Team selected;

		if (CirportApplication.getInstance().session.hasActiveSubscription() == true) {
			if (index == 0) {
				// Reset to default team
				selected = Team.createDefault();

				AppPreferences.setCloudTeamItem(this, selected);
				updateCurrentSelection();
				return;
			} else {
				// ずれるのでポジションを補正 0:default 1:team01 2:team02
				index = index - 1;
			}
		}

		selected = CirportApplication.getInstance().devices.get(index);
		AppPreferences.setCloudTeamItem(this, selected);
		updateCurrentSelection();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 500:
				if (resultCode == RESULT_OK) {
					// A result without extras is ignored; a missing SELECT_TEAM value defaults to
					// position 0.
					if (data.getExtras() == null) {
						return;
					}

					int position = data.getIntExtra("SELECT_TEAM", 0);
					selectTeam(position);
				}
				break;

			default:
				break;

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The fetch chain runs only until the config has loaded once, but the visibility refresh
		// runs on every resume, so changes made in other screens show on return.
		if (loaded == false){
			fetchAccount();
		}
		refreshVisibility();
		updateToolbarTitle();		
		
		teamType = AppPreferences.getDataSource(this);
	}
}
