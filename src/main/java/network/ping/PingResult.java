package network.ping;

import d.d.e.j_2;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress address;
    /**
     * Milliseconds, where -1 means nothing was measured.
     */
    public float latency = -1;

    @Override
    public String toString() {
        return new j_2().a(this);
    }

    public PingResult(InetAddress address) {
        this.address = address;
    }

}
