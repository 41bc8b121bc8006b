package app.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import java.util.Locale;

/**
 * Puts the language chosen in LanguageManager into each screen's context, resources and override
 * configuration, with right-to-left layout for LanguageManager's rtlLanguages.
 */
public class AppLocaleManager {
    public static volatile AppLocaleManager instance;

    public static AppLocaleManager getInstance() {
        if (instance == null) {
            synchronized (AppLocaleManager.class) {
                if (instance == null) {
                    instance = new AppLocaleManager();
                }
            }
        }
        return instance;
    }

    /** Updates the activity's resources and, once its window has views, their layout direction. */
    public void applyLocale(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        setLocale(configuration);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null) {
            decorView.setLayoutDirection(configuration.getLayoutDirection());
        }
    }

    public Context wrapContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        setLocale(configuration);
        return context.createConfigurationContext(configuration);
    }

    public void updateConfiguration(Context context, Configuration configuration) {
        if (configuration != null) {
            setLocale(configuration);
        }
    }

    /** Sets the chosen locale and its layout direction (RTL for the rtlLanguages). */
    public void setLocale(Configuration configuration) {
        LanguageManager languageManager = LanguageManager.getInstance();
        Locale locale = languageManager.getLocale();
        configuration.setLocale(locale);
        // The direction bits hold View.LAYOUT_DIRECTION_* + 1, as Configuration.setLayoutDirection
        // writes them.
        int direction = languageManager.rtlLanguages.contains(locale.getLanguage())
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        configuration.screenLayout = (configuration.screenLayout & ~Configuration.SCREENLAYOUT_LAYOUTDIR_MASK)
                | ((direction + 1) << Configuration.SCREENLAYOUT_LAYOUTDIR_SHIFT);
    }
}
