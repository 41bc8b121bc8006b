package sdk.feature.rate;

import android.content.Context;

import com.albevo.rate.RatingDialog;

/**
 * Settings of the rating offer: MainActivity keeps its counters in the "android_rate_pref_file"
 * preferences of context and shows the dialog on the connectCountTarget-th connection of a day.
 */
public class RateManager {
    public static RateManager instance;
    public Context context;
    /** Set once the user cancelled the dialog; MainActivity then offers it no more. */
    public boolean rateDismissed;
    /** SDK versions the dialog never shows on, sorted for Arrays.binarySearch. */
    public int[] excludedSdkVersions = new int[0];
    public int connectCountTarget;
    public RatingDialog.Config dialogConfig = new RatingDialog.Config();

    public static RateManager init(Context context) {
        if (instance == null) {
            instance = new RateManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }
}
