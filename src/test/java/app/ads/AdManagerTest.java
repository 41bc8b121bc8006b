/*
 * Checks how AdManager builds ad slots from the placement config and the ad-unit-id config, with
 * this run's RemoteConfig taking precedence over the copy stored in preferences. It also checks
 * when AdHelper reports a loaded ad as usable: only while the feature flags allow it and fewer
 * than three clicks are counted for today.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lantador.hulavpn.AppTestBase;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import app.ads.slots.AdSlot;
import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import core.client.sdk.util.RemoteConfig;

public class AdManagerTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ((AppConfig) AppConfig.getInstance()).prefs;

    @Test
    public void slotsFromReceivedOrCachedConfigs() throws Exception {
        // an earlier run's configs; key x has no ad unit id
        prefs.edit().putString("remote_nolog_in_config", "{splash:[x,a]}")
                .putString("remote_nolog_in_id_config", "{a:'unit/a'}").apply();
        // The stored placement lists x then a, but only a has a unit id, so splash keeps a single
        // item and x is dropped.
        Map<String, AdSlot> slots = AdManager.getInstance().getSlots(app);
        assertEquals(Collections.singleton("splash"), slots.keySet());
        assertEquals(1, slots.get("splash").items.size());
        assertEquals("unit/a", ((InterstitialAdUnit) slots.get("splash").items.get(0).ad).adUnitId);
        // unchanged configs keep the slots and their ads
        assertSame(slots.get("splash"), AdManager.getInstance().getSlots(app).get("splash"));

        // this run's config wins over the stored one
        RemoteConfig.put("nolog_in_config", new JSONObject("{connected:[a]}"));
        // put has just stored the connected config too, so this overwrite makes the stored and
        // received copies differ; getSlots still reports only connected.
        prefs.edit().putString("remote_nolog_in_config", "{splash:[a]}").apply();
        slots = AdManager.getInstance().getSlots(app);
        assertEquals(Collections.singleton("connected"), slots.keySet());
        assertEquals("unit/a", ((InterstitialAdUnit) slots.get("connected").items.get(0).ad).adUnitId);
    }

    @Test
    public void loadedAdAvailableOnlyWhenEnabledAndUnderDailyLimit() throws Exception {
        RemoteConfig.put("nolog_in_config", new JSONObject("{splash:[a]}"));
        RemoteConfig.put("nolog_in_id_config", new JSONObject("{a:'unit/a'}"));
        assertFalse(AdHelper.isAdAvailable(app, "splash"));
        // One slot item is requested; it counts as available only after the main looper has run
        // the queued load.
        assertEquals(1, AdHelper.loadInterstitialAds(app, "splash"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdHelper.isAdAvailable(app, "splash"));
        assertFalse(AdHelper.isAdAvailable(app, "connected"));

        // Either flag alone blocks the ad, so each is reset before the next check to test the
        // other on its own.
        FeatureFlags.getInstance().forceDisabled = true;
        assertFalse(AdHelper.isAdAvailable(app, "splash"));
        FeatureFlags.getInstance().forceDisabled = false;
        FeatureFlags.getInstance().enabled = false;
        assertFalse(AdHelper.isAdAvailable(app, "splash"));
        FeatureFlags.getInstance().enabled = true;

        // three clicks counted yesterday do not count today (now: the clock DateUtils reads)
        long now = ShadowSystem.currentTimeMillis();
        // Three clicks stamped one day before now belong to another day, so the ad stays
        // available. Restamped to now, the three count and block it, while two today are still
        // under the limit.
        prefs.edit().putInt("E9474BA8", 3).putLong("B918A829", now - 86400000L).apply();
        assertTrue(AdHelper.isAdAvailable(app, "splash"));
        prefs.edit().putLong("B918A829", now).apply();
        assertFalse(AdHelper.isAdAvailable(app, "splash"));
        prefs.edit().putInt("E9474BA8", 2).apply();
        assertTrue(AdHelper.isAdAvailable(app, "splash"));
    }
}
