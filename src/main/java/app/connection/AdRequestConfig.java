/*
 * Plain holder of the credentials and useDefault flag sent to the VPN server. There is no
 * validation: getters return whatever was last set, null for strings never set and false for the
 * flag.
 */
package app.connection;

/**
 * The credentials BaseVpnService sends to the VPN server.
 */
public class AdRequestConfig {
    private String username;
    private String password;
    private String encryptKey;
    private boolean useDefault;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }
}
