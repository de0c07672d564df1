/*
 * main starts an AdBackend, points ApiService at it through a system property, and runs this
 * class's one Robolectric test with JUnitCore. It then prints any failure traces, stops the
 * backend and exits with 0 on success or 1 otherwise. The play test acts as Android would: it
 * grants permissions, starts the launcher splash, and advances the main looper until the splash
 * starts the next activity. It then builds ExampleActivity from that intent and presses its
 * buttons by tag, advancing fake time with run so timed ad events and cooldowns can elapse.
 */
package com.elvilia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.AdBackend;

import com.elvilia.gdtutil.GDTSplashActivity;
import com.ij.gdt.net.ApiService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the backend stand-in, then under Robolectric launches the example game as Android would:
 * the splash screen into ExampleActivity, then each button pressed in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRunner {
    public static void main(String[] args) throws Exception {
        AdBackend backend = AdBackend.start(0);
        // This must be set before the test runs, so that ApiService requests made during the test
        // reach this backend.
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.url());
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        backend.stop();
        // The exit status reports the result to the caller, and System.exit ends the JVM even if
        // other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Advances the main looper's fake clock by millis and runs every task due in that span; run(0)
     * runs only tasks that are already due.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses the close control a user sees: the shown dialog's, else the screen's. */
    private static void pressClose(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed falls through to the activity window. This way
        // a closed popup is not searched again for the close control.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        System.out.println("(user closes the ad)");
        root.findViewWithTag("close").performClick();
        // run(0) delivers the close callbacks posted by the click before the next step.
        run(0);
    }

    private static void press(Activity activity, String button) {
        System.out.println("[" + button + "]");
        activity.getWindow().getDecorView().findViewWithTag(button).performClick();
        // The 500 ms after each press lets the ad's posted loading and callbacks run before the
        // next press.
        run(500);
    }

    @Test
    public void play() throws Exception {
        // Runs tasks queued while the application started, such as the init ExampleApp began.
        run(0);
        // Granted before the splash is built, so any permission checks it makes find these
        // permissions granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
        GDTSplashActivity splash = Robolectric.buildActivity(GDTSplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TextView skip = splash.findViewById(com.elvilia.gdtutil.R.id.skipView);
        Intent next = null;
        String shown = "";
        // Each round sleeps 10 ms of real time for work on other threads and advances the looper
        // by 100 ms. The loop stops as soon as the splash has started an activity, after at most
        // 1000 rounds. If none starts, next stays null and the print below throws.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(10);
            run(100);
            // The skip text is printed only when it changes, so each countdown value appears once.
            if (skip.getVisibility() == View.VISIBLE && !shown.equals(skip.getText().toString())) {
                shown = skip.getText().toString();
                System.out.println("splash: " + shown);
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash -> " + next.getComponent().getClassName());
        // ExampleActivity is built from the splash's own intent, so it receives whatever the
        // splash passed on.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class, next).setup().get();
        run(0);

        press(game, "showBanner TOP");
        press(game, "closeBanner");
        press(game, "showBanner BOTTOM");
        press(game, "closeBanner");
        press(game, "showChaPing");
        pressClose(game);
        press(game, "showVideo");
        // 15 seconds of looper time lets the video play to its end before the user closes it.
        run(15000);
        pressClose(game);
        // Pressed right after the first video, this falls inside the three-minute cooldown, so the
        // log shows error 111 instead of a video.
        press(game, "showVideo");
        System.out.println("(3 minutes pass)");
        // 180000 ms is the three minutes, which ends the cooldown before showPreVideo is pressed.
        run(180000);
        press(game, "showPreVideo");
        run(15000);
        pressClose(game);

        System.out.println("--- the example's screen ---");
        // The log view is found by the tag ExampleActivity gave it, and its whole text is the list
        // of callbacks in order.
        System.out.print(((TextView) game.getWindow().getDecorView().findViewWithTag("log")).getText());
    }
}
