/*
 * Static UI helpers for toasts, screen navigation, dialogs and orientation locking. Toast requests
 * are posted to a handler on the main looper, so they can be called from background threads; the
 * short-toast path shares the toast field with ShortToastRunnable, so each new short toast
 * replaces the previous one. The rating, upgrade and store actions either show a yes/no dialog
 * whose positive button fires a listener that opens the market, or start that market intent at
 * once.
 */
package com.dordetix.quickcamauto.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Html;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.dordetix.quickcamauto.pref.SettingsActivity;

import java.util.List;

/**
 * Utility for common UI functions 
 */
public class UiUtil {
	
	/**
	 * Last short toast shown; ShortToastRunnable cancels it on the main thread before storing its
	 * replacement.
	 */
	static Toast toast = null;
	
	/**
	 * Posts to the main Looper, whichever thread first touches UiUtil.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	
	public static void showShortToast(Context context, String label) {
		handler.post(new ShortToastRunnable(context, label));
	}

	/**
	 * True when the package manager lists at least one activity accepting the intent with the
	 * default category; an empty list gives false.
	 */
	public static boolean canHandleIntent(Activity context, Intent intent) {
		List<ResolveInfo> l = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return l.size() > 0;
	}

	public static void showLongToast(Context context, String label) {
		Log.i("quickcamauto.UIUtil", "Toast: " + label);
		handler.post(new LongToastRunnable(context, label));
	}

	/**
	 * Starts FeedbackActivity with the trans_left enter and exit animations passed through
	 * ActivityOptionsCompat.
	 */
	public static void openFeedback(Activity context) {
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
				context, R.anim.trans_left_in, R.anim.trans_left_out);
		ActivityCompat.startActivity(context,
				new Intent(context, FeedbackActivity.class), options.toBundle());
	}
	
	/**
	 * Starts SettingsActivity for a result with request code 10, so the caller's onActivityResult
	 * sees the result under that code.
	 */
	public static void openSettings(Activity context) {
		Log.d("quickcamauto.UIUtil", "showSettings");
		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
				context, R.anim.trans_right_in, R.anim.trans_right_out);
		ActivityCompat.startActivityForResult(context,
				new Intent(context, SettingsActivity.class),
				10,
				options.toBundle());
	}
	
	@SuppressLint("NewApi")
	public static void showAboutDialog(Context context) {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(context);
		} catch (Throwable th) {
			Log.e("quickcamauto.UIUtil", "does not support theme " + th);
			builder = new AlertDialog.Builder(context);
		}
		String version;
		// If the package lookup fails, the dialog shows version "0.0" instead.
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			version = "0.0";
			Log.e("quickcamauto.UIUtil", "Error: " + ex);
		}
		builder.setTitle("About");
		String msg = "<h3>" + context.getString(R.string.app_name) + "</h3><small>"
				+ "Version " + version + " " + context.getString(R.string.app_type)
				+ "<br/>&nbsp;<br/>"
				+ "</small><small>" + context.getString(R.string.copyright_label)
				+ "</small>";
		builder.setMessage(Html.fromHtml(msg));
		builder.setPositiveButton("OK", null);
		builder.setIcon(R.drawable.ic_launcher);
		builder.create().show();
	}	
	
	@SuppressLint("NewApi")
	public static void showUpgradeDialog(Context context) {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(context);
		} catch (Throwable th) {
			Log.e("quickcamauto.UIUtil", "does not support theam " + th);
			builder = new AlertDialog.Builder(context);
		}
		// The yes button hands the context to UpgradeClickListener, which opens the market page
		// for the upgrade package; no just closes the dialog.
		builder.setIcon(null)
			.setTitle(R.string.upgrade_dia_title)
			.setMessage(R.string.upgrade_dia_msg)
			.setInverseBackgroundForced(true)
			.setPositiveButton(R.string.yes, new UpgradeClickListener(context))
			.setNegativeButton(R.string.no, null)
			.show();
	}

	@SuppressLint("NewApi")
	public static void showRatingOrMarket(Context context, boolean showDialog) {
		// With showDialog false the market listing opens immediately; with true the user is asked
		// first and RatingClickListener opens the same listing on yes.
		if (!showDialog) {
			String appPackageName = context.getResources().getString(R.string.app_package_name);
			String marketLink = context.getResources().getString(R.string.market_link);
			Log.d("quickcamauto.UIUtil", "market appPackageName: " + appPackageName);
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink + appPackageName));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			context.startActivity(rateIntent);
		} else {
			AlertDialog.Builder builder;
			try {
				builder = new AlertDialog.Builder(context);
			} catch (Throwable th) {
				Log.e("quickcamauto.UIUtil", "does not support theam " + th);
				builder = new AlertDialog.Builder(context);
			}
			builder.setIcon(null)
				.setTitle(R.string.rating_dia_title)
				.setMessage(R.string.rating_dia_msg)
				.setInverseBackgroundForced(true)
				.setPositiveButton(R.string.yes, new RatingClickListener(context))
				.setNegativeButton(R.string.no, null)
				.show();
		}
	}

	@SuppressLint("NewApi")
	public static void showHelpDialog(Context context) {
		AlertDialog.Builder builder;
		try {
			builder = new AlertDialog.Builder(context);
		} catch (Throwable th) {
			Log.e("quickcamauto.UIUtil", "does not support theme " + th);
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle("Help");
		// Two help strings in small text, separated by a spacer line, rendered as HTML.
		String msg = "<small>"
				+ context.getString(R.string.app_help_text_1)
				+ "<br/>&nbsp"
				+ "<br/>"
				+ context.getString(R.string.app_help_text_2)
				+ "</small>";
		builder.setMessage(Html.fromHtml(msg));
		builder.setPositiveButton("OK", null);
		builder.setIcon(R.drawable.ic_launcher);
		builder.create().show();
	}

	@SuppressWarnings({ "unused", "deprecation" })
	public static void lockToCurrentOrientation(Activity context) {
		final int orientation = context.getResources().getConfiguration().orientation;
		final int rotation = context.getWindowManager().getDefaultDisplay().getOrientation();
		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	/**
	 * Undoes lockToCurrentOrientation by setting the requested orientation back to unspecified, so
	 * the system chooses again.
	 */
	public static void unlockOrientation(Activity context) {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

}
