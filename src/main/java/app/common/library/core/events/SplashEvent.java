package app.common.library.core.events;

/**
 * Posted when an interstitial shows; tag is its placement.
 */
public class SplashEvent {
    public final String tag;

    public SplashEvent(String tag) {
        this.tag = tag;
    }
}
