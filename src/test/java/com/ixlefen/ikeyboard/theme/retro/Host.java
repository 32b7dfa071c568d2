package com.ixlefen.ikeyboard.theme.retro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: starts activities from intents and runs the main looper. */
final class Host {
    private static final long WAIT_MS = 20000;

    private Host() {
    }

    static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent);
    }

    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        return build(intent).setup();
    }

    /** Runs the main looper until done answers true; fails after 20 s. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the activity starts another, ends it as Android does once it finishes, and returns that intent. */
    static Intent runUntilNext(ActivityController<? extends Activity> controller) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        return next[0];
    }
}
