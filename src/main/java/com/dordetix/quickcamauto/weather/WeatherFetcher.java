package com.dordetix.quickcamauto.weather;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dordetix.quickcamauto.core.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the weather service (string resource weather_url) for today's forecast at a location and
 * words it as one sentence to speak.
 */
public class WeatherFetcher {

	private static final String TAG = WeatherFetcher.class.getSimpleName();

	/**
	 * Returns null when the service does not answer, answers with an error status, or sends a
	 * reply that can't be read.
	 */
	public static String fetchForecast(Context context, Location location) {
		HttpURLConnection conn = null;
		try {
			String address = context.getString(R.string.weather_url)
					+ "?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
					+ "&date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "forecast status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			while ((read = in.read(buf)) != -1) {
				body.write(buf, 0, read);
			}
			in.close();
			JSONObject forecast = new JSONObject(body.toString("UTF-8"));
			return context.getString(R.string.tts_forecast, forecast.getString("summary"),
					forecast.getInt("high"), forecast.getInt("low"));
		} catch (IOException e) {
			Log.w(TAG, "no forecast: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "unreadable forecast: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
