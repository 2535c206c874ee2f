package com.dordetix.quickcamauto.core;

import android.os.AsyncTask;

/**
 * Keeps the wait indicator up for 4 s off the UI thread, then hides it. It also records the
 * three-dot help as shown, even if the sleep was interrupted.
 */
class SplashTask extends AsyncTask<Void, Void, Void> {
	
	
	//Variables
	final MainActivity activity;
	

	SplashTask(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Sleep for 4 seconds
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		//Show Wait Indicator
		activity.showWaitIndicator(true);
	}
	
	@Override
	protected void onPostExecute(Void nothing) {
		//Hide Wait Indicator
		activity.showWaitIndicator(false);
		//Remember that the three-dot help was shown
		UserData.setThreeDotHelpShown(activity.getApplicationContext(), true);
	}
}
