/*
 * Cancels the short toast held in UiUtil.toast, if there is one, then shows and stores a new one,
 * so repeated calls replace the message instead of queueing.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.widget.Toast;

final class ShortToastRunnable implements Runnable {

	final Context context;
	final String text;

	ShortToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run()   {
		if (UiUtil.toast != null) {
			UiUtil.toast.cancel();
			UiUtil.toast = null;
		}
		UiUtil.toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		UiUtil.toast.show();
	}
}
