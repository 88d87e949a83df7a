/*
 * Builds and shows match statistics for one team over an optional date range. onCreate reads the
 * team name from the intent extras and the match list from the application instance, binds the
 * views, makes the charts visible and starts a load through onDatesChanged. Each load runs a
 * StatsLoadTask. Its doInBackground filters the matches and folds every team-type match into a
 * fresh TeamStats held in the teamStats field. Its onPostExecute then passes that object to
 * showStats on the UI thread, which fills the summary texts and the eight charts. onDatesChanged,
 * an override of the base class, cancels any unfinished load and starts a new one, and the
 * clear-dates button calls it after nulling both dates.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import app.kendo.stats.Outcome;
import app.kendo.stats.Mark;
import app.kendo.stats.Match;
import app.kendo.stats.MatchQueries;
import app.kendo.stats.Match2;
import app.chart.stats.ChartStyler;
import app.chart.stats.ColorPalette;
import app.chart.stats.ListAxisFormatter;
import app.chart.stats.MatchupRecord;
import app.chart.stats.RoundRecord;
import app.chart.stats.Tally;
import app.chart.stats.TeamStats;
import app.chart.stats.WinLossRecord;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TeamStatsActivity extends DateRangeActivity implements View.OnClickListener
{
    /**
     * Labels for the win-rate pie, in win, draw, loss order, paired by index with the array that
     * drawWinRatePie gets from toWdlArray.
     */
    private static final String[] resultLabels = { Outcome.win.label, Outcome.draw.label, Outcome.loss.label };
    /**
     * Labels for the scored and allowed pies, paired by index with the tally array in
     * drawPieChart; a tally array longer than these six entries would index past the end.
     */
    private static final String[] statLabels =
            { Mark.m.symbol, Mark.k.symbol, Mark.d.symbol, Mark.t.symbol, Mark.h.symbol, Mark.unearned.symbol };
    /**
     * Cleared at the start of every load in doInBackground.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private Button toolbarLeftButton;
    private Button toolbarSecondaryButton;
    private TextView teamNameText;
    private TextView matchNumberText;
    private TextView winRateText;
    private TextView lossRateText;
    private TextView scoredAvgText;
    private TextView allowedAvgText;
    private PieChart winRatePieChart;
    private BarChart winRateRankingChart;
    private PieChart scoredPieChart;
    private BarChart scoredRankingChart;
    private PieChart allowedPieChart;
    private BarChart allowedRankingChart;
    private BarChart positionWinRateChart;
    private BarChart positionLossRateChart;
    /**
     * Set from the TEAM_NAME_KEY extra in onCreate; stays null when the intent carries no extras.
     */
    private String teamName;
    /**
     * Passed unchanged to MatchQueries.filterMatches together with filterStart and filterEnd on
     * every load.
     */
    private String filterCategory;
    private String filterStart;
    private String filterEnd;
    /**
     * The application-wide match list, read in onCreate only when extras are present and filtered
     * by MatchQueries.filterMatches on each load.
     */
    private List<Match2> matchList;
    /**
     * Replaced with a new object by each doInBackground run and read by onPostExecute; until
     * doInBackground returns it holds a partly built result.
     */
    private TeamStats teamStats;
    /**
     * A task created with the activity. The first onDatesChanged finds it still pending, cancels
     * it and replaces it, so this initial instance never runs.
     */
    private StatsLoadTask loadTask = new StatsLoadTask();
    /**
     * Set from inside doInBackground and cleared in onPostExecute or onCancelled.
     */
    private boolean loading = false;

    /**
     * Called once from onCreate before the first load, so all eight charts are visible before any
     * data arrives.
     */
    private void showCharts()
    {
        winRatePieChart.setVisibility(View.VISIBLE);
        winRateRankingChart.setVisibility(View.VISIBLE);
        scoredRankingChart.setVisibility(View.VISIBLE);
        scoredPieChart.setVisibility(View.VISIBLE);
        allowedRankingChart.setVisibility(View.VISIBLE);
        allowedPieChart.setVisibility(View.VISIBLE);
        positionWinRateChart.setVisibility(View.VISIBLE);
        positionLossRateChart.setVisibility(View.VISIBLE);
    }

    /**
     * Fills every chart from one TeamStats, then invalidates each so it redraws with the new data.
     * Ranking charts show at most three bars. Win and loss rates are scaled by 100 onto an axis
     * capped at 120, while scored and allowed rates are plotted unscaled against a cap of 2.5.
     */
    private void renderCharts(TeamStats stats) {
        drawWinRatePie(stats);
        drawPieChart(scoredPieChart, stats.getScoredAverageTally());
        drawPieChart(allowedPieChart, stats.getAllowedAverageTally());

        drawTeamBarChart(winRateRankingChart, stats.sortByWins(), 3, 120.0f,
                new TeamValueMapper()
                {
                    @Override
                    public float getTeamValue(MatchupRecord record)
                    {
                        // A wins value of 0.65 plots as a bar of 65.
                        return record.getRecord().wins * 100.0f;
                    }
                });
        drawTeamBarChart(scoredRankingChart, stats.sortByScoredRate(), 3, 2.5f,
                new TeamValueMapper()
                {
                    @Override
                    public float getTeamValue(MatchupRecord record)
                    {
                        return record.getScoredRate();
                    }
                });
        drawTeamBarChart(allowedRankingChart, stats.sortByAllowedRate(), 3, 2.5f,
                new TeamValueMapper()
                {
                    @Override
                    public float getTeamValue(MatchupRecord record)
                    {
                        return record.getAllowedRate();
                    }
                });
        drawPositionBarChart(positionWinRateChart, stats.sortSeasonsByWins(), 3, 120.0f,
                new PositionValueMapper()
                {
                    @Override
                    public float getPositionValue(RoundRecord round)
                    {
                        // The round's average record supplies the rate; a wins value of 0.4
                        // becomes a bar of 40.
                        return round.average().wins * 100.0f;
                    }
                });
        drawPositionBarChart(positionLossRateChart, stats.sortSeasonsByLosses(), 3, 120.0f,
                new PositionValueMapper()
                {
                    @Override
                    public float getPositionValue(RoundRecord round)
                    {
                        return round.average().losses * 100.0f;
                    }
                });
        winRatePieChart.invalidate();
        scoredPieChart.invalidate();
        allowedPieChart.invalidate();
        winRateRankingChart.invalidate();
        scoredRankingChart.invalidate();
        allowedRankingChart.invalidate();
        positionWinRateChart.invalidate();
        positionLossRateChart.invalidate();
    }

    /**
     * Supplies the value plotted for one position round in drawPositionBarChart.
     */
    private abstract static class PositionValueMapper
    {
        public abstract float getPositionValue(RoundRecord recordRound);
    }

    /**
     * Plots the first count rounds in list order, so the caller's sort decides which positions
     * appear. Each bar's x is its index and its label is the round's position label. With five
     * rounds and count 3, bars are drawn at x 0, 1 and 2; with no rounds the data set is empty.
     * The axis maximum is written after ChartStyler.styleBarChart, so it is the last value set.
     */
    private void drawPositionBarChart(BarChart chart, List<RoundRecord> rounds, int count, float yAxisMax, PositionValueMapper mapper)
    {
        List<BarEntry> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        int limit = Math.min(count, rounds.size());
        List<Float> vals = new ArrayList<>();
        // Maps every round, though only the first limit values are used below.
        for (RoundRecord record : rounds)
        {
            float val = mapper.getPositionValue(record);
            vals.add(val);
        }

        for (int i = 0; i < limit; i++)
        {
            values.add(new BarEntry(i, vals.get(i)));
            labels.add(rounds.get(i).position.label);
        }

        final BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColors(ColorPalette.blueColor);
        BarData barData = new BarData(dataSet);
        chart.setData(barData);

        // Labels are in the same order as the bar x indices, so bar i shows label i.
        ListAxisFormatter axisFormatter = new ListAxisFormatter(labels);
        chart.getXAxis().setValueFormatter(axisFormatter);
        ChartStyler.styleBarChart(chart);
        chart.getAxisLeft().setAxisMaximum(yAxisMax);
    }

    private abstract static class TeamValueMapper
    {
        public abstract float getTeamValue(MatchupRecord matchupRecord);
    }

    /**
     * Same scheme as drawPositionBarChart, but for matchup records: the first count records become
     * bars at x 0, 1, 2, labelled by playerName.
     */
    private void drawTeamBarChart(BarChart chart, List<MatchupRecord> records, int count, float yAxisMax, TeamValueMapper mapper)
    {
        List<BarEntry> values = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        int limit = Math.min(count, records.size());
        List<Float> vals = new ArrayList<>();
        for (MatchupRecord record : records)
        {
            float val = mapper.getTeamValue(record);
            vals.add(val);
        }

        for (int i = 0; i < limit; i++)
        {
            values.add(new BarEntry(i, vals.get(i)));
            labels.add(records.get(i).playerName);
        }

        final BarDataSet dataSet = new BarDataSet(values, "");
        dataSet.setColors(ColorPalette.blueColor);
        BarData barData = new BarData(dataSet);
        chart.setData(barData);

        ListAxisFormatter axisFormatter = new ListAxisFormatter(labels);
        chart.getXAxis().setValueFormatter(axisFormatter);
        ChartStyler.styleBarChart(chart);
        chart.getAxisLeft().setAxisMaximum(yAxisMax);
    }

    /**
     * Scales the tally by 100 and builds one slice per array entry, labelled from statLabels by
     * index, so a tally entry of 0.5 becomes a slice of 50.
     */
    private void drawPieChart(PieChart chart, Tally tally)
    {
        float[] percentages = tally.multiply(100.0f).toArray();
        List<PieEntry> values = new ArrayList<>();

        for (int i = 0; i < percentages.length; i++)
        {
            values.add(new PieEntry(percentages[i], statLabels[i]));
        }

        final PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setColors(ColorPalette.getChartColorsWithGrey());
        PieData pieData = new PieData(dataSet);
        chart.setData(pieData);
        ChartStyler.stylePieChart(chart);
    }

    /**
     * Fills the five summary texts. Locale.US keeps the decimal separator a dot on every device,
     * so a wins value of 0.654 shows as 65.4 and a scored rate of 1.5 as 1.50.
     */
    private void showSummary(TeamStats stats)
    {
        WinLossRecord record = stats.getAverageRecord();
        // The total is truncated to int for display.
        float matches = stats.seasonTracker.getTotalGames();

        matchNumberText.setText(String.valueOf((int)matches));
        winRateText.setText(String.format(Locale.US, "%.1f", record.wins * 100.0f));
        lossRateText.setText(String.format(Locale.US, "%.1f", record.losses * 100.0f));
        scoredAvgText.setText(String.format(Locale.US, "%.2f", stats.getAverageScoredRate()));
        allowedAvgText.setText(String.format(Locale.US, "%.2f", stats.getAverageAllowedRate()));
    }

    /**
     * Summary first, then charts; both read the same TeamStats from one load.
     */
    private void showStats(TeamStats stats)
    {
        showSummary(stats);
        renderCharts(stats);
    }

    /**
     * Looks up every view, so it must follow setContentView. The three right-hand toolbar buttons
     * become the start-date, end-date and clear-dates buttons of the base class, and the period
     * row is hidden.
     */
    private void bindViews()
    {
        teamNameText = (TextView) findViewById(R.id.textView_team_name);
        matchNumberText = (TextView) findViewById(R.id.textView_match_number);
        winRateText = (TextView) findViewById(R.id.textView_win_rate);
        lossRateText = (TextView) findViewById(R.id.textView_loss_rate);
        scoredAvgText = (TextView) findViewById(R.id.textView_scored_avg);
        allowedAvgText = (TextView) findViewById(R.id.textView_allowed_avg);
        toolbarLeftButton = (Button) findViewById(R.id.button_toolbar_left);
        toolbarLeftButton.setOnClickListener(this);

        winRatePieChart = (PieChart) findViewById(R.id.pieChart_win_rate);
        winRateRankingChart = (BarChart) findViewById(R.id.barChart_win_rate_ranking);
        scoredPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_scored);
        scoredRankingChart = (BarChart) findViewById(R.id.barChart_scored_ranking);
        allowedPieChart = (PieChart) findViewById(R.id.pieChart_rate_of_allowed);
        allowedRankingChart = (BarChart) findViewById(R.id.barChart_allowed_ranking);
        positionWinRateChart = (BarChart) findViewById(R.id.barChart_position_win_rate_ranking);
        positionLossRateChart = (BarChart) findViewById(R.id.barChart_position_loss_rate_ranking);

        // teamName must already be read from the intent, which is why onCreate calls this after
        // reading the extras.
        teamNameText.setText(this.teamName);

        dateRangeLayout = (LinearLayout) findViewById(R.id.linearLayout_period);
        dateRangeLayout.setVisibility(View.GONE);

        startDateText = (TextView) findViewById(R.id.textView_period_start);
        endDateText = (TextView) findViewById(R.id.textView_period_end);
        startDateButton = (Button) findViewById(R.id.button_toolbar_right);
        endDateButton = (Button) findViewById(R.id.button_toolbar_right2);
        clearDatesButton = (Button) findViewById(R.id.button_toolbar_right3);

        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        clearDatesButton.setOnClickListener(this);
    }

    /**
     * Builds the win, draw, loss pie from the average record scaled to percentages, one slice per
     * entry, with labels from resultLabels.
     */
    private void drawWinRatePie(TeamStats stats)
    {
        float[] percentages = stats.getAverageRecord().multiply(100.0f).toWdlArray();
        List<PieEntry> values = new ArrayList<>();

        for (int i = 0; i < percentages.length; i++)
        {
            values.add(new PieEntry(percentages[i], resultLabels[i]));
        }

        final PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setColors(ColorPalette.getThreeColors());
        PieData data = new PieData(dataSet);
        winRatePieChart.setData(data);
        ChartStyler.stylePieChart(winRatePieChart);
    }

    /**
     * Runs on every date change. It shows the presenter, then replaces the load task; an AsyncTask
     * instance can execute only once, so each load needs a fresh StatsLoadTask.
     */
    @Override
    protected void onDatesChanged()
    {
        attachPresenter();

        // Cancelling the previous load, whether queued, running or waiting to post, means AsyncTask
        // calls onCancelled instead of onPostExecute, so results for the old dates are not drawn
        // while the new load rebuilds teamStats.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadTask.cancel(true);
        }
        loadTask = null;
        loadTask = new StatsLoadTask();
        loadTask.execute();
    }

    /**
     * The left button closes the screen, and the clear button nulls both dates and reloads. The
     * start and end buttons open a date picker seeded with the current value of that date.
     */
    public void onClick(View view)
    {
        if (view == this.toolbarLeftButton)
        {
            finish();
        }
        else if (view == this.toolbarSecondaryButton)
        {
        }
        else if (view == this.clearDatesButton)
        {
            this.startDate = null;
            this.endDate = null;
            onDatesChanged();
        }
        else if (view == this.startDateButton)
        {
            showDatePickerDialog(this.startDate, this.startDateListener);
        }
        else if (view == this.endDateButton)
        {
            showDatePickerDialog(this.endDate, this.endDateListener);
        }
    }

    /**
     * doInBackground writes the shared teamStats and loading fields on a worker thread, while
     * onPostExecute and onCancelled run on the UI thread.
     */
    private class StatsLoadTask extends AsyncTask<Void, Void, Void>
    {
        protected Void doInBackground(Void... unused)
        {
            swapDatesIfReversed();
            loading = true;
            selectedIndexes.clear();

            List<Match2> matches = MatchQueries.filterMatches(matchList, teamName, filterStart, filterCategory, filterEnd, startDate, endDate);
            teamStats = null;
            teamStats = new TeamStats(teamName);
            // Only team matches contribute; matches of other types in the filtered list are
            // skipped.
            for (Match2 m : matches)
            {
                if (m.meta.matchType == Match.MatchType.team)
                {
                    TeamStatsActivity.this.teamStats.addFromMatch(m);
                }
            }
            return null;
        }

        /**
         * Updates the date labels, draws the result, then hides the presenter that onDatesChanged
         * attached.
         */
        protected void onPostExecute(Void result)
        {
            updateDateText();
            showStats(teamStats);
            detachPresenter();
            loading = false;
        }

        /**
         * Only resets the loading flag; the presenter is detached by the onPostExecute of the task
         * that onDatesChanged started in its place.
         */
        protected void onCancelled()
        {
            loading = false;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) { }

    /**
     * Extras are read before bindViews, which writes teamName into its text view. onDatesChanged
     * comes last because the load's onPostExecute writes into the bound views.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_stats);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        if (b != null)
        {
            this.teamName = b.getString("TEAM_NAME_KEY");
            // The match list comes from the application instance, not from the intent.
            this.matchList = CirportApplication.getInstance().items;
        }

        bindViews();
        showCharts();
        onDatesChanged();
    }

    /**
     * Adds no menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onDestroy()
    {
        super.onDestroy();
    }
}
