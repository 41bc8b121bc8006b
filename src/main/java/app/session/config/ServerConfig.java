package app.session.config;

/**
 * Where and how to reach the API server (AdHelper.buildServerConfig).
 */
public class ServerConfig {
    public String primaryHost;
    public String fallbackHost;
    public String registerPath;
    public String loginPath;
    public String accessKeyId;
    public String accessKeySecret;
    public boolean secure;
    public String token;
}
