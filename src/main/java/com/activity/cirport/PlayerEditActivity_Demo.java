/*
 * Creates a new player or edits an existing one, with a name and a gender. The intent picks the
 * mode: PLAYER_CREATE_KEY defaults to create, and in edit mode PLAYER_DATA_KEY supplies the record
 * whose fields are prefilled. A text watcher tracks whether the name is empty and posts a message
 * to a handler that enables or disables the save button, while the radio group sets the gender.
 * Save inserts a new row or updates the passed record, then shows a confirmation whose OK closes
 * the screen only in edit mode.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.activity.BaseActivity;
import app.player.PlayerData;
import app.player.PlayerDbHelper;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

public class PlayerEditActivity_Demo extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, TextWatcher{

	private EditText              nameEdit;	
	private Button                  backButton;
	private Button                  saveButton; 
	private Spinner                genderSpinner;
	private RadioGroup             radiogroup;
	/**
	 * Entries 1 and 2 are the values that fillFields and onItemSelected compare against.
	 */
	private String[]               genders =  {"選択してください", "男性", "女性"};
	private String        playerName       = "";
	/**
	 * Gender saved if no radio button change is reported before saving.
	 */
	private String           selectedGender       = "男性";
	private boolean                          nameEntered  = false;
	private boolean                         createMode  = true;
	private Handler             validationHandler;
	private PlayerDbHelper                   playerDatabase;
	private PlayerData                       playerData;
	/**
	 * Static, so every instance shares it. onCreate resets it to 1, and onItemSelected then
	 * ignores the first selection event, which a spinner fires when it is laid out.
	 */
	static int                          spinnerEventCount;
	
	private void fillFields(){
		if(playerData != null){
			nameEdit.setText(playerData.playerName);
			// gender must be non-null; any value other than entry 1, including an empty string,
			// checks the second radio button.
			if(playerData.gender.equals(genders[1])){
				radiogroup.check( R.id.radio_player_edit_gender_man );
			}else{
				radiogroup.check( R.id.radio_player_edit_gender_woman );
			}
		}
	}
	
	private void initViews(){
		radiogroup = (RadioGroup) findViewById(R.id.radioGroup_player_edit_gender);
		radiogroup.setOnCheckedChangeListener(this);
		
		nameEdit = (EditText) findViewById(R.id.editText_player_edit_player_name);
		saveButton = (Button)findViewById(R.id.button_toolbar_right);
		// In create mode saving starts disabled until a name is typed; in edit mode it stays
		// enabled because the name is prefilled.
		if(createMode)saveButton.setEnabled(false);
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Only the name field's own Editable is handled, compared by identity.
		if(s == nameEdit.getText()){
			if( s.toString().length() != 0){
				nameEntered = true;
			}else{
				nameEntered = false;
			}
			// An empty message is enough, since the handler reads nameEntered itself.
			validationHandler.obtainMessage().sendToTarget();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Gender is taken from the checked button's displayed text, so the stored value is
		// whatever that label shows.
		RadioButton genderButton = (RadioButton)findViewById( checkedId );
		selectedGender = genderButton.getText().toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_player_edit_ver2);
       
        Bundle extras = getIntent().getExtras();
    	if(extras != null){
    		// Without this extra the screen stays in create mode.
    		createMode = getIntent().getBooleanExtra("PLAYER_CREATE_KEY", true);
    		playerData = (PlayerData)getIntent().getSerializableExtra("PLAYER_DATA_KEY");
    	}
		initViews();
       
    	if(!createMode){
            fillFields();
            // In edit mode the name counts as entered before any typing, which keeps the save
            // button consistent with the prefilled field.
            nameEntered = true;
    	}
                    
        spinnerEventCount = 1;
               
		// Added after fillFields, so setting the prefilled name posts no validation message.
		nameEdit.addTextChangedListener(this);
               
		saveButton.setOnClickListener(this);

		// Enables the save button only while a name is entered
		validationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( nameEntered ) {
					saveButton.setEnabled(true);
				}else{
					saveButton.setEnabled(false);
				}
			}
		};

		playerDatabase = new PlayerDbHelper(this);
		ScoreCounter.increment(this, "PlayerEditActivity_Demo");
		ScoreCounter.initCounter(this, "PlayerEditActivity_Demo");
		
	}
	
	@Override
	public void onClick(View v) {
		// 選手情報の保存 or 更新
		if( v == saveButton ) {
			playerName = nameEdit.getText().toString();
			if(createMode){
				// A new player is stored with empty strings and zero values in every field except
				// name and gender.
				playerDatabase.insertPlayer(playerName, "", selectedGender, "", "", 0.0F, 0.0F, "", "");
			}else{
				if(playerData != null){
					playerData.playerName = playerName;
					playerData.gender = selectedGender;
					playerDatabase.updatePlayerData(playerData);
				}
			}
		    AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		    alertDlg.setTitle("登録");
		    alertDlg.setMessage("選手情報を登録しました。");
		    alertDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {	
		        	// In create mode the screen stays open after OK, and the name field keeps its
		        	// text.
		        	if(!createMode)	finish();				
		        }
		    });
		    alertDlg.show();
		}else if(v == backButton) {
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		// The check uses a count above 1 because onCreate sets the count to 1 and the first event
		// only raises it to 2.
		if(spinnerEventCount > 1){
		    if(parent == genderSpinner){
			    selectedGender = genderSpinner.getSelectedItem().toString();
			    if(selectedGender.equals(genders[1])){
			    }else if(selectedGender.equals(genders[2])){
			    }
		    }	
		    validationHandler.obtainMessage().sendToTarget();
		}else{
			spinnerEventCount++;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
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
