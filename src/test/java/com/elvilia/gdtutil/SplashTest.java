/*
 * Robolectric tests of GDTSplashActivity. Each test goes through launch, which hands GDTUtil2 a
 * medium code constant, a label and the next activity's class name, grants the three permissions
 * only when asked to, then builds and sets up the splash. The tests then check the skip view's
 * countdown, the activity the splash starts, and whether it finishes. The started helper reads the
 * started intent back from the activity's shadow.
 */
package com.elvilia.gdtutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AdTestBase {
    /**
     * An empty activity whose class name serves as the hand-over target that the tests expect to
     * see started.
     */
    public static class NextActivity extends Activity {
    }

    /**
     * The denied-permission test expects exactly this many permissions to be requested, so its
     * assertion and its result array follow this list's length and order.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    private GDTSplashActivity launch(String code, String label, String next, boolean granted) {
        // The arguments go to init in a different order than launch takes them: the next class
        // name comes before the label here.
        GDTUtil2.getInstance().init(code, app(), next, label, 3, events::add);
        idle();
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        // setup() drives the activity through create, start and resume, so the splash is already
        // showing when it is returned.
        return Robolectric.buildActivity(GDTSplashActivity.class).setup().get();
    }

    private static String started(Activity activity) {
        // Robolectric removes the intent from the started queue as it reads it, so a second call
        // returns null unless another activity was started in between.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launchShowsSplashTicksAndHandsOverToNextActivity() throws Exception {
        GDTSplashActivity splash = launch(FULL, "qyg_360", NextActivity.class.getName(), true);
        TextView skip = splash.findViewById(R.id.skipView);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.image)).getChildCount());
        // The skip text counts down whole seconds: it reads 5 at first and 4 after one more second
        // of idle time.
        assertEquals("跳过 5", skip.getText().toString());
        idleFor(1000);
        assertEquals("跳过 4", skip.getText().toString());
        assertNull(started(splash));
        // Another five seconds, six in all, passes the end of the countdown, so the hand-over has
        // happened by the next check.
        idleFor(5000);
        assertEquals(NextActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOnPlainSplashHandsOverAtOnce() throws Exception {
        GDTSplashActivity splash = launch(FALLBACK, "qyg_360", NextActivity.class.getName(), true);
        TextView skip = splash.findViewById(R.id.skipView);
        waitFor(() -> "跳过 5".equals(skip.getText().toString()));
        // The click is handled synchronously, so the next activity is already started without any
        // idling.
        skip.performClick();
        assertEquals(NextActivity.class.getName(), started(splash));
    }

    @Test
    public void slotOffHidesSkipAndHandsOver() throws Exception {
        // The label "nobody" gives a slot that is switched off, so no ad is shown and the splash
        // hands over at once.
        GDTSplashActivity splash = launch(FULL, "nobody", NextActivity.class.getName(), true);
        waitFor(splash::isFinishing);
        // The skip view stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.skipView).getVisibility());
        assertEquals(NextActivity.class.getName(), started(splash));
    }

    @Test
    public void noAdHandsOver() throws Exception {
        GDTSplashActivity splash = launch(OFF, "qyg_360", NextActivity.class.getName(), true);
        waitFor(splash::isFinishing);
        assertEquals(NextActivity.class.getName(), started(splash));
        // No ad view was added to the image container.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.image)).getChildCount());
    }

    @Test
    public void unknownNextActivityIsLoggedAndSplashStays() throws Exception {
        GDTSplashActivity splash = launch(FULL, "nobody", "game.Missing", true);
        waitFor(() -> ShadowLog.getLogsForTag("gdtutil").stream().anyMatch(l -> l.msg.equals("Next Activity Is Null")));
        assertNull(started(splash));
        // When the class name cannot be resolved, nothing is started and the splash stays open.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void deniedPermissionOpensAppSettingsAndFinishes() {
        GDTSplashActivity splash = launch(FULL, "qyg_360", NextActivity.class.getName(), false);
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so one denied permission out of
        // three is enough to trigger the settings path.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {0, -1, 0});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());
    }
}
