/*
 * Settings screen that takes its locale from AppLocaleManager at three points: the context it
 * attaches is the one wrapContext returns, override configurations pass through
 * updateConfiguration before they reach the superclass, and applyLocale runs after super.onCreate.
 * It also opens NologAboutActivity when the view with id btn_about is clicked.
 */
package com.lantador.hulavpn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lantador.hulavpn.R;
import com.albevo.common.activity.SettingsActivity;

import app.locale.AppLocaleManager;

public class NologSettingsActivity extends SettingsActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocaleManager.getInstance().applyLocale(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleManager.getInstance().wrapContext(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppLocaleManager.getInstance().updateConfiguration(getBaseContext(), overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id do nothing.
        if (v.getId() == R.id.btn_about) {
            Intent intent = new Intent(this, NologAboutActivity.class);
            startActivity(intent);
        }
    }
}
