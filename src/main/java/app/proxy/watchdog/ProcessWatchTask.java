/*
 * Timer task that waits until either a native user token exists or eight checks have passed, then
 * posts handleTimeout to the proxy manager's handler and cancels its timer. Unlike the connection
 * watch, it does not reset its counter.
 */
package app.proxy.watchdog;

import android.text.TextUtils;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import app.prefs.natives.NativeSettings;

import java.util.Timer;
import java.util.TimerTask;

public class ProcessWatchTask extends TimerTask {

    public final ProxyManagerImpl proxyManager;
    public final Timer timer;

    public ProcessWatchTask(ProxyManagerImpl proxyManager, Timer timer) {
        this.proxyManager = proxyManager;
        this.timer = timer;
    }

    @Override
    public void run() {

        ProxyState state = this.proxyManager.proxyState;
        state.processCheckCount.incrementAndGet();
        final String userToken = NativeSettings.getUserToken();
        // It keeps waiting only while both hold: fewer than eight runs and no token. The first run
        // after a token appears, or the eighth run, falls through.
        if (state.processCheckCount.get() < 8 && TextUtils.isEmpty(userToken)) {
            return;
        }
        this.proxyManager.handler.post(() -> this.proxyManager.handleTimeout());
        this.timer.cancel();
        this.timer.purge();
    }
}
