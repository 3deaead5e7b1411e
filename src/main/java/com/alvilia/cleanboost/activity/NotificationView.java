/*
 * Opened from the app's notification: it cancels that notification by
 * MyApplication.NOTIFICATION_ID, launches the package named in the "packageName" extra, then
 * closes.
 */
package com.alvilia.cleanboost.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.utility.MyApplication;

public class NotificationView extends Activity {
    String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificationview);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MyApplication.NOTIFICATION_ID);
        Intent intent1 = getIntent();
        packageName = intent1.getStringExtra("packageName");
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        // A package without a launch intent opens nothing; the activity still finishes.
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
