package com.albevo.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Asks for a star rating. Rating at all ends the offers ("android_rate_is_agree_show_dialog");
 * a rating of THRESHOLD or more also marks "android_rate_is_click_greater_than_threshold" and opens
 * the store page. "Later" cancels the dialog. Dismissed when the observed activity is destroyed.
 */
public class RatingDialog extends Dialog implements LifecycleObserver {
    public static final int THRESHOLD = 4;

    public final Context context;
    public final OnRatingListener listener;
    public RatingBar ratingBar;

    public RatingDialog(Context context, Config config, OnRatingListener listener) {
        super(context, config.themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        ratingBar = findViewById(R.id.rating_bar);
        findViewById(R.id.btn_rate_later).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_rate).setOnClickListener(v -> rate());
    }

    /** Stores the rating; without a star picked nothing happens. */
    public void rate() {
        int stars = (int) ratingBar.getRating();
        if (stars == 0) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        editor.putBoolean("android_rate_is_agree_show_dialog", false);
        if (stars >= THRESHOLD) {
            editor.putBoolean("android_rate_is_click_greater_than_threshold", true);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
        editor.apply();
        if (listener != null) {
            listener.onRated(stars);
        }
        dismiss();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        dismiss();
    }

    /** Told the number of stars once the user rates. */
    public interface OnRatingListener {
        void onRated(int stars);
    }

    public static class Config {
        public int themeResId;
    }
}
