/*
 * Checks the broadcast receiver that starts a ping round: which stored states keep it from
 * starting, and what a round stores. Each test writes servers and settings into AppConfig's prefs,
 * sends the broadcast to the app's own package and runs the main looper. It then reads
 * PingManager.executor, which stays null when no round started, and the stored latencies.
 */
package network.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.google.gson.Gson;
import com.lantador.hulavpn.AppTestBase;

import app.prefs.AppConfig;
import app.ui.helpers.CityHelper;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.util.LocationPrefs;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import server.model.LatencyModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PingReceiverTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores servers at these addresses (each city code "c" + its index) and server setting 1. */
    private static void store(int setting1, String... ips) {
        StringBuilder servers = new StringBuilder();
        for (int i = 0; i < ips.length; i++) {
            servers.append(i == 0 ? "[" : ",").append("{\"cityCode\":\"c").append(i).append("\",\"ip\":\"").append(ips[i]).append("\"}");
        }
        ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("servers", servers + "]")
                .putString("server_settings", "{\"int_1\":" + setting1 + "}").commit();
    }

    private void broadcast() {
        // the receiver is reached through its manifest declaration
        context.sendBroadcast(new Intent("com.fast.secure.free.base.865C4E69").setPackage(context.getPackageName()));
        // Runs the queued delivery so the receiver has acted before the test reads the executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachConditionBlocksPinging() {
        // Cleared first, so a non-null executor would mean this test's broadcast started a round.
        PingManager.executor = null;
        store(1, "127.0.0.1");
        // a chosen city
        LocationPrefs.setCityCode("c0");
        broadcast();
        assertNull(PingManager.executor);
        // server setting 1 other than 1
        LocationPrefs.setCityCode("default_city");
        store(0, "127.0.0.1");
        broadcast();
        assertNull(PingManager.executor);
        // a VPN up
        store(1, "127.0.0.1");
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network vpn = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Adds network 77 with the active network's info, then gives it VPN transport so a VPN is
        // up.
        shadowOf(cm).addNetwork(vpn, cm.getActiveNetworkInfo());
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        broadcast();
        assertNull(PingManager.executor);
    }

    @Test
    public void roundPingsEachAddressOnceAndStoresLatencies() throws Exception {
        // two servers share 127.0.0.1; without a usable ping command the timed fallback answers
        store(1, "127.0.0.1", "127.0.0.1", "127.0.0.2");
        broadcast();
        // awaitTermination returns true only once the round's executor has been shut down and its
        // tasks have ended, within 20 seconds.
        assertTrue(PingManager.executor.awaitTermination(20, TimeUnit.SECONDS));
        LatencyModel[] stored = new Gson().fromJson(
                ((AppConfig) AppConfig.getInstance()).prefs.getString("8F5F43D6", "[]"), LatencyModel[].class);
        // Three servers but two distinct addresses give two entries, in first-seen order.
        assertEquals(2, stored.length);
        assertEquals("127.0.0.1 127.0.0.2", stored[0].ip + " " + stored[1].ip);
        assertTrue(stored[0].latency >= 0 && stored[1].latency >= 0);
        List<CityInfo> servers = CityHelper.getServers();
        assertEquals(stored[0].latency, servers.get(0).getPingTime());
        assertEquals(stored[0].latency, servers.get(1).getPingTime());
        assertEquals(stored[1].latency, servers.get(2).getPingTime());
    }
}
