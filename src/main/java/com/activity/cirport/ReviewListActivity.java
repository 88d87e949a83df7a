/*
 * Shows the reviews attached to one Match2 and lets the user open a review to edit it or create a
 * new one in EditReviewActivity. The match and an EditMode arrive in the start Intent; if the
 * match has no reviews yet they are fetched through FireUtil, and the callback replaces the list.
 * Results from the editor use selectedIndex to remove or replace the clicked review, or append a
 * new one. Pressing back returns the possibly changed match to the caller under SAVE_DATA.
 */
package com.activity.cirport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.activity.BaseActivity;
import app.kendo.stats.Match2;
import app.kendo.stats.Rank;
import app.adapter.ReviewListAdapter;
import app.model.AccountType;
import app.model.FireUtil;
import app.model.Review;

import com.google.firebase.firestore.DocumentSnapshot;
import com.system.cirport.CirportApplication;
import com.system.cirport.EditMode;
import com.system.cirport.R;

import java.util.Date;
import java.util.List;

public class ReviewListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
private Button backButton;
private Button addButton;

private Match2 scoreData;
private EditMode mode= EditMode.Create;
private ListView listView;
private ReviewListAdapter listAdapter;
private FrameLayout formContainer;

/**
 * Position of the last review clicked; onActivityResult uses it in Edit mode, so it must still
 * point at the same item when the editor returns.
 */
private int selectedIndex;

@Override
public void onClick(View v)
	{
	if(v== backButton)
		{
		setResult(Activity.RESULT_OK,buildResultIntent());
		finish();
		}
	else if(v== addButton)
		{
		openNewReview();
		}
	}
	private Intent buildResultIntent()
		{
		Intent newIntent = new Intent();
		newIntent.putExtra("SAVE_DATA",scoreData);
		return newIntent;
		}
    @Override
	protected void onCreate(Bundle savedInstanceState)
	    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_review_list);
	    Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    if (bundle != null)
		{

		scoreData = (Match2) bundle.getSerializable("SCORE_DATA_KEY");
		mode = (EditMode) bundle.getSerializable("MODE");
		}

		listAdapter = new ReviewListAdapter(this,scoreData.participants);
		listView=(ListView)findViewById(R.id.listView_team_list);
		listView.setAdapter(this.listAdapter);
		listView.setOnItemClickListener(this);
	backButton = (Button)findViewById(R.id.button_toolbar_left);
	backButton.setOnClickListener(this);
	addButton= (Button)findViewById(R.id.button_add);
	addButton.setOnClickListener(this);
	formContainer = (FrameLayout) findViewById(R.id.frameLayout);
	// Read mode hides the frame layout; Create mode leaves it as laid out.
	if (mode == EditMode.Read)
	    {
	    formContainer.setVisibility(View.GONE);
	    }
	else if (mode == EditMode.Create)
	    {
	    }
		loadReviews();
	    }
    private void loadReviews()
    {
	// A fetch happens only when the match has no reviews; a non-empty list passed in by the caller
	// is shown as is.
	if(scoreData.participants.size()!=0)
	{
		return;
	}
		String uid = CirportApplication.getInstance().session.info.name;
		AccountType type = CirportApplication.getInstance().session.info.type;
	FireUtil.ReviewsCallback callback = new FireUtil.ReviewsCallback()
	{
	@Override
	public void onResult(List<Review> list, DocumentSnapshot snapshot, Exception error)
    {    
       // Detached first, so it runs on both success and error.
       detachPresenter(); 
	if(error!=null)
		{

        }
	else
		{
		// The fetched list replaces the match's review list, which is why refreshList has to hand
		// the new list to the adapter.
		scoreData.participants = list;
        refreshList();
		}
    }
	};
	// Attached before the query starts and detached in the callback, so the two always come as a
	// pair for each fetch.
	attachPresenter();
	FireUtil.queryReviews(type, uid,scoreData.text, null, null, null, callback);
	}   
    /**
     * Re-hands the list to the adapter because the load callback may replace scoreData.participants
     * with a new list.
     */
    private void refreshList()
        {
                    this.listAdapter.setReviews(scoreData.participants);
                    this.listAdapter.notifyDataSetChanged();
                    listView.deferNotifyDataSetChanged();
        }
    public void onItemClick(AdapterView<?> a, View v, int position, long id)
        {
                    this.selectedIndex = position;
                 // The clicked review and the whole match are both passed, so the editor can
                 // return the changed review under REVIEW.
                 Review review = scoreData.participants.get(position);
                Intent i = new Intent(this, EditReviewActivity.class);

  	 i.putExtra("SAVE_DATA", scoreData);
	i.putExtra("REVIEW",review);
		i.putExtra("MODE", EditMode.Edit);
  	 startActivityForResult(i, 100);
        }
    public boolean onCreateOptionsMenu(Menu menu)
	{
	return true;
	}
        @Override
        public void onStart()
            {
            super.onStart();
		}
		private void openNewReview()
			{
			Intent i =new Intent(this,EditReviewActivity.class);
			Review r = new Review();
			r.meta.format = this.scoreData.meta.format;
			// A new review starts with the match's format and the position for index 0 in that
			// format, plus the current user id, the current time and the display name, which falls
			// back to the given default.
			r.meta.position = Rank.fromIndexFor(0, r.meta.format);
			r.meta.createdBy = FireUtil.getCurrentUserId();
			r.meta.createdAt = new Date();
			r.meta.displayName= FireUtil.getDisplayNameOrDefault("");
			   i.putExtra("SAVE_DATA", scoreData);
				i.putExtra("MODE", EditMode.Create);
			i.putExtra("REVIEW",r);
		     			startActivityForResult(i, 100);
			}
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
			{	super.onActivityResult(requestCode, resultCode, data);
			// Request code 100 is used both for editing and for creating, so the MODE extra
			// returned by the editor tells the two apart.
			if (requestCode == 100 && resultCode == Activity.RESULT_OK)
				{
				Review r  = (Review) data.getSerializableExtra("REVIEW");
				EditMode m = (EditMode) data.getSerializableExtra("MODE");
				boolean removed= data.getBooleanExtra("REMOVE", false);
				boolean edited = data.getBooleanExtra("EDITED", false);
				// In Edit mode a REMOVE flag deletes the item at selectedIndex, and otherwise an
				// EDITED flag replaces it with the returned review.
				if (m == EditMode.Edit)
					{
					if (removed)
						{
						this.scoreData.participants.remove(this.selectedIndex);
						}
					else if (edited)
						{
						this.scoreData.participants.set(selectedIndex, r);
						}
					}
				else if (m == EditMode.Create)
					{
					if (edited)
						{
						// A created review is appended only when it was marked as edited and its
						// comment text is not empty.
						if (r.comment.content.isEmpty() == false)
							{
							this.scoreData.participants.add(r);
							}
						}
					}

				refreshList();
				}
			}
        @Override
        protected void onResume()
            {
            super.onResume();
                    // Refreshing on every resume keeps the list in step with any change made while
                    // another screen was in front.
                    this.refreshList();
            }
        @Override
        protected void onPause()
            {
            super.onPause();
            }
        @Override
        protected void onStop()
            {
            super.onStop();
            }
        @Override
        public void onDestroy()
            {
            super.onDestroy();
            }
	}
