package com.activity.cirport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.kendo.stats.Color2;
import app.kendo.stats.Game;
import app.kendo.stats.Match;
import app.kendo.stats.Match2;
import app.kendo.stats.Rank;
import app.model.AnalyticsLogger;
import app.model.FireUtil;
import app.model.Review;
import app.model.UserAccount;

import com.github.zagum.switchicon.SwitchIconView;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.EditMode;
import com.system.cirport.R;
import com.system.cirport.TextNormalizer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that helps create a review.
 * 
 * 
 */
public class EditReviewActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private Match2 matchData;
	/**
	 * The mode stays Create when the intent carries no MODE extra.
	 */
	private EditMode mode = EditMode.Create;
	private Review review;

	private Button saveButton;
	private Button previousButton;
	private Button nextButton;
	private Button deleteButton;
	private Button cancelButton;
	private TextView positionText;
	private EditText contentInput;
	private SwitchIconView toggleIcon;
	/**
	 * This flag decides whether saveReview uploads at all, and it is also returned to the caller
	 * as EDITED.
	 */
	private boolean edited = false;

	private boolean removed = false;

	// - CREATOR ---------------------------------

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep the keyboard hidden when the page opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// set the contentView
		setContentView(R.layout.activity_edit_review);

		// Both SAVE_DATA and REVIEW are required. The fields of review and matchData are read
		// right after this block with no null check.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.matchData = (Match2) extras.getSerializable("SAVE_DATA");
			if (extras.containsKey("MODE")) {
				this.mode = (EditMode) extras.getSerializable("MODE");
			} else {
				this.mode = EditMode.Create;
			}

			if (extras.containsKey("REVIEW")) {
				this.review = (Review) extras.getSerializable("REVIEW");
			}
		}

		// in team matches, reset a position that doesn't fit the match format.
		if (this.review.meta.position.contains(this.matchData.meta.format) == false
				|| this.review.meta.format != this.matchData.meta.format) {
			// The reset applies only to team matches. For other match types a mismatched position
			// is kept, and findCurrentGame falls back to the first game.
			if (this.matchData.meta.matchType == Match.MatchType.team) {
				// reset to first.
				this.review.meta.position = Rank.first;
			}
		}

		// initialize UI controls
		cancelButton = (Button) findViewById(R.id.button_toolbar_left);
		cancelButton.setOnClickListener(this);
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.button_toolbar_right);
		saveButton.setOnClickListener(this);
		previousButton = (Button) findViewById(R.id.button_back);
		previousButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.button_next);
		nextButton.setOnClickListener(this);

		positionText = (TextView) findViewById(R.id.textView_position);
		contentInput = (EditText) findViewById(R.id.editText_content);

		toggleIcon = (SwitchIconView) findViewById(R.id.switchButton);
		toggleIcon.setOnClickListener(this);
		// show the comment text
		contentInput.setText(this.review.comment.content);
		// Added after the text is set, so only the user's changes mark the review as edited.
		contentInput.addTextChangedListener(this);

		if (review.meta.isPrivate == true) {
			toggleIcon.setIconEnabled(true);
		} else {
			toggleIcon.setIconEnabled(false);
		}

		if (this.mode == EditMode.Create) {
			// hide delete button.
			deleteButton.setVisibility(View.GONE);
		}

		// This runs after review and matchData are loaded, because the label reads the game at the
		// review's position.
		updatePositionLabel();
	}

	// - GUI ACTIONS ---------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void afterTextChanged(Editable arg0) {
		// indicate there are changes to comment.
		edited = true;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onClick(View v) {
		if (v == cancelButton) {
			this.setResult(RESULT_CANCELED, this.buildResultIntent());
			finish();

		} else if (v == previousButton) {
			edited = true;
			this.review.meta.position = this.review.meta.position.previous(this.matchData.meta.format);
			updatePositionLabel();

		} else if (v == nextButton) {
			edited = true;
			// go to next position.
			this.review.meta.position = this.review.meta.position.next(this.matchData.meta.format);
			updatePositionLabel();

		} else if (v == toggleIcon) {
			edited = true;
			toggleIcon.switchState();
		}

		else if (v == deleteButton) {
			// confirmDelete runs only from the confirmation dialog's positive listener.
			Dialogs.showDeleteConfirm(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					confirmDelete();
				}
			}, null);

		} else if (v == saveButton) {
			this.saveReview();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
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

	// - REVIEW BEHAVIOR ---------------------------------

	/**
	 * Updates the label that indicates the match position.
	 */
	private void updatePositionLabel() {
		// get the current match from the model
		Game m = this.findCurrentGame();

		// display the current match text
		this.positionText.setText(m.redPlayer.label + " vs " + m.whitePlayer.label);

	}

	/**
	 * Saves a newly created or edited review.
	 */
	private void saveReview() {
		// With no edits, nothing is written and the caller gets RESULT_CANCELED with the unchanged
		// review.
		if (this.edited == false) {
			// skip save operation
			this.setResult(RESULT_CANCELED, this.buildResultIntent());
			finish();
			return;
		}

		// inject meta data into review object.
		this.fillReviewFields();

		// update the match result in the review index
		this.applyMatchResult();

		// normalize text content only when saving
		this.review.comment.content = TextNormalizer.normalize(contentInput.getText().toString());

		// Fields, index and text are all filled before this branch, so both paths return the same
		// completed review. A match not stored yet (no document id) gets it back without an upload.
		if (this.matchData.text.isEmpty()) {
			this.setResult(RESULT_OK, this.buildResultIntent());
			finish();
			return;
		} else {
			this.uploadReview();
		}
	}

	private void uploadReview() {
		final UserAccount session = CirportApplication.getInstance().session;
		// Without a session this returns with no result set, and the activity stays open.
		if (session == null) {
			return;
		}

		this.attachPresenter();

		// An empty title marks a review that has never been stored; saveReviewsTransaction gives it
		// a new document and writes its id into the title.
		if (this.review.title.isEmpty()) {
			AnalyticsLogger.logEvent(this, "EditReviewActivity", "Review", "add", "");

		} else {
			AnalyticsLogger.logEvent(this, "EditReviewActivity", "Review", "edit", "");
		}

		// save the review.
		FireUtil.ErrorCallback callback = new FireUtil.ErrorCallback() {
			@Override
			public void onResult(Exception e) {
				// The presenter is detached before either outcome is handled.
				EditReviewActivity.this.detachPresenter();

				if (e != null) {
					// if an error occurred, warn user.
					EditReviewActivity.this.confirmDiscard();
				} else {
					// complete, then finish page
					setResult(RESULT_OK, EditReviewActivity.this.buildResultIntent());
					finish();
				}
			}
		};

		// save object to Firestore
		List<Review> list = new ArrayList<Review>();
		// The transaction takes a list, so the single review is wrapped in one.
		list.add(this.review);
		FireUtil.saveReviewsTransaction(session.info.type, session.info.name, this.matchData, list, callback);
	}

	private void confirmDelete() {
		// In Create mode nothing was stored. The caller gets RESULT_OK with edited cleared and
		// removed still false.
		if (this.mode == EditMode.Create) {
			edited = false;
			this.setResult(RESULT_OK, this.buildResultIntent());
			finish();

		} else if (this.mode == EditMode.Edit) {
			// removed is set before any deletion so that it goes into the result intent.
			// confirmDiscard clears it again if deletion fails.
			this.removed = true;

			// An empty title means the review was never uploaded.
			if (this.review.title.isEmpty()) {
				// nothing needs to be deleted from firestore
				this.setResult(RESULT_OK, this.buildResultIntent());
				finish();
			} else {
				this.deleteReview();
			}
		}
	}

	/**
	 * Deletes the review from Firestore.
	 */
	private void deleteReview() {
		final UserAccount session = CirportApplication.getInstance().session;
		if (session == null) {
			return;
		}

		AnalyticsLogger.logEvent(this, "EditReviewActivity", "Review", "delete", "Android");

		// delete the selected review.
		this.attachPresenter();

		FireUtil.ErrorCallback callback = new FireUtil.ErrorCallback() {
			@Override
			public void onResult(Exception e) {
				EditReviewActivity.this.detachPresenter();

				if (e != null) {
					// if an error occurred, warn user.
					EditReviewActivity.this.confirmDiscard();
				} else {
					// complete, then finish page
					setResult(RESULT_OK, EditReviewActivity.this.buildResultIntent());
					finish();
				}
			}
		};
		this.attachPresenter();

		List<Review> list = new ArrayList<Review>();
		list.add(this.review);
		FireUtil.deleteReviewsTransaction(session.info.type, session.info.name, this.matchData, list, callback);
	}

	private void confirmDiscard() {
		Dialogs.showSaveError(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On failure both flags are cleared, so the caller gets RESULT_CANCELED with no
				// pending change.
				removed = false;
				edited = false;
				EditReviewActivity.this.setResult(RESULT_CANCELED, EditReviewActivity.this.buildResultIntent());
				finish();
			}
		});
	}

	/**
	 * Creates the result intent with all the updated data.
	 */
	private Intent buildResultIntent() {
		// The caller reads these extras by these exact key names. REVIEW and MODE use the same
		// keys that onCreate reads.
		Intent i = new Intent();
		i.putExtra("REVIEW", this.review);
		i.putExtra("MODE", this.mode);
		i.putExtra("REMOVE", this.removed);
		i.putExtra("EDITED", edited);
		return i;
	}

	/** Inject meta data into review object. */
	private void fillReviewFields() {
		// set the last modification date as current time
		this.review.meta.updatedAt = new Date();

		this.review.meta.displayName = FireUtil.getDisplayNameOrDefault("");
		this.review.meta.createdBy = FireUtil.getCurrentUserId();

		this.review.meta.format = this.matchData.meta.format;
		// isPrivate is read from the toggle when saving, not when the toggle is tapped.
		this.review.meta.isPrivate = toggleIcon.isIconEnabled();
		this.review.meta.matchType = this.matchData.meta.matchType;
	}

	/** Injects a match result to the review index field. */
	private void applyMatchResult() {
		// get the current match from the model
		Game m = this.findCurrentGame();

		// clear index
		this.review.index.resetAll();

		// record match result
		this.review.index.recordPick(this.matchData.redTeamName, m.redPlayer.label, Color2.red);
		// Because the index is cleared first, it holds exactly two entries after this: red and
		// then white for the current game.
		this.review.index.recordPick(this.matchData.whiteTeamName, m.whitePlayer.label, Color2.white);
	}

	/** Finds the game at the review's position, or the first game. */
	private Game findCurrentGame() {
		// When no game matches the position, the first game is used. games must therefore not be
		// empty.
		Game m = this.matchData.findGame(this.review.meta.position);
		if (m != null) {
			return m;
		} else {
			// select the first match.
			return this.matchData.games.get(0);
		}
	}
}
