/*
 * Implements AdsManager with a Google Mobile Ads interstitial. The constructor initializes the SDK
 * and asks for a first load. LoadCallback hands each loaded ad to setAd and attaches
 * FullScreenCallback, which forwards show, impression, show failure and dismissal to the base
 * class. Click recording, session ending and the fallback do nothing here.
 */
package com.lantador.hulavpn.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fast.secure.free.facade.manager.AdsManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsAdapter extends AdsManager<InterstitialAd, LoadAdError, AdError> {

    public final Context context;
    public final InterstitialAdLoadCallback loadCallback;
    public final FullScreenContentCallback fullScreenCallback;
    public InterstitialAd interstitialAd;

    public AdsAdapter(AppCompatActivity activity) {
        super(activity);

        this.context = activity;
        this.loadCallback = new LoadCallback();
        this.fullScreenCallback = new FullScreenCallback();

        // A SecurityException from initialization is swallowed, so construction continues and the
        // first load is still requested.
        try {
            MobileAds.initialize(context);
        } catch (SecurityException e) {
        }

        // requestLoad loads only while the base ad is null, which holds for a new instance.
        requestLoad();
    }

    @Override
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, loadCallback);
    }

    @Override
    public void showAd(Activity activity) {
        // interstitialAd is set only in onAdLoaded; tryShow reaches this only after canShow saw a
        // non-null base ad.
        interstitialAd.show(activity);
    }

    @Override
    public void recordClick(@NonNull String adSession) {

    }

    @Override
    public void onSessionEnded(@NonNull String adSession) {

    }

    @Override
    public void showFallback() {

    }


    public class FullScreenCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            onAdDismissed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            onAdShowFailed(adError);
        }

        @Override
        public void onAdImpression() {
            onImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            onAdShown();
        }
    }

    public class LoadCallback extends InterstitialAdLoadCallback {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            onAdLoadFailed(loadAdError);
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
            interstitialAd = loadedAd;
            setAd(interstitialAd);
            // The callback is attached right after setAd and before any show, so the show,
            // dismissal and failure events reach the base class.
            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
        }
    }
}
