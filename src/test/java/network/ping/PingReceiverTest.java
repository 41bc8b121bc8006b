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
import com.google.gson.reflect.TypeToken;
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

    private static void store(String servers, int setting1) {
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putString("servers", servers)
                .putString("server_settings", "{\"int_1\":" + setting1 + "}").commit();
    }

    private void broadcast() {
        // the receiver is reached through its manifest declaration
        context.sendBroadcast(new Intent("com.fast.secure.free.base.865C4E69"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String server(String sid, String ip) {
        return "{\"sid\":\"" + sid + "\",\"countryCode\":\"us\",\"cityCode\":\"c" + sid + "\",\"ip\":\"" + ip + "\",\"port\":1}";
    }

    @Test
    public void eachConditionBlocksPinging() {
        PingManager.executor = null;
        store("[" + server("1", "127.0.0.1") + "]", 1);
        // a chosen city
        LocationPrefs.setCityCode("c1");
        broadcast();
        assertNull(PingManager.executor);
        // server setting 1 other than 1
        LocationPrefs.setCityCode("default_city");
        store("[" + server("1", "127.0.0.1") + "]", 0);
        broadcast();
        assertNull(PingManager.executor);
        // a VPN up
        store("[" + server("1", "127.0.0.1") + "]", 1);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network vpn = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(vpn, cm.getActiveNetworkInfo());
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        broadcast();
        assertNull(PingManager.executor);
    }

    @Test
    public void roundPingsEachAddressOnceAndStoresLatencies() throws Exception {
        // two servers share 127.0.0.1; without a usable ping command the timed fallback answers
        store("[" + server("1", "127.0.0.1") + "," + server("2", "127.0.0.1") + ","
                + server("3", "127.0.0.2") + "]", 1);
        broadcast();
        assertTrue(PingManager.executor.awaitTermination(20, TimeUnit.SECONDS));
        List<LatencyModel> stored = new Gson().fromJson(
                ((AppConfig) AppConfig.getInstance()).prefs.getString("8F5F43D6", "[]"),
                new TypeToken<List<LatencyModel>>() {
                }.getType());
        assertEquals(2, stored.size());
        assertEquals("127.0.0.1", stored.get(0).ip);
        assertEquals("127.0.0.2", stored.get(1).ip);
        List<CityInfo> servers = CityHelper.getServers();
        for (int i = 0; i < 3; i++) {
            assertTrue(servers.get(i).getPingTime() >= 0);
        }
        assertEquals(stored.get(0).latency, servers.get(1).getPingTime());
        assertEquals(stored.get(1).latency, servers.get(2).getPingTime());
    }
}
