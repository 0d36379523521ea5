/*
 * Shows a splash screen while an interstitial ad loads, then moves to the main screen by one of
 * two routes. If the ad loads while the splash is still open, it is shown, and closing it triggers
 * the move. Otherwise the five-second timer started in onCreate makes the move. Both routes end in
 * jump, which opens MainActivity and finishes the splash. The timer and the ad listener share the
 * handler and the adshown flag. Facebook app events are activated and deactivated on resume and
 * pause.
 */
package com.security.protection;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.security.protection.metrics.MetricsUtility;

public class SplashScreenActivity extends FragmentActivity {


    private TextView tv_titletop,tv_titlebottom,tv_descriptionbottom;

    private Handler handler;
    private InterstitialAd fullScreenAd;
    private AdRequest fullScreenRequest;
    /**
     * Set only by showInterstitial after show() is called; the fallback timer reads it so that it
     * does not navigate underneath a visible ad.
     */
    private boolean adshown=false;

    /**
     * Creates the ad, requests it and attaches the listener; onCreate calls this before goNext, so
     * fullScreenAd exists by the time the timer reads it.
     */
    public void initInterstitial() {
        fullScreenAd = new InterstitialAd(this);
        fullScreenAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        fullScreenRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(fullScreenRequest);
        // The ad is shown as soon as it loads while the splash is open, so onAdLoaded is what sets
        // adshown and stops the fallback timer from navigating.
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!isFinishing()) {
                    showInterstitial();
                }
            }

            @Override
            public void onAdClosed() {
                // Cancels the pending fallback before navigating, so closing the ad is the only
                // jump and the timer cannot open MainActivity a second time.
                if(handler!=null){
                    handler.removeCallbacksAndMessages(null);
                }
                jump();

            }
        });
    }



    /**
     * Does nothing when no ad has loaded, which leaves adshown false and lets the timer perform
     * the navigation.
     */
    public void showInterstitial() {
        if (fullScreenAd.isLoaded()) {
            fullScreenAd.show();
            adshown=true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initInterstitial();

        tv_titletop=findViewById(R.id.tv_app_title_top);
        tv_titlebottom=findViewById(R.id.tv_app_title_bottom);
        tv_descriptionbottom=findViewById(R.id.tv_splash_description);

        Typeface bold=Typeface.createFromAsset(getAssets(),"fonts/rockwell_bold.ttf");
        tv_titletop.setTypeface(bold,Typeface.BOLD);
        tv_titlebottom.setTypeface(bold,Typeface.NORMAL);

        Typeface regular=Typeface.createFromAsset(getAssets(),"fonts/rockwell_regular.ttf");
        tv_descriptionbottom.setTypeface(regular,Typeface.NORMAL);

        MetricsUtility.createMetrics(this);
        // Starts the fallback timer last; handler is assigned here, which onDestroy relies on when
        // it clears pending callbacks.
        goNext();

    }

    @Override    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        // a splash closed before the delay opens nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }








    /**
     * The single exit path, reached from the timer or from onAdClosed: it records the jump flag
     * with MetricsUtility, opens MainActivity, plays the slide animation and finishes this
     * activity so Back does not return to the splash.
     */
    private void jump() {

        MetricsUtility.setActivityJump(true, this);
        Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.push_left_out);
        finish();

    }

    private void goNext() {
        // Created on the main thread, so the delayed runnable runs on the UI thread and can start
        // an activity directly.
        handler = new Handler();

        // fall through to the main screen if no ad was shown within the delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: an ad that loads after 2 s is shown at once and sets adshown, so at 5 s
                // this check skips the jump and onAdClosed navigates later; if nothing has loaded
                // by 5 s, both conditions hold and the user goes straight on.
                if (!fullScreenAd.isLoaded() && !adshown) {
                    jump();
                }
            }

        }, 5000);
    }
}
