/*
 * Registers one process-wide object as the ad manager's config source and as a process lifecycle
 * observer. Config comes from RemoteConfig as JSON under two keys, each available fresh or cached.
 * When the app leaves the foreground, it queues an interstitial load tagged "return_app" after 10
 * s and one tagged "connected" after 20 s. Each return to the foreground except the first queues
 * "connected" at once. All loads pass through one main-looper handler that skips a request while
 * one of the same kind is pending.
 */
package com.lantador.hulavpn.in;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import core.base.app.common.ads.AdConfigProvider;
import app.ads.AdManager;
import app.ui.helpers.AdHelper;
import core.client.sdk.util.RemoteConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class InHelper implements AdConfigProvider, DefaultLifecycleObserver {
    public final Application application;
    public final Handler handler;
    public boolean firstStart = true;
    public static volatile InHelper instance;

    public InHelper(@NonNull Application application) {
        this.application = application;
        handler = new DelayedMessageHandler(Looper.getMainLooper());
        AdManager.getInstance().configProvider = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Double-checked locking on the volatile field; calls after the first keep the original
     * instance and ignore the new application.
     */
    public static void init(@NonNull Application application) {
        if (instance == null) {
            synchronized (InHelper.class) {
                if (instance == null) {
                    instance = new InHelper(application);
                }
            }
        }
    }

    @Override
    public JSONObject getIdConfig() {
        return RemoteConfig.getJson("nolog_in_id_config");
    }

    @Override
    public JSONObject getCachedConfig() {
        return RemoteConfig.getCachedJson("nolog_in_config");
    }

    @Override
    public JSONObject getConfig() {
        return RemoteConfig.getJson("nolog_in_config");
    }

    @Override
    public JSONObject getCachedIdConfig() {
        return RemoteConfig.getCachedJson("nolog_in_id_config");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // firstStart begins true, so the launch start is skipped and only later returns queue a
        // load.
        if (!firstStart) {
            sendDelayedMessage(2, application, 0);
        }
        firstStart = false;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        sendDelayedMessage(1, application, 10);
        sendDelayedMessage(2, application, 20);
    }

    public static class DelayedMessageHandler extends Handler {
        public DelayedMessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    AdHelper.loadInterstitialAds((Context) msg.obj, "return_app");
                    break;
                case 2:
                    AdHelper.loadInterstitialAds((Context) msg.obj, "connected");
                    break;
            }
        }
    }

    public final void sendDelayedMessage(int what, Context context, int delay) {
        // A pending message of the same kind blocks the new one. For example, if the app stops and
        // starts again within 20 s, the earlier "connected" load keeps its 20 s delay and no 0 s
        // load is added.
        if (!handler.hasMessages(what)) {
            handler.sendMessageDelayed(Message.obtain(handler, what, context), TimeUnit.SECONDS.toMillis(delay));
        }
    }
}
