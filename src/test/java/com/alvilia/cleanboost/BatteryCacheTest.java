/*
 * Robolectric tests that drive BatteryActivity and CacheActivity on the phone the Device shadow
 * simulates. Each test resets the phone, seeds processes or caches, starts a screen and clicks its
 * buttons. Work started by the screens runs on real threads, so the tests pump the main looper
 * with Device.waitFor until the expected text or state appears and then assert it. The cache tests
 * feed package sizes through the shadow package manager and check the status text, the toasts and
 * the stop-or-continue dialog.
 */
package com.alvilia.cleanboost;

import static com.alvilia.cleanboost.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.alvilia.cleanboost.activity.BatteryActivity;
import com.alvilia.cleanboost.activity.CacheActivity;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class BatteryCacheTest {

    @Before
    public void phone() {
        // 4096 MB of RAM with 1536 MB free, nothing running and an empty kill log; this runs
        // before each test, so Device's static state from an earlier test is cleared.
        Device.ram(4096, 1536);
        // 32 GB data partition with 8 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
    }

    /**
     * Sends a battery broadcast with the given level, temperature and health, a fixed 4200 mV
     * voltage and a technology, then idles the main looper so the screen's receiver has run before
     * anything is asserted.
     */
    private static void battery(BatteryActivity screen, int level, int temperature, int health) {
        screen.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryShowsItsStateAndOptimizes() throws Exception {
        // A third-party process using 256 MB, the one optimizing is expected to kill.
        Device.run("com.example.game", "Game", false, 256);
        BatteryActivity screen = Robolectric.setupActivity(BatteryActivity.class);
        battery(screen, 76, 315, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals(76, ((DonutProgress) screen.findViewById(R.id.radial_view)).getProgress());
        assertEquals("4.2 V", text(screen, R.id.layout_first_1_t2));
        assertEquals("31°C / 87°F", text(screen, R.id.layout_first_2_t2));
        assertEquals("Good", text(screen, R.id.layout_second_1_t2));
        assertEquals("Li-ion", text(screen, R.id.layout_second_2_t2));

        // The button is disabled while the optimization runs and is enabled again when it ends,
        // which is what the wait watches for.
        screen.findViewById(R.id.btn_battery_boost).performClick();
        assertFalse(screen.findViewById(R.id.btn_battery_boost).isEnabled());
        Device.waitFor(() -> screen.findViewById(R.id.btn_battery_boost).isEnabled());
        // Only the third-party process is killed.
        assertEquals("[com.example.game]", Device.killed.toString());
        assertEquals("battery optimized", ShadowToast.getTextOfLatestToast());
        assertEquals(76, ((DonutProgress) screen.findViewById(R.id.radial_view)).getProgress());
        // The shadow vibrator records the last duration; 100 ms is the length Utility.vibratePhone
        // uses.
        assertEquals(100, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void batteryLevelTemperatureAndHealthRules() {
        BatteryActivity screen = Robolectric.setupActivity(BatteryActivity.class);
        // Expected: a level of 105 shows as 100, a temperature of 25 as "25°C / 77°F" while 315
        // above showed 31°C, and overheat health as "Over Heat".
        battery(screen, 105, 25, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals(100, ((DonutProgress) screen.findViewById(R.id.radial_view)).getProgress());
        assertEquals("25°C / 77°F", text(screen, R.id.layout_first_2_t2));
        assertEquals("Over Heat", text(screen, R.id.layout_second_1_t2));

        // Expected: a level below 0 shows as 0 and cold health as "Unknown".
        battery(screen, -3, 25, BatteryManager.BATTERY_HEALTH_COLD);
        assertEquals(0, ((DonutProgress) screen.findViewById(R.id.radial_view)).getProgress());
        assertEquals("Unknown", text(screen, R.id.layout_second_1_t2));
    }

    private CacheActivity cacheScreen() {
        CacheActivity screen = Robolectric.setupActivity(CacheActivity.class);
        // Idling runs whatever the screen posted while it was created, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void cacheScanFindsJunkThenCleaningRecoversIt() throws Exception {
        // This app's own package gets a 0-byte cache; with a null label the package info already
        // installed is reused.
        Device.cache("com.alvilia.cleanboost", null, 0);
        // Caches of 1.5 MB and 0.5 MB add up to the 2 MB that both the status and the toast show.
        Device.cache("com.example.news", "News", 1536 * 1024);
        Device.cache("com.example.maps", "Maps", 512 * 1024);
        CacheActivity screen = cacheScreen();
        // From the StatFs stats set in phone(): 8 GB free of 32 GB, and the dial's "75%" is the
        // used share, 24 of 32.
        assertEquals("Free: 8 GB / 32 GB", text(screen, R.id.tvRomInfo));
        assertEquals("75%", ReflectionHelpers.getField(screen.findViewById(R.id.radial_view), "text"));

        // The first click starts the scan; the second, after it has ended, cleans.
        screen.findViewById(R.id.btn_clean).performClick();
        Device.waitFor(() -> text(screen, R.id.tvStatus).equals("junk found: 2 MB"));
        assertEquals("junk found: 2 MB", text(screen, R.id.tvStatus));

        screen.findViewById(R.id.btn_clean).performClick();
        assertEquals("space recovered 2 MB", ShadowToast.getTextOfLatestToast());
        // After cleaning, the status goes back to "Free".
        assertEquals("Free", text(screen, R.id.tvStatus));
    }

    @Test
    public void cacheScanWithoutJunkSaysThePhoneIsClean() throws Exception {
        Device.cache("com.alvilia.cleanboost", null, 0);
        // Only zero caches, so the scan finds nothing.
        Device.cache("com.example.news", "News", 0);
        CacheActivity screen = cacheScreen();
        screen.findViewById(R.id.btn_clean).performClick();
        Device.waitFor(() -> text(screen, R.id.tvStatus).equals("your phone is clean"));
        assertEquals("your phone is clean", text(screen, R.id.tvStatus));

        screen.findViewById(R.id.btn_clean).performClick();
        // Null means no toast at all has been shown in this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A platform that refuses the size query, as Android 8 and later do. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class RejectingPackageManager extends ShadowApplicationPackageManager {
        @Override
        @Implementation
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            // Every size query ends in this exception, so each package is counted as answered
            // without stats.
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = RejectingPackageManager.class)
    public void cacheScanEndsWhenThePlatformRejectsTheSizeQuery() throws Exception {
        Device.cache("com.alvilia.cleanboost", null, 0);
        CacheActivity screen = cacheScreen();
        screen.findViewById(R.id.btn_clean).performClick();
        Device.waitFor(() -> text(screen, R.id.tvStatus).equals("your phone is clean"));
        // The scan still ends, with nothing found.
        assertEquals("your phone is clean", text(screen, R.id.tvStatus));
    }

    @Test
    public void tappingDuringTheScanAsksToStopOrContinue() throws Exception {
        Device.cache("com.alvilia.cleanboost", null, 0);
        Device.cache("com.example.news", "News", 1536 * 1024);
        CacheActivity screen = cacheScreen();
        screen.findViewById(R.id.btn_clean).performClick();
        // A second click while the scan runs opens a dialog; cancel stops the scan.
        screen.findViewById(R.id.btn_clean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertrate_cancel).performClick();
        // The fixed sleep gives the worker threads time before the looper is idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Free", text(screen, R.id.tvStatus));

        screen.findViewById(R.id.btn_clean).performClick();
        screen.findViewById(R.id.btn_clean).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continuing closes the dialog at once and lets the scan finish with 1.5 MB found.
        dialog.findViewById(R.id.btn_alertrate_ok).performClick();
        assertFalse(dialog.isShowing());
        Device.waitFor(() -> text(screen, R.id.tvStatus).equals("junk found: 1.5 MB"));
        assertEquals("junk found: 1.5 MB", text(screen, R.id.tvStatus));
    }
}
