/*
 * On click, sends a "ui_action"/"feedback" analytics event labelled "feedback_market" through the
 * feedback activity's tracker, then opens the store page directly, because showRatingOrMarket gets
 * false and skips the dialog.
 */
package com.dordetix.quickcamauto.core;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

class FeedbackMarketClickListener implements View.OnClickListener {

	final FeedbackActivity feedbackActivity;
	final Activity activity;

	FeedbackMarketClickListener(FeedbackActivity feedbackActivity, Activity activity) {
		this.feedbackActivity = feedbackActivity;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		feedbackActivity.tracker.send(
				new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("feedback")
				.setLabel("feedback_market")
				.setValue(1).build());
		UiUtil.showRatingOrMarket(activity, false);
	}
}
