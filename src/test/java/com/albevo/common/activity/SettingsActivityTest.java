/*
 * Drives the settings screen in Robolectric. The auto-connect switch writes its value to AppPrefs.
 * Picking a language in the dialog stores the language's name, recreates the activity, and applies
 * the locale and layout direction to the new instance. The about button opens the about screen,
 * which shows the app name and version.
 */
package com.albevo.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.common.R;
import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.activity.NologAboutActivity;
import com.lantador.hulavpn.activity.NologSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.locale.LanguageManager;
import sdk.feature.settings.store.prefs.shared.AppPrefs;

public class SettingsActivityTest extends AppTestBase {

    /** Picks the language at position in the settings' language dialog; the screen recreates. */
    private static SettingsActivity chooseLanguage(ActivityController<NologSettingsActivity> controller, int position) {
        // Opens the dialog and clicks the list item at position. Idling the main looper lets the
        // recreate run, so controller.get() then returns the new activity.
        controller.get().findViewById(R.id.layout_language).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * A screen counts as being in a language only when the label text, the first locale of its
     * configuration and its decor view's layout direction all match.
     */
    private static void assertShownIn(SettingsActivity settings, String label, String language, int direction) {
        assertEquals(label, ((TextView) settings.findViewById(R.id.tv_language_label)).getText().toString());
        assertEquals(language, settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(direction, settings.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void switchAndLanguageChoicePersistAndLocaleFollows() {
        ActivityController<NologSettingsActivity> controller =
                Robolectric.buildActivity(NologSettingsActivity.class).setup();
        // Kept so the test can show later that the language change replaced this instance.
        SettingsActivity first = controller.get();
        assertShownIn(first, "Language", "en", View.LAYOUT_DIRECTION_LTR);
        // The click turns the switch on from its default off, and the value is saved under
        // connect_when_start_app.
        first.autoConnectSwitch.performClick();
        assertTrue(AppPrefs.getInstance().getBoolean("connect_when_start_app", false));

        // Position 3 is Arabic. The stored choice is the language's native name, the locale
        // becomes ar with right-to-left layout, and the switch stays checked after the recreate.
        SettingsActivity settings = chooseLanguage(controller, 3);
        assertNotSame(first, settings);
        assertEquals("العربية", LanguageManager.getInstance().preferences.getString("CHOSEN_LANGUAGE", null));
        assertShownIn(settings, "اللغة", "ar", View.LAYOUT_DIRECTION_RTL);
        assertEquals("العربية", ((TextView) settings.findViewById(R.id.tv_language)).getText().toString());
        assertTrue(settings.autoConnectSwitch.isChecked());

        // Position 2 gives German. Position 0 returns to the default, stored as Default and shown
        // in English.
        assertShownIn(chooseLanguage(controller, 2), "Sprache", "de", View.LAYOUT_DIRECTION_LTR);
        assertShownIn(chooseLanguage(controller, 0), "Language", "en", View.LAYOUT_DIRECTION_LTR);
        assertEquals("Default", LanguageManager.getInstance().preferences.getString("CHOSEN_LANGUAGE", null));
    }

    @Test
    public void aboutButtonOpensAboutWithNameAndVersion() {
        SettingsActivity settings = Robolectric.buildActivity(NologSettingsActivity.class).setup().get();
        // The click only records the start. The recorded intent is then used to build the about
        // activity so its text can be read.
        settings.findViewById(R.id.btn_about).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(NologAboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(NologAboutActivity.class, intent).setup().get();
        assertEquals("Hula VPN", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Version 5.0.35", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
