/*
 * Lists per-player statistics built from stored match records and lets the user open or delete an
 * entry. On creation it reads all match records from one of two databases, rebuilds the player
 * table from them and shows its rows. A tap opens PersonalStatsActivity with the tapped record. A
 * long press opens a context menu whose YES item asks for confirmation, deletes the row by id and
 * reloads the list.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.kendo.stats.MatchRecord2;
import app.kendo.stats.PersonalStatsAdapter;
import app.kendo.stats.PlayerInfoDbHelper;
import app.kendo.stats.PlayerStats;
import app.kendo.stats.ResultDatabase;
import app.kendo.stats.ScoreDbHelper;

import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;

public class PersonalStatsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button                   backButton;
	private ListView                         listView;
	private PlayerInfoDbHelper           recordStore;
	private ArrayList<PlayerStats>           records;
	private PersonalStatsAdapter               recordAdapter;
	/**
	 * Position of the long-pressed row, saved in onContextItemSelected so the dialog callback can
	 * read it later.
	 */
	private int                        selectedIndex  = 0;
	private CirportApplication		   app;
	private ArrayList<MatchRecord2>  recordList;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
        // The menu items have no ids, so the choice is told apart by its title; only YES opens a
        // dialog, and NO just returns true.
        String title = item.getTitle().toString();        
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes records directly, because the adapter is built from that same
        // list.
        selectedIndex = info.position;
		if (title.equals("YES")) {
	        AlertDialog.Builder alertDlg = new AlertDialog.Builder(PersonalStatsListActivity.this);
		    alertDlg.setTitle(R.string.sure);
		    alertDlg.setMessage(records.get(selectedIndex).playerName + " will be deleted\n"+ getString(R.string.sure));
		    alertDlg.setPositiveButton(R.string.yes,
		            								new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		        		// Deletes by the record's id, then refreshList reloads from the database
		        		// so list positions match the table again.
		        		recordStore.deleteById(records.get(selectedIndex).id);
		            	refreshList();
		            }
		        });
		    alertDlg.setNegativeButton(R.string.no,
		            								new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
			        	// Cancel
		            }
		        });
	        alertDlg.show();
        }
        return true;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_stats_list_ver2);
        // Keeps the screen on while this list is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	Bundle extras = getIntent().getExtras();
    	app = (CirportApplication)getApplication();
    	// The match records come from one of two stores, chosen by app.isDbUpdated. Either way
    	// each (team, player) pair is tallied into the player records before they are read.
    	if (app.isDbUpdated()) {
	    	recordList = (new ResultDatabase(this)).selectAll();
    	} else {
	    	recordList = (new ScoreDbHelper(this)).selectAllRecords();
    	}
    	recordStore = new PlayerInfoDbHelper(this); 
    	recordStore.replaceAll(MatchRecord2.collectPlayerPairs(recordList), recordList);
    	records = recordStore.selectAll();
    	recordAdapter = new PersonalStatsAdapter(this, records);
    	listView = (ListView) findViewById(R.id.listView_personal_stats_list);
    	listView.setAdapter(recordAdapter);
    	listView.setOnItemClickListener(this);
    	backButton = (Button) findViewById(R.id.button_titleBar_back);
    	backButton.setOnClickListener(this);
    	// Long presses on list rows open the menu built in onCreateContextMenu.
    	registerForContextMenu(listView);
    	ScoreCounter.increment(this, "PersonalStatsListActivity");
    	ScoreCounter.initCounter(this, "PersonalStatsListActivity");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);
	   menu.setHeaderTitle("記録を消去しますか?");
	   menu.add("YES");
	   menu.add("NO");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PersonalStatsActivity.class);
		// The PlayerStats record travels as an intent extra, so it must be Serializable or
		// Parcelable.
		intent.putExtra("PERSONAL_STATS", records.get(position));
		startActivity(intent);
	}
	
	private void refreshList() {
		records = null;
    	// A new adapter is built over the fresh list instead of notifying the old one, because
    	// records now points to a different list.
    	records = recordStore.selectAll();
    	recordAdapter = new PersonalStatsAdapter(this, records);
    	listView.setAdapter(recordAdapter);
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton)	finish();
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
}
