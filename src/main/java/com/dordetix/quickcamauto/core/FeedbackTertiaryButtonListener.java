/*
 * Stores the feedback activity given at construction; every click, whatever view fired it, calls
 * that activity's community-opening method and does nothing else.
 */
package com.dordetix.quickcamauto.core;

import android.view.View;

/**
 * Forwards button clicks to FeedbackActivity.openCommunity.
 */
class FeedbackTertiaryButtonListener implements View.OnClickListener {

	final FeedbackActivity feedbackActivity;

	FeedbackTertiaryButtonListener(FeedbackActivity feedbackActivity) {
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void onClick(View view) {
		feedbackActivity.openCommunity();
	}
}
