/*
 * Reads two JSON arrays from the preferences, the server cities and the ping results, and copies
 * each result's latency onto the city with the same ip. If either stored text fails to parse, both
 * lists stay empty and an empty list is returned. Gson builds new city objects on every call, so
 * setting pingTime changes nothing stored.
 */
package app.ui.helpers;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.prefs.AppConfig;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.util.LocationPrefs;
import server.model.LatencyModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list from the login response (stored under "servers"), with each server's ping time
 * taken from the stored ping results ("8F5F43D6").
 */
public final class CityHelper {

    /** The saved city code; "default_city" means auto select. */
    public static String getCurrentCity() {
        // Delegates to LocationPrefs, which owns the saved choice.
        return LocationPrefs.getCityCode();
    }

    public static List<CityInfo> getServers() {
        SharedPreferences prefs = ((AppConfig) AppConfig.getInstance()).prefs;
        Gson gson = new Gson();
        List<CityInfo> servers = new ArrayList<>();
        List<LatencyModel> latencies = new ArrayList<>();
        try {
            List<CityInfo> stored = gson.fromJson(prefs.getString("servers", "[]"),
                    new TypeToken<List<CityInfo>>() {
                    }.getType());
            List<LatencyModel> pinged = gson.fromJson(prefs.getString("8F5F43D6", "[]"),
                    new TypeToken<List<LatencyModel>>() {
                    }.getType());
            // Both lists are filled only after both parses succeed, so a bad ping list also hides
            // the cities.
            servers.addAll(stored);
            latencies.addAll(pinged);
        } catch (JsonSyntaxException ignored) {
        }
        for (CityInfo city : servers) {
            for (LatencyModel latency : latencies) {
                // There is no break, so when several results share an ip the last one's latency
                // wins; a city with no result keeps the pingTime from its stored JSON.
                if (latency.ip.equals(city.ip)) {
                    city.pingTime = latency.latency;
                }
            }
        }
        return servers;
    }
}
