/*
 * Loads every stored Game2 row into a list shown through ScoreListAdapter, and the movies list is
 * shared by the adapter, the tap handler and the delete dialog. A tap passes the whole list and
 * the tapped index to MovieDigestActivity. A long press opens a YES/NO context menu. YES leads to
 * a confirmation dialog, whose positive button removes the entry from both the database and the
 * list.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import app.kendo.stats.MovieDbHelper;
import app.kendo.stats.ScoreListAdapter;
import app.kendo.stats.Game2;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import app.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Lists every row from MovieDbHelper. A tap opens MovieDigestActivity with the whole list and the tapped
 * position. A long press offers deletion.
 */
public class MovieListActivity extends BaseActivity implements OnClickListener,
OnItemClickListener{
	private ArrayList<Game2> movies;
	private MovieDbHelper dataStore;
	private ScoreListAdapter adapter;
	private ListView listView;
	/**
	 * Set when a context menu item is chosen and read later by the dialog's positive button, which
	 * runs after that method has returned.
	 */
	private int selectedPosition = 0;//選択した位置を保存

	/*
	 * ContextMenuを生成する処理
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("試合結果を消去しますか?");
		menu.add("YES");
		menu.add("NO");
	}

	/*
	 * ContextMenuが出てきたあとにメニューを選択した時に呼ばれる
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		// The choice is told apart by its title text; anything other than "YES", including "NO",
		// does nothing but return.
		String title = item.getTitle().toString();
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        selectedPosition = info.position;

        if (title.equals("YES")){
        	Log.i("MovieListActivity", "delete");
        	//動画データの削除
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.sure);
        	// The dialog names the game that will be deleted, taken from the entry at the
        	// long-pressed position.
        	builder.setMessage(movies.get(selectedPosition).getGameName()
        			+ " will be deleted\n" + getString(R.string.sure));
        	builder.setPositiveButton(R.string.yes,
        		new DialogInterface.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface dialog, int which){
        				// The stored row is deleted by id and the entry leaves the list the adapter
        				// shows; the same adapter is set again.
        				dataStore.deleteById(movies.get(selectedPosition).getId());
        				movies.remove(selectedPosition);
                        listView.setAdapter(adapter);
        			}
        	});
        	builder.setNegativeButton(R.string.no,
        		new DialogInterface.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface dialog, int which){
        				//処理なし
        			}
        	});
        	builder.show();
        }
        // true marks the menu selection as handled for both choices.
        return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("MovieListActivity","called onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getIntent().getExtras();
		dataStore = new MovieDbHelper(this);
		movies = dataStore.selectAll();
		adapter = new ScoreListAdapter(this, movies);
		listView = (ListView)findViewById(R.id.listView_movie_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
        // Without this call, a long press would never call onCreateContextMenu.
        registerForContextMenu(listView);

		ScoreCounter.increment(this, "MovieListActivity");
		ScoreCounter.initCounter(this, "MovieListActivity");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("MovieListActivity","called onCreateOptionsMenu");
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.i("MovieListActivity", "onItemClick position : " + position + " id : " + id);
		Intent intent = new Intent(this, MovieDigestActivity.class);
		// No MOVIE_PINPOINT_REPEAT_KEY is sent, so the player's flag defaults to false and its
		// timer moves through the whole list.
		intent.putExtra("SAVE_MOVIE_DATA", movies);
		intent.putExtra("POSITION_KEY", position);
		startActivity(intent);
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
}
