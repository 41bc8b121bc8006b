package core.base.app.common.vpn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.connection.AdRequestConfig;
import app.proxy.watchdog.ProxyState;
import app.ui.helpers.AdHelper;
import core.base.app.common.data.model.CityInfo;
import core.base.app.common.vpn.util.LocationPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * The tunnel: builds the VPN interface (the apps of AdHelper.getCombinedList() left out) and logs in
 * to the chosen server over a protected socket with the account from login. ProxyState and the
 * listener (on the main thread) learn whether it came up.
 */
public class BaseVpnService extends VpnService {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Listener listener;
    public ParcelFileDescriptor vpnInterface;
    public Socket socket;

    public void start(CityInfo city) {
        close();
        Builder builder = new Builder();
        Socket attempt;
        try {
            // Numeric addresses: no lookup happens.
            builder.addAddress(InetAddress.getByName("10.8.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(InetAddress.getByName("8.8.8.8"))
                    .setSession(LocationPrefs.getLocationName());
            for (String packageName : AdHelper.getCombinedList()) {
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                    // Not installed here: nothing to leave out.
                }
            }
            vpnInterface = builder.establish();
            if (vpnInterface == null) {
                // The user has not agreed to this VPN, or has agreed to another one since.
                throw new IllegalStateException("VPN not prepared");
            }
            // A channel's socket has its descriptor at once, so it can be protected before it
            // connects and its traffic does not loop back into the tunnel.
            attempt = SocketChannel.open().socket();
            socket = attempt;
            if (!protect(attempt)) {
                throw new IOException("socket not protected");
            }
        } catch (IOException | RuntimeException e) {
            stop();
            report(false);
            return;
        }
        AdRequestConfig credentials = AdHelper.buildAdRequestConfig();
        new Thread(() -> login(attempt, city, credentials), "vpn-login").start();
    }

    private void login(Socket attempt, CityInfo city, AdRequestConfig credentials) {
        boolean accepted;
        try {
            attempt.connect(new InetSocketAddress(city.getIp(), city.getPort()), 10000);
            attempt.setSoTimeout(10000);
            OutputStream out = attempt.getOutputStream();
            out.write(("LOGIN " + credentials.getUsername() + " " + credentials.getPassword() + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            String reply = new BufferedReader(new InputStreamReader(attempt.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            accepted = "OK".equals(reply);
            attempt.setSoTimeout(0);
        } catch (IOException e) {
            accepted = false;
        }
        boolean connected = accepted;
        handler.post(() -> {
            // A stop() or a newer start() in the meantime makes this attempt stale.
            if (attempt != socket) {
                return;
            }
            if (connected) {
                ProxyState.getInstance().code.set(1);
                ProxyState.getInstance().running.set(true);
            } else {
                stop();
            }
            report(connected);
        });
    }

    private void report(boolean connected) {
        if (listener != null) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    /** Closes the socket and the interface; the proxy is idle afterwards. */
    public void stop() {
        close();
        ProxyState.getInstance().code.set(-1);
        ProxyState.getInstance().running.set(false);
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        vpnInterface = null;
    }

    @Override
    public void onRevoke() {
        stop();
        report(false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.fast.secure.free.base.BCF11C78"));
        super.onRevoke();
    }

    /** Told on the main thread whether the tunnel came up, and when it went down by itself. */
    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    public abstract static class ServiceBinder extends Binder {
        public abstract BaseVpnService getService();
    }
}
