package app.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the server sent as text (NativeSettings.getConfigKey); state 1 means enabled.
 */
public class CachedConfig {
    public int state;

    /** null when the text is not a JSON object. */
    public static CachedConfig fromKey(String key) {
        try {
            CachedConfig config = new CachedConfig();
            config.state = new JSONObject(key).optInt("state");
            return config;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
