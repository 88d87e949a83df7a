/*
 * Shows head-to-head statistics for the two teams of the match passed in the SAVE_DATA extra and
 * for each pairing of players in that match's games. Past match records are read either from a
 * cloud query filtered to those two team names or from the local database, and are kept in
 * records. buildEntries turns them into one team-level TeamStats and one MatchupRecord per game,
 * and refreshViews draws them into a summary view and up to seven per-game views. onCreate must
 * find the views before loadData runs, because the local path fills them at once. The right
 * toolbar button flips every view between normal and reversed rendering, and the left one closes
 * the screen.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import app.activity.BaseActivity;
import app.chart.stats.MatchupRecord;
import app.chart.stats.TeamStats;
import app.kendo.stats.Color2;
import app.kendo.stats.Game;
import app.kendo.stats.Match2;
import app.kendo.stats.TableDatabase;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;
import app.model.AccountInfo;
import app.model.AccountType;
import app.model.FireUtil;

import com.google.firebase.firestore.DocumentSnapshot;
import com.system.cirport.AppPreferences;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;
import com.system.cirport.DataSource;
import com.views.vsstats.VSStatsView;

import java.util.ArrayList;
import java.util.List;

public class QuickTeamStatsActivity extends BaseActivity implements View.OnClickListener{

    private DataSource storageMode;
    /**
     * Starts empty. The cloud path appends the query results to this list, while the local path
     * replaces it with a freshly built list.
     */
    private List<Match2> records = new ArrayList<>();
    /**
     * Its team names filter the records and its games define the per-game rows, so buildEntries
     * and loadFromCloud expect it to be set from the intent.
     */
    private Match2 saveData;
    /**
     * Entry i belongs to saveData.games.get(i) and to the view returned by getStatsView(i),
     * because buildEntries adds entries in game order.
     */
    private List<MatchupRecord> entries;
    private TeamStats summary;

    private Button leftButton;
    private Button rightButton;

    private VSStatsView teamStatsView;

    private VSStatsView firstStatsView;
    private VSStatsView secondStatsView;
    private VSStatsView thirdStatsView;
    private VSStatsView fourthStatsView;

    private VSStatsView fifthStatsView;
    private VSStatsView sixthStatsView;
    private VSStatsView seventhStatsView;

    /**
     * Side the views are drawn from right now. red means plain render() and white means
     * renderReversed(); toggleColors flips it.
     */
    private Color2 currentColor = Color2.red;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_team_stats);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            saveData = (Match2) bundle.getSerializable("SAVE_DATA");
        // Read before loadData, which uses it to choose between the cloud and local paths.
        storageMode = AppPreferences.getDataSource(this);
        // Views are looked up first, since loadLocal calls refreshViews before onCreate returns.
        initViews();
        reserveHook();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void initViews(){
        leftButton = findViewById(R.id.button_toolbar_left);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(R.id.button_toolbar_right);
        rightButton.setOnClickListener(this);

        teamStatsView = findViewById(R.id.vsStatsView_team);
        firstStatsView = findViewById(R.id.vsStatsView_first);
        secondStatsView = findViewById(R.id.vsStatsView_second);
        thirdStatsView = findViewById(R.id.vsStatsView_third);
        fourthStatsView = findViewById(R.id.vsStatsView_fourth);
        fifthStatsView = findViewById(R.id.vsStatsView_fifth);
        sixthStatsView = findViewById(R.id.vsStatsView_sixth);
        seventhStatsView = findViewById(R.id.vsStatsView_seventh);
    }

    private void loadData(){
        // Cloud is used when the preference says so or when the signed-in session is a teams
        // account, even if the preference is local.
        if(storageMode == DataSource.cloud || (CirportApplication.getInstance().session != null && CirportApplication.getInstance().session.info.type == AccountType.teams)){
            loadFromCloud();
        } else{
            // load local data
            loadLocal();
        }
    }

    private void loadFromCloud(){
        final AccountInfo accountInfo = CirportApplication.getInstance().session.info;
        // Returning here leaves the views unfilled and skips attachPresenter, so no detach is
        // needed.
        if(accountInfo == null) return;

        // Attached before the asynchronous query. The callback detaches it on both success and
        // error.
        attachPresenter();
        FireUtil.MatchesCallback callback = new FireUtil.MatchesCallback() {
            @Override
            public void onResult(List<Match2> matches, DocumentSnapshot snapshot, Exception error) {
                // On error, records stay as they were, the views are not refilled and the load
                // error is shown. The presenter is detached either way.
                if(error == null){
                    records.addAll(matches);
                    buildEntries();
                    refreshViews();
                } else{
                    Dialogs.showLoadErrorDialog(QuickTeamStatsActivity.this);
                }
                detachPresenter();
            }
        };

        // Only matches involving the red or the white team are asked for, capped at 200 per query.
        List<String> filterTeams = new ArrayList<>();
        filterTeams.add(saveData.redTeamName);
        filterTeams.add(saveData.whiteTeamName);
        int pageSize = 200;
        FireUtil.queryMatches(accountInfo.type, accountInfo.name, null, null, pageSize, filterTeams, callback);

    }

    private void loadLocal(){
        attachPresenter();
        // Both branches turn the stored rows into Match2 objects, up to 200 rows from offset 0.
        if(CirportApplication.getInstance().isDbUpdated()) {
            ResultDatabase db = new ResultDatabase(this);
            records = Match2.fromRecords(db.selectByQuery(TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.DateDesc, -1, 200, 0));
        } else {
            ScoreDbHelper db = new ScoreDbHelper(this);
            records = Match2.fromRecords(db.selectPage(200, 0));
        }

        // The local read is synchronous, so build, draw and detach run right here in that order.
        buildEntries();
        refreshViews();
        detachPresenter();

    }

    private void buildEntries(){
        entries = new ArrayList<>();
        // The summary is built over every loaded record. The per-game entries below are rebuilt
        // from scratch, so repeated calls do not stack up.
        summary = new TeamStats(records, saveData.redTeamName, saveData.whiteTeamName);

        for(Game game : saveData.games){
            MatchupRecord entry = MatchupRecord.collectFrom(records, saveData.redTeamName, game.redPlayer.label, saveData.whiteTeamName, game.whitePlayer.label);
            entries.add(entry);
        }
    }

    private void refreshViews(){
        fillSummaryView();
        fillStatsViews();
    }

    private void fillSummaryView(){
        // The season totals are cast to int for the view and passed in the order total, wins,
        // losses.
        teamStatsView.setCounts((int) summary.seasonTracker.getTotalGames(), (int) summary.seasonTracker.seasonTotal.wins, (int) summary.seasonTracker.seasonTotal.losses);
        teamStatsView.setMainName(saveData.redTeamName);
        teamStatsView.setSubName(saveData.whiteTeamName);
        teamStatsView.render();
    }

    private void fillStatsViews(){
        VSStatsView statsView;
        // Every game is visited, but only indices 0 to 6 have a view. With 9 games, indices 7 and
        // 8 get null and are skipped.
        for(int i=0; i<saveData.games.size(); i++){
            statsView = getStatsView(i);
            if(statsView != null){
                statsView.setNames(saveData.games.get(i).redPlayer.label, saveData.games.get(i).whitePlayer.label);
                // The same index reads the entry, which lines up because buildEntries adds exactly
                // one entry per game.
                statsView.setCounts(entries.get(i).getTotalGames(), entries.get(i).getWins(), entries.get(i).getLosses());
                statsView.render();
            }
        }
    }

    /**
     * Maps indices 0 to 6 onto the seven per-game views. Any other index, including a negative
     * one, gives null.
     */
    private VSStatsView getStatsView(int index){
        if(index == 0) return firstStatsView;
        if(index == 1) return secondStatsView;
        if(index == 2) return thirdStatsView;
        if(index == 3) return fourthStatsView;
        if(index == 4) return fifthStatsView;
        if(index == 5) return sixthStatsView;
        if(index == 6) return seventhStatsView;
        return null;
    }

    // Redraws every view for the other side, then records that side for the next toggle
    private void toggleColors(){
        VSStatsView statsView;
        for(int i=0; i<saveData.games.size(); i++){
            statsView = getStatsView(i);
            if(statsView != null){
                if(currentColor == Color2.red)
                    statsView.renderReversed();
                else
                    statsView.render();
            }
        }
        // The team view follows the same rule. Starting from red, the first tap draws everything
        // reversed and stores white, and the second tap draws normally and stores red again.
        if(currentColor == Color2.red){
            teamStatsView.renderReversed();
            currentColor = Color2.white;
        } else{
            teamStatsView.render();
            currentColor = Color2.red;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Matched by identity against the two toolbar buttons found in initViews. Clicks from any
        // other view do nothing.
        if(v == leftButton){
            finish();
        } else if(v == rightButton){
            toggleColors();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void reserveHook(){

    }
}
