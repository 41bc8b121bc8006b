/*
 * Exercises the VPN connect flow from MainActivity through ProxyManagerImpl against a local
 * StubServer that serves the API and a tunnel port. The tests cover consent, session start, tunnel
 * login, excluded apps, disconnect, failure cases, the region and version gates, the watch tasks'
 * limits, and state kept across recreation and revocation. AppState.connectState is the shared
 * signal they poll: -1 idle, 0 working, 1 connected. The helpers seed preferences to put the app
 * into a given session state before launch.
 */
package com.fast.secure.free.facade.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;
import com.lantador.hulavpn.activity.MainActivity;
import com.lantador.hulavpn.proxy.NologVpnService;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import app.config.AccountSettings;
import app.prefs.AppConfig;
import app.proxy.watchdog.ConnectionWatchTask;
import app.proxy.watchdog.ProcessWatchTask;
import app.proxy.watchdog.ProxyState;
import app.ui.helpers.AdHelper;
import core.base.app.common.vpn.BaseVpnService;
import sdk.app.main.state.AppState;
import stubserver.StubServer;

public class ProxyManagerImplTest extends AppTestBase {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The latest tunnel's builder config lands here, so clearing it lets a test see whether a
        // new tunnel was configured.
        ShadowVpnBuilder.lastConfig = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void connectThenDisconnect() {
        // The expected disallowed set holds only these two installed names; com.example.gone is
        // stored in the set but not installed.
        for (String name : new String[]{"com.example.off", "com.example.bypass"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        prefs().edit().putStringSet("448F7BA0", Set.of("com.example.off", "com.example.gone")).apply();
        MainActivity main = launch();

        // The tap shows connecting at once. The activity started for a result is the consent
        // screen, answered with RESULT_OK.
        main.connectButton.performClick();
        assertEquals(main.getString(R.string.connecting), main.statusText.getText().toString());
        // The system's VPN consent screen: the user agrees.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After consent the state is 0 until the session and the tunnel login finish.
        assertEquals(0, app().connectState);

        // The session starts (register, login), then the tunnel logs in with the issued account.
        waitFor(() -> app().connectState == 1);
        // When connected, ProxyState is 1, the stub saw one tunnel login with the issued username,
        // and the builder got the session name and exactly the two disallowed apps.
        assertEquals(1, ProxyState.getInstance().getCode());
        assertEquals(List.of(AccountSettings.getInstance().username), server.tunnelLogins);
        assertEquals("Auto Select", ReflectionHelpers.getField(ShadowVpnBuilder.lastConfig, "session"));
        List<String> disallowed = ReflectionHelpers.getField(ShadowVpnBuilder.lastConfig, "disallowedApplications");
        assertEquals(Set.of("com.example.off", "com.example.bypass"), new HashSet<>(disallowed));
        assertEquals(View.VISIBLE, main.connectedButton.getVisibility());
        assertTrue(main.timer.getBase() > 0);

        // The service and its tun are captured before disconnecting, because the asserts
        // afterwards check that both were shut.
        BaseVpnService service = ((ProxyManagerImpl) main.proxyManager).service;
        ShadowVpnBuilder.Tun tun = (ShadowVpnBuilder.Tun) service.vpnInterface;
        // Disconnect returns the screen to idle and ProxyState to -1, drops the service's socket
        // and closes the tun.
        main.connectedButton.performClick();
        assertIdle(main);
        assertEquals(-1, ProxyState.getInstance().getCode());
        assertNull(service.socket);
        assertTrue(tun.closed);

        // A second connect with the stored token logs in only (no register) and connects.
        ShadowVpnService.setPrepareResult(null);
        // Consent is pre-granted, so no consent screen appears. Three API requests means register
        // and login the first time plus one login now, which is why the stub has issued only one
        // token.
        main.connectButton.performClick();
        waitFor(() -> app().connectState == 1 && server.apiRequests.get() == 3);
        assertEquals(1, server.tokens.size());
    }

    /**
     * The device qualifiers give a Chinese region while the chosen language is English. The app
     * shows English, but the region check still blocks the connect.
     */
    @Config(qualifiers = "zh-rCN")
    @Test
    public void chineseRegionShowsDialogThenClosesApp() {
        // The device's region counts, whatever language the app shows in.
        prefs().edit().putString("CHOSEN_LANGUAGE", "English").apply();
        MainActivity main = launch();
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        main.connectButton.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_region_not_support),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes the activity without ever asking for VPN consent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertIdle(main);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void noNetworkOrNewerVersionDoesNotConnect() {
        MainActivity main = launch();
        // The active network is kept so it can be restored for the version case.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.connectButton.performClick();
        idle();
        assertEquals(main.getString(R.string.tip_no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertIdle(main);

        shadowOf(cm).setActiveNetworkInfo(network);
        // A newer latest_version_code in the stored server settings makes the tap show the update
        // dialog instead of connecting.
        prefs().edit().putString("server_settings", "{\"latest_version_code\":5036}").apply();
        main.connectButton.performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.content_text));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertIdle(main);
    }

    @Test
    public void watchTasksEndWithHandleTimeout() {
        // The watch tasks are built directly and run by hand instead of by their timers.
        ProxyManagerImpl manager = (ProxyManagerImpl) launch().proxyManager;
        ProxyState state = ProxyState.getInstance();
        // ProcessWatchTask: 8 checks without a token, then handleTimeout (no server: idle).
        assertEquals(8, runsUntil(new ProcessWatchTask(manager, new Timer(true)), -1));
        // With the token but not yet the login's server list it checks on, and connects once it is there.
        prefs().edit().putString("user_token", "token").apply();
        // The check counter sits in the shared ProxyState, so it is reset to give the new task a
        // full set of checks.
        state.processCheckCount.set(0);
        app().connectState = 0;
        // A single run with a token but no server list leaves the state at 0. Once a server is
        // seeded, a tunnel gets configured, and with credentials the stub rejects, the state falls
        // back to -1.
        new ProcessWatchTask(manager, new Timer(true)).run();
        idle();
        assertEquals(0, app().connectState);
        seedSession("nobody", "wrong", server.tunnelPort);
        waitFor(() -> ShadowVpnBuilder.lastConfig != null && app().connectState == -1);

        // ConnectionWatchTask: 8 checks, or fewer once a "connected" ad is loaded; then onAnimationEnd.
        state.code.set(1);
        // Code 1 marks the tunnel as up. The end value is 1, the state the watch leaves when it
        // finishes.
        assertEquals(8, runsUntil(new ConnectionWatchTask(manager, new Timer(true)), 1));
        // Seeding the cached configs and loading the slot gives a ready connected ad before the
        // next task runs.
        seedConnectedAd();
        AdHelper.loadInterstitialAds(manager.activity, "connected");
        idle();
        assertEquals(1, runsUntil(new ConnectionWatchTask(manager, new Timer(true)), 1));
    }

    @Test
    public void refusedConsentCredentialsOrServerEndNotConnected() throws Exception {
        // The token is the server's, but each login gets no answer until the end.
        server.tokens.add("token");
        // With the API down, the connects can only use the seeded session.
        server.apiDown = true;
        seedSession("nobody", "wrong", server.tunnelPort);
        MainActivity main = launch();
        main.connectButton.performClick();
        // Refusing consent leaves the screen idle.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertIdle(main);

        // With consent pre-granted, the connect starts at 0 and falls back to -1, and the stub
        // records no tunnel login at all.
        ShadowVpnService.setPrepareResult(null);
        main.connectButton.performClick();
        assertEquals(0, app().connectState);
        waitFor(() -> app().connectState == -1);
        assertIdle(main);
        assertTrue(server.tunnelLogins.isEmpty());

        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so connecting to it is refused.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // The credentials are valid but the server entry points at the closed port. The tunnel
        // cannot connect, so both states end at -1 and the connect button shows again.
        server.accounts.put("user", "pass");
        seedSession("user", "pass", closedPort);
        main.connectButton.performClick();
        assertEquals(0, app().connectState);
        waitFor(() -> app().connectState == -1);
        assertEquals(-1, ProxyState.getInstance().getCode());
        assertEquals(View.VISIBLE, main.connectButton.getVisibility());

        // Once the API answers, the next connect logs in (no register), gets the servers and connects.
        server.apiDown = false;
        // Without a stored server list, this connect has to log in to fetch one, and
        // lastRegistration stays null because the stored token skips registering.
        prefs().edit().remove("servers").apply();
        main.connectButton.performClick();
        waitFor(() -> app().connectState == 1);
        assertNull(server.lastRegistration);
    }

    @Test
    public void autoConnectKeepsStateAcrossRecreateUntilRevoked() {
        // Pre-granted consent, a valid session and a cached connected ad let auto-connect at
        // launch reach 1 with no taps.
        ShadowVpnService.setPrepareResult(null);
        server.accounts.put("user", "pass");
        seedSession("user", "pass", server.tunnelPort);
        // A "connected" ad loads at launch, so ConnectionWatchTask ends at its first check.
        seedConnectedAd();
        prefs().edit().putBoolean("connect_when_start_app", true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> app().connectState == 1);
        // The chronometer base marks when the connection began, and the recreated screen must keep
        // it rather than restart the count.
        long base = controller.get().timer.getBase();

        // The started service outlives the activity; this binding stands in for that here.
        Context app = RuntimeEnvironment.getApplication();
        app.bindService(new Intent(app, NologVpnService.class).setAction("com.fast.secure.free.base.2AB86BEB"),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {}

                    public void onServiceDisconnected(ComponentName name) {}
                }, Context.BIND_AUTO_CREATE);
        MainActivity first = controller.get();
        Configuration landscape = new Configuration(first.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape change recreates the activity. After 2 s the new instance shows connected
        // with the same timer base, and no second tunnel login was made.
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity main = controller.get();
        assertNotSame(first, main);
        assertEquals(View.VISIBLE, main.connectedButton.getVisibility());
        assertEquals(base, main.timer.getBase());
        assertEquals(1, server.tunnelLogins.size());

        // onRevoke drops the socket and idles the screen at once; the revoke dialog only appears
        // after the looper advances.
        BaseVpnService service = ((ProxyManagerImpl) main.proxyManager).service;
        service.onRevoke();
        assertIdle(main);
        assertNull(service.socket);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dlg_revoke_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(R.string.dlg_revoke_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(main.getString(R.string.dlg_revoke_positive), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button recreates the screen idle, with the connected button hidden.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity refreshed = controller.get();
        assertNotSame(main, refreshed);
        assertIdle(refreshed);
        assertEquals(View.INVISIBLE, refreshed.connectedButton.getVisibility());

        // a screen closed within the 2 s shows no dialog
        refreshed.connectReceiver.onReceive(app, new Intent("com.fast.secure.free.base.BCF11C78"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static AppState app() {
        return AppState.getInstance();
    }

    /**
     * Idle means both the not-connected text and connectState -1, and the two must agree.
     */
    private static void assertIdle(MainActivity main) {
        assertEquals(main.getString(R.string.not_connect), main.statusText.getText().toString());
        assertEquals(-1, app().connectState);
    }

    /**
     * Caches a placement with a connected slot and its unit id, as a previous run would have
     * stored them.
     */
    private static void seedConnectedAd() {
        prefs().edit().putString("remote_nolog_in_config", "{\"connected\":[\"c1\"]}")
                .putString("remote_nolog_in_id_config", "{\"c1\":\"stub/connected\"}").apply();
    }

    private static SharedPreferences prefs() {
        return ((AppConfig) AppConfig.getInstance()).prefs;
    }

    /**
     * Stores a token, an account and a single localhost server at port, which is what a finished
     * session leaves behind, so later connects can skip registering.
     */
    private static void seedSession(String username, String password, int port) {
        prefs().edit().putString("user_token", "token")
                .putString("account", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}")
                .putString("servers", "[{\"cityCode\":\"c\",\"ip\":\"127.0.0.1\",\"port\":" + port + "}]").apply();
    }

    /**
     * Idles after setup so that work posted during creation has run before the test acts.
     */
    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the task (as its timer would, once a second) until connectState turns to end. */
    private static int runsUntil(TimerTask task, int end) {
        // Starting from 0 means any end value reached comes from the task. A result of -1 means
        // the end value was not reached within 10 runs.
        app().connectState = 0;
        for (int run = 1; run <= 10; run++) {
            task.run();
            idle();
            if (app().connectState == end) {
                return run;
            }
        }
        return -1;
    }

    /** Runs the main looper (and real time, for the sockets and timers) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds of 100 ms looper time plus 100 ms real sleep, about 20 s at most. An
        // interrupt fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
