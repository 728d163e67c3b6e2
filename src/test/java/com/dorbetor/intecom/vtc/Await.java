/*
 * until polls its condition and runs queued main-looper tasks between polls, so that replies
 * posted from request threads get delivered. shows first runs the looper, then searches the
 * activity's view tree depth-first for a TextView with exactly the given text.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper until a background answer has arrived; find shown text. */
public final class Await {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all; the assertion fails the test once that time has passed without the
        // condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the request thread time to work; idle then runs whatever it posted
            // to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Only the whole text counts, so a view that merely contains the message does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
