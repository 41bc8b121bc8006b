/*
 * Timer task that counts connection checks in the shared ProxyState and, once a warning is due,
 * hands the timeout to the proxy manager's handler and stops its own timer. A warning is due after
 * eight runs, or sooner when an ad for the "connected" placement is already loaded. The counter is
 * reset at that point, so a later watch starts again from zero.
 */
package app.proxy.watchdog;

import app.context.ContextHolder;
import app.ui.helpers.AdHelper;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionWatchTask extends TimerTask {
    public final ProxyManagerImpl proxyManager;
    public final Timer timer;

    public ConnectionWatchTask(ProxyManagerImpl proxyManager, Timer timer) {
        this.proxyManager = proxyManager;
        this.timer = timer;
    }

    @Override
    public void run() {
        ProxyState state = proxyManager.proxyState;
        state.connectCheckCount.incrementAndGet();

        if (!isEligibleForWarning()) {
            return;
        }

        // Posted to the handler rather than called directly, because run executes on the Timer's
        // background thread.
        proxyManager.handler.post(() -> proxyManager.handleTimeout());
        state.connectCheckCount.set(0);
        // Cancelling the timer stops further runs, so handleTimeout is requested at most once per
        // timer.
        timer.cancel();
        timer.purge();
    }

    // True after 8 checks, or earlier once an ad is loaded for the "connected" placement
    private boolean isEligibleForWarning() {
        // The count was already incremented in run, so the first run sees 1 and the eighth sees 8.
        // Before that, for example on run 5, the result depends only on whether a loaded ad
        // exists.
        if (proxyManager.proxyState.connectCheckCount.get() < 8) {
            ContextHolder holder = this.proxyManager.contextHolder;
            return holder != null && AdHelper.findLoadedAd(holder.context, "connected") != null;
        }
        return true;
    }
}
