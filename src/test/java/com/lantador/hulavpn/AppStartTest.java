/*
 * Checks a fresh start from the splash screen to the main screen. The splash shows the ad tip as
 * its title, waits on the fake main-looper clock, and then starts MainActivity. MainActivity is
 * built from that same intent and shows the not-connected status. AppTestBase clears the app's
 * singletons afterwards.
 */
package com.lantador.hulavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantador.hulavpn.activity.MainActivity;
import com.lantador.hulavpn.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ui.helpers.AdHelper;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashThenMainScreen() {
        // AdHelper.application must already hold the Robolectric Application before any activity
        // is built.
        assertSame(RuntimeEnvironment.getApplication(), AdHelper.application);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.ad_tip), ((TextView) splash.findViewById(R.id.tv_title)).getText().toString());

        // At 7.0 s nothing has started yet, and 300 ms more starts the main screen, so the
        // splash's wait ends between 7.0 and 7.3 s.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // Unlike the peek above, this takes the intent out of the started-activity queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportActionBar());
        assertEquals(main.getString(R.string.not_connect), main.statusText.getText().toString());
    }
}
