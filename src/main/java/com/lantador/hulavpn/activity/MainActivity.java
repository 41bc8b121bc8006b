/*
 * Runs the main screen: it connects and disconnects a VPN through a ProxyManager and shows the
 * state with a progress animation, two connect buttons and an elapsed-time chronometer. onCreate
 * builds the manager with this activity as its callback. The manager then drives the screen
 * through the ConnectionCallback methods updateConnectionState, onAnimationEnd, onProxyStopped,
 * scheduleAdLoad, showReturnAdEffect and refreshFlagIcon. Connection status is shared through
 * AppState (connectState, connectTime, connectRequested, autoConnectOnLaunch) and ProxyState,
 * which onCreate reads to restore the right views after a restart. Each finished connection also
 * updates rating counters in a SharedPreferences file, and it may show a rating dialog and an
 * interstitial ad.
 */
package com.lantador.hulavpn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.HandlerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;
import com.lantador.hulavpn.R;
import com.lantador.hulavpn.proxy.NologVpnService;
import com.lantador.hulavpn.util.LocationValidator;
import com.lantador.hulavpn.util.NetworkValidator;
import com.lantador.hulavpn.util.VersionValidator;
import com.google.android.material.navigation.NavigationView;
import com.albevo.rate.RatingDialog;

import app.context.ContextHolder;
import app.locale.AppLocaleManager;
import ui.progress.ProgressAnimator;
import sdk.app.main.state.AppState;
import app.device.DeviceInfo;
import sdk.feature.rate.RateDismissListener;
import sdk.feature.rate.RateManager;
import sdk.feature.settings.store.prefs.shared.AppPrefs;
import app.ads.FeatureFlags;
import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;
import sdk.proxy.core.client.flags.CountryFlags;
import sdk.proxy.core.client.manager.ConnectionCallback;
import sdk.proxy.core.client.manager.ProxyManager;
import app.proxy.watchdog.ProxyState;
import app.ui.helpers.AdHelper;
import app.ui.helpers.CityHelper;
import app.ui.helpers.ContextDismissListener;
import app.ui.helpers.DismissDialogListener;
import app.ui.helpers.ThrottleGate;
import app.ui.helpers.ValidatorEntry;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
    implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
    ConnectionCallback {

    /**
     * Built in onCreate and built again on each recreate, so it is null until onCreate has run.
     * release() is called before a configuration-driven recreate and when the revoke broadcast
     * arrives.
     */
    public ProxyManager proxyManager;
    /**
     * Main-thread handler for delayed UI work. Posts that carry the activity as token (the revoke
     * dialog and auto-connect) are removed in onDestroy. Plain postDelayed calls have no token, so
     * onDestroy does not remove them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered through LocalBroadcastManager in onCreate for the single action checked below and
     * unregistered in onDestroy, so it fires only while the activity exists.
     */
    public final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fast.secure.free.base.BCF11C78".equals(intent.getAction())) {
                // After a 2 s delay the proxy manager is released and a dialog that cannot be
                // cancelled is shown, so the user has to pick one of its buttons. Tokened with the
                // activity, so onDestroy cancels it.
                HandlerCompat.postDelayed(handler, () -> {
                    proxyManager.release();
                    Context activityContext = MainActivity.this;
                    // Whichever button closes the dialog, the dismiss listener passes it to
                    // AdHelper.refreshDelayed.
                    new AlertDialog.Builder(activityContext).setTitle(R.string.dlg_revoke_title).setMessage(R.string.dlg_revoke_message).setCancelable(false)
                            .setPositiveButton(R.string.dlg_revoke_positive, new ContextDismissListener(activityContext))
                            .setOnDismissListener(dialog -> AdHelper.refreshDelayed(activityContext, dialog))
                            .setNegativeButton(R.string.dlg_revoke_negative, DismissDialogListener.INSTANCE)
                            .create().show();
                }, MainActivity.this, 2000L);
            }
        }
    };

    /**
     * Set in onCreateOptionsMenu and null before the options menu is inflated; refreshFlagIcon
     * checks for that.
     */
    public Menu menu;

    /**
     * View references filled by findViewById in onCreate. updateConnectionState shows
     * connectButton, and showConnectedState shows connectedButton; both of them, and
     * showDisconnectedState, hide connectedButton or reset it as their state needs.
     */
    public RelativeLayout connectButton;
    public TextView statusText;
    public RelativeLayout connectedButton;
    /**
     * Its base is an elapsedRealtime value. A base of 0 together with stop() marks the
     * not-connected state.
     */
    public Chronometer timer;
    public RelativeLayout topLayout;
    public FrameLayout overlayLayout;
    /**
     * Holds the progress bar, the loading layout and the top layout, so the state methods can run,
     * end or cancel the connect animation.
     */
    public ProgressAnimator progressViews;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The AppLocaleManager locale is written into the override configuration before the
        // superclass applies it. Together with attachBaseContext, this gives resources and context
        // the same locale.
        AppLocaleManager.getInstance().updateConfiguration(getBaseContext(), overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onProxyStopped() {
        // Resets only when the state is not already 0, so repeated stop callbacks do not run
        // showDisconnectedState again and restart the animation.
        if (AppState.getInstance().connectState != 0) {
            AppState.getInstance().connectState = 0;
            showDisconnectedState();
        }
    }

    @Override
    public void scheduleAdLoad() {
        // Starts an ad session 3 s later with the application context. The post carries no
        // activity token, so onDestroy does not cancel it.
        handler.postDelayed(
                () -> AdHelper.startSession(getApplicationContext()), 3000L);
    }

    @Override
    public void showReturnAdEffect() {
        // Fires only when a "return_app" ad is available and more than one minute has passed since
        // FeatureFlags.lastAdShownTime. The comparison is strict, so a gap of exactly 60000 ms
        // does not fire. Example: an ad shown at 100000 with now at 170000 gives a gap of 70000,
        // which is above 60000, so it fires.
        if (AdHelper.isAdAvailable(this, "return_app")) {
            boolean shouldFire;
            long elapsedSinceLastAd = SystemClock.elapsedRealtime() -
                    FeatureFlags.getInstance().lastAdShownTime;
            if (elapsedSinceLastAd > TimeUnit.MINUTES.toMillis(1L)) {
                shouldFire = true;
            } else {
                shouldFire = false;
            }

            if (shouldFire) {
                // The window calls are wrapped so that a failure only leaves the status bar colour
                // unchanged; the overlay and the ad still run.
                try {
                    final Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.red));
                } catch (Exception safe) {
                }

                View overlay = this.overlayLayout;
                // The overlay is made visible through AdHelper.fadeView with 0.7 and 200. The
                // closing call below passes GONE, 0.0 and 200.
                AdHelper.fadeView(overlay, View.VISIBLE, 0.7f, 200);
                // At 1200 ms the overlay fades out and the ad is shown. The status bar colour
                // is restored 500 ms after that, at about 1700 ms in total.
                handler.postDelayed(() -> {
                    handler.postDelayed(() -> {
                        try {
                            final Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
                        } catch (Exception safe) {
                        }
                    }, 500L);
                    AdHelper.fadeView(overlayLayout, View.GONE, 0.0f, 200);
                    AdHelper.showInterstitialAd(this, "return_app");
                }, 1200L);
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleManager.getInstance().wrapContext(newBase));
    }

    /**
     * Runs 1.5 s after onCreate when AppState.autoConnectOnLaunch was set. It connects only if the
     * "connect_when_start_app" preference is true (default false). It sets connectRequested so
     * that onAnimationEnd shows the connected ad.
     */
    public final void autoConnectOnStart() {
        if (AppPrefs.getInstance().getBoolean("connect_when_start_app", false)) {
            AppState.getInstance().connectRequested = true;
            this.proxyManager.toggleConnection();
        }
    }

    /**
     * Ends the progress animation at 10000 and shows the connected button with a running timer.
     * The base is AppState.connectTime when it is nonzero, so a recreated activity keeps counting
     * from the original start. A value of 0, which onAnimationEnd sets for a new connection,
     * starts the count from now. Example: connected at elapsedRealtime 50000 and recreated at
     * 110000, the timer shows 00:01:00.
     */
    public final void showConnectedState() {
        final ProgressAnimator progressViews = this.progressViews;
        progressViews.progressBar.setProgress(10000);
        progressViews.progressBar.setSecondaryProgress(10000);
        progressViews.animatorSet.end();
        progressViews.loadingLayout.setVisibility(View.INVISIBLE);
        progressViews.progressBar.setVisibility(View.INVISIBLE);
        this.connectedButton.setVisibility(View.VISIBLE);
        long connectTime = AppState.getInstance().connectTime;
        if (connectTime == 0) {
            connectTime = SystemClock.elapsedRealtime();
        }
        this.timer.setBase(connectTime);
        // Storing the base back keeps any later showConnectedState on the same start time.
        AppState.getInstance().connectTime = timer.getBase();
        this.timer.start();
    }

    public final void showDisconnectedState() {
        final ProgressAnimator progressViews = this.progressViews;
        progressViews.progressBar.setVisibility(View.VISIBLE);
        progressViews.progressBar.setProgress(0);
        progressViews.progressBar.setSecondaryProgress(0);
        // Cancelling and then starting restarts the animator set from its beginning, even if it
        // was already running.
        progressViews.animatorSet.cancel();
        progressViews.animatorSet.start();
        progressViews.contentLayout.setVisibility(View.INVISIBLE);
        this.statusText.setText(getString(R.string.not_connect));
        this.connectButton.setVisibility(View.INVISIBLE);
        this.connectedButton.setVisibility(View.INVISIBLE);
        this.timer.setBase(0L);
        this.timer.stop();
    }

    @Override
    public void onAnimationEnd() {
        // Called when the connect animation finishes. It marks connectState 1 and clears
        // connectTime so the timer starts from now. Then it updates the rating counters, may show
        // the rating dialog, and shows the "connected" interstitial only when a connection was
        // requested.
        AppState appState = AppState.getInstance();
        appState.connectState = 1;
        appState.connectTime = 0L;
        showConnectedState();

        RateManager rateManager = RateManager.instance;
        if (rateManager != null) {
            Context context = rateManager.context;
            if (context != null) {
                // Days count as whole days since the install date. Example: installed 3 days ago
                // with a stored last-connect day of 2, 3 > 2 gives a count of 1. A second
                // connection on the same day compares 3 > 3, which is false, so the count becomes
                // 2.
                long installDate = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getLong("android_rate_install_date", 0L);
                // The count starts over on the first connection of a new day.
                int connectCount = (int) ((new Date().getTime() - installDate) / DateUtils.DAY_IN_MILLIS)
                        > context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_last_connect_date", 0)
                        ? 1
                        : context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_connect_count", 0) + 1;
                // The count is written before the day index is updated below, so the comparison
                // above always uses the previous connection's day.
                SharedPreferences.Editor countEditor = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                countEditor.putInt("android_rate_connect_count", connectCount);
                countEditor.apply();

                long installTime = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getLong("android_rate_install_date", 0L);
                // Records today's day index so the next connection can tell whether a new day has
                // begun.
                int daysSinceInstall = (int) ((new Date().getTime() - installTime) / DateUtils.DAY_IN_MILLIS);
                SharedPreferences.Editor dateEditor = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                dateEditor.putInt("android_rate_last_connect_date", daysSinceInstall);
                dateEditor.apply();

                // When both flags hold (the second defaults to true if it is unset), a separate
                // counter of connections after the click goes up on every connection and is never
                // reset per day.
                if (context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_click_greater_than_threshold", false)
                        && context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_never_show_share_dialog", true)) {
                    int countAfterClick = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                            .getInt("android_rate_connect_count_after_click", 0) + 1;
                    SharedPreferences.Editor clickEditor = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
                    clickEditor.putInt("android_rate_connect_count_after_click", countAfterClick);
                    clickEditor.apply();
                }
            }
        }

        boolean showDialog;
        RateManager manager = RateManager.instance;
        if (manager != null) {
            if (!manager.rateDismissed) {
                // All of these must hold: the agree flag is true (default true), the running SDK
                // is absent from excludedSdkVersions (Arrays.binarySearch needs that array sorted
                // ascending), and the day's count equals connectCountTarget exactly. With the
                // target of 2 set in onCreate, the second connection of a day qualifies and the
                // third does not.
                showDialog = manager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getBoolean("android_rate_is_agree_show_dialog", true)
                        && Arrays.binarySearch(manager.excludedSdkVersions, Build.VERSION.SDK_INT) < 0
                        && manager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                        .getInt("android_rate_connect_count", 0) == manager.connectCountTarget;
            } else {
                // Once the rating has been dismissed, the dialog is not offered again.
                showDialog = false;
            }
        } else {
            showDialog = false;
        }

        if (showDialog && !isFinishing()) {
            RateManager dialogManager = RateManager.instance;
            // isFinishing is checked so that no dialog is attached to an activity that is closing.
            if (!isFinishing()) {
                RatingDialog.Config dialogConfig = dialogManager.dialogConfig;
                int appRateDialogTheme = com.albevo.rate.R.attr.appRateDialogTheme;
                int defaultTheme = com.albevo.rate.R.style.AppRateTheme;
                TypedValue value = new TypedValue();
                // Uses the appRateDialogTheme attribute from this activity's theme when it
                // resolves; otherwise it uses the library's default style.
                dialogConfig.themeResId = getTheme().resolveAttribute(appRateDialogTheme, value, true)
                        ? value.resourceId : defaultTheme;
                RatingDialog dialog = new RatingDialog(this, dialogConfig, null);
                // As a lifecycle observer, the dialog follows this activity's lifecycle.
                // Cancelling it goes to RateDismissListener with the manager and this activity.
                getLifecycle().addObserver(dialog);
                dialog.setOnCancelListener(new RateDismissListener(dialogManager, this, dialog));
                dialog.show();
            }
        }

        // The interstitial appears only after a connection that a button tap or auto-connect asked
        // for. Clearing the flag means a later connection started elsewhere does not show it.
        if (AppState.getInstance().connectRequested) {
            AdHelper.showInterstitialAd(this, "connected");
            AppState.getInstance().connectRequested = false;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise the task moves to the background instead of
        // finishing, so the activity stays alive.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons set connectRequested, which onAnimationEnd reads to decide on the connected
        // ad, before calling toggleConnection.
        if (id == R.id.connect_button) {
            AppState.getInstance().connectRequested = true;
            proxyManager.toggleConnection();
        } else if (id == R.id.connected_button) {
            AppState.getInstance().connectRequested = true;
            proxyManager.toggleConnection();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old manager is released before the recreated activity builds a new one in onCreate.
        // The 500 ms post uses a fresh main-looper Handler with no token, so onDestroy does not
        // cancel it.
        proxyManager.release();
        new Handler(Looper.getMainLooper()).postDelayed(this::recreate, 500L);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so inflated views and
        // strings use it.
        AppLocaleManager.getInstance().applyLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Interstitials for "connected" load up front so that one can be ready when onAnimationEnd
        // shows it.
        AdHelper.loadInterstitialAds(this, "connected");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The rate entry in the drawer is always hidden.
        navigationView.getMenu().findItem(R.id.nav_rate).setVisible(false);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The builder gets the VPN service class, this activity as callback, a context holder and
        // three validator classes, added in the order location, network, version.
        ProxyManagerImpl.Builder proxyManagerBuilder = new ProxyManagerImpl.Builder(this);
        proxyManagerBuilder.serviceClass = NologVpnService.class;
        proxyManagerBuilder.callback = this;
        ContextHolder contextHolder = new ContextHolder(this);
        proxyManagerBuilder.contextHolder = contextHolder;
        proxyManagerBuilder.validators.add(new ValidatorEntry(LocationValidator.class, null));
        proxyManagerBuilder.validators.add(new ValidatorEntry(NetworkValidator.class, null));
        proxyManagerBuilder.validators.add(new ValidatorEntry(VersionValidator.class, null));
        if (proxyManagerBuilder.serviceClass == null) {
            throw new IllegalStateException("mServiceCls cannot be null");
        }
        this.proxyManager = new ProxyManagerImpl(proxyManagerBuilder, null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fast.secure.free.base.BCF11C78");
        // Registered locally, so only broadcasts sent inside this app through
        // LocalBroadcastManager reach connectReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, filter);

        // Posted so it runs after layout, when the parent's measured width is known. The header
        // height becomes half that width; for example, 840 px wide gives 420 px.
        navigationView.post(() -> {
            View headerLayout = findViewById(R.id.nav_view).findViewById(R.id.header_layout);
            if (headerLayout != null) {
                ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
                if (lp != null) {
                    View parent = (View) headerLayout.getParent();
                    lp.height = parent.getMeasuredWidth() / 2;
                    headerLayout.setLayoutParams(lp);
                }
            }
        });

        this.connectButton = findViewById(R.id.connect_button);
        this.statusText = findViewById(R.id.status_text);
        this.connectedButton = findViewById(R.id.connected_button);
        this.timer = findViewById(R.id.timer);
        this.topLayout = findViewById(R.id.top_layout);
        this.overlayLayout = findViewById(R.id.overlay_layout);
        this.connectButton.setOnClickListener(this);
        this.connectedButton.setOnClickListener(this);

        timer.setOnChronometerTickListener(chronometer -> {
            // Replaces the default text with HH:MM:SS since the base. The millisecond difference
            // is cast to int and then divided by 1000. Example: 3725 s gives hours 1, remainder
            // 125, minutes 2 and seconds 5, shown as 01:02:05. Hours above 99 print with all their
            // digits.
            int elapsed = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
            int hours = elapsed / 3600;
            StringBuilder sb = new StringBuilder();
            if (hours > 9) {
                sb.append(hours);
            } else {
                sb.append("0").append(hours);
            }
            String hourStr = sb.toString();
            int remaining = elapsed % 3600;
            int minutes = remaining / 60;
            sb = new StringBuilder();
            if (minutes > 9) {
                sb.append(minutes);
            } else {
                sb.append("0").append(minutes);
            }
            String minuteStr = sb.toString();
            int seconds = remaining % 60;
            StringBuilder sb2 = new StringBuilder();
            if (seconds > 9) {
                sb2.append(seconds);
            } else {
                sb2.append("0").append(seconds);
            }
            String secondStr = sb2.toString();
            chronometer.setText(hourStr + ":" + minuteStr + ":" + secondStr);
        });

        final ProgressBar progressBar = findViewById(R.id.progressbar);
        final RelativeLayout loadingRelativeLayout = findViewById(R.id.loading_relativeLayout);
        final RelativeLayout topLayout = this.topLayout;
        // Must exist before the state restore below, which calls showConnectedState or
        // showDisconnectedState, and both of those use it.
        progressViews = new ProgressAnimator(progressBar, loadingRelativeLayout, topLayout);

        if (ProxyState.getInstance().isRunning()) {
            topLayout.setVisibility(View.VISIBLE);
        }

        Rect rect = new Rect();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRectSize(rect);
            // Screen height in pixels picks an extra top margin: 2500 and above gives 100 dp, 2300
            // to 2499 gives 75 dp, and 1920 to 2299 gives 50 dp. Shorter screens keep the layout's
            // own margin. Example: 2400 px at density 3 gives 75 × 3 + 0.5 = 225.5, truncated to
            // 225 px, which rounds to the nearest pixel.
            int screenHeight = rect.bottom;
            if (screenHeight >= 1920) {
                int marginDp = 50;
                if (screenHeight >= 2500) {
                    marginDp = 100;
                } else if (screenHeight >= 2300) {
                    marginDp = 75;
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                params.topMargin = (int) ((marginDp * density) + 0.5f);
                topLayout.setLayoutParams(params);
            }
        }

        // init returns the shared RateManager.instance that onAnimationEnd reads later. The target
        // of 2 is the per-day connect count that the dialog check compares against.
        RateManager rateManager = RateManager.init(this);
        rateManager.connectCountTarget = 2;

        // The install date is written only once, while it is still 0, so day counts measure from
        // the first launch.
        if (rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getLong("android_rate_install_date", 0L) == 0L) {
            SharedPreferences.Editor installEditor =
                    rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        Context context = rateManager.context;
        // The launch counter goes up on every onCreate, including each recreate after a
        // configuration change.
        int launchCount = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences prefs = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("android_rate_launch_times", launchCount);
        editor.apply();

        // Restores the views from ProxyState: 0 shows the disconnected state and 1 the connected
        // state. Any other code leaves the views as inflated.
        int stateCode = ProxyState.getInstance().getCode();
        if (stateCode == 0) {
            showDisconnectedState();
        } else if (stateCode == 1) {
            showConnectedState();
        }

        // Auto-connect is a one-shot request. It is cleared whether or not it was used, so a
        // recreate does not connect again. onDestroy cancels it while it waits.
        if (AppState.getInstance().autoConnectOnLaunch) {
            HandlerCompat.postDelayed(handler, this::autoConnectOnStart, this, 1500L);
        }
        AppState.getInstance().autoConnectOnLaunch = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is kept so refreshFlagIcon can change its first item later. It is refreshed now
        // in case a country was already chosen.
        this.menu = menu;
        refreshFlagIcon();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        // Removing the posts tokened with this activity cancels a pending revoke dialog or
        // auto-connect before they can run against a destroyed activity.
        handler.removeCallbacksAndMessages(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // After any item, known or not, the drawer is closed and true is returned.
        switch (id) {
            case R.id.nav_filter: {
                startActivity(new Intent(MainActivity.this, ProxyFilterActivity.class));
                break;
            } case R.id.nav_settings: {
                startActivity(new Intent(MainActivity.this, NologSettingsActivity.class));
                break;
            } case R.id.nav_feedback: {
                // Builds a plain-text mail body of app and device details and hands it to
                // DeviceInfo.sendEmail.
                String[] emails = new String[]{"feedback@app.example"};
                String userId = NativeSettings.getUserId();
                String title = getResources().getString(com.albevo.common.R.string.common_feed_back_title);
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(com.albevo.common.R.string.common_feed_back_text));
                sb.append("\n\n\n\n");
                sb.append("Country: ").append(DeviceInfo.getLocale(this).getCountry()).append("\n");
                sb.append("System Language: ").append(DeviceInfo.getLocale(this).getLanguage()).append("\n");
                sb.append("App Name: ").append(getString(R.string.nolog_app_name)).append("\n");
                sb.append("App Version: ").append(DeviceInfo.getAppVersion(getApplicationContext())).append("\n");
                sb.append("User Id: ").append(userId).append("\n");
                sb.append("Model: ");
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String deviceName;
                // When the model already starts with the manufacturer, only the formatted model is
                // used, so the manufacturer does not appear twice. Otherwise the formatted
                // manufacturer is joined to the raw model with a space.
                if (model.startsWith(manufacturer)) {
                    deviceName = DeviceInfo.formatDeviceName(model);
                } else {
                    String formattedManufacturer = DeviceInfo.formatDeviceName(manufacturer);
                    deviceName = formattedManufacturer + " " + model;
                }
                sb.append(deviceName).append("\n");
                String carrierName = "";
                sb.append("Network: ");
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    try {
                        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
                        // With no active or available network, the field stays empty.
                        if (activeInfo == null || !activeInfo.isAvailable()) {
                            carrierName = "";
                        } else {
                            boolean isWifi = false;
                            // API 23 and above checks the active network's transport for Wi-Fi.
                            // Older versions use the legacy network's connected state and type.
                            if (Build.VERSION.SDK_INT >= 23) {
                                Network activeNetwork = cm.getActiveNetwork();
                                if (activeNetwork != null) {
                                    try {
                                        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                                        isWifi = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                                    } catch (SecurityException e) {
                                        isWifi = false;
                                    }
                                }
                            } else {
                                NetworkInfo legacyInfo = cm.getActiveNetworkInfo();
                                isWifi = legacyInfo != null && legacyInfo.isConnected() && legacyInfo.getType() == ConnectivityManager.TYPE_WIFI;
                            }
                            if (isWifi) {
                                carrierName = "WiFi";
                            } else {
                                String networkType = "Mobile";
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                int netType = tm != null ? tm.getNetworkType() : -1;
                                // Known cellular types map to 2G, 3G, 4G or 5G. Any other value
                                // keeps "Mobile", including -1 when there is no TelephonyManager.
                                switch (netType) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        networkType = "2G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        networkType = "3G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        networkType = "4G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_NR:
                                        networkType = "5G";
                                        break;
                                }
                                carrierName = networkType;
                            }
                        }
                    } catch (SecurityException se) {
                        carrierName = "";
                    } catch (Exception e) {
                        carrierName = "Mobile";
                    }
                }
                sb.append(carrierName).append("\n");
                sb.append("Operator Name: ");
                String operatorName = "";
                // A failure reading the operator name leaves it empty, so the mail is still sent.
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        operatorName = tm.getNetworkOperatorName();
                    }
                } catch (Exception e) {
                    operatorName = "";
                }
                sb.append(operatorName).append("\n");
                sb.append("Android SDK: ").append(Build.VERSION.SDK_INT).append(" (").append(Build.VERSION.RELEASE).append(")");
                DeviceInfo.sendEmail(this, emails, title, sb.toString());
                break;
            } case R.id.nav_my_share: {
                startActivity(new Intent(MainActivity.this, NologShareActivity.class));
                break;
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            String key = String.valueOf(id);
            // ThrottleGate, keyed by the item id as a string, can drop repeated taps. True is
            // still returned, so the tap counts as handled.
            boolean throttled = ThrottleGate.isThrottled(key);
            if (!throttled) {
                // Only connectState 0 blocks the location screen. Any other value, including 9 and
                // -1 from updateConnectionState, opens it through proxyManager.launchActivity.
                if (AppState.getInstance().connectState == 0) {
                    AdHelper.showToast(R.string.not_connect_message, Toast.LENGTH_LONG);
                } else {
                    proxyManager.launchActivity(new Intent(MainActivity.this, LocationActivity.class));
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateConnectionState(int proxyState) {
        boolean connecting;
        int newState;
        // proxyState 3 sets connectState 9 and shows the connecting text with the active button
        // background. Any other value sets -1 with the not-connected text. Both cases stop the
        // animation, hide the loading views and reset the timer.
        if (proxyState == 3) {
            connecting = true;
        } else {
            connecting = false;
        }
        if (connecting) {
            newState = 9;
        } else {
            newState = -1;
        }
        AppState.getInstance().connectState = newState;

        final ProgressAnimator progressViews = this.progressViews;
        progressViews.progressBar.setProgress(0);
        progressViews.progressBar.setSecondaryProgress(0);
        progressViews.animatorSet.cancel();
        progressViews.loadingLayout.setVisibility(View.INVISIBLE);
        progressViews.progressBar.setVisibility(View.INVISIBLE);

        this.statusText.setText(getString(connecting ? R.string.connecting : R.string.not_connect));
        this.connectButton.setBackgroundResource(
                connecting ? R.drawable.round_connect_button_active : R.drawable.round_connect_button);
        this.connectButton.setVisibility(View.VISIBLE);
        this.connectedButton.setVisibility(View.INVISIBLE);
        this.timer.setBase(0L);
        this.timer.stop();
    }

    @Override
    public void refreshFlagIcon() {
        Menu flagMenu;
        int iconResource;
        // The plain location icon is used for the "default_city" choice, and also when
        // CountryFlags finds no drawable (0) for the stored country value.
        if ("default_city".equals(CityHelper.getCurrentCity())) {
            iconResource = R.drawable.location;
        } else {
            iconResource = CountryFlags.resolve(
                    this, ((AppConfig) AppConfig.getInstance()).prefs.getString("5BEB1DD2", "default_country"));
            if (iconResource == 0) {
                iconResource = R.drawable.location;
            }
        }
        flagMenu = this.menu;
        // Does nothing until the menu is inflated and has an item; only the first item's icon
        // changes.
        if (flagMenu != null && flagMenu.size() > 0) {
            this.menu.getItem(0).setIcon(iconResource);
        }
    }
}
