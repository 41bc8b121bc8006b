/*
 * Drives the splash, connected and return_app interstitial placements, each through the screen
 * that shows it. putAdConfigs gives every placement an ad unit through RemoteConfig.
 * FeatureFlags.lastAdShownTime moving off its old value is the sign that an ad was shown. The main
 * looper's fake clock is advanced by hand to cross each delay, and timings are pinned down by
 * checking just before and just after each step.
 */
package com.lantador.hulavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ads.FeatureFlags;
import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import core.client.sdk.util.RemoteConfig;
import sdk.app.main.state.AppState;

/** The three interstitial placements, each through the screen that shows it. */
public class AdPlacementsTest extends AppTestBase {

    /**
     * Maps each placement to a unit key and each key to a unit id; org.json accepts the unquoted
     * names and single quotes.
     */
    static void putAdConfigs() throws Exception {
        RemoteConfig.put("nolog_in_config", new JSONObject("{splash:[s],connected:[c],return_app:[r]}"));
        RemoteConfig.put("nolog_in_id_config", new JSONObject("{s:'unit/s',c:'unit/c',r:'unit/r'}"));
    }

    /**
     * Advances the fake clock by ms and runs every main-looper task that falls due.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void splashShowsItsAdThenOpensMain() throws Exception {
        putAdConfigs();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        TextView title = splash.findViewById(R.id.tv_title);
        assertEquals(splash.getString(R.string.ad_tip), title.getText().toString());
        // loaded, shown once the splash is on top: its event hid logo and title
        assertNotEquals(0, FeatureFlags.getInstance().lastAdShownTime);
        // 100 ms lets the posted ad-shown event hide the logo and title.
        idle(100);
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.img_logo).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // the ad's own screen covered the splash and closes
        controller.pause().stop().restart().start().resume().topActivityResumed(true);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the 7.2 s wait opens no second main screen
        idle(7200);
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void splashWithoutAdOpensMainAfterWait() {
        ((AppConfig) AppConfig.getInstance()).prefs.edit().putBoolean("CAAC4A75", false).apply();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNotEquals(splash.getString(R.string.ad_tip), ((TextView) splash.findViewById(R.id.tv_title)).getText().toString());
        // Without an ad, MainActivity starts between 7.1 and 7.2 s.
        idle(7100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void connectedAdShowsWhenRequestedConnectionEnds() throws Exception {
        putAdConfigs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        assertTrue(AdHelper.isAdAvailable(main, "connected"));
        // Without connectRequested, onAnimationEnd shows no ad. With it set, the connected ad
        // shows and the flag is cleared, so one request yields at most one ad.
        main.onAnimationEnd();
        assertEquals(0, FeatureFlags.getInstance().lastAdShownTime);
        AppState.getInstance().connectRequested = true;
        main.onAnimationEnd();
        assertNotEquals(0, FeatureFlags.getInstance().lastAdShownTime);
        assertFalse(AppState.getInstance().connectRequested);
    }

    @Test
    public void returnAdShowsOverlayRedBarThenAd() throws Exception {
        putAdConfigs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The return_app ad is loaded first; idle(100) lets the load finish.
        AdHelper.loadInterstitialAds(main, "return_app");
        idle(100);
        int barColour = main.getWindow().getStatusBarColor();
        // within a minute of the last ad: nothing
        FeatureFlags.getInstance().lastAdShownTime = SystemClock.elapsedRealtime() - 45000;
        main.showReturnAdEffect();
        idle(2000);
        assertNotEquals(View.VISIBLE, main.overlayLayout.getVisibility());
        assertEquals(barColour, main.getWindow().getStatusBarColor());

        // 61 s ago passes the minute. The overlay and red bar are up by 300 ms and the ad is still
        // unshown at 1150 ms. By 1250 ms the ad has shown and the overlay is gone, with the bar
        // still red. The original colour returns by 1550 ms.
        FeatureFlags.getInstance().lastAdShownTime = SystemClock.elapsedRealtime() - 61000;
        long before = FeatureFlags.getInstance().lastAdShownTime;
        main.showReturnAdEffect();
        idle(300);
        assertEquals(View.VISIBLE, main.overlayLayout.getVisibility());
        assertEquals(main.getResources().getColor(R.color.red), main.getWindow().getStatusBarColor());
        idle(850);
        assertEquals(before, FeatureFlags.getInstance().lastAdShownTime);
        idle(100);
        assertTrue(FeatureFlags.getInstance().lastAdShownTime > before);
        assertEquals(View.GONE, main.overlayLayout.getVisibility());
        assertEquals(main.getResources().getColor(R.color.red), main.getWindow().getStatusBarColor());
        idle(300);
        assertEquals(barColour, main.getWindow().getStatusBarColor());
    }
}
