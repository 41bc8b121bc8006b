package core.base.app.common.vpn.util;

import android.content.SharedPreferences;

import com.lantador.hulavpn.R;

import app.prefs.AppConfig;
import app.ui.helpers.AdHelper;
import core.base.app.common.data.model.CityInfo;

/**
 * The chosen location, in AppConfig's preferences. "default_city" means auto select.
 */
public final class LocationPrefs {

    private static SharedPreferences prefs() {
        return ((AppConfig) AppConfig.getInstance()).prefs;
    }

    public static String getCityCode() {
        return prefs().getString("city_code", "default_city");
    }

    public static void setCityCode(String cityCode) {
        prefs().edit().putString("city_code", cityCode).apply();
    }

    /** Read back by MainActivity as "5BEB1DD2" for the toolbar flag. */
    public static void setCountryCode(String countryCode) {
        prefs().edit().putString("5BEB1DD2", countryCode).apply();
    }

    public static void setServerType(int serverType) {
        prefs().edit().putInt("server_type", serverType).apply();
    }

    public static String getLocationName() {
        return prefs().getString("location_name", "Auto Select");
    }

    public static void setLocationName(String name) {
        prefs().edit().putString("location_name", name).apply();
    }

    /** The "Auto Select" entry; its sid gets the default icon in the list. */
    public static CityInfo getDefaultCity() {
        CityInfo city = new CityInfo();
        city.sid = "00001";
        city.cityCode = "default_city";
        city.countryCode = "default_country";
        city.countryName = AdHelper.appContext.getString(R.string.auto_select);
        city.cityName = "";
        return city;
    }
}
