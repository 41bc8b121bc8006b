package sdk.proxy.core.client.manager;

/**
 * What ProxyManager tells the main screen.
 */
public interface ConnectionCallback {
    /** Code 3: connecting; anything else: idle. */
    void updateConnectionState(int proxyState);

    /** The progress state while the tunnel comes up. */
    void onProxyStopped();

    /** Starts the session with the API server. */
    void scheduleAdLoad();

    /** Connected and the wait for the "connected" ad is over. */
    void onAnimationEnd();

    void showReturnAdEffect();

    void refreshFlagIcon();
}
