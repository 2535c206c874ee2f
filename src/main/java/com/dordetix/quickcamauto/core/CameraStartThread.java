package com.dordetix.quickcamauto.core;

class CameraStartThread extends Thread {

	//Variables
	final MainActivity activity;
	
	
	CameraStartThread(MainActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void run() {
		// Waits 2.5 s before reading last picture info; an interrupt just ends the wait early.
		try {
			//Wait for 2.5 seconds
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//Update Last Picture Information on Gallery Stub
		CamUtil.getInstance().updateLastPicInfo();
	}
}
