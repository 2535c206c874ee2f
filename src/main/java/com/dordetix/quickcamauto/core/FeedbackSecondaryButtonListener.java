package com.dordetix.quickcamauto.core;

import android.view.View;

/**
 * Forwards clicks to sendFeedbackEmail, the same target as the primary listener.
 */
class FeedbackSecondaryButtonListener implements View.OnClickListener {

	final FeedbackActivity feedbackActivity;

	FeedbackSecondaryButtonListener(FeedbackActivity feedbackActivity) {
		this.feedbackActivity = feedbackActivity;
	}

	@Override
	public void onClick(View view) {
		feedbackActivity.sendFeedbackEmail();
	}
}
