package app.ui.common;

import android.app.Activity;

public final class ActivityHelper {

    /** Rebuilds the screen, so it shows the current state. */
    public static void refresh(Activity activity) {
        activity.recreate();
    }

    /** Finishes every screen of the task. */
    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }
}
