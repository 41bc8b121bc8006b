/*
 * Pings a list of resolved addresses and gathers their latencies. Each address gets a
 * PingCallable, which tries AdHelper.pingHost and falls back to a timed InetAddress.isReachable. A
 * matching task then waits on that future through handlePingResult, which appends to the shared
 * result list and the collector. When the task for the last index runs, it stores the latency list
 * as JSON with a timestamp in preferences and posts listener notification to the main thread.
 */
package network.ping;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import server.model.LatencyModel;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class PingManager {
    public final PingConfig config = new PingConfig();
    public static ExecutorService executor;
    public int pingCount = 1;
    private final Handler handler;
    public List<String> hosts;
    public List<InetAddress> addresses;
    public boolean cancelled = false;

    /**
     * Expects addresses to be set and callback to be a PingResultCollector, and relies on the
     * tasks for earlier indices having run before index i.
     */
    public void handlePingResult(Future<PingResult> future, List<PingResult> results, PingCallback callback, int i) {
        // Once cancelled is set, later results are not recorded and no notification is sent.
        if (cancelled) return;

        PingResult pingResult;
        try {
            pingResult = future.get();
            results.add(pingResult);
            PingResultCollector collector = (PingResultCollector) callback;
            // Latency is cast to int, so 25.7 ms is stored as 25 and a failed probe as -1.
            LatencyModel latencyModel = new LatencyModel(pingResult.address.getHostAddress(), (int) pingResult.latency);
            collector.results.add(latencyModel);
        } catch (Exception e) {
            // a failed ping is left out of the results
        }

        // the last address finished: store the results and notify on the main thread
        if (i == (addresses.size() - 1)) {
            final PingResultCollector collector = (PingResultCollector) callback;
            List<LatencyModel> latencies = collector.results;
            String json = new Gson().toJson(latencies);
            ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("8F5F43D6", json).apply();
            long currentTimeMillis = System.currentTimeMillis();
            ((AppConfig) AppConfig.getInstance()).prefs.edit().putLong("42A8269E", currentTimeMillis).apply();
            final Callable<Boolean> condition = PingResultCollector::shouldNotify;
            // The main-looper Handler makes listeners run on the UI thread rather than the
            // executor thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    collector.notifyListeners(condition);
                }
            });
        }
    }

    public PingManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public class PingCallable implements Callable<PingResult> {
        public final InetAddress address;

        public PingCallable(InetAddress address) {
            this.address = address;
        }

        @Override
        public PingResult call() {
            try {
                // Any exception from pingHost switches to the isReachable probe below.
                return AdHelper.pingHost(address, config, pingCount);
            } catch (Exception e) {
                // fall back to InetAddress.isReachable and time it
                PingResult pingResult = new PingResult(address);
                // latency stays -1 when the address is null, the probe throws or the host does not
                // answer. Otherwise it is in milliseconds: 25,000,000 ns becomes 25.0.
                if (address != null) {
                    try {
                        long startTime = System.nanoTime();
                        // A null interface lets the system choose one, and config.ttl and
                        // config.timeout, 1000 ms by default, bound the probe.
                        if (address.isReachable(null, config.ttl, config.timeout)) {
                            pingResult.latency = (System.nanoTime() - startTime) / 1E06F;
                        }
                    } catch (IOException ignored) {
                    }
                }
                return pingResult;
            }
        }
    }
}
