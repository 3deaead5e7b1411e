/*
 * Shows the privacy policy on launch until it has been accepted. Once accepted, each later start
 * forwards straight to HomeActivity. Accepting stores the flag and opens the home screen;
 * rejecting closes without storing it.
 */
package com.alvilia.cleanboost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.SharedPreferencesUtils;

public class PrivacyPolicyActivity extends ActionBarAppActivity {
    WebView webView;

    /**
     * Stores the acceptance so later launches skip the policy. This activity is finished, so Back
     * on the home screen leaves the app.
     */
    public void clickAccept(View view) {
        SharedPreferencesUtils.setAcceptPolicy(true);
        Intent intentHomeActivity = new Intent(this, HomeActivity.class);
        startActivity(intentHomeActivity);
        finish();
    }

    /**
     * Nothing is stored, so the policy appears again on the next launch.
     */
    public  void  clickReject(View view ){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        if (SharedPreferencesUtils.getAcceptPolicy()) {
            Intent intentHomeActivity = new Intent(this, HomeActivity.class);
            startActivity(intentHomeActivity);
            finish();
        } else {
            webView = (WebView) findViewById(R.id.webview);
            // The android_res scheme loads the policy page bundled in the app's raw resources.
            webView.loadUrl("file:///android_res/raw/cleanphonepolicy.html");
        }
    }
}
