/*
 * Holds one interstitial ad and reacts to its lifecycle. loadCallback stores a loaded ad and
 * attaches contentCallback to it. On show, that callback stamps FeatureFlags.lastAdShownTime and
 * posts a SplashEvent tagged with this unit's placement; on dismiss it clears the ad and the
 * showing flag; on click it bumps a per-day click count in the preferences. isAvailable is
 * therefore true only between a successful load and the dismissal.
 */
package app.ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.content.SharedPreferences;

import app.common.library.core.events.SplashEvent;
import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;

/**
 * An interstitial ad unit. AdHelper loads it through loadCallback and shows interstitialAd.
 */
public class InterstitialAdUnit extends AdUnit {
    public final Context context;
    public final String adUnitId;
    /**
     * This class only clears the flag, on either load outcome, so a failed load can be retried.
     */
    public boolean loading;
    public final ShowState showState = new ShowState();
    public InterstitialAd interstitialAd;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            loading = false;
            interstitialAd = ad;
            // Attaching here routes every show, dismissal and click of this ad back through this
            // unit.
            ad.setFullScreenContentCallback(contentCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            loading = false;
        }
    };

    public final FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so gaps
            // between ads measure real time.
            FeatureFlags.getInstance().lastAdShownTime = SystemClock.elapsedRealtime();
            AdHelper.requestTyped("F7409D9C", SplashEvent.class).post(new SplashEvent(placement));
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Makes isAvailable false until the next load, so a dismissed ad is not offered again.
            interstitialAd = null;
            showState.showing = false;
        }

        @Override
        public void onAdClicked() {
            // Clicks of the day, read by AdHelper.isDailyLimitReached.
            SharedPreferences prefs = ((AppConfig) AppConfig.getInstance()).prefs;
            // The count restarts when the stored last-click time is not today: a count of 3 from
            // yesterday becomes 1, while 3 from today becomes 4.
            int clicks = DateUtils.isToday(prefs.getLong("B918A829", 0L)) ? prefs.getInt("E9474BA8", 0) : 0;
            prefs.edit().putInt("E9474BA8", clicks + 1).putLong("B918A829", System.currentTimeMillis()).apply();
        }
    };

    public InterstitialAdUnit(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public boolean isAvailable() {
        return interstitialAd != null;
    }

    public static class ShowState {
        public boolean showing;
    }
}
