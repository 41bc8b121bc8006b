/*
 * Holds one address and its latency in milliseconds, -1 until measured, and renders itself as
 * JSON.
 */
package network.ping;

import com.google.gson.Gson;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress address;
    public float latency = -1;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public PingResult(InetAddress address) {
        this.address = address;
    }

}
