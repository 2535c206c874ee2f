/*
 * Shows the stored text as a long toast when run; UiUtil posts instances to its main-looper
 * handler.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.widget.Toast;

final class LongToastRunnable implements Runnable {

	final Context context;
	final String text;

	LongToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run()   {
		Toast.makeText(context, text,Toast.LENGTH_LONG).show();
	}
}
