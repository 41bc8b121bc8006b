/*
 * Holds the TTL and the millisecond timeout passed to each ping.
 */
package network.ping;

public class PingConfig {
    public int ttl = 128;
    public int timeout = 1000;
}
