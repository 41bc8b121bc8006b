/*
 * Gives a caller that binds with one specific action a LocalBinder exposing this service instance;
 * any other intent, or a null one, gets the base class binding.
 */
package com.lantador.hulavpn.proxy;

import android.content.Intent;
import android.os.IBinder;

import core.base.app.common.vpn.BaseVpnService;

public class NologVpnService extends BaseVpnService {
    public final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && "com.fast.secure.free.base.2AB86BEB".equals(intent.getAction())
                ? binder : super.onBind(intent);
    }

    public class LocalBinder extends BaseVpnService.ServiceBinder {
        @Override
        public BaseVpnService getService() {
            return NologVpnService.this;
        }
    }
}
