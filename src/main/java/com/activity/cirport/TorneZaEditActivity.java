/*
 * Edits one saved team: a team name and up to seven player slots, each chosen from a spinner
 * listing every stored player. onCreate reads the team from the intent, creates the spinners and
 * fills them with a shared adapter whose first entry is 未設定. It then preselects each slot by
 * matching stored names. The game format, taken from the stored slot count or later from the
 * format dialog, controls how many spinners are visible. Saving reads the name and visible
 * selections back into the same team object and writes it with updateTorneZaData, and either
 * result dialog closes the screen on OK.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.activity.BaseActivity;
import app.player.PlayerData;
import app.player.PlayerDbHelper;
import app.torneza.TorneZa;
import app.torneza.TorneZaDbHelper;
import com.calnevel.view.KendoScoreView.GameFormat;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.util.ArrayList;

public class TorneZaEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher{
	
	private Button confirmButton, backButton;
	private Button changeFormatButton;
	private EditText teamNameEdit;
	private ArrayList<PlayerData> players;
	
	/**
	 * Filled in spinnerIds order by initViews, so index i here is slot i on screen and in
	 * torneZa.playerNames.
	 */
	private ArrayList<Spinner> spinners = new ArrayList<Spinner>();
	private int spinnerIds[] ={
			R.id.spinner_preset_team_edit_player1,
			R.id.spinner_preset_team_edit_player2,
			R.id.spinner_preset_team_edit_player3,
			R.id.spinner_preset_team_edit_player4,
			R.id.spinner_preset_team_edit_player5,
			R.id.spinner_preset_team_edit_player6,
			R.id.spinner_preset_team_edit_player7
	};
	
	private PlayerDbHelper playerDatabase;
	private TorneZaDbHelper torneZaDatabase;
	private TorneZa torneZa;
	/**
	 * Stays Five until loadTorneZa derives it from the stored team or the format dialog changes
	 * it.
	 */
	private GameFormat format = GameFormat.Five;
	
	private void refreshSpinnerVisibility(){
		if(format == GameFormat.Three){
			// setVisibleSpinners shows indices 0 through count, so 2 shows three spinners, 4 shows
			// five and 6 shows all seven.
			setVisibleSpinners(2);
		}else if(format == GameFormat.Five){
			setVisibleSpinners(4);
		}else{
			setVisibleSpinners(6);
		}
	}
	
	// 表示中のスピナーで選択されている選手名を取得
	private ArrayList<String> getSelectedPlayers(){
		ArrayList<String> selectedPlayers = new ArrayList<String>();
		// Only spinners that are both within format.getPlayerCount() and visible are read. A slot
		// left on the first entry contributes the literal 未設定 string.
		for(int i = 0; i < format.getPlayerCount(); i++){
			final Spinner spinner = spinners.get(i);
			if(spinner.getVisibility() == View.VISIBLE){
				selectedPlayers.add(spinner.getSelectedItem().toString());
			}
		}
		
		return selectedPlayers;
	}
	
	private void saveTorneZa(){
		torneZa.teamName = teamNameEdit.getText().toString();
		torneZa.playerNames = getSelectedPlayers();

		// A return of -1 from updateTorneZaData is treated as failure, and any other value counts
		// as saved.
		if(torneZaDatabase.updateTorneZaData(torneZa) != -1){
			showSavedDialog();
		}else{
			showSaveFailedDialog();
		}
	}

	// presetTeamの内容をスピナーとチーム名欄に反映する
	private void loadTorneZa(){
		int playerSize = players.size();
		for(int i = 0; i < torneZa.playerNames.size(); i++){
			for(int p = 0; p < playerSize; p++){
				// Names are compared as strings, and the spinner index is p+1 because index 0
				// holds 未設定. If two players share a name the later one wins, and an unmatched name
				// leaves the spinner on 未設定.
				if(players.get(p).playerName.equals(torneZa.playerNames.get(i))){
					spinners.get(i).setSelection(p+1);
				}
			}
		}

		// 未設定 marks a team that has no name yet, so the field stays empty and the confirm button
		// is disabled below.
		if(!torneZa.teamName.equals("未設定")){
			teamNameEdit.setText(torneZa.teamName);
		}
    	if(teamNameEdit.getText().toString().length() != 0){
			confirmButton.setEnabled(true);
    	}else{
    		confirmButton.setEnabled(false);
    	}
    	
    	// 登録人数から試合形式を判定する
		if(torneZa.playerNames.size() == 3){
			format = GameFormat.Three;
		}else if(torneZa.playerNames.size() == 7){
			format = GameFormat.Seven;
		}else{
			format = GameFormat.Five;
		}
		refreshSpinnerVisibility();

	}
	
	// プレイヤーデータをスピナーにセットする
	private void populateSpinners(){
		int size = players.size();
		// One extra slot holds the leading 未設定 entry, so player i appears at index i+1.
		String[] names = new String[size+1];
		names[0] = "未設定";
		for(int i = 0; i < size; i++){
			names[i+1] = players.get(i).playerName;
		}
		// スピナーのアダプタを生成して選手名をセットする
		ArrayAdapter<String> adapter
		 = new ArrayAdapter<String>(TorneZaEditActivity.this, R.layout.spinner_player_item, names);
		
		// スピナーを初期化
		for(Spinner s : spinners){
			// All spinners share one adapter, since each offers the same choices.
			s.setAdapter(adapter);
		}
	}
	
	private void setVisibleSpinners(int count){
		for(int i = 0; i < spinners.size(); i++){
			// Using <= rather than < makes count the last visible index, not the number of
			// spinners shown.
			if(i <= count){
				spinners.get(i).setVisibility(View.VISIBLE);
			}else{
				spinners.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	private void initViews(){
		// スピナーを初期化
		for(int i = 0; i < 7; i++){
			// Exactly seven ids are looked up, matching spinnerIds, and listeners are attached
			// before the spinners are filled.
			final Spinner s = (Spinner)findViewById(spinnerIds[i]);
			s.setOnItemSelectedListener(this);
			spinners.add(s);
		}
		
		teamNameEdit = (EditText)findViewById(R.id.editText_preset_team_edit_team_name);
		
		confirmButton = (Button)findViewById(R.id.button_toolbar_right);
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		changeFormatButton = (Button)findViewById(R.id.button_change_format);
		
		backButton.setOnClickListener(this);
		teamNameEdit.addTextChangedListener(this);
		confirmButton.setOnClickListener(this);
		changeFormatButton.setOnClickListener(this);
	}
	
	AlertDialog.Builder dialogBuilder;

	private void showSaveFailedDialog(){
		// The builder is kept in a field and replaced on every dialog. OK closes the editor even
		// after a failed save, so the user must reopen the team to retry.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("登録");
		dialogBuilder.setMessage("チームの登録に失敗しました。申し訳ありませんがもう一度やり直してください。解決しない場合、お手数ですが[contact@example.com]までご連絡ください。");
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		//ダイアログの表示開始
		dialogBuilder.show();
	}
	
	private void showSavedDialog(){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("登録");
		dialogBuilder.setMessage("チームを登録しました。");
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		//ダイアログの表示開始
		dialogBuilder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset_team_edit_v2);
		
		// ソフトキーボードが自動で出てこないようにする（フォーカスが当たっても無視）
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// torneZa is set only when extras exist. loadTorneZa dereferences it, so this
			// screen requires a PRESET_DATA_KEY extra.
			torneZa = (TorneZa)getIntent().getSerializableExtra("PRESET_DATA_KEY");
		}
		
		torneZaDatabase = new TorneZaDbHelper(TorneZaEditActivity.this);
		playerDatabase = new PlayerDbHelper(TorneZaEditActivity.this);
		players = playerDatabase.getAllPlayers();
		
		// 選手が登録されていない場合はエラーダイアログを表示して終了する
		if(players.size() == 0){
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("チーム編成");
			dialogBuilder.setMessage("選手情報が登録されていません。初めに選手情報を登録してください。");
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("AlertDialog", "Positive which :" + which);
	                finish();
				}
			});
			//ダイアログの表示開始
			dialogBuilder.show();
		}
		

		// Order matters. initViews fills spinners, populateSpinners needs those spinners, and
		// loadTorneZa's setSelection needs the adapter entries to exist.
		initViews();
		populateSpinners();
		
		// presetTeamに保存されている情報をスピナーに読み込む
		loadTorneZa();
		
		ScoreCounter.increment(this, "TorneZaEditActivity");
		ScoreCounter.initCounter(this, "TorneZaEditActivity");
	}

	@Override
	// 変更後に呼び出し
	public void afterTextChanged(Editable s) {
		// Reacts only when the changed Editable belongs to the team name field, keeping the
		// confirm button disabled while the name is empty.
		if(s == teamNameEdit.getText()){
	    	if(s.toString().length() != 0){
				confirmButton.setEnabled(true);
	    	}else{
    		confirmButton.setEnabled(false);
	    	}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onClick(View view) {
		if(view == confirmButton){
			// Saving is reachable only while confirm is enabled, that is, while the name field is
			// non-empty.
			saveTorneZa();
		}else if(view == backButton){
			finish();
		}else if(view == changeFormatButton){
			showFormatDialog();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
		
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
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	public void showFormatDialog(){

		// 試合形式を選択するダイアログ
    	final Resources resource = getResources();
    	
    	// The item order here defines the which values in the click handler: 0 is Three, 1 is
    	// Five, 2 is Seven and 3 is cancel.
    	final String[] formatList ={
    			resource.getString(R.string.game_format_three_players),
    			resource.getString(R.string.game_format_five_players),
    			resource.getString(R.string.game_format_seven_players),
    			resource.getString(android.R.string.cancel)
    	};
    	
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TorneZaEditActivity.this);
    	dialogBuilder.setTitle(resource.getString(R.string.change_game_format_message));
    	dialogBuilder.setItems(formatList, new DialogInterface.OnClickListener(){

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			
    			// キャンセルの場合
    			if(which == 3){
    				// Cancel leaves the format and the visible spinners unchanged.
    				return;
    			}
    			if(which == 0){
    				format = GameFormat.Three;
    			}else if(which == 1){
    				format = GameFormat.Five;
    			}else if(which == 2){
    				format = GameFormat.Seven;
    			}
    			// Changing the format only hides or shows spinners. Hidden spinners keep their
    			// selections but are left out of the next save by getSelectedPlayers.
    			refreshSpinnerVisibility();
    		}
    		
    	});
    	
    	dialogBuilder.show();

	}
}
