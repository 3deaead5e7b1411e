/*
 * Robolectric tests follow a new-app install from the package-added broadcast, to the notice it
 * posts, to the NotificationView that a tap opens. installed() delivers the broadcast to the
 * receiver the manifest declares and returns the posted notice. tap() rebuilds the activity from
 * the notice's content intent. The tests then check that the view starts the new app when it has a
 * launcher activity, and that it always finishes.
 */
package com.alvilia.cleanboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvilia.cleanboost.activity.NotificationView;
import com.alvilia.cleanboost.utility.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Hands Android's broadcast for a new app to the receiver that the manifest declares for it.
     * (Robolectric's own delivery leaves out the manifest's data schemes.)
     */
    private Notification installed(String packageName) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        // Exactly one receiver must match; the action together with its package URI is what
        // selects it.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, added);
        // The receiver posts under MyApplication.NOTIFICATION_ID, so that slot holds either the
        // notice or null.
        return shadowOf(notifications).getNotification(MyApplication.NOTIFICATION_ID);
    }

    /** Taps the notice: its content intent opens NotificationView. */
    private NotificationView tap(Notification notice) {
        // The content PendingIntent keeps the intent it wraps, and building NotificationView from
        // that intent reproduces the tap.
        Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationView.class, intent).setup().get();
    }

    @Test
    public void aNewAppGetsTheNoticeThatStartsIt() throws Exception {
        Device.install("com.example.game", "Game", false);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        // Registering a MAIN/LAUNCHER activity gives the package a launch intent, which is what
        // NotificationView starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        Notification notice = installed("com.example.game");
        // The ticker is matched loosely, with the space before the app label optional.
        assertTrue(notice.tickerText.toString().matches("Scanning ?Game"));
        // The custom RemoteViews layout is inflated into a throwaway parent so its title and text
        // can be read.
        View content = notice.contentView.apply(app, new FrameLayout(app));
        assertEquals("Clean Boost", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("\"Game\" was installed: real-time protection is watching it.",
                ((TextView) content.findViewById(R.id.text)).getText().toString());

        NotificationView view = tap(notice);
        // Tapping launches the app's main activity, finishes NotificationView and cancels the
        // notice.
        assertEquals(main, shadowOf(view).getNextStartedActivity().getComponent());
        assertTrue(view.isFinishing());
        assertNull(shadowOf(notifications).getNotification(MyApplication.NOTIFICATION_ID));
    }

    @Test
    public void anAppWithoutALaunchScreenOnlyClosesTheNotice() throws Exception {
        Device.install("com.example.keyboard", "Keyboard", false);
        // Without a launcher activity there is nothing to start, but the view still closes.
        NotificationView view = tap(installed("com.example.keyboard"));
        assertNull(shadowOf(view).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }
}
