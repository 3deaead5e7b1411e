/*
 * Robolectric tests run the virus scan opened from the home screen. When the clipboard holds text,
 * they follow it into the ScannerDetails result screen and back. scan() opens the scanner and
 * presses start, details() catches the details activity the scanner starts for a result, and
 * returnResult() hands its result back. The tests can then check the repair outcome on the
 * scanner's status, counter and image. The last test interrupts a scan through its dialog.
 */
package com.alvilia.cleanboost;

import static com.alvilia.cleanboost.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilia.cleanboost.activity.HomeActivity;
import com.alvilia.cleanboost.activity.ScannerActivity;
import com.alvilia.cleanboost.activity.ScannerDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class ScannerTest {
    /**
     * The system clipboard; its text is what the scan reports as the Clipboard issue.
     */
    private final ClipboardManager clipboard =
            (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void phone() {
        Device.ram(4096, 1536);
        // Two user apps and one system app are installed; the scanner counts only the user ones,
        // hence the 2 in 1/2.
        Device.install("com.example.game", "Game", false);
        Device.install("com.example.chat", "Chat", false);
        Device.install("com.android.settings", "Settings", true);
    }

    /** Opens the scanner from the home screen's button and starts a scan. */
    private ScannerActivity scan() {
        // The scanner is opened with the same intent HomeActivity started for a result. Idling
        // runs its setup before the scan button is pressed.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Device.click(home.getWindow().getDecorView(), "Virus scan");
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.findViewById(R.id.btn_Scan).performClick();
        return scanner;
    }

    /**
     * Returns the resource id the status image's drawable was created from, so the test can tell
     * ic_ok from ic_phone.
     */
    private static int image(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.imgScanImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanOfACleanPhoneCountsTheUserAppsAndEndsSecure() throws Exception {
        ScannerActivity scanner = scan();
        // The scan advances on a timer, so the test waits for the first app to be reached.
        Device.waitFor(() -> text(scanner, R.id.tvNumberInfo).equals("1/2"));
        assertEquals("1/2", text(scanner, R.id.tvNumberInfo));
        assertTrue(text(scanner, R.id.tvScanningInfo).startsWith("Scanning "));

        // With an empty clipboard the scan ends in the secure state with no threats counted.
        Device.waitFor(() -> text(scanner, R.id.tvStatus).equals("Your phone is secure"));
        assertEquals("Your phone is secure", text(scanner, R.id.tvStatus));
        assertEquals("No threat found", text(scanner, R.id.tvScanningInfo));
        assertEquals("0", text(scanner, R.id.layout_first_2_t2));
        assertEquals(R.drawable.ic_ok, image(scanner));
    }

    private ScannerDetails details(ScannerActivity scanner) throws Exception {
        // When the scan finds an issue, it opens ScannerDetails for a result with request code
        // 99991. The test builds that activity from the same intent and lays out its list so the
        // rows exist as children.
        Device.waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(99991, request.requestCode);
        ScannerDetails details = Robolectric.buildActivity(ScannerDetails.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Device.layout(details.findViewById(R.id.listView1));
        return details;
    }

    private static View row(ScannerDetails details, int position) {
        return ((ListView) details.findViewById(R.id.listView1)).getChildAt(position);
    }

    /**
     * Feeds the result that ScannerDetails set back into ScannerActivity, as the system would
     * after it finishes.
     */
    private static void returnResult(ScannerActivity scanner, ScannerDetails details) {
        shadowOf(scanner).receiveResult(new Intent(scanner, ScannerDetails.class),
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    @Test
    public void clipboardTextIsAnIssueThatRepairAllClears() throws Exception {
        // Any clipboard text is enough to make the scan report an issue.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "card 1234"));
        ScannerActivity scanner = scan();
        ScannerDetails details = details(scanner);

        // The details list has four fixed rows; only Clipboard has a finding, and every row starts
        // ticked.
        String[] items = {"Virus", "Malware", "Spyware", "Clipboard"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], ((TextView) row(details, i).findViewById(R.id.apps_tvItem)).getText().toString());
            assertEquals(i == 3 ? "1" : "0", ((TextView) row(details, i).findViewById(R.id.apps_tvNumber)).getText().toString());
            assertTrue(((CheckBox) row(details, i).findViewById(R.id.itemCheckBox)).isChecked());
        }

        // Repair all with Clipboard ticked replaces the clip with empty text and closes. The
        // scanner then shows secure and zero threats.
        Device.click(details.getWindow().getDecorView(), "Repair all");
        assertTrue(details.isFinishing());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        returnResult(scanner, details);
        assertEquals("Your phone is secure", text(scanner, R.id.tvStatus));
        assertEquals("0", text(scanner, R.id.layout_first_2_t2));
        assertEquals(R.drawable.ic_ok, image(scanner));
    }

    @Test
    public void repairAllWithTheClipboardRowUncheckedJustCloses() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "card 1234"));
        ScannerActivity scanner = scan();
        ScannerDetails details = details(scanner);
        row(details, 3).findViewById(R.id.itemCheckBox).performClick();
        ListView list = details.findViewById(R.id.listView1);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        Device.layout(list);
        assertFalse(((CheckBox) row(details, 3).findViewById(R.id.itemCheckBox)).isChecked());

        // With Clipboard unticked, Repair all closes without touching the clip. The scanner
        // returns to its ready text with one threat left.
        Device.click(details.getWindow().getDecorView(), "Repair all");
        assertTrue(details.isFinishing());
        assertEquals("card 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        returnResult(scanner, details);
        assertEquals("Antivirus engine ready", text(scanner, R.id.tvScanningInfo));
        assertEquals("1", text(scanner, R.id.layout_first_2_t2));
    }

    @Test
    public void tappingDuringTheScanAsksToStopOrContinue() throws Exception {
        ScannerActivity scanner = scan();
        // A second tap while scanning opens the stop-or-continue dialog instead of restarting the
        // scan.
        scanner.findViewById(R.id.btn_Scan).performClick();
        // The ok button dismisses the dialog and lets the scan go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertrate_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Device.waitFor(() -> text(scanner, R.id.tvNumberInfo).equals("1/2"));

        scanner.findViewById(R.id.btn_Scan).performClick();
        // The cancel button stops the scan. The reset is posted after a delay, so the test sleeps
        // and idles before checking the ready text, the blank counter and the phone image.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertrate_cancel).performClick();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Antivirus engine ready", text(scanner, R.id.tvScanningInfo));
        assertEquals("", text(scanner, R.id.tvNumberInfo));
        assertEquals(R.drawable.ic_phone, image(scanner));
    }
}
