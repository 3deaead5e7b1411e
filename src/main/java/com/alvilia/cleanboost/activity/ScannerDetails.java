/*
 * Shows a scan's result list: four fixed rows, and only the clipboard row is created with 1
 * instead of 0. The rows are attached and all checked when a broadcast, sent from onCreate itself,
 * is received. RepairAll clears the clipboard if the fourth row is checked and returns SECURE to
 * the caller, then closes. The banner is loaded in a main-thread pass posted from a short-lived
 * thread, and the receiver is unregistered in onStop.
 */
package com.alvilia.cleanboost.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.adapter.ScannerItemListAdapter;
import com.alvilia.cleanboost.adapter.ScannerItemProperty;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.GlobalVariables;
import com.alvilia.cleanboost.utility.Utility;

import java.util.ArrayList;

public class ScannerDetails extends ActionBarAppActivity {
    private BroadcastReceiver loadFinish = null;
    private ListView listView;
    private ArrayList<ScannerItemProperty> data = null;
    private ScannerItemListAdapter adapter = null;
    /**
     * The last tapped row, set by the item click listener.
     */
    private ScannerItemProperty dp = null;
    private Handler handler = null;
    private AdView adView;

    /**
     * Checks every row. It relies on the adapter already being set, because getCount is 0 before
     * that.
     */
    private void CheckSelection() {
        int itemCount = listView.getCount();
        for (int i = 0; i < itemCount; i++)
        {
            listView.setItemChecked(i, true);
        }
    }

    private void processADMOB() {
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        if (!Utility.isNetworkAvailable(ScannerDetails.this)) adView.setVisibility(View.GONE);
    }

    /**
     * Below Honeycomb the clipboard text is replaced with a fixed short string. From Honeycomb on,
     * an existing primary clip is replaced by an empty plain-text clip, which ScannerActivity's
     * check reads as empty, and nothing is done when there is no clip.
     */
    private void setNewClipBoardData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			/*-- Overwrite Clipboard --*/
            clipboard.setText("HI");
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
				/*-- Clear Clipboard --*/
                android.content.ClipData clip = android.content.ClipData.newPlainText("Clip", "");
                clipboard.setPrimaryClip(clip);
            }
        }

    }

    /**
     * Index 3 is the clipboard row because dp4 is added last. Only when it is checked is the
     * clipboard cleared and 99991 set as the result code with SECURE. Otherwise the activity
     * finishes with no result data, and ScannerActivity falls back to its engine label.
     */
    public void RepairAll(View v) {
        if (data.get(3).getChecked()) {
            setNewClipBoardData();
            Intent intent = new Intent();
            intent.putExtra("SECURE", "SECURE");
            setResult(99991, intent);
        }
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_details);
        // finish() does not stop onCreate, so it returns here: onStop would not run to unregister
        // the receiver registered below.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }
        SharDatabase.openDataBase(this);
        handler = new Handler();
        listView = (ListView) findViewById(R.id.listView1);
        ScannerItemProperty dp1 = new ScannerItemProperty(
                getString(R.string.scannerdetails_activity_virus), 0);
        ScannerItemProperty dp2 = new ScannerItemProperty(
                getString(R.string.scannerdetails_activity_spyware), 0);

        ScannerItemProperty dp3 = new ScannerItemProperty(
                getString(R.string.scannerdetails_activity_malware), 0);
        ScannerItemProperty dp4 = new ScannerItemProperty(
                getString(R.string.scannerdetails_activity_clipboard), 1);
        data = new ArrayList<ScannerItemProperty>();

        data.add(dp1);
        // Added out of declaration order, malware before spyware; the clipboard row still ends at
        // index 3.
        data.add(dp3);
        data.add(dp2);
        data.add(dp4);
		/*-- Create Adapter --*/
        adapter = new ScannerItemListAdapter(this, data);
		/*-- BroadcastReceiver that sets up the list once loading has finished --*/
        IntentFilter filter = new IntentFilter(GlobalVariables.ACTION_LOAD_FINISH);
        loadFinish = new LoadFinishReceiver();
        // The broadcast is sent right after registering, so the list is wired up when the
        // broadcast is delivered rather than directly here.
        registerReceiver(loadFinish, filter);
        sendBroadcast(new Intent(GlobalVariables.ACTION_LOAD_FINISH));
        loadInitialData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharDatabase.isAdRemoved()) ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Any exception from unregistering is ignored, which covers the EXIT path where nothing
        // was registered. The field is then cleared.
        super.onStop();
        try {
            unregisterReceiver(loadFinish);
        } catch (Exception e) {
        }
        loadFinish = null;
    }

    /**
     * onReceive attaches the adapter and the click listener, then marks all rows checked.
     */
    private class LoadFinishReceiver extends BroadcastReceiver {

        class ItemClickListener implements ListView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                dp = data.get(position);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener());
            CheckSelection();
        }

    }

    class AdSetupRunnable implements Runnable {

        @Override
        public void run() {
        	/*-- Display AD --*/
            if (!SharDatabase.isAdRemoved()) processADMOB();
        }
    }

    class PostLoadDataRunnable implements Runnable {

        @Override
        public void run() {
            handler.post(handlerForLoadingData);
        }
    }

    /**
     * Same deferral as ScannerActivity: a short-lived thread posts the ad setup to the main
     * handler, so it runs after onCreate.
     */
    public void loadInitialData() {
        try {
            new Thread(new PostLoadDataRunnable()).start();
        } catch (Exception e) {
        }

    }

    private Runnable handlerForLoadingData = new AdSetupRunnable();
}
