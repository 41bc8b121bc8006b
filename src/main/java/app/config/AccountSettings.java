package app.config;

import android.content.SharedPreferences;

import app.prefs.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The VPN account the API server gave at login (stored under "account"): the user name, password
 * and key the tunnel needs, and the packages (ids) that always bypass the tunnel.
 */
public class AccountSettings {
    public String[] ids = new String[0];
    public String username = "";
    public String password = "";
    public String encryptKey = "";

    public static AccountSettings getInstance() {
        SharedPreferences prefs = ((AppConfig) AppConfig.getInstance()).prefs;
        AccountSettings settings = new AccountSettings();
        try {
            JSONObject account = new JSONObject(prefs.getString("account", "{}"));
            settings.username = account.optString("username");
            settings.password = account.optString("password");
            settings.encryptKey = account.optString("encrypt_key");
            JSONArray ids = account.optJSONArray("ids");
            settings.ids = new String[ids == null ? 0 : ids.length()];
            for (int i = 0; i < settings.ids.length; i++) {
                settings.ids[i] = ids.getString(i);
            }
        } catch (Exception ignored) {
        }
        return settings;
    }
}
