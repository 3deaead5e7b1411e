/*
 * scanRunProcess tells the listener the scan started on the caller's thread and hands the work to
 * a worker thread. The worker reads the running processes, matches each to an installed app
 * through PackagesInfo by process name, measures its memory, and posts a progress update per
 * process and then the finished list to the main thread. Progress counts every process, this app's
 * own included, while the list leaves them out, so max can exceed the list's size. The service
 * keeps no scan state; each scan builds a new list.
 */
package com.alvilia.cleanboost.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvilia.cleanboost.model.AppProcessInfo;
import com.alvilia.cleanboost.utility.PackagesInfo;
import com.alvilia.cleanboost.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that lists the running processes and kills them. Every listener call is made on
 * the main thread.
 */
public class CoreService extends Service {

    public interface OnPeocessActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<AppProcessInfo> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class ProcessServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * onBind returns this binder, through which a client in the same process reaches the service
     * itself.
     */
    private final IBinder binder = new ProcessServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPeocessActionListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnPeocessActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the running processes on a worker thread. A process that no installed app runs is
     * taken for a system process; this app's own processes are left out of the list.
     */
    public void scanRunProcess() {
        if (listener != null) {
            listener.onScanStarted(this);
        }
        new Thread(new ScanRunnable()).start();
    }

    /**
     * Kills the package that runs the process, as far as the system lets a background kill go.
     */
    public void killBackgroundProcesses(String processName) {
        // A process name of the form "package:suffix" is cut to its package, e.g.
        // "com.example.news:remote" becomes "com.example.news"; a name without a colon is used
        // whole.
        Utility.killBackgroundProcesses(this, processName.split(":")[0]);
    }

    class ScanRunnable implements Runnable {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = getPackageManager();
            PackagesInfo packagesInfo = new PackagesInfo(CoreService.this);
            List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // Filled only on the worker and handed to the main thread in the last post, after the
            // loop has finished adding.
            final List<AppProcessInfo> apps = new ArrayList<AppProcessInfo>();
            for (int i = 0; i < processes.size(); i++) {
                RunningAppProcessInfo process = processes.get(i);
                AppProcessInfo app = new AppProcessInfo();
                app.processName = process.processName;
                // appName begins as the process name and is replaced by the app's label only when
                // an installed app matches.
                app.appName = process.processName;
                // Every process starts selected.
                app.checked = true;
                // Bytes, from the process's total PSS.
                app.memory = Utility.getProcessMemory(am, process.pid);
                ApplicationInfo info = packagesInfo.getInfo(process.processName);
                // A process with no matching app counts as system, as does an app with FLAG_SYSTEM
                // or FLAG_UPDATED_SYSTEM_APP.
                app.isSystem = info == null || !Utility.isThirdPartyPackage(info);
                if (info != null) {
                    app.appName = info.loadLabel(pm).toString();
                    app.icon = info.loadIcon(pm);
                }
                // Comparing the package part leaves out this app's secondary processes too.
                if (!process.processName.split(":")[0].equals(getPackageName())) {
                    apps.add(app);
                }
                // Copied to finals for the posted runnable; current runs from 1 up to max.
                final int current = i + 1;
                final int max = processes.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanProgressUpdated(CoreService.this, current, max);
                        }
                    }
                });
            }
            // Posted after every progress post on the same handler, so the listener sees the last
            // progress before completion; with no processes only this post is made, with an empty
            // list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanCompleted(CoreService.this, apps);
                    }
                }
            });
        }
    }
}
