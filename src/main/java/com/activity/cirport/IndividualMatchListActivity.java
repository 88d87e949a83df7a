/*
 * Shows matches stored on the device in a scrolling list, 100 at a time, newest first. onCreate
 * loads the first page. Once the last row is visible, the scroll listener hands loadThread to
 * TaskExecutor. loadThread queries the next page under the activity's lock, at an offset equal to
 * the current list size, and MatchListHandler appends the result on the handler's thread. Tapping
 * a row opens IndividualMatchActivity with request code 100, and the row is reread from the
 * database when it returns OK; a long press offers to delete the row and its database record. The
 * loading and hasMore flags are shared by the listener, loader and handler; they block new page
 * requests while one is pending and stop paging after a short page.
 */
package com.activity.cirport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.concurrent.TaskExecutor;
import app.kendo.stats.IndividualMatch;
import app.kendo.stats.IndividualMatchDatabase;
import app.kendo.stats.Match2;
import app.kendo.stats.MatchListAdapter2;
import app.kendo.stats.TableDatabase;

import com.system.cirport.CirportApplication;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndividualMatchListActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Opened in onCreate; every query and delete in this class goes through it.
	 */
	private IndividualMatchDatabase localDb;

	private ListView listView;
	private Button backButton;

	/**
	 * Set in onDestroy and checked by MatchListHandler, so a page that arrives after destruction
	 * is dropped instead of touching the views.
	 */
	private boolean destroyed = false;

	/**
	 * Row opened by onItemClick; it stays -1 until a row is tapped. onActivityResult replaces the
	 * entry at this index, so it must still point at the same row when the detail screen returns.
	 */
	private int selectedPosition = -1;

	private MatchListAdapter2 adapter;

	/**
	 * Backing list shared with the adapter; each change here needs refreshList before it shows.
	 * Each entry's text is used as the numeric database id and is parsed back with Integer.valueOf
	 * for reloads and deletes.
	 */
	private List<Match2> matches;

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		backButton = (Button) findViewById(R.id.button_toolbar_left);
	}

	/**
	 * Tells the adapter its data changed and redraws the visible rows; called after each change to
	 * matches.
	 */
	private void refreshList() {
		adapter.notifyDataSetChanged();
		listView.invalidateViews();

	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case 100:
				if (RESULT_OK == resultCode) {
					// Rereads only the edited row, passing the id parsed from the entry's text and
					// a limit of 1. If no row comes back, the list is left as it was.
					List<IndividualMatch> inputs = localDb.query(
							TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc,
							Integer.valueOf(matches.get(selectedPosition).text), 1, 0);

					if (inputs.size() != 0) {
						// A new Match2 is built from the stored row, and its text is set to the
						// row id again so later reloads and deletes still find it.
						final Match2 match = new Match2();
						match.applyInput(inputs.get(0));
						match.text = String.valueOf(inputs.get(0).id);
						matches.set(selectedPosition, match);

						refreshList();
					}
				}

				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		String title = item.getTitle().toString();
		// Position of the long-pressed row, taken from the menu info the list attaches because it
		// was registered for a context menu.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

		// Items are matched by the titles added in onCreateContextMenu; "NO" falls through and
		// only closes the menu.
		if (title.equals("YES")) {

			// The database row goes first because its id is read from the list entry that is
			// removed next. Both happen under the lock the page loader holds while it reads the
			// offset and queries, so a page never starts from a size that the table no longer has.
			synchronized (this) {
				localDb.deleteById(Integer.valueOf(matches.get(position).text));

				matches.remove(position);
			}
			refreshList();
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_match_list_ver1);

		Bundle bundle = getIntent().getExtras();

		initViews();
		bindListeners();

		CirportApplication app = (CirportApplication)getApplication();

		localDb = new IndividualMatchDatabase(this);
		// First page: up to 100 rows, newest first, starting at offset 0. The scroll listener
		// fetches the later pages.
		final List<IndividualMatch> inputs = localDb.query(
				TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, 0);

		matches = Match2.fromInputs(inputs);

		adapter = new MatchListAdapter2(this, matches);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(scrollListener);

		// Enables the long-press menu built in onCreateContextMenu for the list rows.
		registerForContextMenu(listView);

		ScoreCounter.increment(this, "IndividualMatchListActivity");
		ScoreCounter.initCounter(this, "IndividualMatchListActivity");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("試合結果を消去しますか?");
		menu.add("YES");
		menu.add("NO");
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		selectedPosition = position;

		Intent intent = new Intent(this, IndividualMatchActivity.class);
		// The selected match goes to the detail screen under SCORE_DATA_KEY; on return the row is
		// reread from the database rather than taken from the result Intent.
		intent.putExtra("SCORE_DATA_KEY", matches.get(position));

		startActivityForResult(intent, 100);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Created as a field while the activity is built, so it handles messages on the main thread.
	 * It holds the activity only weakly, so a queued page cannot keep a finished activity
	 * reachable.
	 */
	private static class MatchListHandler extends Handler {
		private final WeakReference<IndividualMatchListActivity> activityRef;

		public MatchListHandler(IndividualMatchListActivity parent) {
			activityRef = new WeakReference<IndividualMatchListActivity>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			int startIndex = msg.arg1;

			IndividualMatchListActivity outer = activityRef.get();
			if (outer == null) {
				return;
			}
			if (outer.destroyed) {
				return;
			}
			// loading stays true while the page is applied and is cleared after the switch,
			// whatever the message carried.
			outer.loading = true;

			switch (msgId) {
				case 0:
					// local data
					Object object = msg.obj;
					if (object instanceof List) {
						List<Match2> list = (List<Match2>) object;
						// A page shorter than 100 rows means the table is exhausted, so scrolling
						// stops requesting more; for example, pages of 100 and then 37 give 137
						// rows and paging ends.
						if (list.size() < 100) {
							outer.hasMore = false;
						}

						outer.matches.addAll(list);
						outer.refreshList();

						outer.source = DataSource.DEVICE;
					}

					break;
			}

			outer.loading = false;
		}
	};

	private enum DataSource {
		DEVICE,
		PARSE
	}

	private DataSource source = DataSource.DEVICE;

	private MatchListHandler handler = new MatchListHandler(this);

	private boolean loading = false;
	private boolean hasMore = true;

	/**
	 * This one object is passed to TaskExecutor for every page. Its offset is the current list
	 * size, so with 200 rows shown the query skips 200 and asks for the next 100.
	 */
	private Thread loadThread = new Thread(new Runnable() {
		@Override
		public void run() {
			loading = true;

			List<IndividualMatch> inputs;
			if (source == DataSource.DEVICE) {
				synchronized (IndividualMatchListActivity.this) {
					inputs = localDb.query(
							TableDatabase.QueryScope.ALL, TableDatabase.SortOrder.CreatedAtDesc, -1, 100, IndividualMatchListActivity.this.matches.size());
				}
			} else {
				// Any source other than DEVICE yields an empty page, which the handler treats as
				// the last one because 0 is below 100.
				inputs = new ArrayList<>();
			}

			// Posted with what = 0, the only case MatchListHandler handles, carrying the page as
			// Match2 entries.
			Message msg = handler.obtainMessage(0, Match2.fromInputs(inputs));
			msg.sendToTarget();
		}
	});

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// No page is requested while TaskExecutor reports busy, after a short page, or while a
			// load is pending.
			if (TaskExecutor.getInstance().isBusy()) {
				return;
			}

			if (!hasMore) {
				return;
			}

			if (loading) {
				return;
			}

			// load the next page once the end of the list is visible
			if (totalItemCount != 0) {
				// True only when the last row is on screen; for example, first visible 92 plus 8
				// visible equals 100 rows. The nonzero check keeps an empty list, where 0 == 0 +
				// 0, from triggering a load.
				if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
					// Set before execute so that scroll events arriving before loadThread runs do
					// not start a second load.
					loading = true;
					TaskExecutor.getInstance().execute(loadThread);
				}
			}

		}

	};

}
