package com.lantador.hulavpn;

import android.app.Application;

import app.locale.LanguageManager;
import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import com.lantador.hulavpn.in.InHelper;
import sdk.app.main.state.AppState;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hands the app context to the helpers, gives LanguageManager its preferences and the shipped
 * languages, starts the ad lifecycle watcher and asks the main screen to auto-connect once.
 */
public class HulaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdHelper.application = this;
        AdHelper.appContext = getApplicationContext();
        LanguageManager languageManager = LanguageManager.getInstance();
        languageManager.preferences = ((AppConfig) AppConfig.getInstance()).prefs;
        try (InputStream in = getResources().openRawResource(R.raw.languages);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            languageManager.loadLanguages(new JSONArray(scanner.next()));
        } catch (java.io.IOException | JSONException ignored) {
        }
        InHelper.init(this);
        AppState.getInstance().autoConnectOnLaunch = true;
    }
}
