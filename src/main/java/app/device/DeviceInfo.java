/*
 * Static helpers about the device and this app's package: locale, version name, install time,
 * network and VPN state, plus small utilities for e-mail, random numbers, name capitalizing and a
 * stored dismissal time. Package lookups go through getPackageInfo, which turns a missing package
 * into null, so callers fall back to an empty version name or a zero time.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;

import app.prefs.AppConfig;

import java.util.Locale;
import java.util.Random;

/**
 * Facts about the device and the installed app.
 */
public final class DeviceInfo {
    private static final Random random = new Random();

    /** The device's locale, whatever language the app shows in. */
    public static Locale getLocale(Context context) {
        // Reads the system-wide resources rather than the given context's; the first entry is the
        // user's top preferred locale.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** Upper-cases the first letter, for example "samsung" gives "Samsung". */
    public static String formatDeviceName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        // SENDTO with a bare mailto: limits the chooser to e-mail apps; the recipients travel in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while a VPN transport is up. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Every network is checked, not only the default one, so a VPN counts even while another
        // network is the default.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /** A random int from min to max, both included. */
    public static int randomBetween(int min, int max) {
        // max must not be below min, since nextInt rejects a bound of zero or less;
        // randomBetween(3, 5) calls nextInt(3), giving 0 to 2, so 3 to 5.
        return min + random.nextInt(max - min + 1);
    }

    /** When the package was last installed or updated: a newer install registers again. */
    public static long getTimestamp(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Milliseconds since the epoch, or 0 when the package info cannot be read.
        return info == null ? 0L : info.lastUpdateTime;
    }

    /** Stores when the user dismissed a notice. */
    public static void recordDismissal(Context context) {
        ((AppConfig) AppConfig.getInstance()).prefs.edit()
                .putLong("notice_dismissed_time", System.currentTimeMillis()).apply();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package; failure becomes null for the callers to handle.
            return null;
        }
    }
}
