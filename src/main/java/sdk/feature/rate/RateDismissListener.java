package sdk.feature.rate;

import android.app.Activity;
import android.content.DialogInterface;

import com.albevo.rate.RatingDialog;

/**
 * Marks the rating as dismissed in its RateManager when the user cancels the dialog.
 */
public class RateDismissListener implements DialogInterface.OnCancelListener {
    public final RateManager manager;

    public RateDismissListener(RateManager manager, Activity activity, RatingDialog dialog) {
        this.manager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        manager.rateDismissed = true;
    }
}
