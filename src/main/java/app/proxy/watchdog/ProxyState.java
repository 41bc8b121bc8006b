/*
 * Process-wide holder of proxy status flags and counters, reached through a lazily created
 * singleton. The watchdog tasks read and increment its check counters from timer threads, which is
 * why every field is atomic.
 */
package app.proxy.watchdog;

import app.util.ReflectionToString;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ProxyState {

    /**
     * Volatile, so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    public static volatile ProxyState instance;

    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public final AtomicInteger attempts = new AtomicInteger(0);
    public final AtomicInteger processCheckCount = new AtomicInteger(0);
    /**
     * Both code and previousCode start at -1, the value they hold before any code has been stored.
     */
    public final AtomicInteger code = new AtomicInteger(-1);
    public final AtomicInteger previousCode = new AtomicInteger(-1);
    public final AtomicInteger errorCount = new AtomicInteger(0);
    public final AtomicInteger connectCheckCount = new AtomicInteger(0);

    public static ProxyState getInstance() {
        if (instance == null) {
            synchronized (ProxyState.class) {
                if (instance == null) {
                    instance = new ProxyState();
                }
            }
        }
        return instance;
    }

    public int getCode() {
        return code.get();
    }

    public boolean isRunning() {
        return running.get();
    }

    @Override
    public String toString() {
        return new ReflectionToString().toStringOf(this);
    }
}
