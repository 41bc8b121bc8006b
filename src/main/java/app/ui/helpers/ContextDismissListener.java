/*
 * Dialog button listener that records a dismissal for its stored context before dismissing the
 * dialog, whichever button was pressed.
 */
package app.ui.helpers;

import android.content.Context;
import android.content.DialogInterface;

import app.device.DeviceInfo;

public final class ContextDismissListener implements DialogInterface.OnClickListener {
    private final Context appContext;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DeviceInfo.recordDismissal(appContext);
        dialog.dismiss();
    }

    public ContextDismissListener(Context appContext) {
        this.appContext = appContext;
    }
}
