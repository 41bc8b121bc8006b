/*
 * Runs the session client against a local StubServer. startSession registers, logs in, stores the
 * server settings, account, server list and ad configs, then broadcasts to the app's own package.
 * Further tests cover the fallback host, show that a refused token or a down API stores and
 * broadcasts nothing, and check when AdHelper judges the config stale. Results arrive
 * asynchronously, so the tests poll in real time.
 */
package app.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantador.hulavpn.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.AccountSettings;
import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;
import app.session.config.ServerConfig;
import app.ui.helpers.AdHelper;
import app.ui.helpers.CityHelper;
import core.base.app.common.data.model.CityInfo;
import core.client.sdk.util.RemoteConfig;
import stubserver.StubServer;

public class RequestClientTest extends AppTestBase {
    private StubServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server, and tearDown stops it so its counters and ports do
        // not carry into the next test.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = ((AppConfig) AppConfig.getInstance()).prefs;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks up to 100 times, 100 ms apart (about 10 s at most), then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The tests take the first broadcast the application sends as the sign that the session has
     * finished.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void startSessionRegistersThenLogsInAndStoresTheAnswer() throws Exception {
        AdHelper.startSession(app);
        await(() -> !broadcasts().isEmpty());

        // The first broadcast is the completion ping, addressed to this package. The asserts after
        // it check that the token the stub issued, a user id and the registration hash were
        // stored, and that the hash and package name were sent.
        Intent ping = broadcasts().get(0);
        assertEquals("com.fast.secure.free.base.865C4E69", ping.getAction());
        assertEquals(app.getPackageName(), ping.getPackage());
        assertTrue(server.tokens.contains(NativeSettings.getUserToken()));
        assertFalse(NativeSettings.getUserId().isEmpty());
        assertFalse(AdHelper.isConfigStale(app));
        assertFalse(NativeSettings.getStoredHash().isEmpty());
        assertEquals(NativeSettings.getStoredHash(), server.lastRegistration.get("s").getAsString());
        assertEquals(app.getPackageName(), server.lastRegistration.get("pkg").getAsString());

        // These are the values in the stub's answer: the latest version code, settings ints and
        // intervals, the tunnel account and bypass ids, and five servers pointing at the local
        // tunnel port.
        assertEquals(5035, NativeSettings.getLatestVersionCode());
        assertEquals(1, NativeSettings.getIntValue(1));
        assertEquals(300, NativeSettings.getIntervalValue(0));
        AccountSettings account = AccountSettings.getInstance();
        assertEquals(server.accounts.get(account.username), account.password);
        assertEquals("stub-key", account.encryptKey);
        assertArrayEquals(new String[]{"com.example.bypass"}, account.ids);
        List<CityInfo> servers = CityHelper.getServers();
        assertEquals(5, servers.size());
        assertEquals("us", servers.get(0).countryCode);
        assertEquals("127.0.0.1", servers.get(0).ip);
        assertEquals(server.tunnelPort, servers.get(0).port);
        // The splash placement names a key that the id config maps to the stub's unit, and the
        // received config was also cached under its remote_ key.
        JSONObject adConfig = RemoteConfig.getJson("nolog_in_config");
        String splashKey = adConfig.getJSONArray("splash").getString(0);
        assertEquals("stub/splash-1", RemoteConfig.getJson("nolog_in_id_config").getString(splashKey));
        assertEquals(adConfig.toString(), RemoteConfig.getCachedJson("nolog_in_config").toString());
    }

    @Test
    public void deadPrimaryHostFallsBackForRegisterAndLogin() throws Exception {
        // The hosts are set by hand. Port 1 on localhost refuses connections, so every call has to
        // go to the fallback.
        System.clearProperty(StubServer.HOST_PROPERTY);
        ServerConfig config = AdHelper.buildServerConfig();
        config.primaryHost = "http://127.0.0.1:1";
        config.fallbackHost = server.apiHost;

        new RequestClient().register(app, config, new RequestParams());
        await(() -> !broadcasts().isEmpty());

        assertTrue(server.tokens.contains(NativeSettings.getUserToken()));
        AccountSettings account = AccountSettings.getInstance();
        assertEquals(server.accounts.get(account.username), account.password);
        // Two requests reach the stub, register and login, and each arrives through the fallback.
        assertEquals(2, server.apiRequests.get());
    }

    @Test
    public void refusedTokenOrDownApiStoresNothing() throws Exception {
        // A token the server never issued, stamped with the current time so the session treats it
        // as fresh and only logs in.
        prefs.edit().putString("user_token", "forged").putLong("4ABE721B", System.currentTimeMillis()).commit();
        AdHelper.startSession(app);
        // Login only (the token is fresh): the primary host and then the fallback refuse it.
        await(() -> server.apiRequests.get() == 2);
        // The extra 300 ms lets any late writes land before the check that none happened.
        Thread.sleep(300);
        assertNothingStored();

        // Clearing preferences removes the token. The request counter still holds the first part's
        // two, so reaching 4 means two more attempts reached the down stub.
        prefs.edit().clear().commit();
        server.apiDown = true;
        AdHelper.startSession(app);
        await(() -> server.apiRequests.get() == 4);
        Thread.sleep(300);
        // No token is kept when the API gives no usable answer.
        assertEquals("", NativeSettings.getUserToken());
        assertNothingStored();
    }

    /**
     * Every key a successful session writes must be absent, the cached ad config must read as
     * null, and nothing may have been broadcast.
     */
    private void assertNothingStored() {
        assertFalse(prefs.contains("server_settings"));
        assertFalse(prefs.contains("account"));
        assertFalse(prefs.contains("servers"));
        assertNull(RemoteConfig.getCachedJson("nolog_in_config"));
        assertTrue(broadcasts().isEmpty());
    }

    @Test
    public void configIsStaleWithoutTokenOrWhenInstallIsNewerThanRegistration() throws Exception {
        // With no token the config is stale. With a token, the time stored under 4ABE721B is
        // compared with the package's lastUpdateTime: 3000 after 2000 is current, and 1000 before
        // 2000 is stale.
        assertTrue(AdHelper.isConfigStale(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 2000L;
        prefs.edit().putString("user_token", "t").putLong("4ABE721B", 3000L).commit();
        assertFalse(AdHelper.isConfigStale(app));
        prefs.edit().putLong("4ABE721B", 1000L).commit();
        assertTrue(AdHelper.isConfigStale(app));
    }
}
