/*
 * Tests ProxyFilterActivity, where each listed app's switch on means its traffic is proxied. Fake
 * launcher apps are put into Robolectric's package manager before each test. Only those that
 * request INTERNET, other than this app itself, are listed, sorted ignoring case. Switching an app
 * off adds its package to AdHelper's saved set, and getCombinedList merges that set with the
 * account's ids. The loaded list is kept in the static ProxyFilterActivity.apps across openings
 * until it is cleared.
 */
package com.lantador.hulavpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;

import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ProxyFilterActivityTest extends AppTestBase {
    private static final String MAPS = "com.example.maps";
    private static final String BROWSER = "com.example.browser";

    /** Installs a launcher app; internet null: the package is installed already. */
    private static void install(String pkg, String label, Boolean internet) {
        // The ResolveInfo answers the launcher-intent query, and its nonLocalizedLabel becomes the
        // row's name.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo resolve = new ResolveInfo();
        resolve.nonLocalizedLabel = label;
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = new ApplicationInfo();
        resolve.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        // The PackageInfo's requested permissions decide whether the app is listed; Calculator
        // gets an empty array and is left out.
        if (internet != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = resolve.activityInfo.applicationInfo;
            info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : new String[0];
            shadowOf(pm).installPackage(info);
        }
    }

    @Before
    public void installApps() {
        install(BROWSER, "Browser", true);
        install("com.example.calc", "Calculator", false);
        install(MAPS, "alpha Maps", true);
        // Passing null skips installPackage because this app's own package is already installed.
        install("com.lantador.hulavpn", "Hula VPN", null);
    }

    /** Opens the screen and waits (up to 10 s) for its background load to end. */
    private static ProxyFilterActivity open() throws InterruptedException {
        ProxyFilterActivity screen = Robolectric.buildActivity(ProxyFilterActivity.class).setup().get();
        // Up to 200 rounds of 50 ms, idling the main looper each time so that the background
        // load's results are delivered. The assertion after the loop fails if the load did not end
        // in time.
        for (int i = 0; i < 200 && screen.swipeRefreshLayout.isRefreshing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.swipeRefreshLayout.isRefreshing());
        return screen;
    }

    private static View row(ProxyFilterActivity screen, int i) {
        // Lays the list out again on each call so that rows exist after any adapter change.
        return LocationActivityTest.laidOut(screen.recyclerView).getChildAt(i);
    }

    /** Checks each row's switch (+ on, - off), the status text and the select-all switch. */
    private static void assertShown(ProxyFilterActivity screen, String switches) {
        // For example, "+-" means one proxied app, the status "Proxied by 1 apps", and the
        // select-all switch off; "++" means 2 and the switch on.
        String shown = "";
        for (int i = 0; i < screen.recyclerView.getAdapter().getItemCount(); i++) {
            shown += ((SwitchCompat) row(screen, i).findViewById(R.id.switch_app)).isChecked() ? "+" : "-";
        }
        assertEquals(switches, shown);
        int proxied = switches.replace("-", "").length();
        assertEquals("Proxied by " + proxied + " apps", screen.statusText.getText().toString());
        assertEquals(proxied == switches.length(), screen.selectAllSwitch.isChecked());
    }

    @Test
    public void drawerOpensTheListOfLauncherAppsUsingTheInternet() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_filter);
        main.onNavigationItemSelected(item);
        assertEquals(ProxyFilterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // neither the app itself nor the app without INTERNET; sorted ignoring case
        ProxyFilterActivity screen = open();
        // "alpha Maps" comes before "Browser" only because case is ignored; plain string order
        // puts uppercase B first.
        assertEquals("alpha Maps", ((TextView) row(screen, 0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Browser", ((TextView) row(screen, 1).findViewById(R.id.tv_app_name)).getText().toString());
        assertNotNull(((ImageView) row(screen, 1).findViewById(R.id.iv_app_icon)).getDrawable());
        assertShown(screen, "++");
    }

    @Test
    public void selectAllSwitchesEveryAppAndTheTunnelSkipsThem() throws InterruptedException {
        ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("account", "{\"ids\":[\"x.always\"]}").commit();
        ProxyFilterActivity screen = open();
        // Clicking select-all from its on state switches every row off, adding both listed
        // packages to the excluded set.
        screen.selectAllSwitch.performClick();
        assertShown(screen, "--");
        assertEquals(new HashSet<>(Arrays.asList(MAPS, BROWSER, "x.always")), new HashSet<>(AdHelper.getCombinedList()));
        screen.selectAllSwitch.performClick();
        assertShown(screen, "++");
        assertEquals(Collections.singletonList("x.always"), AdHelper.getCombinedList());
    }

    @Test
    public void singleToggleSurvivesReopeningAndRestartAndEmptySetProxiesAll() throws InterruptedException {
        ProxyFilterActivity screen = open();
        // Row 1 is Browser; switching it off saves only its package.
        row(screen, 1).findViewById(R.id.switch_app).performClick();
        assertEquals(Collections.singleton(BROWSER), AdHelper.getSavedItems());
        assertShown(screen, "+-");
        // reopening reuses the loaded list; a restart loads it again from the saved set
        assertShown(open(), "+-");
        // Clearing the cached list makes the next opening load again from the package manager and
        // the saved set.
        ProxyFilterActivity.apps = null;
        screen = open();
        assertShown(screen, "+-");

        // Switching it back on empties the saved set, and after a reload the empty set proxies
        // every app.
        row(screen, 1).findViewById(R.id.switch_app).performClick();
        assertTrue(AdHelper.getSavedItems().isEmpty());
        ProxyFilterActivity.apps = null;
        assertShown(open(), "++");
    }

    @Test
    public void screenRecreatedWhileLoadingListsEachAppOnce() throws InterruptedException {
        List<Runnable> loads = new ArrayList<>();
        // The AsyncTask bodies are queued instead of run, so the first screen's load is still
        // pending when the second screen is built. Running both loads afterwards must still give
        // two rows; a duplicated list would show "++++".
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(ProxyFilterActivity.class).setup();
        ProxyFilterActivity screen = Robolectric.buildActivity(ProxyFilterActivity.class).setup().get();
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(screen, "++");
    }
}
