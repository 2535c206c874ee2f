/*
 * Process-wide user state held in static fields and stored in the private "UserDate" shared
 * preferences. readFromDisk copies stored values into the fields and saveToDisk writes them back,
 * so setters change only memory until the next save. ensureLoaded reads once, using a null appType
 * as its not-yet-loaded marker; setProStatus reloads, switches the app type between "free" and
 * "pro", and saves only on change. The three-dot help flag goes straight to preferences, while
 * lastFileName, sessionCount, tutorialShown and the preview flag are never saved.
 */
package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.util.Date;

public class UserData {
	public static String getPhotoDirectory(Context context) {
		// Builds the app folder path by appending app_dir to the public Pictures directory; this
		// method does not create the folder.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + context.getString(R.string.app_dir);
	}

	public static void setThreeDotHelpShown(Context context, boolean value) {
		// Writes one boolean straight to preferences with a synchronous commit, apart from the
		// cached fields and saveToDisk.
		SharedPreferences.Editor editor = context.getSharedPreferences("UserDate", Context.MODE_PRIVATE).edit();
		editor.putBoolean("ThreeDotViewHelpShown", value);
		editor.commit();
	}

	public static boolean isThreeDotHelpShown(Context context) {
		// False when the key has never been written.
		return context.getSharedPreferences("UserDate", Context.MODE_PRIVATE).getBoolean("ThreeDotViewHelpShown", false);
	}

	private static String appType;
	private static boolean helpShown;
	private static String lastPhoto;
	private static Date lastPhotoDate;
	private static String lastFileName;
	private static long totalCount;
	private static long sessionCount;
	private static boolean tutorialShown;

	public static void ensureLoaded(Context context) {
		// readFromDisk sets appType to "free" when the key is missing, so this reads once per
		// process; if a read fails before appType is set, the next call tries again.
		if (appType == null) {
			readFromDisk(context);
		}
	}

	public static void readFromDisk(Context context) {
		try {
			Log.d("quickcamauto.UserDate", "readFromDisk start: " + new Date());
			SharedPreferences userSettings = context.getSharedPreferences("UserDate", Context.MODE_PRIVATE);
			if (userSettings != null) {
				setLastPhoto(userSettings.getString("lastPhoto", null));
				long time = userSettings.getLong("lastPhotoDate", 0L);
				// 0 means no stored date, so lastPhotoDate keeps its current value instead of
				// becoming the epoch.
				if (time != 0L) {
					setLastPhotoDate(new Date(time));
				}
				setTotalCount(userSettings.getLong("totalCount", 0L));
				setHelpShown(userSettings.getBoolean("helpShown", false));
				setAppType(userSettings.getString("appType", "free"));
				// Missing keys give -1 for exposure compensation and 0 for zoom, the same values
				// the fields start with.
				setExpCompValue(userSettings.getInt("expCompValue", -1));
				setZoomValue(userSettings.getInt("zoomValue", 0));
				Log.d("quickcamauto.UserDate", "readFromDisk done: " + new Date());
			}
		} catch (Exception ex) {
			Log.e("quickcamauto.UserDate", "readFromDisk error: " + ex.getMessage(), ex);
		}
	}

	public static void saveToDisk(Context context) {
		try {
			Log.d("quickcamauto.UserDate", "saveToDisk start: " + new Date());
			SharedPreferences userSettings = context.getSharedPreferences("UserDate", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userSettings.edit();
			editor.putString("lastPhoto", lastPhoto);
			// A null date leaves any stored lastPhotoDate in place instead of clearing it.
			if (lastPhotoDate != null) {
				editor.putLong("lastPhotoDate", lastPhotoDate.getTime());
			}
			editor.putLong("totalCount", totalCount);
			editor.putBoolean("helpShown", helpShown);
			editor.putString("appType", getAppType());
			editor.putInt("expCompValue", getExpCompValue());
			editor.putInt("zoomValue", getZoomValue());
			// commit writes synchronously on the calling thread.
			editor.commit();
			Log.d("quickcamauto.UserDate", "saveToDisk done: " + new Date());
		} catch (Exception ex) {
			Log.e("quickcamauto.UserDate", "saveToDisk error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * @return the lastPhoto
	 */
	public static String getLastPhoto() {
		return lastPhoto;
	}

	/**
	 * @param lastPhoto the lastPhoto to set
	 */
	public static void setLastPhoto(String lastPhoto) {
		UserData.lastPhoto = lastPhoto;
	}

	/**
	 * @return the lastPhotoDate
	 */
	public static Date getLastPhotoDate() {
		return lastPhotoDate;
	}

	/**
	 * @param lastPhotoDate the lastPhotoDate to set
	 */
	public static void setLastPhotoDate(Date lastPhotoDate) {
		UserData.lastPhotoDate = lastPhotoDate;
	}

	/**
	 * @return the lastFileName
	 */
	public static String getLastFileName() {
		return lastFileName;
	}

	/**
	 * @param lastFileName the lastFileName to set
	 */
	public static void setLastFileName(String lastFileName) {
		UserData.lastFileName = lastFileName;
	}

	/**
	 * @return the totalCount
	 */
	public static long getTotalCount() {
		return totalCount;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public static void setTotalCount(long totalCount) {
		UserData.totalCount = totalCount;
	}

	/**
	 * @return the sessionCount
	 */
	public static long getSessionCount() {
		return sessionCount;
	}

	/**
	 * @param sessionCount the sessionCount to set
	 */
	public static void setSessionCount(long sessionCount) {
		UserData.sessionCount = sessionCount;
	}

	/**
	 * Bumps both the per-process session count and the lifetime total; saveToDisk persists only
	 * totalCount.
	 */
	public static void incrementCounters() {
		UserData.sessionCount++;
		UserData.totalCount++;
	}

	/**
	 * @return the helpShown
	 */
	public static boolean isHelpShown() {
		return helpShown;
	}

	/**
	 * @param helpShown the helpShown to set
	 */
	public static void setHelpShown(boolean helpShown) {
		UserData.helpShown = helpShown;
	}

	public static void setProStatus(Context context, boolean pro) {
		// Reloads first so the comparison uses stored values, not stale memory. Example: stored
		// "free" with pro true saves "pro"; stored "pro" with pro true writes nothing. Any type
		// other than "free" counts as pro when turning pro off.
		readFromDisk(context);
		String current = getAppType();
		if (pro) {
			if (current.equals("free")) {
				setAppType("pro");
				saveToDisk(context);
			}
		} else {
			if (!current.equals("free")) {
				setAppType("free");
				saveToDisk(context);
			}
		}
	}

	/**
	 * @return the appType
	 */
	public static String getAppType() {
		return appType;
	}

	/**
	 * @param appType the appType to set
	 */
	public static void setAppType(String appType) {
		UserData.appType = appType;
	}

	private static int expCompValue = -1;

	/**
	 * @return the expCompValue
	 */
	public static int getExpCompValue() {
		return expCompValue;
	}

	/**
	 * @param expCompValue the expCompValue to set
	 */
	public static void setExpCompValue(int expCompValue) {
		UserData.expCompValue = expCompValue;
	}

	private static int zoomValue = 0;

	/**
	 * @return the zoomValue
	 */
	public static int getZoomValue() {
		return zoomValue;
	}

	/**
	 * @param zoomValue the zoomValue to set
	 */
	public static void setZoomValue(int zoomValue) {
		UserData.zoomValue = zoomValue;
	}

	/**
	 * Whether the main screen's camera preview was last left on; not written to disk.
	 */
	private static boolean previewEnabled;

	public static boolean isPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * Only changes memory; saveToDisk does not write this flag.
	 */
	public static void setPreviewActive(boolean previewEnabled) {
		UserData.previewEnabled = previewEnabled;
	}

	public static boolean isTutorialShown() {
		return tutorialShown;
	}

	/**
	 * Held in memory only; no read or save here touches it, so it starts false in each process.
	 */
	public static void setTutorialShown(boolean tutorialShown) {
		UserData.tutorialShown = tutorialShown;
	}
}
