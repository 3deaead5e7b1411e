/*
 * An ActivityManager shadow together with static helpers that hold the simulated phone's state:
 * the running processes, each pid's memory, the RAM totals and the kill log. Everything is static
 * so the helpers and the shadow share it, and update() pushes each change into
 * ShadowActivityManager, where the app's getRunningAppProcesses and getMemoryInfo read it. A kill
 * removes the matching processes and returns their memory to available RAM. The other helpers
 * install packages and caches through the shadow package manager, make a service bindable, pump
 * the main looper while worker threads run, and find views by text.
 */
package com.alvilia.cleanboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone the tests run the app on: its RAM, its running processes with their memory, which a
 * kill frees, and its installed apps with their caches.
 */
@Implements(ActivityManager.class)
public class Device extends ShadowActivityManager {
    static final long MB = 1024 * 1024;
    /**
     * Package names in the order they were killed; tests compare its toString.
     */
    static final List<String> killed = new ArrayList<>();
    private static final List<RunningAppProcessInfo> running = new ArrayList<>();
    private static final Map<Integer, Long> memoryByPid = new HashMap<>();
    private static final ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();

    /** A phone with this much RAM, of which this much is free, and nothing running yet. */
    static void ram(long totalMb, long availableMb) {
        killed.clear();
        running.clear();
        memoryByPid.clear();
        // Stored in bytes, e.g. 4096 MB is 4,294,967,296.
        ram.totalMem = totalMb * MB;
        ram.availMem = availableMb * MB;
        update();
    }

    /** Installs an app; system apps carry FLAG_SYSTEM. */
    static PackageInfo install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Gives a package its cache size, as the package manager reports it; a new one is installed. */
    static void cache(String packageName, String label, long bytes) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = bytes;
        shadowOf(pm).addPackage(label == null ? pm.getPackageInfo(packageName, 0) : install(packageName, label, false), stats);
    }

    /** Starts a process that uses this much memory; the package is installed when a label is given. */
    static void run(String processName, String label, boolean system, long memoryMb) {
        if (label != null) {
            install(processName, label, system);
        }
        // The pid is 1000 plus the number now running, so the first process gets 1000 and the
        // second 1001.
        RunningAppProcessInfo process = new RunningAppProcessInfo(processName, 1000 + running.size(), new String[] {processName});
        running.add(process);
        // Memory is kept in bytes per pid, e.g. 256 MB is 268,435,456.
        memoryByPid.put(process.pid, memoryMb * MB);
        update();
    }

    private static void update() {
        ShadowActivityManager shadow = shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
        // A copy is handed over, so later changes to running reach the app only through the next
        // update.
        shadow.setProcesses(new ArrayList<>(running));
        shadow.setMemoryInfo(ram);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = (int) (memoryByPid.getOrDefault(pids[i], 0L) / 1024);
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        // super keeps the base shadow's own record of the call.
        super.killBackgroundProcesses(packageName);
        killed.add(packageName);
        // Iterates a copy because matching processes are removed from running; only an exact
        // process name matches, so a "package:suffix" process stays.
        for (RunningAppProcessInfo process : new ArrayList<>(running)) {
            if (process.processName.equals(packageName)) {
                running.remove(process);
                // The freed memory goes back to available RAM; with no match the package is still
                // logged.
                ram.availMem += memoryByPid.remove(process.pid);
            }
        }
        update();
    }

    /** Lets the app bind this service, as Android does: the real service, created and bound. */
    static void bindable(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs onCreate; later binds get the binder from that
        // same instance.
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; it returns without failing when time runs
        // out, leaving the test's own assert to report.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Advances the looper's clock 20 ms and runs what falls due, while the real sleep lets
            // worker threads go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view out on a phone-sized screen, so that its rows are bound as they are shown. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Clicks the view showing this text, as a user would. */
    static void click(View root, String text) {
        find(root, text).performClick();
    }

    private static View find(View view, String text) {
        // Only a clickable TextView with exactly this text matches; the search is depth-first in
        // child order, and with no match click gets null and throws.
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the view with this id. */
    static String text(Activity activity, int id) {
        // Throws when no view has this id or it is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
