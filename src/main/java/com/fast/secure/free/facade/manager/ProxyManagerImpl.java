/*
 * Drives a connect through a chain of callbacks. toggleConnection runs the validators, then either
 * stops a running tunnel or asks for VPN consent. Consent leads to startConnecting, which polls on
 * a Timer until a token and a server are ready, and handleTimeout then hands the chosen city to
 * the bound BaseVpnService. The service reports back through onConnected and onDisconnected, which
 * switch the timer to connection watching or reset it to idle. State is shared through the
 * ProxyState singleton: code 0 while connecting, 1 when connected, -1 when idle.
 */
package com.fast.secure.free.facade.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fast.secure.free.facade.util.interceptors.Validator;

import app.context.ContextHolder;
import app.prefs.natives.NativeSettings;
import app.proxy.watchdog.ConnectionWatchTask;
import app.proxy.watchdog.ProcessWatchTask;
import app.proxy.watchdog.ProxyState;
import app.ui.helpers.CityHelper;
import app.ui.helpers.ValidatorEntry;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.BaseVpnService;
import core.base.app.common.vpn.util.LocationPrefs;
import sdk.proxy.core.client.manager.ConnectionCallback;
import sdk.proxy.core.client.manager.ProxyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Connects and disconnects the VPN service for one activity: runs the validators, asks for the
 * user's VPN consent, waits for the session (ProcessWatchTask), starts the tunnel to the chosen
 * server and waits for the "connected" ad (ConnectionWatchTask), telling the callback each step.
 */
public class ProxyManagerImpl implements ProxyManager, LifecycleObserver, BaseVpnService.Listener {
    /**
     * Shared with BaseVpnService, which sets code 1 after a login and -1 on stop; this manager
     * sets 0 and -1.
     */
    public final ProxyState proxyState = ProxyState.getInstance();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ContextHolder contextHolder;
    public final AppCompatActivity activity;
    public final Class<?> serviceClass;
    public final ConnectionCallback callback;
    public final List<ValidatorEntry> validators;
    public final ActivityResultLauncher<Intent> consentLauncher;
    public final ActivityResultLauncher<Intent> screenLauncher;
    public BaseVpnService service;
    /**
     * Holds the bindService result; release unbinds only while this is true, so a failed bind is
     * never unbound.
     */
    public boolean bound;
    /**
     * The active watch timer; watch cancels the previous one before it makes a new one, so at most
     * one polls.
     */
    public Timer timer;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires serviceClass to be a BaseVpnService in this process whose binder
            // is a ServiceBinder.
            service = ((BaseVpnService.ServiceBinder) binder).getService();
            // Once registered, the service reports login results here.
            service.listener = ProxyManagerImpl.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process dies, not on unbindService.
            service = null;
        }
    };

    /**
     * Must run in the activity's onCreate or earlier, because it registers result launchers; the
     * validators list is the builder's own list, not a copy.
     */
    public ProxyManagerImpl(Builder builder, Void marker) {
        activity = builder.activity;
        serviceClass = builder.serviceClass;
        callback = builder.callback;
        contextHolder = builder.contextHolder;
        validators = builder.validators;
        // Launchers must be registered before the activity is started, so here (from onCreate).
        consentLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Consent granted continues as if prepare had returned null; a refusal or a
                    // back press returns to idle.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        startConnecting();
                    } else {
                        showIdle();
                    }
                });
        screenLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Only a live connection is restarted on the new server; when idle, the
                        // choice simply applies to the next connect.
                        if (proxyState.getCode() == 1) {
                            // Moves the connection to the newly chosen server.
                            service.stop();
                            startConnecting();
                        }
                        callback.refreshFlagIcon();
                    }
                });
        // BIND_AUTO_CREATE creates the service if needed, but binding alone ends with the
        // activity; handleTimeout also starts it.
        bound = activity.bindService(new Intent(activity, serviceClass).setAction("com.fast.secure.free.base.2AB86BEB"),
                connection, Context.BIND_AUTO_CREATE);
        // This registration is what makes onResume and onDestroy below fire; release removes it.
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void toggleConnection() {
        // Validators run in list order, each built anew through a public (Context) constructor;
        // the first that returns false stops the toggle, a disconnect included, and its callback
        // defaults to showIdle.
        for (ValidatorEntry entry : validators) {
            Validator validator;
            try {
                validator = entry.validatorClass.getConstructor(Context.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                // A validator class without that constructor turns into an unchecked exception
                // from toggleConnection.
                throw new IllegalStateException(e);
            }
            validator.callback = entry.callback != null ? entry.callback : this::showIdle;
            if (!validator.validate()) {
                return;
            }
        }
        // Toggling while running disconnects: the service stops and the UI goes idle, with no
        // consent asked.
        if (proxyState.isRunning()) {
            service.stop();
            showIdle();
            return;
        }
        // 3 tells the UI that a connect is under way, before any consent screen appears.
        callback.updateConnectionState(3);
        // prepare returns null when this app already holds VPN consent, otherwise an Intent for
        // the system dialog.
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            consentLauncher.launch(consent);
        } else {
            startConnecting();
        }
    }

    /**
     * The progress state; the session starts (register or login) on every connect. With no user
     * token ProcessWatchTask waits for it (and, in handleTimeout, for the server list).
     */
    private void startConnecting() {
        // Sets the state to connecting and zeroes the process-check count that handleTimeout
        // compares with 8.
        proxyState.code.set(0);
        proxyState.processCheckCount.set(0);
        callback.onProxyStopped();
        callback.scheduleAdLoad();
        if (TextUtils.isEmpty(NativeSettings.getUserToken())) {
            watch(true);
        } else {
            handleTimeout();
        }
    }

    /** Runs ProcessWatchTask, or ConnectionWatchTask, every second. */
    private void watch(boolean process) {
        cancelTimer();
        // A daemon timer: it does not keep the process alive, and its tasks run on the timer's own
        // thread, not the main thread.
        timer = new Timer(true);
        // The first run comes after one second, then one every second until cancelled; the task
        // also receives the timer.
        timer.schedule(process ? new ProcessWatchTask(this, timer) : new ConnectionWatchTask(this, timer), 1000L, 1000L);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The end of either wait: connected, the wait for the ad is over; otherwise connect. */
    public void handleTimeout() {
        if (proxyState.getCode() == 1) {
            callback.onAnimationEnd();
            return;
        }
        CityInfo city = chooseServer();
        // For example, no server with a count of 3 polls again; at a count of 8 the wait gives up
        // and falls through to showIdle below.
        if (city == null && proxyState.processCheckCount.get() < 8) {
            // The token comes at register, the server list with the login after it: wait on.
            watch(true);
            return;
        }
        // A null service means the binding has not connected yet, or the service's process died.
        if (city == null || service == null) {
            showIdle();
            return;
        }
        // Started as well as bound, so the tunnel outlives the activity.
        activity.startService(new Intent(activity, serviceClass));
        // start returns at once; the login result reaches onConnected or onDisconnected later, on
        // the main thread.
        service.start(city);
    }

    /** The saved city; for auto select the lowest stored ping (the first server when none has one). */
    private static CityInfo chooseServer() {
        String cityCode = LocationPrefs.getCityCode();
        CityInfo chosen = null;
        for (CityInfo city : CityHelper.getServers()) {
            // A saved city: the first server with the same code wins. No match returns null, for
            // example when that server is no longer listed.
            if (!"default_city".equals(cityCode)) {
                if (cityCode.equals(city.getCityCode())) {
                    return city;
                }
            } else if (chosen == null || (city.getPingTime() > 0
                    && (chosen.getPingTime() <= 0 || city.getPingTime() < chosen.getPingTime()))) {
                // Auto select keeps the lowest positive ping: pings 0, 120, 80 pick 80. A ping of
                // 0 or less counts as unknown, so the first server stays only while none has a
                // ping.
                chosen = city;
            }
        }
        // Null when the server list is empty.
        return chosen;
    }

    private void showIdle() {
        cancelTimer();
        // While the tunnel still runs, its code is left alone, yet the UI is told -1 either way.
        if (!proxyState.isRunning()) {
            proxyState.code.set(-1);
        }
        callback.updateConnectionState(-1);
    }

    @Override
    public void onConnected() {
        // Zeroes the count for the new watch, then replaces the process watch with the connection
        // watch.
        proxyState.connectCheckCount.set(0);
        watch(false);
    }

    @Override
    public void onDisconnected() {
        // Reached on a failed start, a failed login and a revoke, all through
        // BaseVpnService.report(false).
        showIdle();
    }

    @Override
    public void release() {
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
        // A second release only cancels and clears again: bound is false by then, so unbindService
        // is not repeated.
        if (bound) {
            bound = false;
            // Detaches the listener only if it is still this manager, so a newer manager bound to
            // the same service keeps its own.
            if (service != null && service.listener == this) {
                service.listener = null;
            }
            activity.unbindService(connection);
        }
        activity.getLifecycle().removeObserver(this);
    }

    @Override
    public void launchActivity(Intent intent) {
        // The result returns to screenLauncher, which restarts a live connection on RESULT_OK.
        screenLauncher.launch(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        callback.refreshFlagIcon();
        // Coming back to the screen while connected shows the return-ad effect.
        if (proxyState.getCode() == 1) {
            callback.showReturnAdEffect();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        // Tied to the lifecycle, so the activity need not call release itself.
        release();
    }

    public static class Builder {
        public final AppCompatActivity activity;
        public Class<?> serviceClass;
        /**
         * Called without null checks throughout, so it must be set before the constructor runs.
         */
        public ConnectionCallback callback;
        public ContextHolder contextHolder;
        public final List<ValidatorEntry> validators = new ArrayList<>();

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }
    }
}
