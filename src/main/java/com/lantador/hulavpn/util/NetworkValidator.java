/*
 * Passes whenever connectState is neither -1 nor 9, whatever the network. In those two states it
 * also needs DeviceInfo to report a network, and otherwise shows a no-network toast and fails.
 */
package com.lantador.hulavpn.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fast.secure.free.facade.util.interceptors.Validator;
import com.lantador.hulavpn.R;

import app.ui.helpers.AdHelper;
import app.device.DeviceInfo;
import sdk.app.main.state.AppState;

public class NetworkValidator extends Validator {
    public NetworkValidator(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean validate() {
        if ((AppState.getInstance().connectState != -1 && AppState.getInstance().connectState != 9) || DeviceInfo.isNetworkAvailable(context)) {
            return true;
        }
        AdHelper.showToastResId(R.string.tip_no_network);
        return false;
    }
}
