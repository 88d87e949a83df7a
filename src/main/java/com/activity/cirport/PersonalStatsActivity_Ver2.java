/*
 * Shows one player's match statistics beside the team's averages, and lists the recorded games for
 * that player. onCreate reads the team and player names from the intent and takes the match list
 * from the application object. It then builds the game list from the movie database and calls
 * onDatesChanged, which starts a StatsLoadTask. The task filters the matches off the main thread
 * into a MatchupRecord and a TeamStats. On the main thread it then writes the summary text, feeds
 * the pie and bar charts and redraws them. The date buttons and the clear button change startDate
 * or endDate and rerun the same load.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.chart.stats.ChartStyler;
import app.chart.stats.ColorPalette;
import app.chart.stats.MatchupRecord;
import app.chart.stats.TeamStats;
import app.chart.stats.Tally;
import app.kendo.stats.Game2;
import app.kendo.stats.Mark;
import app.kendo.stats.MatchQueries;
import app.kendo.stats.Match2;
import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.Outcome;
import app.kendo.stats.ScoreListAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalStatsActivity_Ver2 extends DateRangeActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
	/**
	 * X-axis labels for the two bars in each bar chart; index 0 is the player's value and index 1
	 * the team average, the same order bindBarCharts builds its values in.
	 */
	private static final String[] barLabels = { "個人", "チーム" }; 
	/**
	 * Slice labels for the win-rate pie, in the win, draw, loss order that bindWinRatePie fills
	 * its three values in.
	 */
	private static final String[] resultLabels = { Outcome.win.label, Outcome.draw.label, Outcome.loss.label };
	/**
	 * Labels for the five technique slices, in the same order as the Tally fields men, kote, dou,
	 * tsuki and violation that every pie binder copies.
	 */
	private static final String[] rateLabels ={Mark.m.symbol, Mark.k.symbol, Mark.d.symbol, Mark.t.symbol, Mark.h.symbol };
	private Button        leftButton;
	private Button        rightButton;
	private TextView      teamNameView;
	private TextView      playerNameView;
	private TextView      gameNumberView;
	private TextView      winRateView;
	private TextView      getScoreAverageView;
	private TextView      giveScoreAverageView;
    private PieChart      winRatePieChart;
    private BarChart     scoredBarChart;
    private BarChart   allowedBarChart;
    private PieChart    playerScoredPieChart;
    private PieChart      teamScoredPieChart;
    private PieChart  playerAllowedPieChart;
    private PieChart    teamAllowedPieChart;
    /**
     * Results of the latest StatsLoadTask; written in doInBackground and read in onPostExecute.
     */
    private MatchupRecord playerStats;
    private TeamStats teamStats;
    /**
     * Full match list taken from the application object in onCreate; it stays null when the intent
     * carries no extras.
     */
    private List<Match2> matches;
	private String        teamName;
	private String      playerName;
	private String    opponentName;
	private String      seasonName;
	
    private ListView            movieListView;
	private ArrayList<Game2>  movieList;
	private MovieDbHelper   statsDatabase;
	private ScoreListAdapter movieListAdapter; 
	private ScrollView      scrollView;
	
	/**
	 * Current loader; onDatesChanged replaces it with a new instance each time, because an
	 * AsyncTask instance can be executed only once.
	 */
	private StatsLoadTask statsLoadTask = new StatsLoadTask();
	/**
	 * True from the start of doInBackground until onPostExecute or onCancelled; onDatesChanged
	 * checks it to cancel a running load before starting another.
	 */
	private boolean isLoading = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	// Shortens each score to its last character; where the player is on the other side,
	// shows the opposing names and marks the score as received
	private void prepareMovieNames(){
		final int len = movieList.size();
		for (int i=0; i<len; i++) {
			final String score = movieList.get(i).getScore(true);
			final int scoreLength = score.length(); 
			// Scores of length 0 or 1 are left unchanged; a three-character score keeps only its
			// third character.
			if (scoreLength > 1) {
		        final String lastCharacter = score.substring(scoreLength - 1, scoreLength);
		        movieList.get(i).setScore(lastCharacter, true);
			}
	        // getPlayerName(false) must be non-null for every game, since equals is called on it.
	        // When it matches, the true-side names are copied onto the false side. The prefix is
	        // added after the shortening, so a score shortened to one character ends up two
	        // characters long.
	        if(movieList.get(i).getPlayerName(false).equals(playerName)){
		        movieList.get(i).setTeamName(movieList.get(i).getTeamName(true), false);
	        	movieList.get(i).setPlayerName(movieList.get(i).getPlayerName(true), false);
	        	movieList.get(i).setScore("被" + movieList.get(i).getScore(true), true);
	        }
		}
	}

    private void invalidateCharts() {
    	winRatePieChart.invalidate();
    	scoredBarChart.invalidate();
    	allowedBarChart.invalidate();
    	
    	playerScoredPieChart.invalidate();
    	teamScoredPieChart.invalidate();
    	playerAllowedPieChart.invalidate();
    	teamAllowedPieChart.invalidate();
    }
    
    private void setupBarChart(BarChart barChart, float[] values, String[] labels, int[] colors,
            Float limitLineValue) {
        // Bars sit at x positions 0, 1, 2 and so on, and the axis formatter picks the label with
        // the same index.
        List<BarEntry> yVals = new ArrayList<BarEntry>();
        for (int i = 0; i < values.length; i++) {
            BarEntry entry = new BarEntry(i, values[i]);
            yVals.add(entry);
        }
    
        BarDataSet set = new BarDataSet(yVals, "");
        // With a one-element colors array, every bar gets that color.
        set.setColors(colors);
        BarData data = new BarData(set);
        barChart.setData(data);
        barChart.getXAxis().setValueFormatter(new ChartStyler.LabelAxisFormatter(labels));
    
        ChartStyler.styleBarChart(barChart);
    
        // The axis maximum is set after ChartStyler.styleBarChart, so it is the last value this
        // method writes to the left axis.
        if (limitLineValue != null) {
            barChart.getAxisLeft().setAxisMaximum(limitLineValue);
        }
    }
    
    /**
     * Fills the summary text and all seven charts; called from onPostExecute on the main thread,
     * and the charts are redrawn afterwards by invalidateCharts.
     */
    private void bindStats(MatchupRecord playerStats, TeamStats teamStats) {
    	
        bindPlayerSummary(playerStats);
        bindPlayerCharts(playerStats);
        bindTeamAndPlayerCharts(playerStats, teamStats);
    }
    
    private void bindBarCharts(MatchupRecord playerStats, TeamStats teamStats) {
    	// Both charts fix the top of the left axis at 2.3, so the scored and allowed charts share
    	// the same upper bound.
    	setupBarChart(scoredBarChart, new float[]{playerStats.getScoredRate(), teamStats.getAverageScoredRate()}, barLabels, new int[]{ColorPalette.blueColor}, 2.3f);
    	setupBarChart(allowedBarChart, new float[]{playerStats.getAllowedRate(), teamStats.getAverageAllowedRate()}, barLabels, new int[]{ColorPalette.amberColor}, 2.3f);
    }
    
    private void bindPlayerScoredPie(MatchupRecord playerStats){
        final Tally playerScored = playerStats.getScoredTally();
    
        // Raw tally values rather than percentages; a pie chart draws each slice by its share of
        // the total, so the five values need no normalising.
        final float[] scoredRates = {
                playerScored.men,
                playerScored.kote,
                playerScored.dou, 
                playerScored.tsuki,
                playerScored.violation };
    
        setupPieChart(playerScoredPieChart, scoredRates, rateLabels,
                ColorPalette.getChartColors());
    }
    
    private void bindPlayerAllowedPie(MatchupRecord playerStats){
    	final Tally playerAllowed = playerStats.getAllowedTally();
        
        final float[] allowedRates = {
                playerAllowed.men,
                playerAllowed.kote,
                playerAllowed.dou, 
                playerAllowed.tsuki,
                playerAllowed.violation };
        
        setupPieChart(playerAllowedPieChart, allowedRates, rateLabels,
                ColorPalette.getChartColors());
    }
    
    
    private void bindPlayerCharts(MatchupRecord playerStats){
    	bindWinRatePie(playerStats);
        bindPlayerScoredPie(playerStats);
        bindPlayerAllowedPie(playerStats);
    }
    
    public void setupPieChart(PieChart pieChart, float[] values, String[] labels,
            int[] colors) {
        // Each value is paired with the rateLabels entry at the same index, so values may hold at
        // most five entries.
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        for (int i = 0; i < values.length; i++) {
            PieEntry entry = new PieEntry(values[i], rateLabels[i]);
            yVals.add(entry);
        }
    

        PieDataSet pieDataSet = new PieDataSet(yVals, "");
        pieDataSet.setColors(colors);
        PieData pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
    
        ChartStyler.stylePieChart(pieChart);
    }
    
	public void bindWinRatePie(MatchupRecord stats) {
       
        // Values are percentages. Wins and losses are read from the stats, and the draw share is
        // whatever remains.
        final float[] winRates = new float[3];
        winRates[0] = stats.getAverageWinsValue() * 100;
        winRates[1] = 0;
        winRates[2] = stats.getAverageLosses() * 100;

        // For example, a win value of 0.5 and losses of 0.25 give slices of 50, 25 and 25.
        winRates[1] = 100 - winRates[0] - winRates[2];

        List<PieEntry> yVals = new ArrayList<PieEntry>();
        for (int i = 0; i < 3; i++) {
            PieEntry entry = new PieEntry(winRates[i], resultLabels[i]);
            yVals.add(entry);
        }
    

        PieDataSet pieDataSet = new PieDataSet(yVals, "");
        pieDataSet.setColors(ColorPalette.getThreeColors());
        PieData pieData = new PieData(pieDataSet);
        winRatePieChart.setData(pieData);
    
        ChartStyler.stylePieChart(winRatePieChart);
    }
    
    
	private void bindPlayerSummary(MatchupRecord playerStats){
		gameNumberView.setText(String.valueOf(playerStats.getTotalMatches()));
		// The win rate is shown as a whole percent: 0.667 becomes 66.7, which rounds to 67.
		winRateView.setText(String.valueOf(Math.round(playerStats.getAverageWinsValue() * 100.0)));
		// Locale.US keeps a dot as the decimal separator whatever the device locale; a rate of
		// 1.25 shows as 1.3.
		getScoreAverageView.setText(String.format(Locale.US, "%.1f", playerStats.getScoredRate()));
		giveScoreAverageView.setText(String.format(Locale.US, "%.1f", playerStats.getAllowedRate()));
		bindPlayerCharts(playerStats);
	}
	
    private void bindTeamAndPlayerCharts(MatchupRecord playerStats, TeamStats teamStats) {
    	bindTeamScoredPie(teamStats);
    	bindTeamAllowedPie(teamStats);
    	bindBarCharts(playerStats, teamStats);
	}
    
    private void bindTeamScoredPie(TeamStats teamStats){
        final Tally teamScored = teamStats.getScoredAverageTally();
        
        final float[] scoredRates = {
                teamScored.men,
                teamScored.kote,
                teamScored.dou, 
                teamScored.tsuki, 
                teamScored.violation };
    
        setupPieChart(teamScoredPieChart, scoredRates, rateLabels,
                ColorPalette.getChartColors());
    }
    
    private void bindTeamAllowedPie(TeamStats teamStats){
        final Tally teamAllowed = teamStats.getAllowedAverageTally();
        
        final float[] allowedRates = {
        		teamAllowed.men,
                teamAllowed.kote,
                teamAllowed.dou,
                teamAllowed.tsuki,
                teamAllowed.violation
        };
        
        setupPieChart(teamAllowedPieChart, allowedRates, rateLabels,
                ColorPalette.getChartColors());
    }  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_stats_ver4);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            // Matches come from the application singleton's items list, not from the intent.
            matches = CirportApplication.getInstance().items;
			@SuppressWarnings("unchecked")
			ArrayList<String> playerList = (ArrayList<String>) getIntent().getSerializableExtra("PLAYER_LIST_KEY");
			teamName = extras.getString("TEAM_NAME_KEY");
			playerName = extras.getString("PLAYER_NAME_KEY");
		}
		// This order matters. initViews shows teamName and playerName, and loadMovieList queries
		// by them, so both must be read first. onDatesChanged comes last because the load's
		// onPostExecute writes into the views and charts that initViews finds.
		initViews();
		loadMovieList();
		onDatesChanged();
		ScoreCounter.increment(this, "PersonalStatsActivityV2");
		ScoreCounter.initCounter(this, "PersonalStatsActivityV2");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MovieDigestActivity.class);
		// The whole prepared list goes along with the tapped position, so the next screen sees the
		// shortened scores and swapped names from prepareMovieNames.
		intent.putExtra("SAVE_MOVIE_DATA", movieList);
		intent.putExtra("POSITION_KEY", position);
		intent.putExtra("MOVIE_PINPOINT_REPEAT_KEY", true);
		// Request code 1; onActivityResult here does nothing with the result.
		startActivityForResult(intent, 1);
	}
	
	private void initViews(){
		teamNameView = (TextView) findViewById(R.id.textView_team_name);
		playerNameView = (TextView) findViewById(R.id.textView_player_name);
		gameNumberView = (TextView) findViewById(R.id.textView_game_number_personal_stats);
		winRateView = (TextView) findViewById(R.id.textView_win_rate_personal_stats);
		getScoreAverageView = (TextView) findViewById(R.id.textView_get_score_average_personal_stats);
		giveScoreAverageView = (TextView) findViewById(R.id.textView_give_score_average_personal_stats);
		
		leftButton = (Button) findViewById(R.id.button_toolbar_left);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.button_toolbar_right);
		rightButton.setOnClickListener(this);

		
        winRatePieChart = (PieChart) findViewById(R.id.pieChart_win_rate);
        scoredBarChart = (BarChart) findViewById(R.id.barChart_avg_scored);
        allowedBarChart = (BarChart) findViewById(R.id.barChart_avg_allowed);
        
        playerScoredPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_scored);
        teamScoredPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_team_scored);
        playerAllowedPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_allowed);
        teamAllowedPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_team_allowed);

		
		playerNameView.setText(playerName);
		teamNameView.setText(teamName);

        // The date-range layout, texts and buttons are fields inherited from DateRangeActivity, so
        // they are bound here alongside this screen's own views.
        dateRangeLayout = (LinearLayout) findViewById(R.id.linearLayout_period);
        dateRangeLayout.setVisibility(View.GONE); 

        startDateText = (TextView) findViewById(R.id.textView_period_start);
        endDateText = (TextView) findViewById(R.id.textView_period_end);

        
        // This is the same view as rightButton. A tap on the right toolbar button matches
        // startDateButton in onClick and opens the start-date picker.
        startDateButton = (Button) findViewById(R.id.button_toolbar_right);
        endDateButton = (Button) findViewById(R.id.button_toolbar_right2);
        clearDatesButton = (Button) findViewById(R.id.button_toolbar_right3);

        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        clearDatesButton.setOnClickListener(this);

	}
	
    private void loadMovieList(){
    	// Fetches the games for this team and player and either lists them or removes the
    	// video-list section when none are found.
    	statsDatabase = new MovieDbHelper(this);
    	String[] names = { teamName, playerName, teamName, playerName };
    	movieList = statsDatabase.selectByPlayer(names);
    	// The list view and adapter are set up only when games exist; otherwise movieListView and
    	// movieListAdapter stay null.
    	if(movieList.size() != 0){
    		prepareMovieNames();
    		movieListAdapter = new ScoreListAdapter(this, movieList);
    		movieListView = (ListView) findViewById(R.id.listView_personal_stats);
    		movieListView.setAdapter(movieListAdapter);
    		movieListView.setOnItemClickListener(this);
    	}else{
    		LinearLayout playerPairingLine = (LinearLayout) findViewById(R.id.LinearLayout_personal_stats);
    		playerPairingLine.removeView((LinearLayout) findViewById(R.id.LinearLayout_personal_stats_video_list));
    	}
    	
    	scrollView = (ScrollView) findViewById(R.id.ScrollView_personal_stats);
    	// Posting the scroll defers it until after layout, so fullScroll works on measured content
    	// and the screen opens at the top.
    	scrollView.post(new Runnable() { 
    	    @Override
    	    public void run() { 
    			scrollView.fullScroll(ScrollView.FOCUS_UP);
    	    } 
    	});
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
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Reads the current startDate and endDate, so it is called after swapDatesIfReversed.
	 * opponentName and seasonName are never assigned in this class and pass as null.
	 */
	public List<Match2> getPlayerRecords() {
	    return MatchQueries.filterMatches(
			matches,
			teamName,
			opponentName,
			playerName,
			seasonName,
	        startDate,
	        endDate);
	}
	
	/**
	 * Same filter as getPlayerRecords but with null in the player position, giving the team-wide
	 * matches behind the team averages.
	 */
	public List<Match2> getTeamRecords() {
	    return MatchQueries.filterMatches(
			matches,
			teamName,
			opponentName,
			null,
			seasonName,
	        startDate,
	        endDate);
	}
	
	/**
	 * doInBackground builds both stats objects off the main thread; onPostExecute runs on the main
	 * thread and is the only part of the task that touches views.
	 */
	private class StatsLoadTask extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {
	        // Runs before either filter, so both queries see the same date bounds.
	        swapDatesIfReversed();
	        isLoading = true;
	        List<Match2> playerRecords = getPlayerRecords();
	        List<Match2> teamRecords = getTeamRecords();
	        playerStats = new MatchupRecord(playerRecords, teamName, playerName);
	        teamStats = new TeamStats(teamRecords, teamName);
	        return null;
	    }
	
	    @Override
	    protected void onPostExecute(Void v) {
	        updateDateText();
	        // Binding happens before invalidateCharts, so the redraw shows the new data.
	        bindStats(playerStats, teamStats);
	        invalidateCharts();
	        detachPresenter();
	        isLoading = false;
	    }
	    
	    @Override
	    protected void onCancelled() {
            isLoading = false;
        }
	}

    @Override
    protected void onDatesChanged() {
       
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the old task's
        // results are never bound to the views.
        if (isLoading) { statsLoadTask.cancel(true); }
        statsLoadTask = null;
        statsLoadTask = new StatsLoadTask();
        statsLoadTask.execute();
    }	
    
	@Override
	public void onClick(View v) {
	    
		if(v == leftButton) {
			finish();
		} else if (v == startDateButton) {
            showDatePickerDialog(startDate, startDateListener); 
        } else if (v == endDateButton) {
            showDatePickerDialog(endDate, endDateListener); 
        } else if (v == clearDatesButton) {
            // Both bounds are set to null before the reload, so the next filter calls receive null
            // dates.
            startDate = null;
            endDate = null;
            onDatesChanged();
        } 

		
	}
}
