/*
 * Offers the teams to switch to and hands the tapped row back to the caller through setResult.
 * onCreate builds the names from the session and CirportApplication.devices, and onItemClick
 * returns the raw position, leaving the caller to map it to a team.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.model.Team;

import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the teams to switch to and returns the tapped position as SELECT_TEAM. For a subscriber
 * position 0 is the personal account and the teams follow; otherwise the teams start at 0.
 */
public class SelectTeamActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Button backButton;

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent data = new Intent();
		// The position is raw, not a team index: with a subscription, 0 means the default entry
		// and device i is at i + 1.
		data.putExtra("SELECT_TEAM", position);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_team);

		backButton = (Button) findViewById(R.id.button_titleBar_back);
		backButton.setOnClickListener(this);

		List<String> names = new ArrayList<>();
		var session = CirportApplication.getInstance().session;
		if (session != null && session.hasActiveSubscription())
		{
			names.add(Team.createDefault().name);
		}
		// Devices follow in their stored order, so after the optional first entry each position
		// maps back to the device with the same index.
		for (Team team : CirportApplication.getInstance().devices)
		{
			names.add(team.name);
		}

		ListView list = (ListView) findViewById(R.id.listView_select_team);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}
}
