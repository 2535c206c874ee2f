/*
 * Tests the links and menu of the feedback screen on one instance: each click starts an activity,
 * which the shadow hands back, and its action, type, data or extras are compared with values built
 * from the same string resources. The store link joins the market link and the package name, both
 * mail views start a chooser around a message/rfc822 send, and both community views open the same
 * address.
 */
package com.dordetix.quickcamauto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void linksOpenTheStoreTheMailAndTheCommunityAndTheMenuCloses() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);

        activity.findViewById(R.id.market_logo).performClick();
        assertEquals(activity.getString(R.string.market_link) + activity.getString(R.string.app_package_name),
                shadowOf(activity).getNextStartedActivity().getDataString());

        for (int id : new int[] {R.id.feedback_desc_imageview, R.id.feedback_desc_contactus}) {
            activity.findViewById(id).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
            // Together the two checks mean the subject resource ends with ", version " and the
            // version appended is 1.0.
            assertEquals(activity.getString(R.string.feedback_email_subject) + "1.0", subject);
            assertTrue(subject, subject.endsWith(", version 1.0"));
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(body, body.contains("Phone Make/Model: " + Build.MANUFACTURER + " " + Build.MODEL)
                    && body.contains("Android Version: " + Build.VERSION.RELEASE));
        }

        for (int id : new int[] {R.id.gplus_logo, R.id.gplus_text}) {
            activity.findViewById(id).performClick();
            Intent community = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, community.getAction());
            assertEquals("https://community.example/communities/app", community.getDataString());
        }

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        assertTrue(activity.isFinishing());
        // menu_submit has already finished the first instance, so a second one is built to check
        // the home item.
        FeedbackActivity up = Robolectric.setupActivity(FeedbackActivity.class);
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
    }
}
