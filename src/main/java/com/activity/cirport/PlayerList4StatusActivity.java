/*
 * Shows the players of one team and opens their statistics. onCreate reads TEAM_NAME_KEY, filters
 * the matches held in CirportApplication.items through MatchQueries.collectPlayerNames, and binds
 * the names to a plain list. The same playerNames list backs the adapter and the tap handler, so a
 * tapped position indexes straight into it.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.kendo.stats.MatchQueries;

import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.ArrayList;

/**
 * Lists the players of the team chosen on TeamListActivity (Player mode), taken from the matches
 * handed over in CirportApplication.items. A tap opens that player's statistics.
 */
public class PlayerList4StatusActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private String teamName;
	private ArrayList<String> playerNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_list4_status);

		teamName = getIntent().getStringExtra("TEAM_NAME_KEY");
		// Copying into an ArrayList gives a list that can go into an Intent as a Serializable and
		// keeps one fixed order for both the adapter and get(position).
		playerNames = new ArrayList<>(MatchQueries.collectPlayerNames(CirportApplication.getInstance().items, teamName));

		((TextView) findViewById(R.id.textView_team_name)).setText(teamName);
		ListView listView = (ListView) findViewById(R.id.listView_player_list);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, playerNames));
		listView.setOnItemClickListener(this);
		backButton = (Button) findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalStatsActivity_Ver2.class);
		intent.putExtra("TEAM_NAME_KEY", teamName);
		intent.putExtra("PLAYER_NAME_KEY", playerNames.get(position));
		// Sends the whole list with the chosen name, so the statistics screen receives every
		// player of the team, not just the tapped one.
		intent.putExtra("PLAYER_LIST_KEY", playerNames);
		startActivity(intent);
	}
}
