package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.helpers.AdHelper;

/**
 * The one preferences file of the app. Opened on first use with the application context that the
 * Application hands to AdHelper.
 */
public class AppConfig implements PrefsProvider {
    public static volatile AppConfig instance;
    public final SharedPreferences prefs;

    public AppConfig(Context context) {
        prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static PrefsProvider getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(AdHelper.appContext);
                }
            }
        }
        return instance;
    }

    public void clearKeys(String[] keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
