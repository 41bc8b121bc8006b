/*
 * Tests the rating offer MainActivity makes when a connection completes through onAnimationEnd.
 * The RatingDialog appears on the second connection of a day. A dismissal stops later offers, and
 * a rating ends them, opening the store page only for a high rating. The counters live in the
 * android_rate_pref_file preferences, which the tests read and edit directly to set up each case.
 */
package com.albevo.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sdk.feature.rate.RateManager;

public class RatingTest extends AppTestBase {

    /**
     * This is the same file MainActivity keeps its counters in; mode 0 makes it private to the
     * app.
     */
    private static SharedPreferences ratePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0);
    }

    /** Rates the showing dialog with stars and presses "rate". */
    private static void rate(int stars) {
        // Setting the stars and clicking rate must close the dialog whatever the rating.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        dialog.ratingBar.setRating(stars);
        dialog.findViewById(R.id.btn_rate).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondConnectionOfDayOffersRating() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first completed connection of the day only counts. No dialog was ever created, so
        // the latest dialog is null.
        main.onAnimationEnd();
        assertNull(ShadowDialog.getLatestDialog());

        // The second connection reaches the target and shows the dialog, using the theme the
        // manager was given.
        main.onAnimationEnd();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof RatingDialog && first.isShowing());
        assertEquals(R.style.AppRateTheme, RateManager.instance.dialogConfig.themeResId);
        // Later cancels the dialog, and once the looper runs, the cancel listener sets
        // rateDismissed.
        first.findViewById(R.id.btn_rate_later).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertTrue(RateManager.instance.rateDismissed);

        // dismissed: not offered again
        ratePrefs().edit().putInt("android_rate_connect_count", 1).apply();
        // The count is back at 1, so this is a second connection again, yet the latest dialog is
        // still the first one.
        main.onAnimationEnd();
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutDismissalRatingEndsOffers() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onAnimationEnd();
        main.onAnimationEnd();
        // a low rating ends the offers without the store page
        rate(2);
        // Two stars clears the agree flag, leaves the above-threshold flag false and opens no
        // store page. The repeated second connection then shows nothing new.
        assertFalse(ratePrefs().getBoolean("android_rate_is_agree_show_dialog", true));
        assertFalse(ratePrefs().getBoolean("android_rate_is_click_greater_than_threshold", false));
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ratePrefs().edit().putInt("android_rate_connect_count", 1).apply();
        main.onAnimationEnd();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Setting the agree flag back re-enables the offer. Five stars sets the above-threshold
        // flag and opens the store page with a view intent.
        ratePrefs().edit().putInt("android_rate_connect_count", 1).putBoolean("android_rate_is_agree_show_dialog", true).apply();
        main.onAnimationEnd();
        rate(5);
        assertTrue(ratePrefs().getBoolean("android_rate_is_click_greater_than_threshold", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lantador.hulavpn",
                store.getDataString());

        // the dialog goes with its activity
        ratePrefs().edit().putInt("android_rate_connect_count", 1).putBoolean("android_rate_is_agree_show_dialog", true).apply();
        main.onAnimationEnd();
        Dialog last = ShadowDialog.getLatestDialog();
        // Destroying the activity closes the dialog it showed.
        controller.destroy();
        assertFalse(last.isShowing());
    }

    @Test
    public void countersFollowDaysLaunchesAndClicks() {
        // Installed three days and a second ago. After a connection, the stored connect day
        // becomes 3, the whole days since install. The stored 2 is therefore another day, and the
        // count of 5 restarts at 1.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L - 1000L;
        ratePrefs().edit().putLong("android_rate_install_date", threeDaysAgo)
                .putInt("android_rate_last_connect_date", 2).putInt("android_rate_connect_count", 5)
                .putBoolean("android_rate_is_click_greater_than_threshold", true).apply();
        // Two launches raise the launch count to 2, and the install date already stored is left as
        // it was.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, ratePrefs().getInt("android_rate_launch_times", 0));
        assertEquals(threeDaysAgo, ratePrefs().getLong("android_rate_install_date", 0L));

        main.onAnimationEnd();
        assertEquals(1, ratePrefs().getInt("android_rate_connect_count", 0));
        assertEquals(3, ratePrefs().getInt("android_rate_last_connect_date", 0));
        // With the above-threshold flag set, the connection also counts in
        // connect_count_after_click. Once never_show_share_dialog is stored as false, the next
        // connection adds to the day's count but not to that one.
        assertEquals(1, ratePrefs().getInt("android_rate_connect_count_after_click", 0));

        ratePrefs().edit().putBoolean("android_rate_is_never_show_share_dialog", false).apply();
        main.onAnimationEnd();
        assertEquals(2, ratePrefs().getInt("android_rate_connect_count", 0));
        assertEquals(1, ratePrefs().getInt("android_rate_connect_count_after_click", 0));
    }
}
