/*
 * Feedback screen. It inflates its layout and wires the market logo, the description image, the
 * contact text and the community logo and text to separate listener classes. It also offers
 * helpers to open the community page or to compose a feedback email tagged with the app version
 * and device details. The market logo bitmap is decoded when the window gains focus, at the logo
 * view's current size. Activity start and stop are reported to Google Analytics, and finish plays
 * a slide-out animation.
 */
package com.dordetix.quickcamauto.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetix.quickcamauto.PhotoDecoder;
import com.dordetix.quickcamauto.device.PhoneInfo;

public class FeedbackActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Null until onCreate fetches the app tracker, so sendFeedbackEmail depends on onCreate having
     * run.
     */
    com.google.android.gms.analytics.Tracker tracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        Log.d("quickcamauto.FeedbackActivity", "onCreate");
        super.onCreate(savedInstanceState);
        
        tracker = ((MyApplication)getApplication()).getAppTracker();
        LayoutInflater inflater = getLayoutInflater();	
               
        // Inflated without a parent and then set as the content view; the same view is used for
        // the findViewById lookups below.
        View resultsView = inflater.inflate(R.layout.activity_feedback, null,false);
        setContentView(resultsView);
        
        ImageView marketLogo = (ImageView) resultsView.findViewById(R.id.market_logo);
        marketLogo.setOnClickListener(
                new FeedbackMarketClickListener(this, this));

        ImageView feedbackImage = (ImageView) resultsView.findViewById(R.id.feedback_desc_imageview);
        feedbackImage.setOnClickListener(new FeedbackPrimaryButtonListener(this));

        TextView contactUsText = (TextView) resultsView.findViewById(R.id.feedback_desc_contactus);
        contactUsText.setOnClickListener(new FeedbackSecondaryButtonListener(this));

	ImageView gplusLogo = (ImageView) resultsView.findViewById(R.id.gplus_logo);
        gplusLogo.setOnClickListener(new FeedbackTertiaryButtonListener(this));

        TextView gplusText = (TextView) resultsView.findViewById(R.id.gplus_text);
        gplusText.setOnClickListener(new FeedbackQuaternaryButtonListener(this));
        
        // show the up navigation in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
    }
    
    /**
     * Starts an ACTION_VIEW intent for the community URL, so any app that handles web links can
     * open it.
     */
    final void openCommunity() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW
                        , Uri.parse("https://community.example/communities/app"));
        startActivity(browserIntent);            
    }
    
    final void sendFeedbackEmail() {
        
        // Fallback used when the package lookup fails, so the subject still ends with a version
        // string.
        String versionName = "0.0";
        try {
            versionName = 
                            getPackageManager()
                            .getPackageInfo(getPackageName(), 0)
                            .versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("quickcamauto.FeedbackActivity", "Error: " + e);
        }
        
        // The analytics event is sent before the mail intent is built, so it is counted even if
        // the user cancels the chooser.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
             .setCategory("ui_action")
             .setAction("feedback")
             .setLabel("feedback_email")
             .setValue(1L)
             .build()
        );
        
        Intent intent=new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that accept email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"}); 

        intent.putExtra(Intent.EXTRA_SUBJECT,  
                getString(R.string.feedback_email_subject) + versionName);

        PhoneInfo pi = PhoneInfo.getInstance(this);
        // The body repeats the subject line, then a block with the manufacturer, model and Android
        // release, separated by dashed lines.
        intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.feedback_email_subject) + versionName
                +"\n------------------------------"
                +"\nPhone Make/Model: " + pi.getManufacturer() + " " + pi.getModel()
                +"\nAndroid Version: " + pi.getRelease()+""
                +"\n------------------------------"
                + "\n\n");
        // createChooser shows the app picker titled by feedback_email_via instead of going
        // straight to a default app.
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_email_via)));                                      
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ok_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that the two finish cases report the item as handled. Only the default
        // branch defers to the superclass.
        boolean handled = true;  

        switch (item.getItemId()) {
          // The submit item and the action bar Up arrow both just close the screen; nothing is
          // submitted here.
          case R.id.menu_submit:
            finish();
            break;
          case android.R.id.home:
            finish();
            break;

          default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }     
       
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("quickcamauto.FeedbackActivity", "onWindowFocusChanged " + hasFocus);

        // Runs each time focus is regained, so the logo is decoded again at the view's current
        // width and height.
        if (hasFocus) {
            ImageView marketLogo = (ImageView) findViewById(R.id.market_logo);
            String marketType = getString(R.string.market_type);

            int width = marketLogo.getWidth();
            int height = marketLogo.getHeight();

            // A market_type resource equal to "AmazonMarket" selects the Amazon logo; any other
            // value falls back to the Google Play logo.
            if ("AmazonMarket".equals(marketType)) {

                marketLogo.setImageBitmap(PhotoDecoder.decodeResourceScaled(FeedbackActivity.this,
                        R.drawable.amazon_appstore_logo, width,
                        height));
            } else {
                marketLogo.setImageBitmap(PhotoDecoder.decodeResourceScaled(FeedbackActivity.this,
                        R.drawable.google_playlogo, width,
                        height));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The start and stop reports are paired with the lifecycle so that Analytics can track
        // screen sessions.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void finish() {       
        super.finish();
        // Set right after super.finish so that the slide animation plays for every exit path,
        // including both menu items.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
