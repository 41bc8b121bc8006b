package app.ui.helpers;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple throttle utility for checking if a given event key 
 * should be throttled based on a minimum time delay
 */
public final class ThrottleGate {

    public static final Map<String, Long> lastCallTimes = new HashMap<>();
    private static final long MIN_DELAY_MS = 1000L;

    /**
     * Checks if the given {@code key} is throttled based on the last invocation time and delay.
     *
     * @param key A unique identifier for the throttled event
     * @return {@code true} if throttled, {@code false} if the call is allowed
     */
    public static boolean isThrottled(final String key) {
        long currentTime = SystemClock.elapsedRealtime();
        Long lastTime = lastCallTimes.get(key);

        boolean isThrottled = lastTime != null && (currentTime - lastTime < MIN_DELAY_MS);
        if (!isThrottled) {
            lastCallTimes.put(key, currentTime);
        }

        return isThrottled;
    }

}
