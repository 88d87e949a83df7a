package com.activity.cirport;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import app.activity.BaseActivity;
import app.model.FireUtil;
import app.model.Team;

import com.google.firebase.firestore.DocumentReference;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

import java.util.List;

/**
 * The text and item listener methods are empty; input is read only when the right toolbar button
 * is tapped.
 */
public class CreateTeamActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextWatcher {

	private Button leftButton;
	private Button rightButton;
	private EditText teamNameInput;

	private void submitTeam() {
		// The account check runs first. If it fails, the account error is shown and the session
		// check below is never reached.
		boolean valid = CirportApplication.getInstance().session.hasActiveSubscription();
		if (!valid) {
			Dialogs.showAccountError(this);
			return;
		}
		// Creation goes ahead only while the session is valid and the application is not yet
		// initialized. Any other state shows the session error.
		if (CirportApplication.isSessionValid() && !CirportApplication.getInstance().initialized) {
			String teamName = teamNameInput.getText().toString();

			// length counts UTF-16 units, so "ab" is rejected and any three characters pass,
			// including three kanji.
			if (teamName.length() < 3) { // must have at least 3 chars.
				Dialogs.showTeamNameTooShort(this);
				return;
			}

			// everything is good, submit.
			FireUtil.createTeam(teamName, new FireUtil.DocumentResultCallback() {
				@Override
				public void onResult(DocumentReference doc, Exception e) {
					if (e != null) {
						CreateTeamActivity.this.detachPresenter();
						CreateTeamActivity.this.showCreateError();
					} else {
						loadTeamList();
					}
				}
			});
			// The presenter stays attached through the 10 second wait on success. It is detached
			// only in the error branch above or in the team list callback.
			this.attachPresenter();
		} else {
			// notify of error.
			Dialogs.showSessionError(this);
		}
	}

	private void loadTeamList() {
		// The presenter is detached before either branch, so it never stays attached once the
		// query has answered. If the screen was closed during the wait, the team list is still
		// replaced but no view or dialog is touched.
		final FireUtil.TeamsCallback callback = new FireUtil.TeamsCallback() {
			@Override
			public void onResult(List<Team> teams, Exception e) {
				if (isDestroyed()) {
					if (e == null) {
						CirportApplication.getInstance().devices = teams;
					}
					return;
				}
				CreateTeamActivity.this.detachPresenter();
				if (e != null) {
					CreateTeamActivity.this.showCreateError();
				} else {
					// This replaces the application-wide list with the fresh query result.
					CirportApplication.getInstance().devices = teams;
					showCreateSuccess();
				}
			}
		};

		// query the team list after a 10 second delay
		Handler h = new Handler();
		// A Handler made with no arguments uses this thread's looper, so the query starts on the
		// main thread 10000 ms after creation succeeds.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				FireUtil.queryTeamsForUser(callback);
			}
		}, 10000);
	}

	private void initViews() {
		teamNameInput = (EditText) findViewById(R.id.editText);
		leftButton = (Button) findViewById(R.id.button_toolbar_left);
		rightButton = (Button) findViewById(R.id.button_toolbar_right);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void showCreateError() {
		Dialogs.showCreateTeamError(this);
	}

	private void showCreateSuccess() {
		Dialogs.showCreateTeamSuccess(this);
	}

	// - EVENTS ---------------------------------

	/**
	 * Is called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);
		this.initViews();
	}

	public void afterTextChanged(Editable arg0) {
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {

		// Close the activity
		if (leftButton == v) {
			finish();
		} else if (rightButton == v) {
			this.submitTeam();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Is called when this activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Is called when activity finishes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Is called when activity is unloaded. E.g. when the screen is turned to
	 * portrait.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Is called when an activity is loaded to get the topmost view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
