/*
 * Marker interface with no methods; PingManager casts it to PingResultCollector.
 */
package network.ping;

public interface PingCallback {
}
