/*
 * Shared, stateless dialog button listener that dismisses the dialog for any button. The private
 * constructor leaves INSTANCE as the only object.
 */
package app.ui.helpers;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    public static final CloseDialogListener INSTANCE = new CloseDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private CloseDialogListener() {}
}
