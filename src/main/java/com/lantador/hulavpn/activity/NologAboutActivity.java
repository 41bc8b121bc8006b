/*
 * Shows the shared AboutUsActivity screen, with its context and override configuration wrapped by
 * AppLocaleManager the same way MainActivity does it.
 */
package com.lantador.hulavpn.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.albevo.common.activity.AboutUsActivity;

import app.locale.AppLocaleManager;

public class NologAboutActivity extends AboutUsActivity {

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppLocaleManager.getInstance().updateConfiguration(getBaseContext(), overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLocaleManager.getInstance().wrapContext(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike MainActivity, applyLocale runs after super.onCreate here, so the superclass setup
        // runs before it.
        AppLocaleManager.getInstance().applyLocale(this);
    }
}
