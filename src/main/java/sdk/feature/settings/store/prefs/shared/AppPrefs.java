/*
 * Reads the user's settings from the shared preferences held by the AppConfig singleton, through
 * one lazily created AppPrefs instance.
 */
package sdk.feature.settings.store.prefs.shared;

import app.prefs.AppConfig;

/**
 * The user's settings, read from the app's preferences.
 */
public class AppPrefs {
    public static volatile AppPrefs instance;

    /**
     * Double-checked locking on the volatile field, so racing first callers still get a single
     * instance.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return ((AppConfig) AppConfig.getInstance()).prefs.getBoolean(key, def);
    }
}
