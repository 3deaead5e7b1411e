/*
 * Reads the new package's name from the broadcast, looks up its label through the package manager
 * and passes both to MyApplication.showNotification.
 */
package com.alvilia.cleanboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvilia.cleanboost.utility.MyApplication;

/**
 * Posts the real-time protection notice for an app that was just installed.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package broadcast the data URI has the form "package:<name>", and the
        // scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        PackageManager pm = context.getPackageManager();
        // When the package is gone by the time the lookup runs, getApplicationInfo throws and no
        // notice is posted.
        try {
            CharSequence label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            MyApplication.showNotification(label.toString(), packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
