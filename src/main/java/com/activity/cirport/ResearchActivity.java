/*
 * Lets the user pick a match format, a team, a position, that player's own outcome and a team
 * outcome, then shows what percentage of the matching stored matches ended with that team outcome.
 * onCreate loads every record once, from ResultDatabase or ScoreDbHelper depending on the
 * application flag. Choosing a format sets teamSize and rebuilds the four filter spinners from the
 * records of that format. Any later change to those spinners recomputes the rate in
 * calculateMatchRate and prints it through showResult. The static selectionCount makes
 * onItemSelected skip the first few selection events after creation.
 */
package com.activity.cirport;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;

import com.calnevel.view.KendoScoreView;
import com.calnevel.view.MatchFormatResolver;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;
import com.system.cirport.SettingsStore;

import java.util.ArrayList;

public class ResearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener
    {
    private Spinner teamSpinner;
    private Spinner positionSpinner;
    private Spinner whatSpinner;
    private Spinner resultSpinner;
    private Spinner formatSpinner;

    private Button backButton;
    private TextView resultText;

    /**
     * Slot 0 is the entry meaning every team; loadTeamNames keeps it, and calculateMatchRate
     * treats it as a match for any team.
     */
    private String[] teamNames = {"全てのチーム"};
    private String[] outcomeNames = {"勝つ","負ける","引き分ける"};
    private String[] teamOutcomeNames = {"チームが勝つ","チームが負ける"};
    /**
     * Stays null until formatListener first fires, and refreshSpinnerAdapters needs it, so the
     * format spinner must report a selection before the other spinners are rebuilt.
     */
    private MatchFormatResolver.MatchFormat teamSize;

    private ArrayList<MatchRecord2> records;
    private CirportApplication app;

    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to 1.
     */
    static int selectionCount;
    private AdapterView.OnItemSelectedListener formatListener= new AdapterView.OnItemSelectedListener()
	{
	@Override
	public void onItemSelected(AdapterView<?> parent,
	View view, int position, long id)
	    {
	    // Maps spinner positions 0, 1 and 2 to Three, Five and Seven; any other position also
	    // falls to Seven.
	    if (position == 0)
		teamSize = MatchFormatResolver.MatchFormat.Three;
	    else if (position == 1)
		teamSize = MatchFormatResolver.MatchFormat.Five;
	    else
		teamSize = MatchFormatResolver.MatchFormat.Seven;

	    // Rebuilding here gives the position spinner the cell labels of the new format and reloads
	    // the team names for it.
	    refreshSpinnerAdapters();
	    }

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	    {
	    }
	};
    @Override
    public void onClick(View v)
	    {
	    if (v == backButton)
        	{
        	finish();
        	}

	    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
	return true;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState)
	    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_research3);
	    app = (CirportApplication) getApplication();
	    // Chooses the record source by the application's update flag; both branches fill the same
	    // records list that every later count reads.
	    if (app.isDbUpdated())
		{
		ResultDatabase db = new ResultDatabase(this);
		this.records = db.selectAll();
		}
	    else
		{
		ScoreDbHelper helper = new ScoreDbHelper(this);
		this.records = helper.selectAllRecords();
		}

	    bindViews();
	    setupSpinners();
	    // Counts from 1, and the first four selection events only raise it to 5, so the rate is
	    // not shown while the spinners are first being filled.
	    selectionCount = 1;
	    teamSpinner.setOnItemSelectedListener(this);
	    positionSpinner.setOnItemSelectedListener(this);
	    whatSpinner.setOnItemSelectedListener(this);
	    resultSpinner.setOnItemSelectedListener(this);

		ScoreCounter.increment(this,"ResearchActivity");
		ScoreCounter.initCounter(this,"ResearchActivity");
	    }

    private void bindViews()
	{
	this.backButton = (Button) findViewById(R.id.button_titleBar_back);
	this.backButton.setOnClickListener(this);
	this.formatSpinner = (Spinner)findViewById(R.id.spinner_game_format_research);
	this.teamSpinner= (Spinner)findViewById(R.id.spinner_team_research);
	this.positionSpinner= (Spinner)findViewById(R.id.spinner_position_research);
	this.whatSpinner = (Spinner) findViewById(R.id.spinner_what_research);
	this.resultSpinner= (Spinner) findViewById(R.id.spinner_result_research);
	this.resultText = (TextView) findViewById(R.id.textView_result_research);
	}

    private void setupSpinners()
	{
	Resources resource = this.getResources();
	ArrayAdapter<String> formatAdapter = new ArrayAdapter<String>(this, R.layout.spinner_research_item,
		resource.getStringArray(R.array.game_format_string_array));
	formatSpinner.setAdapter(formatAdapter);
	formatSpinner.setOnItemSelectedListener(formatListener);
	// If no setting is stored, or it matches none of the three formats, the spinner keeps its
	// default first item, which formatListener reads as Three.
	restoreFormatSelection();
	}

    private void restoreFormatSelection()
	{
	String s = SettingsStore.getSetting(this, "CurrentGameFormat");
	if (s == null)
	    return;
	if (s.equals(KendoScoreView.GameFormat.Three.toString()))
	    {
	    formatSpinner.setSelection(0);
	    }
	else if (s.equals(KendoScoreView.GameFormat.Five.toString()))
	    {
	    formatSpinner.setSelection(1);
	    }
	else if (s.equals(KendoScoreView.GameFormat.Seven.toString()))
	    {
	    formatSpinner.setSelection(2);
	    }
	}

    private void refreshSpinnerAdapters()
	{
	loadTeamNames();
	// A new adapter is built on each format change because teamNames is replaced by a new array
	// each time.
	ArrayAdapter<String> teamAdapter = new ArrayAdapter<String>(this, R.layout.spinner_research_item, teamNames);
	teamSpinner.setAdapter(teamAdapter);
	ArrayAdapter<String> positionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_research_item,
		teamSize.getCells());
	positionSpinner.setAdapter(positionAdapter);
	positionAdapter.setDropDownViewResource(R.layout.spinner_research_item);
	ArrayAdapter<String> whatAdapter = new ArrayAdapter<String>(this, R.layout.spinner_research_item,
		outcomeNames);
	whatSpinner.setAdapter(whatAdapter);
	whatAdapter.setDropDownViewResource(R.layout.spinner_research_item);
	ArrayAdapter<String> resultAdapter = new ArrayAdapter<String>(this, R.layout.spinner_research_item,
		teamOutcomeNames);
	resultSpinner.setAdapter(resultAdapter);
	resultAdapter.setDropDownViewResource(R.layout.spinner_research_item);
	}

    private void loadTeamNames()
	{
	// Rebuilds teamNames as the kept first entry followed by the names found for the current
	// format; for example, two names give an array of length 3.
	ArrayList<String> names = MatchRecord2.collectTeamNamesByFormat(records, teamSize);
	String firstName = teamNames[0];
	teamNames = new String[names.size() + 1];
	teamNames[0] = firstName;
	for (int i = 0; i < names.size(); i++)
	    {
	    teamNames[i + 1] = names.get(i);
	    }
	}

    @Override
    public void onItemSelected(AdapterView<?> parent,
    View view, int position, long id)
	{
	// Only after the four counted start-up events does a change read all four spinners and
	// recompute the rate.
	if(selectionCount > 4)//初期化中の選択イベントは読み飛ばす
	    {
	    String team = teamSpinner.getSelectedItem().toString();
	    int playerPosition = positionSpinner.getSelectedItemPosition();
	    String what = whatSpinner.getSelectedItem().toString();
	    String result = resultSpinner.getSelectedItem().toString();
	    float rate = calculateMatchRate(team, playerPosition, what, result);
	    showResult(rate);
	    }
	else
	    {
	    selectionCount++;
	    }
	}

    private void showResult(float rate)
	{
	String text = Float.toString(rate);
	text += "％";
	// A zero target count gives 0 * 100f / 0, which is NaN, and Float.toString prints it as "NaN",
	// so this text marks a search that matched no games.
	if(text.equals("NaN％"))
	    text = "該当する試合がありませんでした。";
	resultText.setText(text);
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent)
	{

	}
    private float calculateMatchRate(String selectedTeam, int selectedPosition,
	    String selectedWhat, String selectedTeamResult)
	{
	// Outcome codes are 1 for win, -1 for loss and 0 for draw; they are compared with
	// compareScoreAt results below.
	int what = parseOutcome(selectedWhat);
	int teamResult = parseTeamOutcome(selectedTeamResult);
	int target = 0;
	int hit = 0;

	// Each record counts toward target when it has the chosen format and the chosen side's player
	// at selectedPosition had the chosen outcome. It counts toward hit when that side also had the
	// chosen team result. With 4 targets and 3 hits the method returns 75.0.
	for (MatchRecord2 rec : records)
	    {
	    MatchFormatResolver.MatchFormat format = MatchFormatResolver.getMatchFormat(
		    rec.playersA, rec.playersB,rec.scoresA,
		    rec.scoresB);
	    // Records whose format cannot be resolved from their players and scores are skipped.
	    if (format == null)
		continue;
	    if (format != teamSize)
		continue;

	    String firstTeamName = rec.getName(true);
	    String secondTeamName = rec.getName(false);
	    // With the all-teams entry selected this condition is true for every record, so only the
	    // first side is examined and the second branch is never reached.
	    if (firstTeamName.equals(selectedTeam) || selectedTeam.equals(teamNames[0]))
		{
		if( rec.compareScoreAt(true, selectedPosition) == what)
		    {
		    target++;
		    if(rec.winnerAt(true) == teamResult)
			{
			hit++;
			}
		    }
		}
	    else if (secondTeamName.equals(selectedTeam) || selectedTeam.equals(teamNames[0]))
		{
		if (rec.compareScoreAt(false, selectedPosition) == what)
		    {
		    target++;
		    if(rec.winnerAt(false) == teamResult)
			hit++;
		    }
		}
	    }
	return hit * 100f / target;
	}

    private int parseOutcome(String text)
	{
	if(text.equals(outcomeNames[0]))
	    {//勝つ
	    return 1;
	    }
	else if(text.equals(outcomeNames[1]))
	    {//負ける
	    return -1;
	    }
	else if(text.equals(outcomeNames[2]))
	    {//引き分ける
	    return 0;
	    }
	// Text matching none of the three labels returns 0, the same code as a draw.
	return 0;
	}
    private int parseTeamOutcome(String text)
	{
	if(text.equals(teamOutcomeNames[0]))
	    {//試合の結果、チームが勝つ
	    return 1;
	    }
	else if(text.equals(teamOutcomeNames[1]))
	    {//試合の結果、チームが負ける
	    return -1;
	    }
	// Text matching neither label returns 0, which is neither of the two team outcome codes.
	return 0;
	}
    @Override
    public void onDestroy()
	{
	super.onDestroy();
	}

    @Override
    protected void onPause()
	{
	super.onPause();
	}

    @Override
    protected void onResume()
	{
	super.onResume();
	}

    @Override
    public void onStart()
	{
	super.onStart();
	}

    @Override
    protected void onStop()
	{
	super.onStop();
	}

    }
