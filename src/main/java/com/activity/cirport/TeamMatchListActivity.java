/*
 * Lists the signed-in account's team matches in pages of 30 fetched with FireUtil.queryMatches.
 * Each page is appended to games, the adapter is rebound, and the scroll listener asks for the
 * next page near the bottom. Tapping a row stores its position and opens TeamMatchViewerActivity
 * with request code 100, whose result replaces or removes that entry. Long-pressing a row offers
 * YES/NO, and YES first queries the match's reviews into participants, then calls deleteMatch and
 * drops the row on success. games is the one list shared by the adapter, the viewer hand-off and
 * every callback, and lastCursor carries the paging position between queries.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.kendo.stats.Match;
import app.kendo.stats.Match2;
import app.kendo.stats.TeamMatchListAdapter;
import app.model.AccountInfo;
import app.model.AccountType;
import app.model.FireUtil;
import app.model.Review;

import com.google.firebase.firestore.DocumentSnapshot;
import com.system.cirport.CirportApplication;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMatchListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Returns true without adding any items, so the options menu has nothing in it.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        	return true;
    }

 // ビュー
    private ListView listView;
    private Button backButton;
    
	// アダプタ
    private TeamMatchListAdapter adapter;
    
    // パラメータ
    private boolean allLoaded = false;
    /**
     * Index of the last tapped row, which onActivityResult uses to pick the entry the viewer's
     * result applies to.
     */
    private int selectedPosition = 0;
    
    // スコアファイルリスト
    private ArrayList<Match2> games = new ArrayList<>();
    /**
     * Null before the first page, so queryMatches starts from the beginning; only a non-null
     * cursor replaces it, so an answer without one keeps the previous position.
     */
    private DocumentSnapshot lastCursor = null;
    /**
     * Set by the scroll listener before it requests a page and cleared when the query answers. This
     * stops onScroll from sending a request on every scroll event while one is pending.
     */
    private boolean loading = false;
    
    // ************************************************************
    // * クライアントframework
    // ************************************************************
	/**
	 * Activity生成
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // リソースバンドルを読み込む
        setContentView(R.layout.activity_score_kendo_reading_list_ver2);
        
        // インテントパラメータを解凍
        getIntent().getExtras();
        
        // ビュー設定
        findViews();
        // findViews has to run first, because bindListeners and setupAdapter dereference listView
        // and backButton.
        bindListeners();
        
        // ListAdapter初期化
        setupAdapter();
        
        // 最初のページを読み込む
        loadNextPage();
        
    }

	/**
	 * Activity開始
	 */
@Override
public void onStart()
{
    // スーパークラス
    super.onStart();
}


/**
	 * アクティビティ再開
	 */
	@Override
 protected void onResume()
    {

        // スーパークラス
        super.onResume();
        
    }



@Override protected void onPause() {
    // スーパークラス
    super.onPause();
}

/**
	 * アクティビティ停止
	 */
	@Override
    protected void onStop()
    {
        // スーパークラス
        super.onStop();
    }


	/**
	 * アクティビティ破棄
	 */
	@Override
    public void onDestroy()
    {
        // スーパークラス
        super.onDestroy();
    }

	
	// *******************************************
    // * 追加クライアントルーチン
    // *******************************************

    // ****************************************
	// * 試合のレビュー読み込み
    // ****************************************
	/**
	 * 試合のレビュー一覧を読み込み、読み込み後に試合を削除する
	 *
	 * @param position
	 */
	private void fetchGameDetails(int position) {
        	// Reviews are fetched first and stored on the match so that deleteMatch receives the
        	// match together with its reviews.
        	String email = CirportApplication.getInstance().session.info.name;
        	AccountType accountType = CirportApplication.getInstance().session.info.type;

    		// コールバック
    		FireUtil.ReviewsCallback callback =
    					new FireUtil.ReviewsCallback() {
    			// Runs when the review query answers. On an error only the indicator is hidden, so
    			// the row and the stored match stay as they were.
    			@Override public void onResult(List<Review> reviews, DocumentSnapshot cur, Exception exception)
    			{
        			// ロードインジケータを消す
        			detachPresenter();

        			if (exception == null) {
                			// レビューを設定して試合を削除
        				games.get(position).participants = reviews;
        				// deleteGame looks the match up again by this same index, so it sends
        				// whichever entry holds that position when it runs.
        				deleteGame(position);
        			}
    			}
    		};
    		
    		
    		// ロードインジケータ表示
	        attachPresenter();

	        
	        // Only the match's text is passed as a filter value; the other three parameters get
	        // null.
	        FireUtil.queryReviews(accountType, email,
				games.get(position).text, null, null, null, callback);
	}

	/**
	 * Called after each change to games (a new page, a deletion, a viewer result), so the adapter
	 * and the ListView redraw from the current list.
	 */
	private void refreshList() {
    	// ファイルリストをアダプタにバインド
		adapter.setMatches(games);
		
    	// リスト取得完了、アダプタ再設定
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}

	/**
	 * Does nothing once allLoaded is set, when there is no current user id or when the session has
	 * no account info; otherwise it asks for the page after lastCursor.
	 */
	private void loadNextPage() {
		// 内部状態をチェック
		if (allLoaded)    { return; }
		// ユーザ情報をチェック
		String userId = FireUtil.getCurrentUserId();
		if (userId == null) {	return;	}

		AccountInfo accountInfo = CirportApplication.getInstance().session.info;
		if (accountInfo == null) { return; }
	
		// ロードインジケータ表示
        attachPresenter();
        
	        
        FireUtil.MatchesCallback callback = new FireUtil.MatchesCallback() {
			@Override
			public void onResult(List<Match2> matches, DocumentSnapshot cursor, Exception exception) {
    			// ロードインジケータを消す
    			detachPresenter();
    			// Cleared on failure too, so a later scroll asks for the same page again.
    			loading = false;
    			if (exception == null) {
    					// 追加のスコアファイルを受け取る
    					allLoaded = false;
    					// New matches go after those already listed, so earlier rows keep their
    					// positions and selectedPosition stays valid.
    					games.addAll(matches);
    					if (cursor != null) {
    						lastCursor = cursor;
    					}

						// A page shorter than the requested 30 is the last one. For example, 12
						// results set allLoaded and the scroll listener stops loading. This
						// threshold must match the page size passed to queryMatches below.
						if (matches.size() < 30) {
							allLoaded = true;
						}
    			
    					// ファイルリストを読み込み、アダプタにバインド、再描画
    					refreshList();
    			}
			}
        };
 	        
        // Page size 30 must stay equal to the threshold in the callback above.
        FireUtil.queryMatches(accountInfo.type, accountInfo.name, lastCursor, Match.MatchType.team, 30, null, callback);
		
		
	}		

    // ****************************************
	// * アダプタ設定
    // ****************************************
	/**
	 * アダプタを設定
	 */
	private void setupAdapter() {
    	// アダプタ作成
    	if (adapter == null) {
    		// The adapter is created only once; a later call reuses it and only rebinds games
    		// through setMatches.
    		adapter = new TeamMatchListAdapter(this, games);
    	}
    	adapter.setMatches(games);
		// Attaching the adapter here, before loadNextPage in onCreate, lets the first page's
		// refreshList redraw an already-bound list.
		listView.setAdapter(adapter);
	}
	
	// ************************************************************
	// * ビュー設定
	// ************************************************************
	private void findViews() {
		listView = (ListView)findViewById(R.id.listView_game_list);
		backButton = (Button)findViewById(R.id.button_toolbar_left);         
	    }
	    
	// ************************************************************
	// * リスナ設定
	// ************************************************************
	/**
	 * リスナを設定
	 */
	private void bindListeners() {
		// Item clicks and back-button clicks both route to this activity's handlers. Registering
		// for the context menu makes a long press on a row raise onCreateContextMenu.
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnScrollListener(scrollListener);
		this.registerForContextMenu(listView);
	    }

    // ****************************************
    // * リストスクローラ
    // ****************************************
    private  AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Loads when fewer than 3 rows remain below the visible window. With 30 rows, first
        // visible 20 and 8 visible, 30 - 20 - 8 = 2 < 3, so the next page is requested; with first
        // visible 15 the gap is 7 and nothing happens.
        @Override public void onScroll(AbsListView view, int firstVisibleItem,
                              final int visibleItemCount, final int totalItemCount) {

            //已經沒有資料載入了
            if(allLoaded) return;

            //狀態正在載入時忽略
            if(loading) return;

            //資料為零時忽略
            if(totalItemCount == 0) return;

            //當滑到底的
            if(Math.abs(totalItemCount - firstVisibleItem - visibleItemCount) < 3) {
                //設定為正在載入中
                loading = true;
                loadNextPage();
            }
        }
        // Paging depends only on positions reported to onScroll, so changes of scroll state are
        // ignored.
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
    };
    
    //***********************************************
    //　コンテキストメニュー
    //***********************************************
	@Override public void onCreateContextMenu( final ContextMenu menu,
													final View v, final ContextMenu.ContextMenuInfo menuInfo )
	{

		// YES and NO are matched by title in onContextItemSelected, so changing either string here
		// needs the same change there.
		super.onCreateContextMenu( menu, v, menuInfo );
        menu.setHeaderTitle("試合結果を消去しますか?");
        menu.add("YES");
		menu.add( "NO" );
	}
	
    private void confirmDelete(final int position) {
    		// レビューを読み込んでから削除
    		fetchGameDetails(position);
		}	
    
    private void deleteGame(final int position) {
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
    	        			// 削除した試合をリストから外して再描画
    	    				games.remove(position);
    	    				refreshList();
    	    			}
    			}
    		};

    		// The match sent here carries the reviews that fetchGameDetails stored in
    		// participants.
    		FireUtil.deleteMatch(accountType, email, games.get(position), callback);
	}

	// *******************************************
    // * コールバック routines
    // *******************************************
	// ************************************************************
	// * Activity間コールバック
	// ************************************************************		  
@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // スーパー
	    super.onActivityResult(requestCode, resultCode, data);

	    // 100 is the request code that onItemClick uses to open the viewer.
	    switch(requestCode) {
	        case 100:
	        		if (resultCode == RESULT_OK) {
	        			
	        			// The viewer returns the match under SAVE_DATA. A null value means it was
	        			// deleted there, so the row at selectedPosition is dropped; otherwise the
	        			// returned match replaces it.
	        			Bundle bundle = data.getExtras();
	        			Match2 match = (Match2)bundle.getSerializable("SAVE_DATA");
	        			if (match != null) {
	        				games.set(selectedPosition, match);
	        			}
	        			else {
	        				// 対局を削除
	        				games.remove(selectedPosition);
	        			}
	        			
	        			// リスト再表示
	        			refreshList();
	        		}
	            // Results with other request codes, or without RESULT_OK, leave the list as it is.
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
		if (v == backButton) {
				// 終了
				finish();
        }
    }



// ************************************************************
// * リストItem選択イベント
// ************************************************************
@Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	// 試合表示画面を呼び出し
	selectedPosition = position;
	
	    CirportApplication.getInstance().setItems(games);

	    // The viewer gets the tapped match and its index, and request code 100 routes its answer
	    // back to onActivityResult.
	    Intent intent = new Intent (this, TeamMatchViewerActivity.class);
	    intent.putExtra("SAVE_DATA", games.get(position));
	    intent.putExtra("POSITION_KEY", position);
	    startActivityForResult(intent, 100);
}

// ************************************************************
// * コンテキストメニュー選択イベント
// ************************************************************
@Override public boolean onContextItemSelected(MenuItem item) {
		// The chosen item is identified by its title rather than an id. NO, or any other title,
		// falls through without deleting.
		String title = item.getTitle().toString();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// info.position is the index of the row that was long-pressed, and it is passed on as the
		// index into games.
		int position = info.position;
		if (title.equals( "YES" )) {
			confirmDelete(position);
		}
		
		// Returning true marks the selection as handled for both YES and NO.
		return true;
	}
}
