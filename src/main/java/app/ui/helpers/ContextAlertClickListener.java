package app.ui.helpers;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.device.DeviceInfo;

public final class ContextAlertClickListener implements View.OnClickListener {
    private final android.content.Context context;
    private final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
       
       Context targetContext = context;
       AlertDialog alertDialog = dialog;
       DeviceInfo.recordDismissal(targetContext);
       AppCompatDialog targetDialog = alertDialog;
       targetDialog.dismiss();

    }

    public ContextAlertClickListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
}
