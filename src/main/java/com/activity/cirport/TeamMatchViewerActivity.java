/*
 * Shows one team match, received under SAVE_DATA, in a read-only KendoScoreView with its title,
 * and offers edit, delete, review, help and stats actions from toolbar buttons and a menu dialog.
 * The editor (request code 2) and the review list (request code 200) return a match that replaces
 * game and sets edited. Deleting asks for confirmation, loads the match's reviews into
 * participants, deletes the match and finishes. finishWithResult returns RESULT_OK with the
 * current match after changes, RESULT_OK with a null match after deletion, or RESULT_CANCELED.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.kendo.stats.Match2;
import app.model.AccountType;
import app.model.FireUtil;
import app.model.Review;

import com.google.firebase.firestore.DocumentSnapshot;
import com.calnevel.view.KendoScoreView;
import com.system.cirport.CirportApplication;
import com.system.cirport.EditMode;
import com.system.cirport.R;

import java.util.List;

public class TeamMatchViewerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Returns true without adding items, so the options menu is empty; actions come from the
     * toolbar buttons and the menu dialog instead.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        	return true;
    }

		// ビュー
		private TextView titleText;
		private KendoScoreView scoreView;
		private Button backButton;
		private Button menuButton;
		private Button reviewButton;
		private Button reviewsButton;
		private Button editButton;
		private Button deleteButton;

    // 対局記録
    private Match2 game = new Match2();

    // 終了状態
    private boolean deleted = false;

    // 変更状態
    private boolean edited = false;
    /**
     * Set only after a successful delete, so that finishWithResult returns a null SAVE_DATA and
     * the list screen removes the row.
     */
    private boolean returnNoMatch = false;

	/**
	 * Activity生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	// ソフトウェアキーボードを常に隠す
    	// Keeps the soft keyboard hidden; the score fields are disabled in findViews anyway.
    	getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
        // リソースバンドルを読み込む
        setContentView(R.layout.activity_score_reading_v2);
        
        // インテントパラメータを解凍
        int position = 0;
		// Without extras, game keeps the blank Match2 from its field initializer, so showGame
		// still has an object to draw.
		if (getIntent().getExtras() != null) {
			position = getIntent().getIntExtra("POSITION_KEY", 0);
			game = (Match2)getIntent().getSerializableExtra("SAVE_DATA");
		}

        // ビュー設定
        findViews();
       
   		// findViews must come first, because showGame writes to scoreView and titleText.
   		showGame(game);
    }
	
	private void showGame(final Match2 game) {
    	// スコアを表示
		scoreView.set(game);
		// showGame runs again from onActivityResult when the editor returns a match, so the score
		// and title follow the replaced game.
		scoreView.refreshRows();

		// タイトルを表示
		titleText.setText(game.meta.title);
	}
 
	@Override
	public void onStart()
	{// スーパークラス
	    super.onStart();
	}

	@Override
    protected void onResume()
    {// スーパークラス
        super.onResume();   
    }

	@Override
    protected void onPause() { super.onPause(); }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) { super.onPostCreate(savedInstanceState); }

	@Override
    protected void onStop()
    {// スーパークラス
        super.onStop();
    }

	@Override
    public void onDestroy()
    {// スーパークラス
        super.onDestroy();
    }

	
	// *******************************************
    // * 追加クライアントルーチン
    // *******************************************
	
	// ************************************************************
	// * ビュー設定
	// ************************************************************
	private void findViews()
	    {
		titleText = (TextView)findViewById( R.id.titleBarTitle );
		scoreView = (KendoScoreView)findViewById( R.id.scoreView );
		
		backButton = (Button)findViewById(R.id.button_toolbar_left);
		menuButton = (Button)findViewById(R.id.button_toolbar_right3);
		reviewButton = (Button)findViewById(R.id.button_toolbar_right4);
		reviewsButton = (Button)findViewById(R.id.button_toolbar_right5);
		editButton= (Button)findViewById(R.id.button_toolbar_right);
		deleteButton= (Button)findViewById(R.id.button_toolbar_right2);
		
		// クリックリスナー設定
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		reviewButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		reviewsButton.setOnClickListener(this);
		
		// The reviews button is made visible here, and onClick treats it the same as reviewButton.
		reviewsButton.setVisibility(View.VISIBLE);
		
		// The fields are disabled because this screen only displays the match; changes go through
		// the editor.
		scoreView.setTextFieldsEnable(false);
	    }
	
	private void showDeleteDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("試合結果を削除してもよろしいですか?")
		.setPositiveButton(
				"Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// Yes starts the review fetch that ends in the delete; No only closes the
						// dialog.
						onDeleteConfirmed();
					}
				})
		.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// キャンセルボタン
					}
				}).show();
	}
    
    private void openEditor() {
		Intent intent = new Intent(this, TeamMatchActivity.class);
		intent.putExtra("SCORE_DATA_KEY", game);
		// The editor gets the match under SCORE_DATA_KEY, and request code 2 makes
		// onActivityResult read the edited match back from the same key.
		startActivityForResult(intent, 2);
    }
    
    private void openHelp(final int layoutId) {
		// ヘルプを開く
		Intent intent = new Intent(this, GameResultHelpActivity.class);
		intent.putExtra("LAYOUT_ID", layoutId);
		startActivity(intent);
    }
    
    private void openReview() {
		// Review画面
		Intent intent = new Intent(this, ReviewListActivity.class);
		intent.putExtra("SCORE_DATA_KEY", game);
		intent.putExtra("MODE", EditMode.Read);
		// Opened in read mode; request code 200 makes onActivityResult take the returned match
		// from SAVE_DATA.
		startActivityForResult(intent, 200);
    }
    
    private void onDeleteConfirmed() {
		fetchGameDetails();
    }
    
    private void deleteGame() {
    	String email = CirportApplication.getInstance().session.info.name;
    	AccountType accountType = CirportApplication.getInstance().session.info.type;

    	FireUtil.ErrorCallback callback = new FireUtil.ErrorCallback() {
    			@Override public void onResult(Exception exception) {
    	        // ロードインジケータを消す
    				if (isDestroyed()) {
    					return;
    				}
    	    			detachPresenter();
    		
    	    			if (exception == null) {
    	        			// 削除済みとして画面を閉じる
    	    				deleted = true;
    	    				returnNoMatch = true;
    	    				finishWithResult(RESULT_OK);
    	    			}
    			}
    		};

    	FireUtil.deleteMatch(accountType, email, game, callback);
    }
    
    
    /**
     * Once deleted is set, regaining focus finishes with RESULT_OK instead of passing the event on
     * to the superclass.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    		if (hasFocus) {
    			if (deleted) {
    				finishWithResult(RESULT_OK);
    				return;
    			}  else {
    				super.onWindowFocusChanged(hasFocus);
    			}
    		} else {
    			super.onWindowFocusChanged(hasFocus);
    		}
    }

	/**
	 * RESULT_OK carries the current match so the list replaces its row; RESULT_CANCELED makes the
	 * list keep its row unchanged.
	 */
	private void handleBack() {
		// 変更の有無を結果として返して終了
    		if (edited) {
			finishWithResult(RESULT_OK);
    		}
    		else {
    			finishWithResult(RESULT_CANCELED);
    		}
    }
    


	// ****************************************
	// * 試合のレビュー読み込み
	// ****************************************
	/**
	 * 試合のレビュー一覧を読み込み、読み込み後に試合を削除する
	 */
	private void fetchGameDetails() {
    		String email = CirportApplication.getInstance().session.info.name;
    		AccountType accountType = CirportApplication.getInstance().session.info.type;


    		// コールバック
    		FireUtil.ReviewsCallback callback =
    					new FireUtil.ReviewsCallback() {
    			// On an error only the indicator is hidden, so the match is not deleted and the
    			// screen stays open.
    			@Override public void onResult(List<Review> reviews, DocumentSnapshot cur, Exception exception)
    			{
        			// ロードインジケータを消す
        			detachPresenter();

        			if (exception == null) {
                			// レビューを設定して試合を削除
        				game.participants = reviews;
        				deleteGame();
        			}
    			}
    		};
    		
    		// ロードインジケータ表示
	        attachPresenter();

	        // The match is identified by its text field, and the other three query parameters get
	        // null.
	        FireUtil.queryReviews(accountType, email,
				game.text, null, null, null, callback);
	}

	/**
	 * Positions 0 to 3 map to edit, delete, help and head-to-head. Position 4 and any other value do
	 * nothing.
	 */
	private void onMenuAction(final int position) {
		// 選択されたメニューのアクション
		switch (position) {
    		case 0:				// 編集
    			openEditor();
    			break;
    		case 1:				// 削除
    			showDeleteDialog();
    			break;
    		case 2:				// ヘルプ
    			openHelp(R.layout.activity_score_kendo_reading_help);
    			break;
    		case 3:				// 対戦成績
    			// The stats screen gets the current match, and no result is expected back.
    			startActivity(new Intent(this, QuickTeamStatsActivity.class).putExtra("SAVE_DATA", game));
    			break;
    		}
	}
	
	/**
	 * SAVE_DATA is null once returnNoMatch is set, otherwise it holds the current game.
	 */
	private void finishWithResult(final int result) {
		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		// The key is always written, so the caller's getSerializable("SAVE_DATA") reads null
    		// rather than a leftover value after a delete.
    		if (returnNoMatch) {
    			bundle.putSerializable("SAVE_DATA", null);
    		} else {
    			bundle.putSerializable("SAVE_DATA", game);
    		}
    		intent.putExtras(bundle);
    		// The result is set before finish so the caller's onActivityResult gets this code and
    		// intent.
    		setResult(result, intent);
    		finish();
	}
	
	// *******************************************
    // * コールバック routines
    // *******************************************
	// ************************************************************
	// * Activity間コールバック
	// ************************************************************		  
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode)	{
		case 2:
			if (resultCode == RESULT_OK) {
				// The editor's match replaces game only when the result has extras; it is redrawn,
				// and edited makes the back button return RESULT_OK.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					game = (Match2)data.getSerializableExtra("SCORE_DATA_KEY");
					showGame(game);
					edited = true;
				}
			}
			break;
		case 200:
			// The review list returns the match with its reviews under SAVE_DATA.
			if (resultCode == RESULT_OK && data != null) {
				// The review screen's match replaces game without a call to showGame; edited still
				// makes the back button return it.
				game = (Match2)data.getSerializableExtra("SAVE_DATA");
				edited = true;
			}
			break;
		}
	}
 		
	// *******************************************
    // * イベントハンドラ Routines
    // *******************************************
	// ************************************************************
	// * クリックイベント
	// ************************************************************	
@Override public void onClick(View v) {
		// editButton opens the editor, deleteButton asks for deletion, menuButton opens the menu of
		// onMenuAction, and reviewButton and reviewsButton open the review list.
		if (v == backButton) {
				// 終了
				handleBack();
        } else if (v == editButton) {
            // 編集ボタン
        		openEditor();
        } else if (v == deleteButton) {
        		showDeleteDialog();
        } else if (v == reviewsButton || v == reviewButton) {
        		openReview();
        } else if (v == menuButton) {
        		// The dialog's item index is passed straight to onMenuAction, so the label order
        		// must match its switch. "キャンセル" is index 4 and does nothing.
        		new AlertDialog.Builder(this).setItems(new String[] {"編集", "削除", "使い方", "対戦成績", "キャンセル"},
        				(dialog, which) -> onMenuAction(which)).show();
        }
    }


// ************************************************************
// * リストItem選択イベント
// ************************************************************
@Override public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			final long id) {
	// A list row click uses the same index mapping as the menu dialog: 0 edit, 1 delete, 2 help, 3
	// stats.
	onMenuAction(position);
}

@Override
public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
}

@Override
public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent)
{// 戻るキーの処理
    // The back key ends through handleBack so the caller learns whether the match changed;
    // returning true stops the default back handling.
    if(keyCode == KeyEvent.KEYCODE_BACK)
    {
        handleBack();
        return true;
    }
    
    // Other keys are reported as unhandled without going through the superclass.
    return false;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
}

}
