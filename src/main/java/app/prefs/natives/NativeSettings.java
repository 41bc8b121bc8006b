package app.prefs.natives;

import android.content.SharedPreferences;

import app.prefs.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings the API server sent at login, which RequestCallback stores in AppConfig's
 * preferences under "server_settings", and the user's id and token from registration.
 */
public final class NativeSettings {

    private static SharedPreferences prefs() {
        return ((AppConfig) AppConfig.getInstance()).prefs;
    }

    private static JSONObject settings() {
        try {
            return new JSONObject(prefs().getString("server_settings", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getUserToken() {
        return prefs().getString("user_token", "");
    }

    public static String getUserId() {
        return prefs().getString("user_id", "");
    }

    public static int getLatestVersionCode() {
        return settings().optInt("latest_version_code");
    }

    public static String getUpdateMessage() {
        return settings().optString("update_message");
    }

    /** Server int setting number n, 0 when the server sent none. */
    public static int getIntValue(int n) {
        return settings().optInt("int_" + n);
    }

    public static int getIntervalValue(int def) {
        return settings().optInt("interval", def);
    }

    public static String getSdkList() {
        return settings().optString("sdk_list");
    }

    public static String getConfigKey() {
        return settings().optString("config_key");
    }

    public static List<String> getEntries() {
        List<String> entries = new ArrayList<>();
        JSONArray array = settings().optJSONArray("entries");
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(array.optString(i));
        }
        return entries;
    }

    /** The device hash DeviceIdentity stores. */
    public static String getStoredHash() {
        return prefs().getString("B92187F3", "");
    }
}
