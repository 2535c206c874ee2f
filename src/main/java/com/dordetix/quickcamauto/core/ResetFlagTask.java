/*
 * Clears the activity's exitPending flag each time it is run.
 */
package com.dordetix.quickcamauto.core;

class ResetFlagTask implements Runnable {
	
	
	//Variables
	final MainActivity activity;
	
	
	ResetFlagTask(MainActivity activity) {
		this.activity = activity;
	}
	
	
	public void run() {
		activity.exitPending = false;
	}
}
