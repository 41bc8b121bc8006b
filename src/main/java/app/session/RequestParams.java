package app.session;

import android.content.Context;
import android.content.pm.PackageManager;

import app.device.DeviceInfo;
import app.ui.helpers.AdHelper;

/**
 * Values sent with every request: the app's package, its version code and the device locale.
 */
public class RequestParams {
    public String pkg;
    public int vc;
    public String locale;

    public RequestParams() {
        Context context = AdHelper.appContext;
        pkg = context.getPackageName();
        try {
            vc = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        locale = DeviceInfo.getLocale(context).toString();
    }
}
