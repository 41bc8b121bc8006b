/*
 * Checks when the app queues interstitial loads for the "connected" and "return_app" placements,
 * both while it is in the background and once it returns. Placement keys and ad unit ids come from
 * RemoteConfig. The helpers read each placement's first ad unit from AdManager and advance the
 * main looper's clock, on which the ad loads answer.
 */
package com.lantador.hulavpn.in;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.startup.InitializationProvider;

import com.lantador.hulavpn.AppTestBase;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AdManager;
import app.ads.InterstitialAdUnit;
import app.ui.helpers.AdHelper;
import core.client.sdk.util.RemoteConfig;

public class InHelperTest extends AppTestBase {

    static InterstitialAdUnit ad(String placement) {
        return (InterstitialAdUnit) AdManager.getInstance().getSlots(RuntimeEnvironment.getApplication())
                .get(placement).items.get(0).ad;
    }

    static boolean requested(String placement) {
        // A placement counts as requested once its load has started or finished.
        return ad(placement).loading || ad(placement).isAvailable();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void backgroundAndReturnQueueLoads() throws Exception {
        RemoteConfig.put("nolog_in_config", new JSONObject("{connected:[c],return_app:[r]}"));
        RemoteConfig.put("nolog_in_id_config", new JSONObject("{c:'unit/c',r:'unit/r'}"));
        // Android creates the manifest's providers before the Application; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.lantador.hulavpn.androidx-startup");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Thirty seconds in the foreground queue no load for either placement.
        idle(30000);
        assertFalse(requested("return_app") || requested("connected"));

        // ON_STOP comes 700 ms after the last activity stops
        screen.pause().stop();
        // Timed from the stop, return_app loads between 10600 and 10800 ms and connected between
        // 20600 and 20800 ms, ten seconds later.
        idle(10600);
        assertFalse(requested("return_app"));
        idle(200);
        assertTrue(ad("return_app").isAvailable());
        idle(9800);
        assertFalse(requested("connected"));
        idle(200);
        assertTrue(ad("connected").isAvailable());

        AdHelper.showInterstitialAd(screen.get(), "connected");
        // Once connected has been shown in the background, no new load starts within 100 ms;
        // coming back to the foreground starts one within 100 ms.
        idle(100);
        assertFalse(requested("connected"));
        screen.restart().start().resume();
        idle(100);
        assertTrue(ad("connected").isAvailable());
    }
}
