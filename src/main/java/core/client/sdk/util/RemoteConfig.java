package core.client.sdk.util;

import app.prefs.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON configs sent by the API server: getJson gives what arrived in this run, getCachedJson
 * what was stored (by this run or an earlier one). null when there is none.
 */
public final class RemoteConfig {
    public static final Map<String, JSONObject> received = new HashMap<>();

    public static synchronized void put(String key, JSONObject value) {
        received.put(key, value);
        ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("remote_" + key, value.toString()).apply();
    }

    public static synchronized JSONObject getJson(String key) {
        return received.get(key);
    }

    public static JSONObject getCachedJson(String key) {
        String stored = ((AppConfig) AppConfig.getInstance()).prefs.getString("remote_" + key, null);
        try {
            return stored == null ? null : new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }
}
