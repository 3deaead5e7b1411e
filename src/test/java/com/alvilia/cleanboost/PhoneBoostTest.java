/*
 * Robolectric tests cover the phone-boost screen: how running apps are listed and totalled, and
 * how ticking rows changes the boost. They also check how the overlay permission, the
 * accessibility setting and a recent boost change what a press does. Each test starts from the
 * same three running apps and lays out the RecyclerView through open() before reading rows.
 * Delayed work after a boost is reached by sleeping and then idling the main looper.
 */
package com.alvilia.cleanboost;

import static com.alvilia.cleanboost.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvilia.cleanboost.activity.PhoneBoostActivity;
import com.alvilia.cleanboost.utility.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class PhoneBoostTest {

    @Before
    public void phone() {
        // Game and Chat are user apps using 300 and 100 MB. System UI is flagged as system and
        // never listed. Overlay drawing is allowed unless a test turns it off.
        Device.ram(4096, 1536);
        Device.run("com.example.game", "Game", false, 300);
        Device.run("com.example.chat", "Chat", false, 100);
        Device.run("com.android.systemui", "System UI", true, 200);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Writes the system-wide accessibility switch, which decides whether pressing boost shows the
     * enable sheet.
     */
    private static void accessibility(boolean on) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
    }

    private static PhoneBoostActivity open() {
        PhoneBoostActivity screen = Robolectric.setupActivity(PhoneBoostActivity.class);
        // RecyclerView creates its row views only during layout, so the list is laid out before
        // any row is read by index.
        Device.layout(screen.findViewById(R.id.rv_application));
        return screen;
    }

    private static View row(PhoneBoostActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.rv_application)).getChildAt(position);
    }

    @Test
    public void runningAppsAreListedAndTheChosenOnesBoosted() throws Exception {
        accessibility(true);
        PhoneBoostActivity screen = open();
        assertEquals("2 apps running", text(screen, R.id.tv_count_running_app));
        // Figures are bytes counted in millions. 400 MB of process memory is 419,430,400 bytes,
        // shown as 419, and Game's 300 MB is 314,572,800 bytes, shown as 315.
        assertEquals("419 ", text(screen, R.id.tv_memory_boost));
        assertEquals("MB", text(screen, R.id.tv_mb));
        assertEquals("Game", ((TextView) row(screen, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("315 MB", ((TextView) row(screen, 0).findViewById(R.id.memory)).getText().toString());
        // Both rows start ticked.
        assertTrue(((CheckBox) row(screen, 1).findViewById(R.id.itemCheckBox)).isChecked());

        // Unticking Chat leaves only Game's 315 in the boost button.
        row(screen, 1).findViewById(R.id.itemCheckBox).performClick();
        assertEquals("Boost 315 MB", text(screen, R.id.tv_boost));

        // The first tap kills the ticked app; the second lets the screen run to its end and
        // finish.
        screen.findViewById(R.id.framelayout_boost).performClick();
        assertEquals("[com.example.game]", Device.killed.toString());
        screen.findViewById(R.id.framelayout_boost).performClick();
        Device.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // The last updates are posted with a delay, so the test sleeps past it and idles the
        // looper before reading the cleared figures.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(screen, R.id.tv_memory_boost));
        assertEquals("Boost 0 B", text(screen, R.id.tv_boost));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_application)).getAdapter().getItemCount());
        // The boost stamps its time, which later opens of the screen compare against.
        assertTrue(System.currentTimeMillis() - SharedPreferencesUtils.getLastBoostTime() < 100000);
    }

    @Test
    public void nothingChosenHidesTheBoostButton() {
        PhoneBoostActivity screen = open();
        // Unticking both rows hides the boost button entirely.
        row(screen, 0).findViewById(R.id.itemCheckBox).performClick();
        row(screen, 1).findViewById(R.id.itemCheckBox).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.framelayout_boost).getVisibility());
    }

    @Test
    public void withoutTheOverlayPermissionBoostOpensItsSettingsAndStops() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        PhoneBoostActivity screen = open();
        screen.findViewById(R.id.framelayout_boost).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings intent carries the app's own package URI. The boost stops there, so after
        // the delayed work the screen is still open with both apps listed.
        assertEquals("package:com.alvilia.cleanboost", settings.getDataString());
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rv_application)).getAdapter().getItemCount());
    }

    @Test
    public void withAccessibilityOffTheSheetOffersToEnableItOrGoOn() throws Exception {
        accessibility(false);
        PhoneBoostActivity screen = open();
        screen.findViewById(R.id.framelayout_boost).performClick();
        // With accessibility off, the sheet's not-now choice carries on with the plain boost until
        // the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_now).performClick();
        Device.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBoostWithinTheLast100SecondsShowsTheBoostedView() {
        // 90 s ago is inside the 100 s window, so the screen opens on the boosted view rather than
        // the boost list.
        SharedPreferencesUtils.setLastBoostTime(System.currentTimeMillis() - 90000);
        PhoneBoostActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_boosted).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_boost).getVisibility());
    }
}
