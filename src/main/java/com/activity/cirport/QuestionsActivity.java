/*
 * Reuses HelpActivity's back button with the questions layout set through layoutId.
 */
package com.activity.cirport;

import com.system.cirport.R;

/**
 * Frequently asked questions. The back button returns to the screen that opened it.
 */
public class QuestionsActivity extends HelpActivity
{
	public QuestionsActivity()
	{
		layoutId = R.layout.activity_questions;
	}
}
