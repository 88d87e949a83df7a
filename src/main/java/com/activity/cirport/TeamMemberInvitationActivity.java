/*
 * Sends a team invitation for the text typed into the field and, on success, adds the returned
 * member to the session's team. submitInvite uses inviteTeamMember when the account has no active
 * subscription and no team members, and webInviteTeamMember otherwise; both answer in
 * inviteCallback. The callback accepts only an answer with a friend object holding both name and
 * id, adds that member, calls updateTeam and shows a success dialog. Any other outcome shows the
 * invite error dialog.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.model.FireUtil;
import app.model.Team;
import app.model.UserAccount;

import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

public class TeamMemberInvitationActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText inputField;
    
    private Button backButton;
    private Button sendButton;
    
    private TextView errorText;
    
    private Team team;
    
	/**
	 * Activity生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

    	// ソフトウェアキーボードを常に隠す
    	getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		
    	// リソースバンドルを読み込む
        setContentView(R.layout.activity_team_member_invitation);
       
        // インテントパラメータを解凍
        getIntent().getExtras();

        // ビュー設定
        findViews();
       
        // The invitation screen and the member list both take the team from session.info.settings.
        team = CirportApplication.getInstance().session.info.settings;

    }   
    

/**
	 * アクティビティ開始
	 */
@Override
public void onStart()
{// スーパークラス
    super.onStart();
}

/**
	 * アクティビティ再開
	 */
@Override
protected void onResume()
    {// スーパークラス
        super.onResume();	   
    }

@Override protected void onPause() { super.onPause(); }

/**
	 * アクティビティ停止
	 */
@Override
protected void onStop()
    {// スーパークラス
        super.onStop();
        
    }

/**
	 * アクティビティ破棄
	 */
@Override
public void onDestroy()
    {// スーパークラス
        super.onDestroy();
    }

    private FireUtil.JsonCallback inviteCallback = new FireUtil.JsonCallback() {
		
    		@Override
		public void onResult(JsonObject json, Exception exception) {
    			detachPresenter();
    			
    			// An exception, a null answer or a missing friend key all fall through to the
    			// error dialog below.
    			if (exception == null && json != null && json.has("friend")) {
	    			JsonObject friend = json.getAsJsonObject("friend");
	        		
	    			// A friend without both name and id is also treated as a failed invite.
	    			if (friend.has("name") && friend.has("id")) {
	    				String id = friend.get("id").getAsString();
	    				String name = friend.get("name").getAsString();
	    				
	    				team.addNamedMember(id, name);
	    				
	    				// The member is added locally before updateTeam is called, so the member
	    				// list shows it when it resumes.
	    				updateTeam(team);

	    				showInviteSuccess();
	    				// Returning here keeps the error dialog below from showing after a
	    				// success.
	    				return;
	    			}
    			}
    			showInviteError();
    		}
	};

private void showInviteError() {
		Dialogs.showInviteErrorDialog(this);
}
	
private void submitInvite() {
	// The error label is hidden again at the start of each send.
	errorText.setVisibility(View.GONE);
	
	String text = inputField.getText().toString();
	
	UserAccount userAccount = CirportApplication.getInstance().session;
	// The input is sent as an id only while the account has no active subscription and no team
	// members; otherwise it is sent as a name.
	if (!userAccount.subscription.isAnyActive() && !userAccount.hasTeamMembers()) {
		// まだチームプランに入っていない場合
		inviteFriendById(text);
	} else {
		inviteFriendByName(text);
	}
}
	
	
	
	private void inviteFriendByName(final String name) {
		// The request is sent before the presenter is shown, and inviteCallback hides it when the
		// answer arrives.
		FireUtil.webInviteTeamMember(team, name, inviteCallback);

		// ステータスバーを表示
		attachPresenter();
	}
	
    private void inviteFriendById(final String id) {
		FireUtil.inviteTeamMember(team, id, inviteCallback);

		// ステータスバーを表示
		attachPresenter();
	}
	// ************************************************************
	// * ビュー設定
	// ************************************************************
	private void findViews()
	    {
		inputField = (EditText)findViewById( R.id.editText );

		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
		sendButton = (Button)findViewById(R.id.button_toolbar_right);
		sendButton.setOnClickListener(this);
		
		errorText = (TextView)findViewById( R.id.textView );
		// The error label starts hidden.
		errorText.setVisibility(View.GONE);
	    }
	
private void showInviteSuccess() {
		Dialogs.showInviteSuccessDialog(this);
}
 		
	// *******************************************
    // * イベントハンドラ Routines
    // *******************************************

@Override public void onClick(View v) {
		// Send starts the invite; back closes the screen without setting a result.
		if (v == sendButton) {
				// 招待実行
				submitInvite();
        } else if (v == backButton) {
        		// 終了
        	finish();
        }
    }
}
