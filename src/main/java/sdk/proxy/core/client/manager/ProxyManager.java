package sdk.proxy.core.client.manager;

import android.content.Intent;

/**
 * Drives the VPN connection for the main screen.
 */
public interface ProxyManager {
    /** Connects when idle, disconnects when connected. */
    void toggleConnection();

    /** Stops watching and unbinds; the tunnel keeps running. */
    void release();

    /** Starts a screen for a result; a new location reconnects. */
    void launchActivity(Intent intent);
}
