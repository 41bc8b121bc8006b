/*
 * Has no layout of its own: it builds a plain-text share intent with the app label as subject and
 * the store page as text, shows the chooser, and finishes at once.
 */
package com.albevo.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.albevo.common.R;

/**
 * Shares the app's store link with ACTION_SEND through a chooser, then finishes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationInfo().loadLabel(getPackageManager()).toString());
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
        // Finishing right after startActivity means nothing waits for the chooser; only the
        // chooser stays on screen.
        finish();
    }
}
