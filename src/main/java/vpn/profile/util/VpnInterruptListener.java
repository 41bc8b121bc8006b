/*
 * Callback for code that must react when the VPN is interrupted.
 */
package vpn.profile.util;

public interface VpnInterruptListener {

    void onVpnInterrupted();
}
