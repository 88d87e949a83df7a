/*
 * Asks the user for a file name and, on OK, stores a record of that name with ".txt" appended and
 * the current time in MocapDatabaseHelper, then closes. Both buttons close the screen with
 * RESULT_OK and an empty Intent, so the new database row is the only result of OK. The screen is
 * kept on while this activity's window is shown.
 */
package com.activity.cirport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import app.activity.BaseActivity;

import com.system.cirport.MocapDatabaseHelper;
import com.system.cirport.R;
import com.system.cirport.ScoreCounter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveActivity extends BaseActivity implements View.OnClickListener
	{
	private MocapDatabaseHelper fileStore;
	private EditText fileNameInput;
	private Button cancelButton;
	private Button okButton;

	@Override
	public void onClick(View v)
		{
		Intent resultIntent = new Intent();
		MocapDatabaseHelper.MocapFileRecord r = new MocapDatabaseHelper.MocapFileRecord();

		Date date = new Date();
		// The pattern uses kk, the hour from 1 to 24, so a save at midnight is written as hour 24
		// rather than 00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd kk':'mm");
		if (v == okButton)
			{
			// The typed text is taken as is, so typing run1 stores the name run1.txt.
			r.fileName = this.fileNameInput.getText().toString() + ".txt";
			r.date = sdf.format(date);
			Log.i("SaveActivity", r.date);
			this.fileStore.insertMocapFile(r);
			try
				{
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
				}
			catch (ActivityNotFoundException e)
				{
				Log.e("SaveActivity", "ActivityNotFoundException");
				}

			}
		else if (v == this.cancelButton)
			{
			// Cancel reports RESULT_OK as well but inserts nothing.
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		Log.i("SaveActivity", "called onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.fileNameInput = (EditText) findViewById(R.id.editText_rec_file_name);
		this.cancelButton = (Button) findViewById(R.id.button_save_cancel);
		this.okButton = (Button) findViewById(R.id.button_save_ok);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Created here, before any click can reach onClick, which uses it for the insert.
		this.fileStore = new MocapDatabaseHelper(this);

		ScoreCounter.increment(this,"SaveActivity");
		ScoreCounter.initCounter(this,"SaveActivity");
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		Log.i("SaveActivity", "called onCreateOptionsMenu");
		return true;
		}

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		}
	}
