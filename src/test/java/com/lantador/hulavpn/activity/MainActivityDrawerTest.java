/*
 * Checks two drawer items on the main screen. Feedback starts a chooser wrapping a mailto SENDTO
 * whose body is a device report with the stored user id. Share starts NologShareActivity, which at
 * once starts a chooser for a plain-text SEND of the store page and finishes.
 */
package com.lantador.hulavpn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.lantador.hulavpn.AppTestBase;
import com.lantador.hulavpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.prefs.AppConfig;

public class MainActivityDrawerTest extends AppTestBase {

    /** Selects the drawer item id on a fresh main screen and returns the activity it started. */
    private static Intent select(int id) {
        // Each call builds a new MainActivity and returns the first intent it started, taking it
        // off the queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
        main.onNavigationItemSelected(item);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feedbackSendsMailWithDeviceReport() {
        ((AppConfig) AppConfig.getInstance()).prefs.edit().putString("user_id", "u-42").apply();
        Intent chooser = select(R.id.nav_feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report follows a prompt line and lists name, version and user id on consecutive
        // lines, each ending with a newline.
        assertTrue(body, body.startsWith("Please tell us what happened:"));
        assertTrue(body, body.contains("App Name: Hula VPN\nApp Version: 5.0.35\nUser Id: u-42\n"));
        assertTrue(body, body.contains("System Language: en\n"));
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        Intent intent = select(R.id.nav_my_share);
        assertEquals(NologShareActivity.class.getName(), intent.getComponent().getClassName());
        NologShareActivity share = Robolectric.buildActivity(NologShareActivity.class, intent).setup().get();
        // The share screen starts its chooser during setup, with no further input.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.lantador.hulavpn",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // It finishes right after handing off to the chooser.
        assertTrue(share.isFinishing());
    }
}
