/*
 * Checks the app's spoken feedback under Robolectric's text-to-speech shadow: the time-of-day
 * greeting, the voice-data install dialog and the weather forecast spoken after the greeting. Each
 * test leaves the static engine in TextToVoiceUtil behind, so setUp and tearDown save and restore
 * the default time zone and locale, clear the greeting flag and close the engine. The forecast
 * tests bind a local HTTP server on port 8765, which tearDown stops.
 */
package com.dordetix.quickcamauto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.dordetix.quickcamauto.FreeActivity;
import com.dordetix.quickcamauto.Host;
import com.dordetix.quickcamauto.weather.WeatherFetcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private Application app;
    private TimeZone timeZone;
    private Locale locale;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The greeting tests change the JVM-wide default time zone and locale, so the originals
        // are kept here for tearDown to restore before the next test.
        timeZone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TextToVoiceUtil.greetingSpoken = false;
        // Declares the default locale available on the shadow engine, which the forecast test
        // relies on since it runs in that locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        Locale.setDefault(locale);
        // Closing with a null context shuts the static engine, so the next test's init starts from
        // no engine.
        TextToVoiceUtil.close(null, false);
        if (server != null) {
            server.stop(0);
        }
    }

    private static Location somewhere() {
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        return location;
    }

    /**
     * Shifts the default time zone so the local hour is the requested one, then runs a fresh
     * engine through init. With UTC at 9 and hour 11, the offset is 2 hours, or 7,200,000 ms. The
     * line spoken before onInit must not be in the returned list, so speech queued before the
     * engine is ready is dropped.
     */
    private List<String> greetingAt(int hour) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offsetHours = hour - now.get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone(offsetHours * 3600000, "test"));
        TextToVoiceUtil.greetingSpoken = false;
        TextToVoiceUtil.close(null, false);
        TextToVoiceUtil.init(app);
        TextToVoiceUtil.speak("dropped before the engine is ready");
        ShadowTextToSpeech tts = shadowOf(TextToVoiceUtil.tts);
        // Robolectric never calls the init listener itself, so the test fires SUCCESS by hand, and
        // that is what triggers the greeting.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getSpokenTextList();
    }

    @Test
    public void greetingFollowsTheHourAndIsSaidOnce() {
        // no forecast follows the greeting off an English locale
        Locale.setDefault(Locale.GERMANY);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        String ready = app.getString(R.string.tts_is_ready);
        String camera = app.getString(R.string.tts_cam_back_used);
        // 11 is the last morning hour, 12 and 17 fall in the afternoon and 18 starts the evening,
        // so these four calls pin both boundaries.
        assertEquals(Arrays.asList(app.getString(R.string.tts_morning), ready, camera), greetingAt(11));
        assertEquals(app.getString(R.string.tts_afternoon), greetingAt(12).get(0));
        assertEquals(app.getString(R.string.tts_afternoon), greetingAt(17).get(0));
        assertEquals(app.getString(R.string.tts_evening), greetingAt(18).get(0));

        // Firing onInit again on the last engine must not add a second greeting, because the flag
        // set by the first greeting is still true.
        ShadowTextToSpeech tts = shadowOf(TextToVoiceUtil.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(3, tts.getSpokenTextList().size());
    }

    @Test
    public void installDialogYesOpensTheVoiceDataInstaller() {
        FreeActivity activity = Robolectric.setupActivity(FreeActivity.class);
        TextToVoiceUtil.showInstallDialog(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it has to be idled before the started
        // intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void forecastIsSpokenAfterTheGreeting() throws Exception {
        // Serves forecasts on the port that the no-forecast test uses for a failing service. The
        // default locale is left as it is here, so unlike the German case a forecast is expected
        // after the greeting, ready and camera lines.
        server = WeatherServer.start(8765);
        GPSUtil.setLastLocation(somewhere());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("perform_voice_notification", true)
                .putBoolean("capture_gps", false).commit();
        Robolectric.setupActivity(FreeActivity.class);
        // The activity creates the engine only after it starts, so the test waits for the static
        // field to be set before shadowing it.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TextToVoiceUtil.tts != null;
            }
        });
        ShadowTextToSpeech tts = shadowOf(TextToVoiceUtil.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(3, tts.getSpokenTextList().size());

        // Fetching the forecast directly gives the exact text the engine should speak, and the
        // pattern checks its shape, for example "Today's forecast: light rain, with a high of 12
        // and a low of -3 degrees."
        String forecast = WeatherFetcher.fetchForecast(app, somewhere());
        assertTrue(forecast, forecast.matches("Today's forecast: [a-z ]+, with a high of -?\\d+ and a low of -?\\d+ degrees\\."));
        final ShadowTextToSpeech engine = tts;
        // The forecast arrives after the three greeting lines, so the test waits for a fourth
        // spoken line.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.getSpokenTextList().size() == 4;
            }
        });
        assertEquals(forecast, tts.getLastSpokenText());
    }

    @Test
    public void noForecastWhenTheServiceIsDownFailsOrAnswersGarbage() throws Exception {
        assertNull(WeatherFetcher.fetchForecast(app, somewhere()));

        // A one-element array lets the anonymous handler see the status after the test changes it
        // to 200.
        final int[] status = {500};
        server = HttpServer.create(new java.net.InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "no forecast here".getBytes("UTF-8");
                exchange.sendResponseHeaders(status[0], body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        assertNull(WeatherFetcher.fetchForecast(app, somewhere()));
        status[0] = 200;
        assertNull(WeatherFetcher.fetchForecast(app, somewhere()));
    }
}
