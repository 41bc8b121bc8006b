/*
 * Share screen from the common library with the same locale hooks as the settings screen:
 * attachBaseContext swaps in the context from AppLocaleManager.wrapContext,
 * applyOverrideConfiguration lets the manager update the configuration before the superclass
 * applies it, and onCreate calls applyLocale once the superclass has created the screen.
 */
package com.lantador.hulavpn.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.albevo.common.activity.ShareActivity;

import app.locale.AppLocaleManager;

public class NologShareActivity extends ShareActivity {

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
}
