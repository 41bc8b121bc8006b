/*
 * Splash screen that shows an interstitial ad when one is ready and otherwise moves on to
 * MainActivity. initViews starts loading the ad, listens for a SplashEvent and posts a 7.2 second
 * fallback on the main-thread handler; resuming (before Android 10) or gaining top-resumed state
 * (Android 10 and later) calls navigateToMain. The paused and splashShown flags, set by onPause
 * and by the event listener, decide whether that call shows the ad, leaves for MainActivity, or
 * does nothing. A launch from the launcher while this is not the task root just finishes this
 * screen.
 */
package com.lantador.hulavpn.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lantador.hulavpn.R;
import com.albevo.common.BaseActivity;

import app.ui.helpers.AdHelper;
import app.common.library.core.events.SplashEvent;
import app.common.library.core.events.listener.EventListener;
import app.prefs.AppConfig;

public class SplashActivity extends BaseActivity {

    public boolean paused = false;
    public boolean splashShown = false;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only an event tagged splash counts; it marks the ad as shown and hides the title and logo,
     * so navigateToMain won't show the ad again.
     */
    public final EventListener<SplashEvent> splashListener = new EventListener<SplashEvent>() {
        @Override
        public void onEvent(@Nullable SplashEvent event) {
            if (event != null && TextUtils.equals("splash", event.tag)) {
                splashShown = true;
                View textView = findViewById(R.id.tv_title);
                View imgView = findViewById(R.id.img_logo);
                imgView.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void setupWindow() {
        if (handleLauncherRedirect()) return;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void navigateToMain() {
        // Before the ad has shown, show it if one is ready; once paused, leave for MainActivity.
        // Either way the 7.2 second wait is cancelled.
        if (!splashShown && AdHelper.isAdAvailable(SplashActivity.this, "splash")) {
            handler.removeCallbacksAndMessages(null);
            AdHelper.showInterstitialAd(SplashActivity.this, "splash");
        } else if (paused) {
            handler.removeCallbacksAndMessages(null);
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void initViews() {
        if (handleLauncherRedirect()) return;
        AdHelper.loadInterstitialAds(this, "splash");
        findViewById(R.id.text_version).setVisibility(View.GONE);

        // A boolean preference, true when unset, decides whether the title shows the ad tip text.
        boolean showAdTip = ((AppConfig) AppConfig.getInstance()).prefs.getBoolean("CAAC4A75", true);
        if (showAdTip) {
            TextView titleTextView = findViewById(R.id.tv_title);
            titleTextView.setText(R.string.ad_tip);
        }

        AdHelper.requestTyped("F7409D9C", SplashEvent.class).observe(splashListener);
        // Wait at most 7.2 seconds
        handler.postDelayed(() -> {
            // This fallback runs only if no navigateToMain branch has removed it first.
            if (!paused && AdHelper.isAdAvailable(SplashActivity.this, "splash")) {
                AdHelper.showInterstitialAd(SplashActivity.this, "splash");
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 7200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same typed request is used to drop the observer that initViews added.
        AdHelper.requestTyped("F7409D9C", SplashEvent.class).removeObserver(splashListener);
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            navigateToMain();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean topResumed) {
        super.onTopResumedActivityChanged(topResumed);
        if (topResumed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            navigateToMain();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is used only when this screen is the task root.
        if (isTaskRoot()) {
            overridePendingTransition(R.anim.splash_main_bottom_in, R.anim.splash_main_top_out);
        }
    }

    /**
     * Returns true, after finishing, only when this is not the task root and was started by a
     * launcher MAIN intent; setupWindow and initViews then skip their work.
     */
    public final boolean handleLauncherRedirect() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }
}
