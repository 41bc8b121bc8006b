package app.prefs;

/**
 * The app's settings store, as the callers see it. AppConfig is the implementation; callers cast
 * to it to reach the preferences.
 */
public interface PrefsProvider {
}
