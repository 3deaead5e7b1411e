/*
 * Robolectric tests check the junk-clean screen's cache scan and clean against per-package cache
 * sizes registered through Device. The scan runs in the background, so each test waits on the list
 * or the progress bar before reading the rows, the bottom bar and the clean button. It then
 * presses clean and checks the toast and what is left.
 */
package com.alvilia.cleanboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilia.cleanboost.activity.JunkCleanActivity;
import com.alvilia.cleanboost.service.CleanerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class JunkCleanTest {

    @Before
    public void phone() throws Exception {
        Device.ram(4096, 1536);
        // The app's own package is registered with no cache, and CleanerService is made bindable
        // so the screen can bind it for the scan and the clean.
        Device.cache("com.alvilia.cleanboost", null, 0);
        Device.bindable(CleanerService.class);
    }

    /**
     * Inflates a fresh row through the adapter without a recycled view, so the text reflects the
     * adapter's current data rather than what is on screen.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsTheCachesAndCleanFreesThem() throws Exception {
        Device.cache("com.example.maps", "Maps", 512 * 1024);
        Device.cache("com.example.news", "News", 1536 * 1024);
        JunkCleanActivity screen = Robolectric.setupActivity(JunkCleanActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        // The scan runs off the main thread, so the test waits until both cached apps have been
        // listed.
        Device.waitFor(() -> list.getAdapter().getCount() == 2);

        int installed = RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
        // The progress line ends on the count of all installed packages, not only those with
        // cache.
        assertEquals("Scanning " + installed + " of " + installed, Device.text(screen, R.id.progressBarText));
        assertEquals("Maps", rowText(list, 0, R.id.name));
        assertEquals("512 KB", rowText(list, 0, R.id.memory));
        assertEquals("News", rowText(list, 1, R.id.name));
        assertEquals("1.5 MB", rowText(list, 1, R.id.memory));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_lin).getVisibility());
        // 512 KB + 1536 KB = 2048 KB, shown as 2.0 MB.
        assertEquals("Clean now (2.0 MB)", Device.text(screen, R.id.clear_button));

        View row = list.getAdapter().getView(0, null, list);
        // Clicking a row toggles its tick, and a re-inflated row then shows Maps unticked.
        list.performItemClick(row, 0, 0);
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.itemCheckBox)).isChecked());

        screen.findViewById(R.id.clear_button).performClick();
        // 2048 KB is 2,097,152 bytes, which the toast gives as 2.1 MB in millions of bytes.
        assertEquals("Cleaned 2.1 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_lin).getVisibility());
    }

    @Test
    public void withoutCachesTheEmptyTextShowsAndCleanDoesNothing() throws Exception {
        Device.cache("com.example.news", "News", 0);
        JunkCleanActivity screen = Robolectric.setupActivity(JunkCleanActivity.class);
        // With only a zero-byte cache the list stays empty, so the end of the scan is detected by
        // the progress bar going away.
        Device.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertEquals(View.GONE, screen.findViewById(R.id.bottom_lin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
        screen.findViewById(R.id.clear_button).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
