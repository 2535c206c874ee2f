package com.dordetix.quickcamauto.core;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

/**
 * 
 * This class has code for controlling gps and get gps data from Gps listener.
 *
 */
public class GPSUtil {
	/**
	 * Best fix so far, shared by all callers. It is replaced when isBetterLocation accepts an
	 * update, and each requestLocation that registers a listener overwrites it with the provider's
	 * last known fix, which may be null.
	 */
	private static Location lastLocation;
	
	private static GpsListener fineListener;
	private static GpsListener coarseListener;
	
	private static LocationManager locationManager;
	
	/**
	 * While true, the first update received stops listening whatever its accuracy.
	 */
	private static boolean initialFixPending;
	private static long listenStartTime;

	public static Location getLastLocation() {
		return lastLocation;
	}

	public static void setLastLocation(Location lastLocation) {
		GPSUtil.lastLocation = lastLocation;
	}

	public static class GpsListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			Log.d("quickcamauto.GPSUtil", "Got Provider: " + location.getProvider());
			Log.d("quickcamauto.GPSUtil", "Got Accuracy: " + location.getAccuracy());
			Log.d("quickcamauto.GPSUtil", "Got Latitude: " + location.getLatitude());
			Log.d("quickcamauto.GPSUtil", "Got Longitude: " + location.getLongitude());
			Log.d("quickcamauto.GPSUtil", "Got Altitude: " + location.getAltitude());
			Log.d("quickcamauto.GPSUtil", "Got time: " + new Date(location.getTime()));

			boolean isBetter = isBetterLocation(location, getLastLocation());
			if (isBetter) {
				Log.d("quickcamauto.GPSUtil", "isBetterLocation: " + isBetter);
				GPSUtil.setLastLocation(location);	
			}

			// After startLocating, one fix ends listening. After a plain requestLocation,
			// listening goes on until accuracy is 35 m or better or two minutes have passed.
			if (initialFixPending) {
				GPSUtil.stopListening();
				initialFixPending = false;
			} else if (location.getAccuracy() <= 35) {
				Log.v("quickcamauto.GPSUtil", "We have accuracy we need");
				GPSUtil.stopListening();
			} else if (System.currentTimeMillis() - listenStartTime > ((2*60) * 1000L)){ //two mins
				Log.v("quickcamauto.GPSUtil", "We have run out of time");
				GPSUtil.stopListening();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}


	/**
	 * Removes whichever listeners are registered and nulls them, so a second call does nothing.
	 * Before locationManager is obtained it also does nothing.
	 */
	public static void stopListening() {
		Log.d("quickcamauto.GPSUtil", "close");
		if (locationManager != null) {
			if (coarseListener != null) {
				locationManager.removeUpdates(coarseListener);
				coarseListener = null;
			}

			if (fineListener != null) {
				locationManager.removeUpdates(fineListener);
				fineListener = null;
			}
		}
	}

	/**
	 * Sets the flag before requesting, so the listener stops after its first update.
	 */
	public static void startLocating(Context context) {
		if (!initialFixPending) {
			initialFixPending = true;
		}

		requestLocation(context);

	}

	public static void requestLocation(Context context) {
		Log.d("quickcamauto.GPSUtil", "init "+initialFixPending);
		
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		// A fix under 60 s old is kept and no listener is registered. Integer division truncates,
		// so a fix 59.9 s old counts as 59 and is reused.
		if ( getLastLocation() != null && (System.currentTimeMillis() - getLastLocation().getTime())/1000 < (60)) {
			Log.d("quickcamauto.GPSUtil", "we have a recent gps position.. not need of new listener..");
			return;
		}

		// Start of the two-minute cutoff checked in onLocationChanged.
		listenStartTime = System.currentTimeMillis();

		LocationProvider coarseProv = null;
		LocationProvider fineProv = null;
		// Each lookup has its own try, so a failing coarse lookup still lets the fine one run.
		// With enabledOnly true, getBestProvider returns null when no enabled provider matches.
		try {
			String name = locationManager.getBestProvider(createCoarseCriteria(), true);
			if (name != null) {
				coarseProv = locationManager.getProvider(name);
			}
		} catch (Throwable th) {
			Log.e("quickcamauto.GPSUtil", "Error-l: " +th, th);
		}

		try {
			String name = locationManager.getBestProvider(createFineCriteria(), true);
			if (name != null) {
				fineProv = locationManager.getProvider(name);
			}
		} catch (Throwable th) {
			Log.e("quickcamauto.GPSUtil", "Error-h: " +th, th);
		}


		// The fine provider wins and only one listener is registered per call, in place of any
		// listener left from an earlier call.
		stopListening();
		if (fineProv != null) {
			setLastLocation(locationManager.getLastKnownLocation(fineProv.getName()));
			fineListener = new GpsListener();
			// A minimum time and distance of 0 asks for every update the provider produces.
			locationManager.requestLocationUpdates(fineProv.getName(), 0, 0, fineListener);
		} else if (coarseProv != null) {
			setLastLocation(locationManager.getLastKnownLocation(coarseProv.getName()));
			coarseListener = new GpsListener();
			locationManager.requestLocationUpdates(coarseProv.getName(), 0, 0, coarseListener);
		} else {
			Log.e("quickcamauto.GPSUtil", "No GPS provider available!");
		}
	}


	/**
	 * Same as createFineCriteria except for the accuracy level.
	 */
	public static Criteria createCoarseCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}
	
	
	public static Criteria createFineCriteria() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}


	/**
	 * Returns true when location should replace currentBestLocation. Example: current fix 100 m,
	 * new fix 250 m taken 30 s later by the same provider gives accuracyDelta 150. That is newer
	 * and not over 200, so it returns true. From a different provider it returns false.
	 */
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
		final int TWO_MINUTES = 1000 * 60 * 2;
		
	    if (currentBestLocation != null) {
	        final long timeDelta = location.getTime() - currentBestLocation.getTime();
	        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        final boolean isNewer = timeDelta > 0;

	        // If it's been more than two minutes since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) {
	            return true;
	        // If the new location is more than two minutes older, it must be worse
	        } else if (isSignificantlyOlder) {
	            return false;
	        }

	        // Check whether the new location fix is more or less accurate
	        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	        final boolean isMoreAccurate = accuracyDelta < 0;
	        final boolean isLessAccurate = accuracyDelta > 0;
	        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	        // Check if the old and new location are from the same provider
	        final boolean isFromSameProvider = isSameProvider(location.getProvider(),
	                currentBestLocation.getProvider());

	        // Determine location quality using a combination of timeliness and accuracy
	        if (isMoreAccurate) {
	            return true;
	        } else if (isNewer && !isLessAccurate) {
	            return true;
	        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	            return true;
	        }
	        return false;
	    }
	    // A new location is always better than no location
	    return true;
	}


	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	    // Null-safe equality: two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

	/**
	 * Writes degrees, minutes and seconds as "n/1" parts, truncating each. Example: 12.5625 gives
	 * "12/1,33/1,45/1". EXIF rationals are unsigned and the sign goes in the N/S or E/W ref, so a
	 * negative input gives the parts of its magnitude.
	 */
	public static String formatGpsCoordinate(double in) {
		in = Math.abs(in);
		StringBuilder out = new StringBuilder();
		int degrees = (int)in;
		out.append(String.valueOf(degrees)).append("/1");
		in %= 1;
		in *= 60;
		int minutes = (int)in;
		out.append(",").append(String.valueOf(minutes)).append("/1");
		in %= 1;
		in *= 60;
		out.append(",").append(String.valueOf((int)in)).append("/1");
		return out.toString();
	}
}
