package app.filter.data.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the proxy filter. type 0: its traffic goes through the proxy, 1: it does not.
 */
public class AppInfo {
    private String appName;
    private Drawable icon;
    private String packageName;
    private int type;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
