/*
 * Checks that the settings screen built from the preferences XML holds exactly the keys the app
 * reads, that its list preferences offer the expected camera values, and that the XML defaults
 * match the default string resources. collectKeys walks the nested preference tree, and values
 * reads the choices of a single list.
 */
package com.dordetix.quickcamauto.pref;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.dordetix.quickcamauto.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Recurses into groups such as categories and only adds leaf keys, so a group's own key never
     * reaches the set.
     */
    private static void collectKeys(PreferenceGroup group, Set<String> keys) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                collectKeys((PreferenceGroup) preference, keys);
            } else {
                keys.add(preference.getKey());
            }
        }
    }

    /**
     * Casts the found preference to ListPreference, so a missing key or a non-list preference
     * fails the test with an exception rather than a mismatch.
     */
    private static Set<String> values(SettingsActivity activity, String key) {
        Set<String> strings = new HashSet<String>();
        for (CharSequence value : ((ListPreference) activity.findPreference(key)).getEntryValues()) {
            strings.add(value.toString());
        }
        return strings;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void screenHoldsTheKeysTheAppReadsWithTheirDefaultsAndValues() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // A TreeSet keeps the keys sorted, so a failed comparison prints both sets in the same
        // order.
        Set<String> keys = new TreeSet<String>();
        collectKeys(activity.getPreferenceScreen(), keys);
        assertEquals(new TreeSet<String>(Arrays.asList("capture_delay", "capture_gps", "countdown_time_to_use",
                "flash_mode", "focus_mode", "perform_countdown", "perform_proximity_sensor", "perform_shake_sensor",
                "perform_voice_notification", "perform_wake_screen", "save_location", "scene_mode", "show_preview",
                "show_toast", "wait_for_preview_to_be_ready", "wb_mode")), keys);

        assertEquals(new HashSet<String>(Arrays.asList("off", "auto", "on", "red_eye", "torch")), values(activity, "flash_mode"));
        assertEquals(new HashSet<String>(Arrays.asList("auto", "edof", "macro", "infinity")), values(activity, "focus_mode"));
        assertEquals(new HashSet<String>(Arrays.asList("auto", "cloudy_daylight", "daylight", "fluorescent",
                "incandescent", "shade", "twilight", "warm_fluorescent")), values(activity, "wb_mode"));
        // Only the number of scene modes is checked, not the individual values.
        assertEquals(16, values(activity, "scene_mode").size());

        // With readAgain set to true, the XML defaults are written even if defaults were applied
        // before, so the stored values come only from the XML.
        PreferenceManager.setDefaultValues(activity, R.xml.preferences, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(activity.getString(R.string.flash_mode_default), prefs.getString("flash_mode", null));
        assertEquals(activity.getString(R.string.focus_mode_default), prefs.getString("focus_mode", null));
        assertEquals(activity.getString(R.string.wb_mode_default), prefs.getString("wb_mode", null));
        assertEquals(activity.getString(R.string.scene_mode_default), prefs.getString("scene_mode", null));
        assertEquals(activity.getString(R.string.capture_countdown_time_to_use_default), prefs.getString("countdown_time_to_use", null));
        assertEquals(activity.getString(R.string.capture_delay_default), prefs.getString("capture_delay", null));
    }
}
