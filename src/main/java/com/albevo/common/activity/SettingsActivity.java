package com.albevo.common.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.albevo.common.BaseActivity;
import com.albevo.common.R;

import app.locale.LanguageManager;
import app.prefs.AppConfig;

import java.util.List;

/**
 * Settings: the auto-connect switch ("connect_when_start_app"), the language choice
 * ("CHOSEN_LANGUAGE", the screen is recreated in it) and the about button, whose clicks go to the
 * subclass when it is a View.OnClickListener.
 */
public class SettingsActivity extends BaseActivity {
    public SwitchCompat autoConnectSwitch;
    public TextView languageText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void setupWindow() {
        setTitle(R.string.settings_title);
    }

    @Override
    public void initViews() {
        autoConnectSwitch = findViewById(R.id.switch_auto_connect);
        autoConnectSwitch.setChecked(((AppConfig) AppConfig.getInstance()).prefs
                .getBoolean("connect_when_start_app", false));
        autoConnectSwitch.setOnCheckedChangeListener((button, checked) ->
                ((AppConfig) AppConfig.getInstance()).prefs.edit()
                        .putBoolean("connect_when_start_app", checked).apply());

        LanguageManager languageManager = LanguageManager.getInstance();
        // getLocale also refreshes chosenLanguage ("Default" when the stored name is unknown).
        languageManager.getLocale();
        languageText = findViewById(R.id.tv_language);
        languageText.setText(languageManager.chosenLanguage);
        findViewById(R.id.layout_language).setOnClickListener(v -> showLanguageDialog());

        if (this instanceof View.OnClickListener) {
            findViewById(R.id.btn_about).setOnClickListener((View.OnClickListener) this);
        }
    }

    /** Lists the languages by name; picking another one stores it and recreates the screen. */
    public void showLanguageDialog() {
        LanguageManager languageManager = LanguageManager.getInstance();
        List<LanguageManager.LanguageItem> languages = languageManager.languages;
        String[] names = new String[languages.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).name;
            if (names[i].equals(languageManager.chosenLanguage)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_language)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (!names[which].equals(languageManager.chosenLanguage)) {
                        languageManager.preferences.edit().putString("CHOSEN_LANGUAGE", names[which]).apply();
                        recreate();
                    }
                })
                .show();
    }
}
