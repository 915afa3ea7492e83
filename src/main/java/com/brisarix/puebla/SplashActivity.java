/*
 * Shows a splash screen for three seconds while an interstitial ad loads, then opens MainActivity.
 * When the 3000 ms timer fires, a loaded ad is shown and closing it starts the main screen;
 * otherwise the main screen starts at once.
 */
package com.brisarix.puebla;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brisarix.puebla.utils.CManager;
import com.sileria.android.Timer;
import com.sileria.android.event.ActionListener;

public class SplashActivity extends AppCompatActivity {
    public static final String RANK2 = "RANK2";
    public static final String RANK3 = "RANK3";
    public static final String RANK4 = "RANK4";
    public static final String RANK5 = "RANK5";
    public static final String RANK6 = "RANK6";
    public static final String RANK7 = "RANK7";
    public static final String RANK8 = "RANK8";
    public static final String RANK9 = "RANK9";
    public static final String RANK10 = "RANK10";
    private static final String TAG = "SplashActivity";
    private InterstitialAd mInterstitialAd;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: Creating SplashActivity");
        setContentView(R.layout.activity_splash);
        CManager.init(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_inter));
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startMain();
            }
        });
        // Loading starts right away so the ad has the whole 3000 ms to arrive; the timer checks
        // isLoaded only once, so a later load is not shown.
        requestNewAdInterstitialAd();

        timer = new Timer(3000, new ActionListener() {
            @Override
            public void onAction() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startMain();
                }
            }
        });
        timer.start();
    }

    private void requestNewAdInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void startMain() {
        Log.d(TAG, "onAction: MainActivity started from timer");
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onAction from firing after the activity is destroyed.
        timer.stop();
    }
}
