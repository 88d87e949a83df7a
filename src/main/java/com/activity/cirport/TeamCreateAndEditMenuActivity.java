/*
 * Shows a menu screen whose panels and buttons each open another screen, and whose back button
 * closes this one. onCreate loads the layout, looks up every clickable view into fields, then
 * registers this activity as their single click listener. onClick tells the source apart by
 * comparing view references, so a view must be found and registered before its click can be
 * routed. The app intro entry first checks for an active network and, if there is none, shows an
 * alert instead of opening the screen.
 */
package com.activity.cirport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.activity.BaseActivity;

import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

public class TeamCreateAndEditMenuActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout newPlayerLayout;
	private Button appIntroButton;
	private Button questionsButton;
	private LinearLayout editPlayerLayout;
	private LinearLayout editTeamLayout;
    private LinearLayout competitionLayout;
    private LinearLayout researchLayout;

    private Button backButton;


    /**
     * Needs findViews to have run first; any field that is still null here makes its
     * setOnClickListener call throw.
     */
    private void setClickListeners() {
		newPlayerLayout.setOnClickListener(this);
        editPlayerLayout.setOnClickListener(this);
		editTeamLayout.setOnClickListener(this);
        competitionLayout.setOnClickListener(this);
        researchLayout.setOnClickListener(this);

        appIntroButton.setOnClickListener(this);
        questionsButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
	}

	/**
	 * Each lookup depends on setContentView having set a layout that contains these ids; an id
	 * missing from it leaves its field null.
	 */
	private void findViews(){
		newPlayerLayout =  (LinearLayout) findViewById(R.id.LinearLayout_menu_team_create_and_edit_new_player);
		editPlayerLayout =  (LinearLayout) findViewById(R.id.LinearLayout_menu_team_create_and_edit_edit_player);
		editTeamLayout =  (LinearLayout) findViewById(R.id.LinearLayout_menu_team_create_and_edit_edit_team);
		competitionLayout =  (LinearLayout) findViewById(R.id.LinearLayout_menu_team_create_and_edit_competition);
		researchLayout =  (LinearLayout) findViewById(R.id.LinearLayout_menu_team_create_and_edit_research);
		appIntroButton = (Button) findViewById(R.id.button_setting_app_intro);
		questionsButton = (Button) findViewById(R.id.button_setting_questions);
		backButton = (Button) findViewById(R.id.button_titleBar_back);
	}


    @Override
    public void onClick(View view) {
        // Views are matched by reference, so the order of these branches does not matter, and a
        // view that is none of these fields is ignored.
        if (view == this.newPlayerLayout) {
            launchActivity(PlayerEditActivity_Demo.class);
        } else if (view == this.editPlayerLayout) {
            launchActivity(PlayerListActivity.class);
        } else if (view == this.editTeamLayout) {
            launchActivity(TorneZaListActivity.class);
        } else if (view == this.competitionLayout) {
            launchActivity(CompetitionAdvertisementActivity.class);
        } else if (view == this.researchLayout) {
            launchActivity(ResearchActivity.class);
        } else if (view == this.appIntroButton) {

            // With no active network, getActiveNetworkInfo returns null, and that null is the only
            // case that shows the dialog.
            ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("インターネット接続");
            alertDialogBuilder.setMessage("インターネットに接続されていません。接続後、再度お試しください。");

            // The OK handler does nothing itself; pressing an AlertDialog button closes the dialog
            // by default, and the user stays on this menu.
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            // The dialog is built in both cases but shown only when offline; when online, the
            // return is skipped and the intro screen opens.
            if (networkInfo == null) {
                alertDialogBuilder.show();
                return;
            }
            launchActivity(AppIntroActivity.class);


        } else if (view == this.questionsButton) {
            launchActivity(QuestionsActivity.class);
        } else if (view == backButton) {
            finish();
        }

    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {

			Log.i("TeamCreateActivity", "called onCreate");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_setting);

			// findViews must follow setContentView, and setClickListeners must follow findViews,
			// or the lookups and registrations run against missing views.
			findViews();

			setClickListeners();

            // Both counter calls use the same key, first incrementing it and then initialising it.
            ScoreCounter.increment(this, "TeamCreateActivity");

            ScoreCounter.initCounter(this, "TeamCreateActivity");
    }



	/**
	 * Returning true without adding items asks for the options menu to be shown, although it stays
	 * empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("TeamCreateActivity", "called onCreateOptionsMenu");
		return true;
	}



	public void onDestroy() {
		super.onDestroy();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}



}
