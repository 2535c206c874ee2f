/*
 * Stores the feedback activity given at construction; every click ignores the clicked view and
 * hands control straight to that activity's email-sending method.
 */
package com.dordetix.quickcamauto.core;

import android.view.View;

/**
 * Forwards button clicks to FeedbackActivity.sendFeedbackEmail.
 */
class FeedbackPrimaryButtonListener implements View.OnClickListener {

	final FeedbackActivity feedbackActivity;

	FeedbackPrimaryButtonListener(FeedbackActivity feedbackActivity) {
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void onClick(View view) {
		feedbackActivity.sendFeedbackEmail();
	}
}
