/*
 * Dialog button handler for the upgrade prompt: it appends the upgrade_app_package resource to the
 * market_link resource, parses that as a URI and starts a view intent flagged no-history and
 * new-document, so the store page is not kept in this activity's history.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;


final class UpgradeClickListener implements android.content.DialogInterface.OnClickListener {

	final Context context;

	UpgradeClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String upgradeAppPackage = context.getResources().getString(R.string.upgrade_app_package);
		String marketLink = context.getResources().getString(R.string.market_link);
		Log.d("quickcamauto.UIUtil", "market upgrade_app_package: " + upgradeAppPackage);
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink + upgradeAppPackage));
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		context.startActivity(rateIntent);
	}
}
