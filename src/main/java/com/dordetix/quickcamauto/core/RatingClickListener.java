/*
 * Dialog button handler that opens the app's store listing: it appends the app_package_name
 * resource to the market_link resource, parses that as a URI and starts a view intent flagged
 * no-history and new-document. This is the same path UiUtil.showRatingOrMarket takes when told to
 * skip the dialog.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;


final class RatingClickListener implements DialogInterface.OnClickListener {

	final Context context;

	RatingClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String appPackageName = context.getResources().getString(R.string.app_package_name);
		String marketLink = context.getResources().getString(R.string.market_link);
		Log.d("quickcamauto.UIUtil", "market appPackageName: " + appPackageName);
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink + appPackageName));
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		context.startActivity(rateIntent);
	}
}
