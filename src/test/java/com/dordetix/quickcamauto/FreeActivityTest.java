/*
 * Robolectric test that runs FreeActivity from create through resume and checks the free edition's
 * screen: the ad view is in the layout, the action bar title is app_title and the subtitle ends in
 * Free.
 */
package com.dordetix.quickcamauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeActivityTest {

    @Test
    public void startsWithTheFreeLayoutAndTitle() {
        FreeActivity activity = Robolectric.setupActivity(FreeActivity.class);
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(activity.getString(R.string.app_title), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith("Free"));
    }
}
