package com.garlerio.bloodywoundsphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Splash screen that shows an interstitial ad if one loads first, otherwise opens MainActivity
 * after 5 seconds.
 */
public class SplashActivity extends AppCompatActivity {
    boolean started;
    InterstitialAd mInterstitialAd;
    Handler delayedStart;
    Runnable startRunnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        AdRequest adRequest =  new AdRequest.Builder().addTestDevice(getString(R.string.ID_DEVICE)).build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
                // started is shared with the timeout runnable, so only the first of the two paths
                // runs. An ad that loads after the timeout is not shown, and a shown ad stops the
                // fallback.
                if (!started) {
                    started = true;
                    mInterstitialAd.show();
                }
            }
            @Override
            public  void onAdClosed(){
                // MainActivity opens only after the ad is dismissed, so the ad stays on top of the
                // splash.
                Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });



        // Fall back to the main screen if no ad has been shown within 5 seconds
        delayedStart = new Handler();
        startRunnable = new Runnable() {
            @Override
            public void run() {
                if (!started){
                    started = true;
                    Intent intent=new Intent(SplashActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        };
        // This Handler posts to the looper of the thread that ran onCreate, so run() executes on
        // the UI thread.
        delayedStart.postDelayed(startRunnable, 5000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash, e.g. with back, ends both paths: the fallback is dropped and an ad
        // that loads later is not shown.
        started = true;
        delayedStart.removeCallbacks(startRunnable);
        super.onDestroy();
    }

}
