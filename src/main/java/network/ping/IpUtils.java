package network.ping;

public final class IpUtils {

    /** IPv6 literals are the ones with a colon. */
    public static boolean isIpv6(String address) {
        return address != null && address.contains(":");
    }
}
