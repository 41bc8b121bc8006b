package app.ads;

/**
 * Whether ads may show, and when the last interstitial showed (elapsedRealtime).
 */
public class FeatureFlags {
    public static volatile FeatureFlags instance;

    public boolean enabled = true;
    public boolean forceDisabled;
    public long lastAdShownTime;

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }
}
