/*
 * Runs one full-screen ad through load, show, dismissal and failure, leaving the ad SDK calls to
 * subclasses and keeping its flags in the shared SessionState singleton. A subclass's SDK
 * callbacks report back through setAd, onAdShown, onAdDismissed, onAdLoadFailed and
 * onAdShowFailed, which update those flags and the held ad. tryShow shows the ad only when one has
 * been passed to setAd, showEnabled is set and there is a connection; otherwise it shows the
 * fallback. App-wide ON_STOP and ON_START events count a trip to the background during a shown ad
 * and reset clickReported.
 */
package com.fast.secure.free.facade.manager;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.common.core.base.module.ads.HomeKeyHandler;
import app.common.core.base.module.ads.SessionState;
import app.common.core.base.module.util.AppUtils;
import app.common.core.base.storage.AppStorage;
import app.common.core.base.storage.Storage;

import com.albevo.common.util.HomeWatcher;

public abstract class AdsManager<AdT, LAdE, AdE> implements LifecycleObserver {

    public final SessionState sessionState;
    public AdT ad;

    /**
     * Observes the process lifecycle rather than this activity's, so onAppBackground fires when
     * the app as a whole goes to the background; the home watcher uses the application context and
     * follows only the activity's lifecycle.
     */
    public AdsManager(AppCompatActivity activity) {
        this.sessionState = SessionState.getInstance();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        HomeWatcher homeWatcher = new HomeWatcher(activity.getApplicationContext());
        homeWatcher.setOnHomePressedListener(new HomeKeyHandler(this));
        activity.getLifecycle().addObserver(homeWatcher);
    }

    public abstract void loadAd();

    public abstract void showAd(Activity activity);

    public abstract void recordClick(@NonNull String adSession);

    public abstract void onSessionEnded(@NonNull String adSession);

    public abstract void showFallback();

    public final boolean canShow() {
        return ad != null
                && sessionState.showEnabled.get()
                && hasConnection();
    }

    @UiThread
    public final void tryShow(Activity activity) {
        if (canShow()) {
            showAd(activity);
            sessionState.needsLoad.set(true);
        } else {
            showFallback();
        }
        // Runs on both branches, so each attempt uses up the permission, and a later attempt needs
        // showEnabled set true again somewhere else.
        sessionState.showEnabled.set(false);
    }

    @UiThread
    public final void requestLoad() {
        sessionState.needsLoad.set(false);
        // Loads only while no ad is held, so a ready ad is never replaced; needsLoad is cleared
        // either way.
        if (ad == null) {
            loadAd();
        }
    }

    public final void setAd(AdT ad) {
        this.ad = ad;
        sessionState.adReady.set(true);
        sessionState.needsLoad.set(false);
    }

    public final void clearAd() {
        ad = null;
        sessionState.adShown.set(false);
    }

    public final void onAdDismissed() {
        // getAndSet reads and clears the session in one step, so a second dismissal finds null and
        // skips onSessionEnded.
        String session = sessionState.session.getAndSet(null);
        if (!TextUtils.isEmpty(session)) onSessionEnded(session);
        sessionState.adReady.set(false);
        clearAd();
        // elapsedRealtime is monotonic, so the dismissal time is unaffected by wall-clock changes;
        // the next ad is requested right after.
        sessionState.dismissedAt.set(SystemClock.elapsedRealtime());
        loadAd();
    }

    public final void onAdShown() { sessionState.adShown.set(true); }

    public final void onImpression() {}

    public final void onAdLoadFailed(LAdE loadAdError) {
        sessionState.adReady.set(false);
        // Only flags that a load is still wanted; no retry is started here.
        sessionState.needsLoad.set(true);
        clearAd();
    }

    public final void onAdShowFailed(AdE adError) {
        clearAd();
    }

    /* ===================== Lifecycle ===================== */

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        if (sessionState.adShown.get() && !sessionState.clickReported.get()) {
            String adSession = sessionState.takeSession(null);
            if (!TextUtils.isEmpty(adSession)) {
                // For example, a stored timestamp from earlier today with a stored count of 3
                // gives 4, while a timestamp from yesterday restarts the count at 1.
                Storage storage = AppStorage.get();
                // The stored count grows only while the stored timestamp is from today
                int clickCount = DateUtils.isToday(AppUtils.readLong("B918A829"))
                        ? 1 + AppUtils.readInt("E9474BA8")
                        : 1;
                ((AppStorage) storage).preferences.edit().putInt("E9474BA8", clickCount).apply();
                // Wall-clock milliseconds are stored because DateUtils.isToday judges the current
                // local day from such a value.
                long now = System.currentTimeMillis();
                ((AppStorage) AppStorage.get()).preferences.edit().putLong("B918A829", now).apply();
                recordClick(adSession);
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        // Cleared on every return to the foreground, so a later trip to the background during a
        // shown ad can be counted again.
        sessionState.clickReported.set(false);
    }

    /* ===================== utils ===================== */

    public final boolean hasConnection() {
        return AppUtils.isConnected();
    }
}
