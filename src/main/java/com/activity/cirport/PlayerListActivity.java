/*
 * Shows every stored player in a list. A tap opens that player for editing, and a long press
 * offers a YES/NO context menu for deleting them. The database helper is the source of truth:
 * onCreate, onResume and the delete path each reload the full player list from it and rebind the
 * adapter. This keeps the players field and the list rows in the same order, so a row position can
 * index players directly.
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
import app.player.PlayerData;
import app.player.PlayerDbHelper;
import app.player.PlayerListAdapter;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button backButton;
	private ListView listView;
	private PlayerListAdapter adapter;
	private ArrayList<PlayerData> players;
	private int selectedPosition = 0;
	private PlayerDbHelper database;
	
	@Override
	public void onClick(View view){
		if(view == backButton){
			finish();
		}
	}
	
	// コンテキストメニューが選択された時に呼び出されるメソッド
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// 選択された項目が何かを取得
		String itemString = item.getTitle().toString();
		// コンテキストメニューを開いた選手の位置を取得
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The long-pressed row position is used as an index into players, which holds because the
        // adapter was built from that same list.
        selectedPosition = menuInfo.position;
        // [YES]が選択された場合
		if(itemString.equals("YES")){
			// Deletes by the player's id, then reloads from the database rather than removing the
			// item locally, so the list reflects what was actually stored.
			database.deletePlayer(players.get(selectedPosition).id);
			players = database.getAllPlayers();
			adapter.setPlayers(players);
			// Setting the adapter again makes the ListView redraw with the reloaded rows.
			listView.setAdapter(adapter);
		}
		// NOの場合は何もせず終了
		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_list_ver2);

		getIntent().getExtras();
		
		database = new PlayerDbHelper(PlayerListActivity.this);
		players = database.getAllPlayers();
		adapter = new PlayerListAdapter(PlayerListActivity.this, players);
		
		listView = (ListView)findViewById(R.id.listView_player_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
        
		// リストビューにコンテキストメニューに表示したいViewをセットする
		registerForContextMenu(listView);
		
		ScoreCounter.increment(this, "PlayerListActivity");
		ScoreCounter.initCounter(this, "PlayerListActivity");
	}
	
	// リストビューの長押しで、コンテキストメニューが出力される
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("選手の情報を消去しますか?");
		// These titles are what onContextItemSelected compares against, so changing the text here
		// requires changing that comparison too.
		menu.add("YES");
		menu.add("NO");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// PlayerEditActivityを選手編集モードで遷移
		Intent intent = new Intent(PlayerListActivity.this, PlayerEditActivity_Demo.class);
		intent.putExtra("PLAYER_CREATE_KEY", false);
		// false tells the editor this is an existing player rather than a new one, and the
		// PlayerData at the tapped position travels as an extra.
		intent.putExtra("PLAYER_DATA_KEY", players.get(position));
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading here picks up edits made in the editor after returning. It also runs right
		// after onCreate, so the adapter built there is replaced at once.
		players = database.getAllPlayers();
		adapter = new PlayerListAdapter(this, players);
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
