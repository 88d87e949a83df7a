/*
 * Lets the user pick one of the saved teams and hands it back to the calling activity as the
 * result. It needs at least six stored teams; with fewer it shows a dialog whose OK closes the
 * screen, though the list is still built. Before the chosen team is returned, its placeholder
 * names are blanked.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

public class TorneZaSetListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Button backButton;
	private ArrayList<TorneZa> presetTeams;
	private ListView listView;
	private TorneZaListAdapter adapter;
	private TorneZaDbHelper database;
	
	private void showNoTeamDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("チーム設定");
		dialogBuilder.setMessage("チーム編成が行われていません。トップメニューの[設定/その他]から選手データを作成し、チーム編成を行ってください。");
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing here ends the picker without setting a result, so the caller receives no
				// team.
				finish();
			}
		});
		dialogBuilder.show();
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
		setContentView(R.layout.activity_preset_team_set_list_ver2);
		
		getIntent().getExtras();
		
		// チームデータを取得する
		database = new TorneZaDbHelper(TorneZaSetListActivity.this);
		presetTeams = database.getAllPresetTeams();
		
		// 6チーム登録されていないとエラー
		if(presetTeams.size() < 6){
			showNoTeamDialog();
		}

		listView = (ListView)findViewById(R.id.listView_preset_team_set_list);
		adapter = new TorneZaListAdapter(this, presetTeams);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
		 
		ScoreCounter.increment(this, "TorneZaSetListActivity");
		ScoreCounter.initCounter(this, "TorneZaSetListActivity");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// 未設定を除外する
		for(int i = 0; i < presetTeams.get(position).playerNames.size(); i++){
			// Both the 未設定 placeholder and a single space become empty strings, so the caller sees
			// unfilled slots as "".
			if(presetTeams.get(position).playerNames.get(i).equals("未設定")){
				// This edits the in-memory list only; nothing is written back to the database.
				presetTeams.get(position).playerNames.set(i, "");
			}
			if(presetTeams.get(position).playerNames.get(i).equals(" ")){
				presetTeams.get(position).playerNames.set(i, "");
			}
		}

		// 選択された選手チームを持って親のアクティビティに戻る
		Intent intent = new Intent();
		// The team is returned under PRESET_DATA_KEY with RESULT_OK. The caller must have started
		// this screen for a result to receive it.
		intent.putExtra("PRESET_DATA_KEY", presetTeams.get(position));
		setResult(RESULT_OK, intent);
		finish();
		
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
	
	/* メニューの処理 */
	// オプションメニューボタン押下時に呼び出される
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
