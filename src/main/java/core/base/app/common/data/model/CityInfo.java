package core.base.app.common.data.model;

/**
 * One server location from the login response. pingTime is filled in from the stored ping
 * results.
 */
public class CityInfo {
    public String sid;
    public String countryCode;
    public String countryName;
    public String cityCode;
    public String cityName;
    public int serverType;
    public int count;
    public int pingTime;
    public String ip;
    public int port;

    public String getSid() {
        return sid;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public int getServerType() {
        return serverType;
    }

    /** Users on the server. */
    public int getCount() {
        return count;
    }

    /** Milliseconds. */
    public int getPingTime() {
        return pingTime;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
