package app.config;

/**
 * One entry of the server's entry list (NativeSettings.getEntries).
 */
public class ProxyEntry {
}
