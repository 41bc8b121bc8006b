/*
 * Completes a login request. onSuccess reads the settings, account and server list into the
 * preferences and the two ad configs into RemoteConfig, then broadcasts an intent restricted to
 * this app's package. Every field is read before anything is written, so a missing or mistyped
 * field discards the whole answer, stores nothing and sends no broadcast. onFailure retries once
 * against the fallback host with itself as the callback; a failure there does not match the
 * primary host, which ends the chain.
 */
package app.session;

import android.content.Context;
import android.content.Intent;

import app.prefs.AppConfig;
import app.session.config.ServerConfig;
import core.client.sdk.util.RemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the login answer: stores what the server sent and tells PingReceiver, or tries the
 * fallback host when the primary one failed.
 */
public class RequestCallback {
    public final RequestClient client;
    public final Context context;
    public final ServerConfig config;
    public final RequestParams params;

    public RequestCallback(RequestClient client, Context context, ServerConfig config, RequestParams params) {
        this.client = client;
        this.context = context;
        this.config = config;
        this.params = params;
    }

    public void onSuccess(JSONObject answer) {
        try {
            String settings = answer.getJSONObject("settings").toString();
            String account = answer.getJSONObject("account").toString();
            String servers = answer.getJSONArray("servers").toString();
            JSONObject adConfig = answer.getJSONObject("ad_config");
            JSONObject adIdConfig = answer.getJSONObject("ad_id_config");
            ((AppConfig) AppConfig.getInstance()).prefs.edit()
                    .putString("server_settings", settings)
                    .putString("account", account)
                    .putString("servers", servers)
                    .apply();
            RemoteConfig.put("nolog_in_config", adConfig);
            RemoteConfig.put("nolog_in_id_config", adIdConfig);
        } catch (JSONException e) {
            // Skips the broadcast too, so receivers only hear about a fully stored answer.
            return;
        }
        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(new Intent("com.fast.secure.free.base.865C4E69").setPackage(context.getPackageName()));
    }

    public void onFailure(String host) {
        if (host.equals(config.primaryHost)) {
            // The retry runs on a new thread through login.
            client.login(context, config.fallbackHost, config, this, params);
        }
    }
}
