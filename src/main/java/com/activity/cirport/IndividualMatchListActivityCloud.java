/*
 * Shows the individual matches stored in Firestore for the account in the app session, fetched
 * through FireUtil 30 at a time. onCreate sets up the list and requests the first page. The scroll
 * listener requests the next page when the list is within three rows of its end, and each query
 * passes lastDocument, the cursor from the previous page. The loading and noMore flags, set by
 * loadNextPage and its callback, gate further requests. Tapping a row opens
 * IndividualMatchActivity and swaps in the edited match it returns; a long press offers deletion,
 * which removes the row only after the cloud delete succeeds.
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
import app.kendo.stats.MatchListAdapter2;
import app.model.AccountType;
import app.model.FireUtil;

import com.google.firebase.firestore.DocumentSnapshot;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

import java.util.ArrayList;
import java.util.List;

public class IndividualMatchListActivityCloud extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private Button backButton;

	/**
	 * Set when a page returns fewer than 30 matches; once it is set, scrolling asks for no more
	 * pages.
	 */
	private boolean noMore  = false;
	private boolean loading = false;
	private List<Match2> matches = new ArrayList<>();
	private int         selectedPosition = -1;
	private MatchListAdapter2 adapter;
	/**
	 * Cursor passed to each page query: null until a page arrives, and kept as is when a page
	 * reports no last record.
	 */
	private DocumentSnapshot        lastDocument     = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_match_list_ver1);

		final Bundle bundle = getIntent().getExtras();

		initViews();
		bindListeners();

		adapter = new MatchListAdapter2(this, matches);
		listView.setOnScrollListener(scrollListener);
		setupAdapter();
		registerForContextMenu(listView);

		loadNextPage();
	}

	private void bindListeners() {
		listView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		backButton = (Button) findViewById(R.id.button_toolbar_left);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (noMore) {
				return;
			}

			if (loading) {
				return;
			}

			// load the next page when the list is scrolled near its end
			if (totalItemCount != 0) {
				// Within three rows of the end counts as near. With 30 rows, first visible 20 and
				// 8 visible, 30 - 28 = 2, so a page loads.
				if (Math.abs(totalItemCount - firstVisibleItem - visibleItemCount) < 3) {
					loading = true;
					loadNextPage();
				}
			}
		}

	};

	private void deleteMatch(final int position) {
		String userId = CirportApplication.getInstance().session.info.name;
		AccountType accountType = CirportApplication.getInstance().session.info.type;

		// Runs when the delete completes. It stops if the activity is already destroyed, and it
		// removes the row only when no exception came back, so a failed delete leaves the list
		// untouched.
		FireUtil.ErrorCallback callback = new FireUtil.ErrorCallback() {

			@Override
			public void onResult(Exception firestoreException) {
				if (isDestroyed()) {
					return;
				}
				detachPresenter();

				if (null == firestoreException) {
					matches.remove(position);
					refreshList();
				}
			}

		};

		FireUtil.deleteMatch(accountType, userId, matches.get(position), callback);

		// The presenter is attached after the request is issued and detached in the callback,
		// whatever the outcome.
		attachPresenter();
	}

	private void loadNextPage() {
		// Set here as well as in the scroll listener because onCreate calls this directly for the
		// first page.
		loading = true;

		String userId = CirportApplication.getInstance().session.info.name;
		AccountType accountType = CirportApplication.getInstance().session.info.type;

		FireUtil.MatchesCallback callback = new FireUtil.MatchesCallback() {

			@Override
			public void onResult(List<Match2> matches, DocumentSnapshot lastRecord, Exception firestoreException) {
				detachPresenter();
				if (null != firestoreException) {
					// On failure only loading is reset; noMore and the cursor keep their values,
					// so a later scroll retries the same page.
					loading = false;
					Dialogs.showLoadErrorDialog(IndividualMatchListActivityCloud.this);
				}
				else {
					noMore = false;

					// The callback's own matches parameter shadows the field, so the field is
					// reached through the outer instance.
					IndividualMatchListActivityCloud.this.matches.addAll(matches);

					if (matches.size() < 30) {
						noMore = true;
					}

					if (null != lastRecord) {
						lastDocument = lastRecord;
					}

					loading = false;
					refreshList();
				}
			}

		};

		attachPresenter();
		FireUtil.queryMatches(accountType, userId, lastDocument, Match.MatchType.individual, 30, null, callback);
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}

	private void setupAdapter() {
		// The adapter was built with this same list. This hands it over again, attaches the
		// adapter and draws the list, which is still empty until the first page arrives.
		adapter.setMatches(matches);
		listView.setAdapter(adapter);
		refreshList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
			case 100:
				if (RESULT_OK == resultCode) {
					// With RESULT_OK the detail screen returns the edited match in its result
					// Intent under SCORE_DATA_KEY, and it replaces the row opened in onItemClick.
					Bundle bundle = data.getExtras();
					final Match2 match = (Match2) bundle.getSerializable("SCORE_DATA_KEY");
					matches.set(selectedPosition, match);
					refreshList();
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
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

		if (title.equals("YES")) {

			// Deletion is asynchronous; the row disappears only when deleteMatch's callback
			// removes it.
			deleteMatch(position);
			refreshList();
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("試合結果を消去しますか?");
		menu.add("YES");
		menu.add("NO");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		selectedPosition = position;

		Intent intent = new Intent(this, IndividualMatchActivity.class);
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

}
