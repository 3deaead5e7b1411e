/*
 * Robolectric tests drive the privacy-policy gate and the home dashboard against the fake phone
 * that Device provides as a shadow. Each test fixes RAM and storage in phone() and opens
 * HomeActivity through home(), so posted work has run before any view is read. The tests then
 * check the RAM, storage and battery figures, the memory boost with its toast and vibration, the
 * buttons that open the other screens, and the rate dialog shown on Back. Some tests open a second
 * instance within the same test to prove that policy acceptance, the first-run RAM total and the
 * rating persist between launches.
 */
package com.alvilia.cleanboost;

import static com.alvilia.cleanboost.Device.click;
import static com.alvilia.cleanboost.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alvilia.cleanboost.activity.BatteryActivity;
import com.alvilia.cleanboost.activity.CacheActivity;
import com.alvilia.cleanboost.activity.HomeActivity;
import com.alvilia.cleanboost.activity.JunkCleanActivity;
import com.alvilia.cleanboost.activity.MemoryClearActivity;
import com.alvilia.cleanboost.activity.PhoneBoostActivity;
import com.alvilia.cleanboost.activity.PrivacyPolicyActivity;
import com.alvilia.cleanboost.activity.ScannerActivity;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.utility.GlobalVariables;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class HomeTest {

    /**
     * Every test starts from the same phone. Device.ram gives 4096 MB of RAM with 1536 MB
     * available, which the dashboard later shows as 2.5 GB used of 4 GB. The data partition is
     * registered with StatFs so the storage figures are fixed.
     */
    @Before
    public void phone() {
        Device.ram(4096, 1536);
        // 32 GB data partition with 8 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
    }

    /**
     * Builds HomeActivity through create, start and resume, then idles the main looper so the work
     * it posts, such as the dashboard figures, has run before the test reads any view.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void policyIsShownUntilAcceptedThenHomeOpensStraightAway() {
        // The first launch loads the bundled policy page into the WebView and starts nothing until
        // the user answers.
        PrivacyPolicyActivity policy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertEquals("file:///android_res/raw/cleanphonepolicy.html",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(null, shadowOf(policy).getNextStartedActivity());

        click(policy.getWindow().getDecorView(), "Accept");
        assertEquals(HomeActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        // A second instance in the same test sees the stored acceptance: it starts HomeActivity
        // and finishes at once, and never loads the page.
        PrivacyPolicyActivity later = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertEquals(HomeActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf((WebView) later.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(later.isFinishing());
    }

    @Test
    public void rejectClosesThePolicy() {
        PrivacyPolicyActivity policy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        click(policy.getWindow().getDecorView(), "Reject");
        assertTrue(policy.isFinishing());
    }

    @Test
    public void dashboardShowsRamStorageAndBattery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 16 GB card with 4 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        HomeActivity home = home();

        // Used RAM is total minus available: 4096 − 1536 = 2560 MB, shown as 2.5 GB. 2560 / 4096
        // is 62.5 %, which comes out as the 62 below.
        assertEquals("2.5 GB / 4 GB", text(home, R.id.tvRam));
        // 2.5 of 4 GB used: 62 %, plus the one the dashboard adds
        assertEquals(63, ((DonutProgress) home.findViewById(R.id.radial_view)).getProgress());
        // Internal and external storage are summed: 32 + 16 = 48 GB total and 8 + 4 = 12 GB free,
        // so 36 GB is used, and 36 / 48 gives the 75 below.
        assertEquals("36 GB/48 GB", text(home, R.id.tvstorage));
        assertEquals(75, ((DonutProgress) home.findViewById(R.id.storage_view)).getProgress());

        // The battery donut follows ACTION_BATTERY_CHANGED. Idling the looper delivers the
        // broadcast, and level 80 maps straight to 80.
        home.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, ((DonutProgress) home.findViewById(R.id.battery_view)).getProgress());
    }

    @Test
    public void totalRamIsStoredOnTheFirstRunOnly() {
        home();
        // 4194304 is the 4096 MB total in KB, written on the first launch.
        assertEquals("4194304", SharDatabase.GetTotalMemory());

        // Raising total RAM to 8192 MB leaves the stored value unchanged. The RAM label still
        // reads 2.5 GB / 4 GB, so it uses the stored total; with the live total it would show 6656
        // MB used of 8192.
        Device.ram(8192, 1536);
        HomeActivity again = home();
        assertEquals("4194304", SharDatabase.GetTotalMemory());
        assertEquals("2.5 GB / 4 GB", text(again, R.id.tvRam));
    }

    @Test
    public void boostKillsBackgroundAppsAndTellsWhatItFreed() throws Exception {
        // A 512 MB background app is the only thing the boost can kill.
        Device.run("com.example.game", "Game", false, 512);
        HomeActivity home = home();
        home.findViewById(R.id.btn_boost).performClick();
        // The button stays disabled while the boost runs, so waiting for it to come back is how
        // the test knows the boost has finished.
        assertFalse(home.findViewById(R.id.btn_boost).isEnabled());

        Device.waitFor(() -> home.findViewById(R.id.btn_boost).isEnabled());
        assertEquals("[com.example.game]", Device.killed.toString());
        // free RAM went from 37 % to 50 %
        assertEquals("memory boost: 13%", ShadowToast.getTextOfLatestToast());
        // After the kill, 1536 + 512 = 2048 MB are free, so 2 GB of 4 is used. The 37 in the toast
        // comes from 1536 / 4096 = 37.5 % cut down, and 50 − 37 gives 13.
        assertEquals("2 GB / 4 GB", text(home, R.id.tvRam));
        // A finished boost also vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void boostWithNothingToFreeSaysMemoryIsGood() throws Exception {
        // With no background app registered, the boost frees nothing and the toast uses the
        // no-gain wording.
        HomeActivity home = home();
        home.findViewById(R.id.btn_boost).performClick();
        Device.waitFor(() -> home.findViewById(R.id.btn_boost).isEnabled());
        assertEquals("memory is already good", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonsOpenEveryScreen() {
        HomeActivity home = home();
        String[][] buttons = {
                {"Junk clean", JunkCleanActivity.class.getName()},
                {"Phone boost", PhoneBoostActivity.class.getName()},
                {"Battery", BatteryActivity.class.getName()},
                {"Cache clean", CacheActivity.class.getName()},
                {"Memory clean", MemoryClearActivity.class.getName()},
                {"Virus scan", ScannerActivity.class.getName()}};
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // screen its own click opened.
        for (String[] button : buttons) {
            click(home.getWindow().getDecorView(), button[0]);
            assertEquals(button[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backAsksToRateAndRateIsRemembered() {
        HomeActivity home = home();
        // Back does not close the home screen at first; it shows the rate dialog.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Rating opens the store link as an ACTION_VIEW intent and keeps the home screen open.
        dialog.findViewById(R.id.btn_alertrate_ok).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(GlobalVariables.strAppURL, store.getDataString());
        assertFalse(home.isFinishing());

        // Once the user has rated, a new home screen finishes on Back without showing the dialog.
        HomeActivity later = home();
        later.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(later.isFinishing());
    }

    @Test
    public void exitInTheDialogClosesTheApp() {
        HomeActivity home = home();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The dialog's cancel button exits instead of rating.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertrate_cancel).performClick();
        assertTrue(home.isFinishing());
    }
}
