/*
 * Blocks startup when the device locale's language is Chinese and its country is cn, hk or mo. In
 * that case validate returns false at once and posts a non-cancelable error dialog to the main
 * thread. Dismissing the dialog calls callback.onBlocked and, when the context is an Activity,
 * closes the app. Any other locale passes.
 */
package com.lantador.hulavpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fast.secure.free.facade.util.interceptors.Validator;
import com.lantador.hulavpn.R;

import app.ui.helpers.AdHelper;
import app.ui.helpers.CloseDialogListener;
import app.device.DeviceInfo;
import app.ui.common.ActivityHelper;

import java.util.Locale;

public class LocationValidator extends Validator {
    public final Handler handler;

    public LocationValidator(@NonNull Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean validate() {
        Context context = this.context;
        String language = DeviceInfo.getLocale(context).getLanguage();
        // Lowercased so the country matches the lowercase codes below whatever case the locale
        // reports.
        String country = DeviceInfo.getLocale(context).getCountry().toLowerCase();
        boolean isChineseLocale = language.equals(Locale.CHINESE.getLanguage())
                && ("cn".equals(country) || "hk".equals(country) || "mo".equals(country));
        if (isChineseLocale) {
            // Posting to the main looper lets validate return false before the dialog exists and
            // keeps dialog work on the UI thread.
            handler.post(() -> {
                DialogInterface.OnDismissListener onDismissListener = dialog -> {
                    callback.onBlocked();
                    if (this.context instanceof Activity) {
                        ActivityHelper.closeApp((Activity) this.context);
                    }
                };
                AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(R.string.str_error).setMessage(R.string.str_region_not_support)
                        .setPositiveButton(R.string.btn_ok, CloseDialogListener.INSTANCE)
                        .setOnDismissListener(onDismissListener).create();
                // Tinted in the show listener because the positive button is available only once
                // the dialog is shown.
                alertDialog.setOnShowListener(dialog -> AdHelper.tintPositiveButton(alertDialog, dialog));
                alertDialog.show();
            });
            return false;
        }
        return true;
    }
}
