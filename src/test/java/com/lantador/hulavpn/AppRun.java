package com.lantador.hulavpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.app.main.state.AppState;
import stubserver.StubServer;

/**
 * The app's start (not a *Test: surefire skips it; LaunchApp runs it). With the API and VPN
 * stand-in running and "hulavpn.api.host" pointing at it, launches the manifest's launcher
 * activity, runs the main looper until the main screen shows, connects and disconnects there, and
 * prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        // androidx.startup's provider, which Android starts from the manifest: process lifecycle
        Robolectric.setupContentProvider(InitializationProvider.class, "com.lantador.hulavpn.androidx-startup");
        try {
            Activity splash = launchLauncherActivity();
            printScreen(splash);
            // the splash waits at most 7.2 s for its ad
            shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity main = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            printScreen(main);
            // a new user taps connect: the session, the tunnel, then the connected screen
            main.findViewById(R.id.connect_button).performClick();
            // the system's VPN consent screen: the user agrees
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            for (int i = 0; i < 300 && AppState.getInstance().connectState != 1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            printScreen(main);
            main.findViewById(R.id.connected_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            printScreen(main);
        } finally {
            server.stop();
        }
    }

    static Activity launchLauncherActivity() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    static void printScreen(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printVisibleTexts(activity.getWindow().getDecorView());
    }

    static void printVisibleTexts(View v) {
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + v.getClass().getSimpleName() + "] " + text);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printVisibleTexts(g.getChildAt(i));
            }
        }
    }
}
