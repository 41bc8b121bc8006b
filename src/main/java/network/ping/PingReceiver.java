/*
 * Reacts to one broadcast action by pinging every distinct server IP, but only when the current
 * city is default_city, native setting 1 equals 1 and the device is not connected. It resolves
 * each IP to an InetAddress, stops any executor left from an earlier run, and queues on a new
 * single-thread executor a ping task followed by a result task for each address. The collector
 * created here receives the latencies, and PingManager stores them and notifies listeners after
 * the last address.
 */
package network.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.base.app.common.data.model.CityInfo;
import app.prefs.natives.NativeSettings;
import app.ui.helpers.CityHelper;
import app.device.DeviceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (("com.fast.secure.free.base.865C4E69").equals(action)) {
            if ("default_city".equals(CityHelper.getCurrentCity())
                    && NativeSettings.getIntValue(1) == 1
                    && !DeviceInfo.isConnected(context)) {
                final List<CityInfo> cities = CityHelper.getServers();

                final PingResultCollector callback = new PingResultCollector();
                ArrayList<String> ipList = new ArrayList<>();

                callback.results.clear();

                for (CityInfo city : cities) {
                    // Duplicate IPs are skipped so each host is pinged once.
                    if (!ipList.contains(city.getIp()))
                        ipList.add(city.getIp());
                }

                final PingManager pingManager = new PingManager();
                pingManager.hosts = ipList;
                pingManager.pingCount = 2;

                // A single host that cannot be resolved ends the whole run before any executor is
                // touched.
                try {
                    if (pingManager.addresses == null) {
                        pingManager.addresses = new ArrayList<>();
                        for (String host : pingManager.hosts) {
                            pingManager.addresses.add(InetAddress.getByName(host));
                        }
                    }
                } catch (UnknownHostException e) {
                    return;
                }

                if (pingManager.addresses == null) {
                    new NullPointerException("Address is null");
                } else {
                    // shutdownNow interrupts the previous batch's running task and drops its
                    // queued ones, so only the newest batch keeps running.
                    ExecutorService previousExecutor = PingManager.executor;
                    if (previousExecutor != null) {
                        previousExecutor.shutdownNow();
                    }
                    pingManager.cancelled = false;
                    // One thread runs tasks in submit order, so each result task follows its ping
                    // task, and the last index is handled after every ping.
                    PingManager.executor = Executors.newSingleThreadExecutor();
                    final List<PingResult> results = new ArrayList<>();
                    // With no cities nothing is submitted, so nothing is stored and no listener is
                    // notified.
                    for (int i = 0; i < pingManager.addresses.size(); i++) {
                        InetAddress address = pingManager.addresses.get(i);
                        final Future<PingResult> future = PingManager.executor.submit(pingManager.new PingCallable(address));
                        final int index = i;
                        // The index is copied into a final local so the lambda can capture it.
                        PingManager.executor.submit(() -> pingManager.handlePingResult(future, results, callback, index));
                    }
                    // shutdown only refuses new tasks; the queued pings and handlers still run.
                    PingManager.executor.shutdown();
                }
            }
        }
    }

}
