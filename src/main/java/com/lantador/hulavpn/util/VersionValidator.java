/*
 * Fails and shows an update prompt when the latest version code from NativeSettings exceeds 5035;
 * otherwise it passes with no side effects. On failure it stores the current time in AppConfig's
 * preferences. It then builds a non-cancelable dialog from dlg_update, with the app label in its
 * title, showing the update message or a default text.
 */
package com.lantador.hulavpn.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fast.secure.free.facade.util.interceptors.Validator;
import com.lantador.hulavpn.R;

import app.prefs.AppConfig;
import app.prefs.natives.NativeSettings;
import app.ui.helpers.ContextAlertClickListener;

public class VersionValidator extends Validator {
    public VersionValidator(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean validate() {
        Context context = this.context;
        boolean isNewVersion = false;
        int latestVersion = NativeSettings.getLatestVersionCode();
        // For example, a latest code of 5036 shows the dialog, while 5035 or 0 passes.
        if (5035 < latestVersion) {
            ((AppConfig) AppConfig.getInstance()).prefs.edit().putLong("6688815B", System.currentTimeMillis()).apply();
            isNewVersion = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dlg_update, null);
            builder.setView(dialogView);
            builder.setCancelable(false);
            // Literal backslash-n pairs in the message become real line breaks; a message that is
            // still empty after that replacement falls back to the default string.
            String content = NativeSettings.getUpdateMessage().replace("\\n", "\n");
            if (TextUtils.isEmpty(content)) {
                content = context.getString(R.string.str_new_version_default);
            }
            ((TextView) dialogView.findViewById(R.id.content_title)).setText(context.getString(R.string.dlg_update_subtitle) + ' ' + context.getApplicationInfo().loadLabel(context.getPackageManager()));
            ((TextView) dialogView.findViewById(R.id.content_text)).setText(content);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            dialogView.findViewById(R.id.dlgTitles).setOnClickListener(new ContextAlertClickListener(context, alertDialog));
        }
        return !isNewVersion;
    }
}
