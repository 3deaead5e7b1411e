/*
 * Lists running non-system processes so the user can tick some and free their memory, with a
 * banner ad and an interstitial around it. onCreate binds CoreService, and once the binder arrives
 * this activity registers itself as the service's listener and starts a scan. The scan callbacks
 * then drive the progress bar and refill the shared processes list that ClearMemoryAdapter shows.
 * Allmemory holds the running total, which the clear button lowers as it kills ticked processes
 * through the same service. The listener must be set before scanRunProcess is called, or the scan
 * results would not reach this activity.
 */
package com.alvilia.cleanboost.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.adapter.ClearMemoryAdapter;
import com.alvilia.cleanboost.model.AppProcessInfo;
import com.alvilia.cleanboost.service.CoreService;
import com.alvilia.cleanboost.utility.StorageSize;
import com.alvilia.cleanboost.utility.StorageUtil;
import com.alvilia.cleanboost.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class MemoryClearActivity extends Activity implements CoreService.OnPeocessActionListener {
    /**
     * Sum of memory of the listed non-system processes from the last scan, lowered by each clear;
     * it is reset to zero at the start of every onScanCompleted.
     */
    public long Allmemory;
    /**
     * The same list object is handed to ClearMemoryAdapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    List<AppProcessInfo> processes = new ArrayList<>();
    ClearMemoryAdapter adapter;
    ListView listView;
    View progressBar;
    TextView progressText;
    LinearLayout bottomLayout;
    Button clearButton;
    private static final int INITIAL_DELAY_MILLIS = 300;

    private CoreService mCoreService;
    Context context;
    TextView selectedText;
    TextView suggestMemoryText;
    TextView suffixText;
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is CoreService's own ProcessServiceBinder, which hands back the service
            // instance.
            mCoreService = ((CoreService.ProcessServiceBinder) iBinder).getService();
            mCoreService.setOnActionListener(MemoryClearActivity.this);
            // The scan callbacks (onScanStarted, onScanProgressUpdated, onScanCompleted) arrive
            // through the listener set on the line above.
            mCoreService.scanRunProcess();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mCoreService.setOnActionListener(null);
            mCoreService = null;
        }
    };

    /**
     * Loads the banner and the first interstitial. Without a network the banner is hidden, but its
     * load request has already been sent.
     */
    private void processADMOB() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new InterstitialCloseListener());
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        requestNewInterstitial();
        if(!Utility.isNetworkAvailable(this)){
            adView.setVisibility(View.GONE);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Asks for a fresh interstitial each time one is closed, so the next onClickClear has an ad to
     * show.
     */
    class InterstitialCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    }

    private void showProgressBar(boolean show) {

        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // The fade-out starts before the view goes GONE, so it plays once.
            progressBar.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCleanCompleted(Context context, long accessibleMemory) {

    }

    @Override
    public void onCleanStarted(Context context) {

    }

    /**
     * Kills every ticked process and drops it from the list. The total is reduced by the freed
     * amount. While some memory remains the selection labels are refreshed, else every label.
     */
    public void onClickClear(View view) {
        long selectedMemory = 0;
        // Walks from the end so each removal only shifts rows already visited. Example: with
        // ticked rows [A, B], removing B at index 1 first leaves A at index 0 unchanged.
        for (int index = processes.size() - 1; index >= 0; index--) {
            if (processes.get(index).checked) {
                selectedMemory += processes.get(index).memory;
                mCoreService.killBackgroundProcesses(processes.get(index).processName);
                processes.remove(processes.get(index));
                adapter.notifyDataSetChanged();
            }
        }
        // Allmemory loses only what was freed now; the refresh below picks labels by whether any
        // of it remains.
        Allmemory -= selectedMemory;
        Toast.makeText(context, "Total clean-up "+ StorageUtil.convertStorage(selectedMemory) + " RAM",  Toast.LENGTH_LONG).show();
        if(Allmemory >0){
            refreshUnselect();
        } else {
            refreshTextCounter();
        }

        mInterstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_clean);
        context = this;
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lin);
        listView = (ListView) findViewById(R.id.listview);
        progressBar = findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        clearButton = (Button) findViewById(R.id.clear_button);
        selectedText = (TextView) findViewById(R.id.tv_selected);
        suggestMemoryText = (TextView) findViewById(R.id.tv_suggest_memory);
        suffixText = (TextView) findViewById(R.id.tv_suffix);
        adView = (AdView) findViewById(R.id.adView);
        adapter = new ClearMemoryAdapter(this, processes);

        listView.setAdapter(adapter);
        // BIND_AUTO_CREATE starts CoreService if needed. Scanning begins only in
        // onServiceConnected.
        bindService(new Intent(this, CoreService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        processADMOB();
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService call in onCreate. Unbinding does not call
        // onServiceDisconnected, so the listener is dropped here.
        if (mCoreService != null) {
            mCoreService.setOnActionListener(null);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from scratch, so a repeated scan never doubles entries or the total.
     */
    @Override
    public void onScanCompleted(Context context, List<AppProcessInfo> apps) {
        processes.clear();
        Allmemory = 0;
        for (AppProcessInfo ps : apps) {
            // System processes are left out of both the list and Allmemory.
            if (!ps.isSystem) {
                processes.add(ps);
                Allmemory += ps.memory;
            }
        }

        refreshTextCounter();

        adapter.notifyDataSetChanged();
        showProgressBar(false);
        // The bottom bar with the clear button is shown only when there is at least one process to
        // clear.
        if (processes.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScanProgressUpdated(Context context, int current, int max) {
        progressText.setText(getString(R.string.scanning_m_of_n, current, max));
    }

    @Override
    public void onScanStarted(Context context) {
        progressText.setText(R.string.scanning);
        showProgressBar(true);
    }

    /**
     * Shows Allmemory in the unit chosen by StorageUtil, rounded to two decimals. Example: value
     * 123.456 gives Math.round(12345.6) = 12346, so 123.46.
     */
    public void refreshTextCounter() {
        StorageSize minimumUnitFormat = StorageUtil.convertStorageSize(Allmemory);
        double size = Math.round(minimumUnitFormat.value * 100) / 100.0;
        clearButton.setText(getResources().getString(R.string.app_memory_clean) + " (" + size + " " + minimumUnitFormat.suffix + ")");
        suggestMemoryText.setText(size+"");
        suffixText.setText(minimumUnitFormat.suffix);
        selectedText.setText(getString(R.string.home_activity_selected) + size + " " + minimumUnitFormat.suffix);
    }

    public void refreshUnselect(){
        long sum = 0;
        long unselectedMemory =0;
        for (int index = processes.size() - 1; index >= 0; index--){
            sum += processes.get(index).memory;
        }
        for (int index = processes.size() - 1; index >= 0; index--) {
            if (!processes.get(index).checked) {
                unselectedMemory += processes.get(index).memory;
            }
        }
        // Ticked memory is the total minus the unticked part. Example: rows of 100, 150 and 50
        // with only the 50 unticked give 300 - 50 = 250.
        long selectedMemory = sum - unselectedMemory;
        StorageSize minimumUnitFormat = StorageUtil.convertStorageSize(selectedMemory);
        double size = Math.round(minimumUnitFormat.value * 100) / 100.0;
        clearButton.setText(getResources().getString(R.string.app_memory_clean) + " (" + size + " " + minimumUnitFormat.suffix + ")");
        selectedText.setText(getString(R.string.home_activity_selected) + size + " " + minimumUnitFormat.suffix);
    }
}
