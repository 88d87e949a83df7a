/*
 * Lists the saved teams and guarantees at least six slots by inserting placeholder teams when
 * fewer exist. A tap opens the team in TorneZaEditActivity, and a long press with YES blanks that
 * slot instead of deleting it. Each change goes to the database first and the list is then
 * reloaded. onResume reloads again, so edits made in the editor appear on return.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.torneza.TorneZa;
import app.torneza.TorneZaDbHelper;
import app.torneza.TorneZaListAdapter;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;

public class TorneZaListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button backButton;
	private ListView listView;
	private TorneZaListAdapter adapter;
	private TorneZaDbHelper database;
	private ArrayList<TorneZa> presetTeams;
	
	// 登録されたチームが6チームに満たない場合、6チームになるように空のデータを挿入する
	private void fillEmptyPresetTeams(){
		int teamCount = presetTeams.size();
		// Each placeholder gets seven 未設定 names and -1 ids, so TorneZaEditActivity reads it as a
		// Seven team with no name.
		int playerCount = 7;
		
		// 空のデータテンプレート
		ArrayList<String> playerNames = new ArrayList<String>();
		ArrayList<Integer> playerIds = new ArrayList<Integer>();
		for(int p = 0; p < playerCount; p++){
			playerNames.add("未設定");
			playerIds.add(Integer.valueOf(-1));
		}
		// 登録済みのチームから6つになるように未設定チームを追加
		while(teamCount < 6){
			// teamCount++ を先に行うことで、ID番号が1から始まる
			final TorneZa newTeam = new TorneZa(++teamCount, "未設定", playerNames, playerIds, "", "");
			database.insertTorneZaData(newTeam);
		}
		
		// Reloads so presetTeams reflects what the database holds after the inserts.
		presetTeams = database.getAllPresetTeams();
	}
	
	@Override
	public void onClick(View view){
		if(view == backButton){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset_team_list2);
		
		getIntent().getExtras();
		
		// チームデータを取得し、6チームに満たない場合は空のチームを登録する
		database = new TorneZaDbHelper(TorneZaListActivity.this);
		presetTeams = database.getAllPresetTeams();
		if(presetTeams.size() < 6){
			fillEmptyPresetTeams();
		}
		
		listView = (ListView)findViewById(R.id.listView_preset_team_list);
		// No adapter is set here; onResume, which runs after onCreate, binds the loaded teams.
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
        
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
		
		ScoreCounter.increment(this, "TorneZaListActivity");
		ScoreCounter.initCounter(this, "TorneZaListActivity");
	}
	
	// リストビューの長押しで、コンテキストメニューが出力される
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("選手の情報を消去しますか?");
		// These titles are matched by onContextItemSelected, so the text here must stay identical
		// to that comparison.
		menu.add("YES");
		menu.add("NO");
	}

	// YES empties the long-pressed slot: the six slots stay, its team and players become 未設定
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle().toString().equals("YES")) {
			TorneZa team = presetTeams.get(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
			team.teamName = "未設定";
			for (int i = 0; i < team.playerNames.size(); i++) {
				team.playerNames.set(i, "未設定");
			}
			database.updateTorneZaData(team);
			// Reloading after the write keeps the positions in presetTeams aligned with the
			// rebuilt adapter.
			presetTeams = database.getAllPresetTeams();
			listView.setAdapter(new TorneZaListAdapter(this, presetTeams));
		}
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// TorneZaEditActivityを遷移
		Intent intent = new Intent(TorneZaListActivity.this, TorneZaEditActivity.class);
		// The team at the tapped position is passed under the key the editor reads. The editor
		// saves to the database, and onResume reloads the list on return.
		intent.putExtra("PRESET_DATA_KEY", presetTeams.get(position));
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		presetTeams = database.getAllPresetTeams();

		adapter = new TorneZaListAdapter(this, presetTeams);
		listView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/* メニューの処理 */
	// オプションメニューボタン押下時に呼び出される
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
