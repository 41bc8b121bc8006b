/*
 * Exposes five strings returned by native code in the proxy-helper library, which is loaded once
 * when the class is first initialized.
 */
package com.lantador.hulavpn.util;

public class ProxyHelper {
    static {
        System.loadLibrary("proxy-helper");
    }

    public static native String getAccessKeySecret();

    public static native String getAccessKeyId();

    public static native String defaultList();

    public static native String getToken();

    public static native String getEncryptKey();
}
