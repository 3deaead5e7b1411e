/*
 * Scans caches in three stages: scanCache resets the totals and starts a worker thread; the worker
 * lists installed packages and asks the package manager for each one's sizes through a method
 * reached by reflection; every answer is posted to the main thread, where onStats counts it and
 * the last one completes the scan. Because the package list and the answers go through the same
 * main Handler, scan state is only changed on the main thread once the worker runs. cleanCache
 * runs synchronously on the caller's thread and reports the bytes the last scan summed.
 */
package com.alvilia.cleanboost.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvilia.cleanboost.model.CacheListItem;
import com.alvilia.cleanboost.utility.CommonKill;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that finds the apps' caches and frees them. Every listener call is made on the
 * main thread.
 */
public class CleanerService extends Service {

    public interface OnActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<CacheListItem> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class CleanerServiceBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    /**
     * onBind returns this binder, whose getService hands a client in the same process the service
     * instance itself.
     */
    private final IBinder binder = new CleanerServiceBinder();
    /**
     * Handler on the main looper; the package list, every answer and every listener call after the
     * scan starts go through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnActionListener listener;
    private boolean scanning = false;
    private boolean cleaning = false;
    /**
     * Sum in bytes of the caches the last scan found; cleanCache reports it and then sets it to 0.
     */
    private long cacheSize = 0;
    private List<PackageInfo> packages;
    private List<CacheListItem> found;
    /**
     * Answers counted so far; the scan completes when it equals packages.size().
     */
    private int scanned;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * Asks every installed package for its sizes on a worker thread. The answers are counted on
     * the main thread; the last one completes the scan.
     */
    public void scanCache() {
        scanning = true;
        // Totals are reset before the worker starts, so this run's count starts at zero.
        cacheSize = 0;
        scanned = 0;
        found = new ArrayList<CacheListItem>();
        if (listener != null) {
            listener.onScanStarted(this);
        }
        new Thread(new ScanRunnable()).start();
    }

    /**
     * Frees the caches and reports how many bytes the scan had found.
     */
    public void cleanCache() {
        cleaning = true;
        if (listener != null) {
            listener.onCleanStarted(this);
        }
        CommonKill.ClearAllCache();
        // The figure reported is the scan's sum read before it is cleared; with no scan since the
        // last clean it is 0.
        long cleaned = cacheSize;
        cacheSize = 0;
        cleaning = false;
        if (listener != null) {
            listener.onCleanCompleted(this, cleaned);
        }
    }

    private void onStats(PackageStats stats) {
        // Every answer counts, null or zero ones too, so the scan can end once each package has
        // answered once.
        scanned++;
        // E.g. answers of 1,572,864 and 524,288 bytes add two items and bring cacheSize to
        // 2,097,152, shown as "2 MB"; a 0-byte cache adds no item.
        if (stats != null && stats.cacheSize > 0) {
            PackageManager pm = getPackageManager();
            try {
                // A package removed since the list was read makes this throw; its answer is still
                // counted but nothing is listed.
                ApplicationInfo info = pm.getApplicationInfo(stats.packageName, 0);
                found.add(new CacheListItem(info.loadLabel(pm).toString(), info.loadIcon(pm), stats.cacheSize));
                cacheSize += stats.cacheSize;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (listener != null) {
            listener.onScanProgressUpdated(this, scanned, packages.size());
        }
        // Completion is driven by the count, not by the worker's loop ending, because answers can
        // arrive after the invoke calls have returned.
        if (scanned == packages.size()) {
            completeScan();
        }
    }

    private void completeScan() {
        // The flag is cleared before the callback, so a listener that checks isScanning there sees
        // false.
        scanning = false;
        if (listener != null) {
            listener.onScanCompleted(this, found);
        }
    }

    class ScanRunnable implements Runnable {
        @Override
        public void run() {
            PackageManager pm = getPackageManager();
            final List<PackageInfo> installed = pm.getInstalledPackages(0);
            // This is posted before any size query is made, so on the same handler it runs before
            // any answer reaches onStats, which reads packages.size(). An empty package list
            // completes the scan here, since no answer would ever come.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    packages = installed;
                    if (packages.isEmpty()) {
                        completeScan();
                    }
                }
            });
            for (PackageInfo info : installed) {
                try {
                    // getPackageSizeInfo is not public API, so it is found by name; a platform
                    // that lacks or refuses it makes this throw.
                    pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                            .invoke(pm, info.packageName, new StatsObserver());
                } catch (Exception e) {
                    // A failed query is counted as an answer without stats, so the count still
                    // reaches the package total and the scan ends.
                    new StatsObserver().onGetStatsCompleted(null, false);
                }
            }
        }
    }

    class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(final PackageStats stats, boolean succeeded) {
            // The observer can be called on a binder thread, or on the worker from the catch
            // above; posting moves the counting to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStats(stats);
                }
            });
        }
    }
}
