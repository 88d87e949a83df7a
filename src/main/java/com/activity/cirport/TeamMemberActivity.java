/*
 * Shows the members of the session's team in a ListView, removes a member after a long press and
 * Yes, and opens the invitation screen from the add button. team comes from session.info.settings,
 * and its members list is both the adapter's data and what loads and removals change. loadMembers
 * replaces team.members with the answer from FireUtil.fetchTeamMembers. Removal uses
 * webRemoveTeamMember when the team has a plan name and removeTeamMember otherwise, then drops the
 * row at selectedPosition on success; the team creator is refused.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.adapter.MemberListAdapter;
import app.model.FireUtil;
import app.model.Member;
import app.model.Team;
import app.model.UserAccount;

import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

public class TeamMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Returns true without adding any items, so the options menu is empty.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        	return true;
    }

		// ビュー
		private ListView memberList;
		
		private Button backButton;
		private Button addButton;
		
	// アダプタ
    private MemberListAdapter memberAdapter;
    
    // チーム情報
    private Team team;

    // パラメータ
    private int selectedPosition = -1;
    
    
	/**
	 * Activity生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // リソースバンドルを読み込む
        setContentView(R.layout.activity_team_member);
        
        // インテントパラメータを解凍
        getIntent().getExtras();
        
   		
        // ビュー設定
        findViews();
        
        // team must be set before setupAdapter, because the adapter is built from team.members.
        team = CirportApplication.getInstance().session.info.settings;
        
        // ListAdapter初期化
		setupAdapter();
		
        // The adapter is already bound when the load answers, so its refreshList only has to hand
        // over the new members.
        loadMembers();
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
        // Rebinding on each resume picks up members added by the invitation screen, which adds
        // them to the team it reads from session.info.settings.
        super.onResume();
        
        // リストを再設定
		refreshList();

        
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

// *******************************************
    // * 追加クライアントルーチン
    // *******************************************

    // ****************************************
	// * メンバー一覧読み込み
    // ****************************************
	/**
	 * チームのメンバー一覧を読み込む
	 */
	private void loadMembers() {
        	UserAccount userAccount = CirportApplication.getInstance().session;
        	team = userAccount.info.settings;
        		
        	// When there is no session, no request is sent and the presenter is never shown.
        	if (userAccount != null) {
        			FireUtil.JsonCallback loadCallback = new FireUtil.JsonCallback() {
				@Override public void onResult(JsonObject json, Exception exception) {
                		// ロードインジケータを消す
                		detachPresenter();

                		// An exception, an empty answer or an "error" key count as a failed load. The members
                		// stay as they were.
                		if (exception != null) {
                			// String.valueOf keeps the log call from failing when the exception
                			// has no message.
                			Log.e("TeamMemberActivity", String.valueOf(exception.getMessage()));
                			showLoadError();
                		}
                		else if (json == null || json.has("error")) {
                			showLoadError();
                		}
                		else {
                				// A successful answer without a members key leaves the list
                				// unchanged.
                				if (json.has("members")) {
                					// The parsed array replaces team.members, so refreshList is
                					// needed to pass the new list to the adapter.
                					team.members = Member.fromJsonArray(json.getAsJsonArray("members"));
                					
                					refreshList();
                				}
                		}
                	}
			};
	        
			
        		// ロードインジケータを表示
	    		attachPresenter();
        			FireUtil.fetchTeamMembers(userAccount.info.settings, loadCallback);
        }
	}
	
	private void showLoadError() {
		Dialogs.showLoadErrorDialog(this);
	}

	private void showRemoveError() {
		Dialogs.showRemoveErrorDialog(this);
	}


	// *******************************************
    // * Team Plan関連
    // *******************************************
	// ****************************************
	// * リストリフレッシュ
    // ****************************************
	private void refreshList() {
    		// メンバーリストをアダプタにバインド
		memberAdapter.setMembers(team.members);
		
    	// リスト取得完了、アダプタ再設定
		memberAdapter.notifyDataSetChanged();
		// invalidateViews forces visible rows to redraw even where their positions did not change.
		memberList.invalidateViews();	
	}
	
    // ****************************************
	// * メンバーを削除
    // ****************************************
	private FireUtil.JsonCallback removeCallback =
				new FireUtil.JsonCallback() {
		// Removes the entry at selectedPosition, which onContextItemSelected sets before calling
		// removeMember. On failure the row stays and an error dialog is shown.
		@Override public void onResult(JsonObject json, Exception exception)
    	{
			// ステータスバーを隠す
			detachPresenter();

			// 操作成功の場合は、リストから削除
			if (exception == null) {
				team.members.remove(selectedPosition);
				memberAdapter.notifyDataSetChanged();
				// deferNotifyDataSetChanged lets the ListView pick up the changed count on its
				// next layout pass.
				memberList.deferNotifyDataSetChanged();
			}
			else {
				// サーバリクエストに失敗
				showRemoveError();
			}
    	}
	};

	private void removeMember(final int position) {
		
		// チーム作成者は削除できない
		if (team.createdBy.equals(team.members.get(position).value)) {
			// The creator is recognised by comparing team.createdBy with the member's value, and
			// the dialog is shown instead of sending any request.
			Dialogs.showCannotRemoveDialog(this);
			return;
		}
		
		// ステータスバーを表示
		attachPresenter();
		
		// A team with a plan name is handled by the web removal call, and the other kind by
		// removeTeamMember; both report to removeCallback.
		if (team.hasPlanName()) {
			FireUtil.webRemoveTeamMember(team, team.members.get(position).value, removeCallback);
		} else {
			FireUtil.removeTeamMember(team, team.members.get(position).value, removeCallback);
		}
	}
	
	// ************************************
	// * メンバーリストアダプタ設定
	// ************************************
	private void setupAdapter() {
		// The adapter starts on the session's current members; refreshList later swaps in a new
		// list through setMembers.
		memberAdapter = new MemberListAdapter(this, team.members);
		memberList.setAdapter(memberAdapter);
	}

	
// ************************************************************
	// * ビュー設定
	// ************************************************************
	private void findViews()
	    {
		memberList = (ListView)findViewById( R.id.listView_team_list );
		
		memberList.setOnItemClickListener(this);
		// Registering for the context menu makes a long press on a member raise
		// onCreateContextMenu.
		registerForContextMenu(memberList);
		
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		backButton.setOnClickListener(this);
		addButton = (Button)findViewById(R.id.button_add);
		addButton.setOnClickListener(this);
	    }
 		
	// *******************************************
    // * イベントハンドラ Routines
    // *******************************************
@Override public void onClick(View v) {
		// Back ends with RESULT_CANCELED. The add button opens the invitation screen, and onResume
		// later redraws the list on return.
		if (v == backButton) {
				// 終了
				setResult(RESULT_CANCELED);
				finish();
        }
    else if (v == addButton) {
    		// 招待画面を起動
            launchActivity(TeamMemberInvitationActivity.class);
    }
	}

// ************************************************************
// * リストItem選択イベント
// ************************************************************
@Override public void onItemClick(
			AdapterView<?> parent,
			final View view,
			final int position,
			final long id) {
	// 何もしない
}

// ************************************************************
// * コンテキストメニュー
// ************************************************************
@Override
public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo)
{// 親メニュー
    // Yes and No are matched by their titles in onContextItemSelected, so the strings here and
    // there must stay equal.
    super.onCreateContextMenu(menu, v, menuInfo);
    
    // ヘッダタイトル
    menu.setHeaderTitle(getString(R.string.confirm_remove_team_member));
    
    // メニューを作成
    menu.add("Yes");
	menu.add("No");
}
@Override public boolean onContextItemSelected(MenuItem item) {
		String title = item.getTitle().toString();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = info.position;
		// Stored before the request so removeCallback knows which row to drop when the answer
		// arrives.
		selectedPosition = position;
		if (title.equals( "Yes" )) {
			removeMember(position);
		}
		
		return true;
	}
}
