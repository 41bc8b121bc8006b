/*
 * Records the user leaving the app through system keys or screen-off as a home press. A lifecycle
 * owner drives it: setOnHomePressedListener creates the receiver, ON_CREATE registers it with the
 * context for both broadcasts, and ON_DESTROY unregisters it and detaches the watcher. On a
 * matching broadcast, the receiver sets the listener's host homePressed state to true.
 */
package com.albevo.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.main.core.ui.home.handler.HomeKeyHandler;
import app.watcher.callback.listener.HomePressedListener;

public class HomeWatcher implements LifecycleObserver {
    public final IntentFilter intentFilter;
    public final Context context;
    public HomeReceiver receiver;
    public HomePressedListener homePressedListener;
    /**
     * Set only after registerReceiver runs, so stopWatch skips unregisterReceiver, which throws
     * for a receiver that was never registered.
     */
    public boolean registered;

    public HomeWatcher(Context context) {
        this.context = context;
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public void setOnHomePressedListener(HomePressedListener listener) {
        this.homePressedListener = listener;
        // The receiver exists only after a listener is set, so this must run before ON_CREATE or
        // startWatch registers nothing. A second call keeps the receiver that may be registered.
        if (receiver == null) {
            this.receiver = new HomeReceiver();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void startWatch() {
        // With no listener set yet, the receiver is null, so nothing is registered and registered
        // stays false.
        if (receiver != null) {
            context.registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void stopWatch(LifecycleOwner owner) {
        // Only a registered receiver is unregistered.
        if (registered) {
            context.unregisterReceiver(receiver);
        }
        // Detaching the observer stops this owner from sending further events to the watcher.
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * As an inner class, it reads the outer listener when a broadcast arrives, so a listener
     * replaced after registration is the one used.
     */
    public class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    // The "reason" extra tells which system key closed the dialogs
                    String reason = intent.getStringExtra("reason");
                    if (reason != null && homePressedListener != null) {
                        // Only these three reasons count, and any other reason is ignored. Each
                        // branch casts the listener, so it must be a HomeKeyHandler.
                        switch (reason) {
                            case "homekey":
                                ((HomeKeyHandler) homePressedListener).host.state.homePressed.set(true);
                                break;
                            case "recentapps":
                            case "assist":
                                ((HomeKeyHandler) homePressedListener).host.state.homePressed.set(true);
                                break;
                        }
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen-off counts as a home press with no reason to check.
                    if (homePressedListener != null) {
                        ((HomeKeyHandler) homePressedListener).host.state.homePressed.set(true);
                    }
                    break;
            }
        }
    }
}
