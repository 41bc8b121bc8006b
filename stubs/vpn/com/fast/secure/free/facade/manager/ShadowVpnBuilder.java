/*
 * Stand-in for the device's VPN (Robolectric has none): a shadow of VpnService.Builder, named in
 * src/test/resources/robolectric.properties, for the tests and the start.
 */
package com.fast.secure.free.facade.manager;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's system service stand-ins fail VpnService.Builder's package check and
 * answer null to establish(). Here the check asks Robolectric's package manager, and
 * establish() keeps the built config for the tests and returns a stand-in interface (a real
 * descriptor cannot be closed on this JVM without opening java.io to reflection).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static Object lastConfig;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        lastConfig = ReflectionHelpers.getField(builder, "mConfig");
        return new Tun();
    }

    /** The interface: it holds no descriptor and only records that it was closed. */
    public static class Tun extends ParcelFileDescriptor {
        public boolean closed;

        Tun() {
            super((ParcelFileDescriptor) null);
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
