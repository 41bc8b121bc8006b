package com.lantador.hulavpn.in;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.lantador.hulavpn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

public class InHelperTest extends AppTestBase {
    @Test
    public void probe() {
        System.out.println("state " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("state " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " first " + InHelper.instance.firstStart);
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        System.out.println("state " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " has1 " + InHelper.instance.handler.hasMessages(1));
    }
}
