/*
 * Derives a device identifier from the Android ID and a fingerprint of build fields, hashes it
 * with MD5 after appending a fixed salt, and stores it behind a caller-given prefix. getDeviceId
 * joins the two sources, buildDeviceUuid turns build field lengths into a UUID, and md5Hash
 * produces a lowercase hex digest. The value is written to preferences, and one other key is
 * cleared, only when it differs from the hash NativeSettings reports.
 */
package device.identity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdentity {

    public static void updateDeviceId(Context context, String prefix) {
        String deviceId = getDeviceId(context);
        // The prefix plus 32 hex characters is cut to 64 characters, so a 40-character prefix
        // keeps only the first 24 digest characters.
        prefix += md5Hash(deviceId, "1898");
        if (prefix.length() > 64) {
            prefix = prefix.substring(0, 64);
        }
        String currentDeviceId = NativeSettings.getStoredHash();
        // When the stored hash already matches, nothing is written; otherwise the new value is
        // saved unless it is empty, and key DD70884C is cleared in either case.
        if (!TextUtils.equals(currentDeviceId, prefix)) {
            if (!TextUtils.isEmpty(prefix))
                ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("B92187F3", prefix).apply();
            ((AppConfig) AppConfig.getInstance()).clearKeys(new String[]{"DD70884C"});
        }
    }

    private static String md5Hash(String body, String key) {
        String raw = body + key;
        MessageDigest messageDigest;
        StringBuilder hexString = new StringBuilder();
        // If the MD5 algorithm is unavailable, the digest is an empty string and the prefix alone
        // is used.
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5bytes = messageDigest.digest(raw.getBytes());

            for (byte b : md5bytes) {
                // ORing with 0x100 forces three hex digits, so substring(1,3) keeps exactly two
                // zero-padded ones: byte 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toHexString((0xFF & b) | 0x100).substring(1,3));
            }
        } catch (NoSuchAlgorithmException ignored) {}

        return hexString.toString();
    }

    private static String getDeviceId(Context context) {
        String androidId = "";
        try {
            // Any failure reading ANDROID_ID leaves it empty, so only the build UUID is used.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        String deviceUuid = buildDeviceUuid();

        StringBuilder deviceId = new StringBuilder();
        // The result has the form androidId|uuid, or just the uuid when ANDROID_ID is null or
        // empty.
        if (androidId != null && androidId.length() > 0) {
            deviceId.append(androidId).append("|");
        }
        if (deviceUuid.length() > 0) {
            deviceId.append(deviceUuid);
        }

        return deviceId.length() > 0
                ? deviceId.toString()
                : UUID.randomUUID().toString().replace("-", "");
    }

    private static String buildDeviceUuid() {
        StringBuilder stringBuilder = new StringBuilder();
        // Each appended digit is a build field's length modulo 10, giving "35" followed by 13
        // digits; a BRAND of "google" adds 6.
        stringBuilder.append("35")
                .append(Build.BOARD.length() % 10)
                .append(Build.BRAND.length() % 10)
                .append(Build.CPU_ABI.length() % 10)
                .append(Build.DEVICE.length() % 10)
                .append(Build.DISPLAY.length() % 10)
                .append(Build.HOST.length() % 10)
                .append(Build.ID.length() % 10)
                .append(Build.MANUFACTURER.length() % 10)
                .append(Build.MODEL.length() % 10)
                .append(Build.PRODUCT.length() % 10)
                .append(Build.TAGS.length() % 10)
                .append(Build.TYPE.length() % 10)
                .append(Build.USER.length() % 10);

        // The string's hashCode becomes the most significant bits and a fixed constant the least
        // significant bits, so devices whose fields have equal lengths get the same UUID.
        return new UUID(stringBuilder.toString().hashCode(), -905839116).toString();
    }

}
