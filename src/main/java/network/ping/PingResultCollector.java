/*
 * Collects latency models for one ping run and, when notified, hands them to every registered
 * listener if the given condition returns true. The listener set is static, so every collector
 * notifies the same listeners.
 */
package network.ping;

import server.model.LatencyModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public class PingResultCollector implements PingCallback {
    public final static HashSet<ResultListener> listeners = new HashSet<>();
    public final List<LatencyModel> results;

    public PingResultCollector() {
        results = new ArrayList<>();
    }

    public void notifyListeners(Callable<Boolean> condition) {
        try {
            // An exception from the condition or from a listener is swallowed and skips the
            // listeners not yet reached.
            if (condition.call()) {
                for (ResultListener listener : listeners) {
                    listener.onResultsReady(results);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static Boolean shouldNotify() {
        return true;
    }

    public interface ResultListener {
        void onResultsReady(List<LatencyModel> results);
    }
}
