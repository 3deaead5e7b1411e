/*
 * A single Robolectric test walks the memory-clear screen through its scan of running processes,
 * the filtered list and the ticked total. It ends by killing the ticked app and checking the
 * updated list and toast.
 */
package com.alvilia.cleanboost;

import static com.alvilia.cleanboost.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvilia.cleanboost.activity.MemoryClearActivity;
import com.alvilia.cleanboost.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class MemoryClearTest {

    @Test
    public void runningAppsAreListedAndTheTickedOnesCleared() throws Exception {
        Device.ram(4096, 1536);
        // Five processes are registered: this app's own, two user apps, one flagged as system and
        // one named system. Only Game and Chat are expected in the list.
        Device.run(RuntimeEnvironment.getApplication().getPackageName(), null, false, 50);
        Device.run("com.example.game", "Game", false, 300);
        Device.run("com.example.chat", "Chat", false, 100);
        Device.run("com.android.systemui", "System UI", true, 200);
        Device.run("system", null, false, 150);
        Device.bindable(CoreService.class);
        MemoryClearActivity screen = Robolectric.setupActivity(MemoryClearActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        Device.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The scan counter covers all five processes, including those filtered out of the list.
        assertEquals("Scanning 5 of 5", text(screen, R.id.progressBarText));
        assertEquals(2, list.getAdapter().getCount());
        View game = list.getAdapter().getView(0, null, list);
        assertEquals("Game", ((TextView) game.findViewById(R.id.name)).getText().toString());
        assertEquals("300 MB", ((TextView) game.findViewById(R.id.memory)).getText().toString());
        assertTrue(((RadioButton) game.findViewById(R.id.choice_radio)).isChecked());
        // Both listed apps start ticked, so 300 + 100 = 400 MB is suggested.
        assertEquals("400.0", text(screen, R.id.tv_suggest_memory));
        assertEquals("MB", text(screen, R.id.tv_suffix));
        assertEquals("Clear (400.0 MB)", text(screen, R.id.clear_button));

        View chat = list.getAdapter().getView(1, null, list);
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        // Unticking Chat drops the total to Game's 300 MB.
        chat.findViewById(R.id.choice_radio).performClick();
        assertEquals("Clear (300.0 MB)", text(screen, R.id.clear_button));
        assertEquals("Selected: 300.0 MB", text(screen, R.id.tv_selected));

        // Clearing kills only the ticked app and drops its row. It leaves the unticked Chat, so
        // the selected total falls to zero.
        screen.findViewById(R.id.clear_button).performClick();
        assertEquals("[com.example.game]", Device.killed.toString());
        assertEquals("Total clean-up 300 MB RAM", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Clear (0.0 B)", text(screen, R.id.clear_button));
    }
}
