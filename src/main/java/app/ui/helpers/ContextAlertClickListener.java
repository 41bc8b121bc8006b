/*
 * View click listener that records a dismissal for its context through DeviceInfo and then
 * dismisses the held dialog, in that order.
 */
package app.ui.helpers;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceInfo;

public final class ContextAlertClickListener implements View.OnClickListener {
    private final Context context;
    private final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
       DeviceInfo.recordDismissal(context);
       dialog.dismiss();
    }

    public ContextAlertClickListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }
}
