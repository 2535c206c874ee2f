package com.dordetix.quickcamauto.core;

import android.view.View;

/**
 * Forwards clicks to openCommunity, the same target as the tertiary listener.
 */
class FeedbackQuaternaryButtonListener implements View.OnClickListener {

	final FeedbackActivity feedbackActivity;

	FeedbackQuaternaryButtonListener(FeedbackActivity feedbackActivity) {
		this.feedbackActivity = feedbackActivity;
	}
	@Override
	public void onClick(View view) {
		feedbackActivity.openCommunity();
	}
}
