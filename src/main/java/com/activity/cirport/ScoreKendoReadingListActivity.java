/*
 * Lists saved team results and opens one for reading. onCreate only wires the views; onResume
 * loads the records from the store that the application flag selects and rebuilds the adapter. The
 * same records list backs the adapter and is sent whole to ScoreKendoReadingActivity, so a tapped
 * position indexes the list the next screen receives.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.kendo.stats.MatchListAdapter;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;

import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.ArrayList;

/**
 * Lists the team results stored on the device, newest first; a tap opens ScoreKendoReadingActivity
 * with the whole list and the tapped position.
 */
public class ScoreKendoReadingListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private ListView listView;
	private ArrayList<MatchRecord2> records = new ArrayList<MatchRecord2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_kendo_reading_list);

		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
	}

	// Read again on every return, so edits and deletions made on the result screen show.
	@Override
	protected void onResume() {
		super.onResume();

		// isDbUpdated picks the store: ResultDatabase when set, otherwise the older ScoreDbHelper,
		// so the screen reads from whichever one holds the records.
		if(((CirportApplication)getApplication()).isDbUpdated()){
			records = new ResultDatabase(this).selectAll();
		}else{
			records = new ScoreDbHelper(this).selectAllRecords();
		}
		listView.setAdapter(new MatchListAdapter(this, records));
	}

	@Override
	public void onClick(View view) {
		if(view == backButton){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ScoreKendoReadingActivity.class);
		// The whole list goes into the Intent as a Serializable, so its size bounds what the
		// Intent can carry.
		intent.putExtra("SAVE_DATA", records);
		intent.putExtra("POSITION_KEY", position);
		startActivity(intent);
	}
}
