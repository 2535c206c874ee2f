/*
 * Registers the Bugsnag error reporter with the activity's application context, on its own thread
 * once started.
 */
package com.dordetix.quickcamauto.core;

import com.bugsnag.android.Bugsnag;

class BugsnagStartThread extends Thread {

	//Variables
	final MainActivity activity;
	
	
	BugsnagStartThread(MainActivity activity) {
		this.activity = activity;
	}
	
	
	public void run() {
		Bugsnag.register(activity.getApplicationContext(), "YOUR_BUGSNAG_API_KEY");
	}
}
