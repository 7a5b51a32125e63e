/*
 * The start of the program on this project's host: the backend stand-in, then WelcomeActivity launched under
 * Robolectric as the launcher does, run until it hands over (on a first install the guide's skip is tapped, as a
 * user would); prints the screen reached and its texts.
 * Run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zallevan.school.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevan.school.R;
import com.zallevan.school.ui.GuideActivity;
import com.zallevan.school.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("school.server", server.baseUrl());
        try {
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Intent next = handOver(screen);
            if (next == null) {
                System.out.println("The splash did not hand over.");
                return;
            }
            screen = launch(next);
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.skip).performClick();
                screen = launch(handOver(screen));
            }
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Lets the animation and Volley's answers run on the main looper until the screen starts the next one. */
    private static Intent handOver(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(20);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
