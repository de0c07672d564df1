/*
 * Base class for the facade and MyAdShow tests. Before each test it starts one AdBackend shared by
 * the whole JVM and points ApiService at it. It also nulls the static gdtUtil field of GDTUtil and
 * GDTUtil2 by reflection, so no facade instance carries over between tests. Subclasses record
 * callbacks into events and drive the Robolectric main looper with idle, idleFor and waitFor.
 */
package com.elvilia.gdtutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import backend.AdBackend;

import com.ij.gdt.net.ApiService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once, resets the facades' singletons, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * These are medium codes passed to init. Going by the tests, FULL opens the ads, FALLBACK
     * makes the preferred ad kinds fail so that fallbacks run, and OFF is reported as "not allowed
     * open ad".
     */
    static final String FULL = "M10001";
    static final String FALLBACK = "M10002";
    static final String OFF = "M10003";
    private static AdBackend backend;
    /**
     * Holds one entry per test instance; JUnit creates a new instance per test, so each test
     * starts with an empty list.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUpBackend() throws Exception {
        // The lock stops two tests set up at the same time from both starting a backend. Once
        // started, the backend is reused and never stopped here.
        synchronized (AdTestBase.class) {
            if (backend == null) {
                backend = AdBackend.start(0);
            }
        }
        System.setProperty(ApiService.BASE_URL_PROPERTY, backend.url());
        for (Class<?> facade : new Class<?>[] {GDTUtil.class, GDTUtil2.class}) {
            Field field = facade.getDeclaredField("gdtUtil");
            field.setAccessible(true);
            // A null target sets the static field, which clears the instance a previous test left
            // behind.
            field.set(null, null);
        }
    }

    /** Records the listeners' callbacks as text in events. */
    class Recorder {
        public void onSuccess() {
            events.add("success");
        }

        public void onClose() {
            events.add("close");
        }

        public void onReward() {
            events.add("reward");
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sets the ads up from the backend for a medium code; returns what the AppInitListener got. */
    String initAds(String code) {
        MyAdShow.init(code, app(), events::add);
        idle();
        // The init result is the last event recorded. It is removed so that events then holds only
        // ad callbacks. The method returns null if nothing arrived while the looper idled.
        return events.isEmpty() ? null : events.remove(events.size() - 1);
    }

    static Activity activity() {
        // setup takes the plain activity through create, start and resume, so it has a content
        // view to add ads to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Unlike idle, this also moves the fake clock forward, so delayed tasks such as countdowns
        // and cooldown ends run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that comes back from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 500 rounds of idle plus a 10 ms real sleep, about five seconds. The final
        // assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static View closeOf(View root) {
        return root.findViewWithTag("close");
    }
}
