/*
 * Talks to the API server in two steps, each on a new background thread. register sends a device
 * description to the primary host, then to the fallback if needed, saves the returned user id,
 * token and a timestamp, and starts login on the primary host. login sends the request params plus
 * the stored token and hands the answer to a RequestCallback, which may call login again with the
 * fallback host. post does the raw HTTP exchange and reports every failure as null, so callers
 * only branch on null.
 */
package app.session;

import android.content.Context;
import android.os.Build;

import com.fast.secure.free.user.domain.RegisterParam;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.device.DeviceInfo;
import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;
import app.session.config.ServerConfig;
import device.identity.DeviceIdentity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers and logs in with the API server, each request on its own thread. The system property
 * "hulavpn.api.host", when set, replaces the host of every request.
 */
public class RequestClient {
    /**
     * One Gson is shared by both request threads; Gson instances are thread-safe.
     */
    private final Gson gson = new Gson();

    public void register(Context context, ServerConfig config, RequestParams params) {
        new Thread(() -> {
            // Runs before the stored hash is read further down.
            DeviceIdentity.updateDeviceId(context, "hula");
            RegisterParam param = new RegisterParam();
            param.pkg = params.pkg;
            param.vc = params.vc;
            param.setA(DeviceInfo.getAppVersion(context));
            param.setBr(Build.BRAND);
            param.setD(Build.MODEL);
            param.setL(params.locale);
            param.setO(Build.VERSION.RELEASE);
            param.setSi(Build.VERSION.SDK_INT);
            param.setT(TimeZone.getDefault().getID());
            // The version code is sent twice, as vc and through setV.
            param.setV(params.vc);
            param.setS(NativeSettings.getStoredHash());
            String body = gson.toJson(param);
            JSONObject answer = post(config.primaryHost, config.registerPath, body);
            if (answer == null) {
                // One retry on the fallback host; there is none beyond it.
                answer = post(config.fallbackHost, config.registerPath, body);
            }
            if (answer == null) {
                // With both hosts failing, nothing is stored and no login follows.
                return;
            }
            ((AppConfig) AppConfig.getInstance()).prefs.edit()
                    .putString("user_id", answer.optString("user_id"))
                    .putString("user_token", answer.optString("token"))
                    .putLong("4ABE721B", System.currentTimeMillis())
                    .apply();
            // A new callback bound to this client lets a failed primary login retry on the
            // fallback.
            login(context, config.primaryHost, config, new RequestCallback(this, context, config, params), params);
        }).start();
    }

    public void login(Context context, String host, ServerConfig config, RequestCallback callback, RequestParams params) {
        new Thread(() -> {
            // The params are serialized by field name (pkg, vc, locale) before the token is added.
            // The token is read at request time, so right after register it is the value just
            // saved, because apply updates the in-memory preferences at once.
            JsonObject body = gson.toJsonTree(params).getAsJsonObject();
            body.addProperty("token", NativeSettings.getUserToken());
            JSONObject answer = post(host, config.loginPath, body.toString());
            if (answer != null) {
                callback.onSuccess(answer);
            } else {
                // Passes the host it tried, so the callback can tell the primary from the
                // fallback.
                callback.onFailure(host);
            }
        }).start();
    }

    /** The JSON answer to a POST, or null when the host does not answer with HTTP 200. */
    private static JSONObject post(String host, String path, String body) {
        // The property swaps only the host; the path is still appended, so a property value H with
        // path P gives H followed by P.
        String url = System.getProperty("hulavpn.api.host", host) + path;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read are limited to 10,000 ms apiece.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes and redirects, is treated as no
            // answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(scanner.next());
            }
        } catch (IOException | JSONException e) {
            // Network errors and bodies that are not a JSON object both become null, the same as a
            // refused host.
            return null;
        }
    }
}
