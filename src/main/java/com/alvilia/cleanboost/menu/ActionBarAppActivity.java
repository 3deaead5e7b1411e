/*
 * Gives subclasses two public handlers that take a View, the form a layout's onClick attribute can
 * call, each starting its screen with an explicit intent.
 */
package com.alvilia.cleanboost.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alvilia.cleanboost.activity.BatteryActivity;
import com.alvilia.cleanboost.activity.ScannerActivity;

/**
 * Base of the screens that show the platform's action bar; it opens the screens that more than
 * one place links to.
 */
public class ActionBarAppActivity extends Activity {

    public void launchBatteryBooster(View view) {
        startActivity(new Intent(this, BatteryActivity.class));
    }

    public void launchScanner(View view) {
        startActivity(new Intent(this, ScannerActivity.class));
    }
}
