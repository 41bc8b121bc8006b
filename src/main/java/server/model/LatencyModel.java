package server.model;

/**
 * One ping result as stored: the address and its latency in milliseconds (-1 when unmeasured).
 */
public class LatencyModel {
    public final String ip;
    public final int latency;

    public LatencyModel(String ip, int latency) {
        this.ip = ip;
        this.latency = latency;
    }

    @Override
    public String toString() {
        return ip + " " + latency + "ms";
    }
}
