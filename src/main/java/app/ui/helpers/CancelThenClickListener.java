/*
 * Click listener that cancels the dialog first and then passes the click to the wrapped listener,
 * so the dialog's cancel handling runs before the action.
 */
package app.ui.helpers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelThenClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final View.OnClickListener clickListener;

    @Override
    public final void onClick(View v) {
        dialog.cancel();
        clickListener.onClick(v);
    }

    public CancelThenClickListener(AlertDialog dialog, View.OnClickListener clickListener) {
        this.dialog = dialog;
        this.clickListener = clickListener;
    }
}
