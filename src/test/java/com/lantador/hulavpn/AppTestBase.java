package com.lantador.hulavpn;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric with the app's own Application; clears the app's singletons after each
 * test so the next one starts as a fresh install would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void reset() {
        app.prefs.AppConfig.instance = null;
        sdk.app.main.state.AppState.instance = null;
        app.proxy.watchdog.ProxyState.instance = null;
        app.ads.FeatureFlags.instance = null;
        app.ads.AdManager.instance = null;
        app.locale.LanguageManager.instance = null;
        app.locale.AppLocaleManager.instance = null;
        com.lantador.hulavpn.in.InHelper.instance = null;
        sdk.feature.rate.RateManager.instance = null;
        sdk.feature.settings.store.prefs.shared.AppPrefs.instance = null;
        com.lantador.hulavpn.activity.ProxyFilterActivity.apps = null;
        app.ui.helpers.ThrottleGate.lastCallTimes.clear();
        core.client.sdk.util.RemoteConfig.received.clear();
        network.ping.PingManager.executor = null;
    }
}
