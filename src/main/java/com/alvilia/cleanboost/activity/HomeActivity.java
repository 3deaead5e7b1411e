/*
 * Shows a dashboard of RAM, storage and battery use with a one-tap boost, plus banner and
 * interstitial ads. On create it stores the total RAM on first run, fills the storage gauge once,
 * and posts LoadDataRunnable to the main handler, which creates the progress handler, draws RAM
 * and loads ads. While resumed, a timer refreshes RAM every second after a 10 second delay and a
 * battery receiver updates the battery gauge; both are torn down in onPause. A boost kills
 * processes on a worker thread, sends progress messages, then posts BoostEndRunnable to the main
 * thread to report the change and re-enable the button.
 */
package com.alvilia.cleanboost.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fteambk.waveloadingview.WaveLoadingView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.CommonKill;
import com.alvilia.cleanboost.utility.DeviceMemory;
import com.alvilia.cleanboost.utility.SDCardInfo;
import com.alvilia.cleanboost.utility.StorageUtil;
import com.alvilia.cleanboost.utility.StrUtil;
import com.alvilia.cleanboost.utility.Utility;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends ActionBarAppActivity {

    private AdView adView;

    private InterstitialAd mInterstitialAd;

    /**
     * Toggles after each boost that reaches the ad branch, so the interstitial is attempted only
     * on every other boost.
     */
    boolean interstitialShown = false;

    DonutProgress ramProgress;

    WaveLoadingView storageWaveView;

    DonutProgress batteryProgress;

    DonutProgress storageProgress;

    TextView ramText = null;

    TextView storageText;

    Handler mainHandler = null;

    Handler progressHandler = null;

    ImageButton boostButton;

    /**
     * Free-memory percentages from getRAMPercentage, taken before and after a boost; their
     * difference is the gain shown in the toast.
     */
    int ramPercentageBefore = 0;

    int ramPercentageAfter = 0;

    private BroadcastReceiver batteryInfoReceiver;

    Dialog rateDialog;

    Button okButton;

    Button cancelButton;

    /**
     * Recreated in each onResume and discarded in onPause, since a cancelled Timer cannot be
     * scheduled again.
     */
    private MyTimerTask myTask = null;

    private Timer myTimer = null;

    /**
     * Both runnables are posted to mainHandler so their UI work runs on the main thread, not on
     * the worker threads that post them.
     */
    private Runnable handlerForLoadingData = new LoadDataRunnable();

    private Runnable handlerForEndBoosting = new BoostEndRunnable();

    private void boostNow() {
        // The baseline is read on the main thread before the worker starts, so it reflects memory
        // before any process is killed.
        ramPercentageBefore = getRAMPercentage();
        ramProgress.invalidate();
        try {
            // The kill and the progress loop sleep, so they run off the main thread; BoostRunnable
            // needs progressHandler, which LoadDataRunnable sets.
            Thread t = new Thread(new BoostRunnable());
            t.start();
        } catch (Exception e) {
        }
    }

    private void calculateRAM() {
        try {
            // Used memory is total minus available; e.g. total 3000 and available 1000 give used
            // 2000, 200000 / 3000 = 66.67, truncated to 66, plus one gives 67. Any exception is
            // swallowed, so the gauges keep their previous values.
            float availableMem = Utility.GetMemory();
            float maxMem = StrUtil.parseInt(SharDatabase.GetTotalMemory());
            int currentRAMPercentage = (int) ((int) (100.0F * (maxMem - availableMem)) / maxMem) + 1;
            String memAvailable = DeviceMemory.formatSize(maxMem - availableMem,
                    false);
            ramText.setText(memAvailable + " / "
                    + DeviceMemory.formatSize(maxMem, false));
            ramProgress.setProgress(currentRAMPercentage);

            storageWaveView.setProgressValue(currentRAMPercentage);
        } catch (Exception e) {
        }
    }

    private void fillData() {
        long total;
        long free;
        String textStorage = "";
        SDCardInfo sdCardInfo = StorageUtil.getSDCardInfo();
        SDCardInfo systemSpaceInfo = StorageUtil.getSystemSpaceInfo(this);
        // Without an SD card only internal space counts; otherwise both volumes are summed into
        // one figure.
        if (sdCardInfo != null) {
            free = sdCardInfo.free + systemSpaceInfo.free;
            total = sdCardInfo.total + systemSpaceInfo.total;
        } else {
            free = systemSpaceInfo.free;
            total = systemSpaceInfo.total;
        }

        long sum = total - free;

        // E.g. total 32 and free 8 give used 24 and 75 percent. If total and free are both zero
        // the division yields NaN, which the int cast turns into 0.
        double usedPercent = (double) sum / (double) total * 100;

        textStorage += StorageUtil.convertStorage(sum) + "/" + StorageUtil.convertStorage(total);

        storageText.setText(textStorage);

        storageProgress.setProgress((int) usedPercent);

    }

    private int getRAMPercentage() {
        float availableMem = Utility.GetMemory();
        float maxMem = StrUtil.parseInt(SharDatabase.GetTotalMemory());
        // Returns the share of memory that is free, not used: available 1500 of 3000 gives 150000
        // / 3000 = 50.
        int percentage = (int) (availableMem * 100);
        return (int) (percentage / maxMem);
    }


    private void processADMOB() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // When an interstitial is closed, a new one is requested, so one is ready for the next
        // show.
        mInterstitialAd.setAdListener(new AdCloseListener());
        requestNewInterstitial();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is loaded first and then hidden when there is no network.
        if (!Utility.isNetworkAvailable(this)) {
            adView.setVisibility(View.GONE);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void startTimer() {
        // TimerTask runs on the timer's own thread, so each tick posts to this main-thread handler
        // rather than touching views.
        mainHandler = new Handler();
        myTask = new MyTimerTask();
        myTimer = new Timer();
        // First run after 10 seconds, then once per second until stopTimer.
        myTimer.schedule(myTask, 10000, 1000);
    }

    private void stopTimer() {
        try {
            if (myTimer != null) {
                // Cancel and purge drop pending runs; the fields are nulled so a repeated call
                // does nothing and startTimer builds new objects.
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }

            if (myTask != null) {
                myTask.cancel();
                myTask = null;
            }
        } catch (Exception e) {
        }
    }

    public void AlertOnExit() {
        rateDialog = new Dialog(HomeActivity.this, R.style.FullHeightDialog);
        rateDialog.setContentView(R.layout.ui_rateus);
        rateDialog.setCancelable(true);

        okButton = (Button) rateDialog.findViewById(R.id.btn_alertrate_ok);
        cancelButton = (Button) rateDialog
                .findViewById(R.id.btn_alertrate_cancel);

        // Rating dismisses only the dialog and leaves the activity open, while the cancel button
        // also finishes it.
        okButton.setOnClickListener(new RateClickListener());
        cancelButton.setOnClickListener(new ExitClickListener());

        rateDialog.show();
    }

    public void Refresh() {
        try {
            // The thread only posts LoadDataRunnable back to mainHandler, so the loading itself
            // runs on the main thread.
            Thread t = new Thread(new RefreshRunnable());
            t.start();
        } catch (Exception e) {
        }
    }


    public void junkClean(View view) {
        startActivity(new Intent(this, JunkCleanActivity.class));
    }

    public void memoryClean(View view) {
        startActivity(new Intent(this, PhoneBoostActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The ad is shown only if LoadDataRunnable has created it within these 15 seconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The interstitial is only created when ads are not removed
                if (mInterstitialAd != null) {
                    mInterstitialAd.show();
                }
            }

        }, 15000); // 15 seconds

        Fabric.with(this, new Crashlytics());

        // finish() does not return early, so the rest of onCreate still runs before the activity
        // closes.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
        SharDatabase.openDataBase(this);
        // On first run the total RAM is saved as a string; later RAM math parses it back as the
        // divisor.
        if (!SharDatabase.getFirstRun()) {
            SharDatabase.createDataBase();
            try {
                SharDatabase.SetTotalMemory(""+ Utility.totalRAM());
            } catch (Exception e) {
            }
            SharDatabase.setFirstRun(true);
        }

        mainHandler = new Handler();
        ramText = (TextView) findViewById(R.id.tvRam);
        ramProgress = (DonutProgress) findViewById(R.id.radial_view);
        storageWaveView =(WaveLoadingView) findViewById(R.id.waveViewStorage);
        batteryProgress = (DonutProgress) findViewById(R.id.battery_view);
        storageProgress = (DonutProgress) findViewById(R.id.storage_view);
        boostButton = (ImageButton) findViewById(R.id.btn_boost);

        storageText = (TextView) findViewById(R.id.tvstorage);

        boostButton.setOnClickListener(new BoostClickListener());

        // Only created here; it is registered in onResume and unregistered in onPause.
        batteryInfoReceiver = new BatteryBcReceiver();

        fillData();
        Refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Once the user has pressed the rate button, back exits directly; otherwise the
                // rate dialog is shown. Either way the key is consumed.
                if (SharDatabase.getRateButtonClick()) {
                    finish();
                } else {
                    AlertOnExit();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Consume the menu key
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
        try {
            // unregisterReceiver throws if the receiver was not registered, and that exception is
            // swallowed here.
            if (batteryInfoReceiver != null) {
                unregisterReceiver(batteryInfoReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
        // ACTION_BATTERY_CHANGED is sticky, so the gauge gets the current level right after
        // registration instead of waiting for a change.
        registerReceiver(batteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // This check hides the banner on every resume, since processADMOB may have made it
        // visible.
        if (SharDatabase.isAdRemoved()) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }


    public void startBattery(View view) {
        launchBatteryBooster(view);
    }

    public void startClean(View view) {
        Intent intent = new Intent(this, CacheActivity.class);
        startActivity(intent);
    }

    public void startScan(View view) {
        Intent intent = new Intent(this, MemoryClearActivity.class);
        startActivity(intent);
    }

    class AdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    }

    class RefreshRunnable implements Runnable {
        public void run() {
            mainHandler.post(handlerForLoadingData);
        }
    }

    class BoostRunnable implements Runnable {
        public void run() {
            CommonKill.GetRunningProcessesAndKill(true);
            System.gc();
            ramPercentageAfter = getRAMPercentage();
            // Sends one message per value from 0 up to the new free percentage, 30 ms apart; e.g.
            // 40 percent gives 41 messages over about 1.2 seconds.
            for (int i = 0; i <= ramPercentageAfter; i++) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putSerializable("dpObject", i);
                msg.setData(b);
                progressHandler.sendMessage(msg);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
            // Posted only after the loop, so the summary appears once the progress messages have
            // been sent.
            mainHandler.post(handlerForEndBoosting);
        }
    }

    class BoostEndRunnable implements Runnable {
        public void run() {
            calculateRAM();
            ramProgress.invalidate();
            // A positive difference means the share of free memory grew, e.g. 35 before and 42
            // after give a 7% gain; zero or negative shows the already-good message.
            int result = ramPercentageAfter - ramPercentageBefore;
            if (result > 0) {
                Toast.makeText(
                        HomeActivity.this,
                        getString(R.string.home_activity_memoryboost) + ": " + String.valueOf(result) + "%",
                        Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(HomeActivity.this,
                        getString(R.string.home_activity_memoryisalreadygood), Toast.LENGTH_SHORT).show();
            Utility.vibratePhone();
            // Re-enabled only here, which pairs with the disabling in BoostClickListener so boosts
            // cannot overlap.
            boostButton.setEnabled(true);
            if (!SharDatabase.isAdRemoved()) {
                // Show the interstitial on every other boost
                if (interstitialShown) {
                    interstitialShown = false;
                } else {
                    // The flag is set to true even when no ad was loaded, so the next boost skips
                    // the ad.
                    if (mInterstitialAd.isLoaded()) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mInterstitialAd.show();
                            }

                        }, 2000); // 2 seconds
                    }
                    interstitialShown = true;
                }
            }
        }
    }

    class LoadDataRunnable implements Runnable {
        public void run() {
            // This handler's handleMessage only calls the base class, so boost progress messages
            // update no view.
            progressHandler = new ProgressHandler();
            calculateRAM();

            if (!SharDatabase.isAdRemoved()) {
                processADMOB();
            }

        }

        class ProgressHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }
    }

    class MyTimerTask extends TimerTask {
        public void run() {
            // Runs on the timer thread; each tick posts a fresh runnable to the main thread.
            mainHandler.post(new UpdateRamRunnable());
        }

        class UpdateRamRunnable implements Runnable {
            public void run() {
                calculateRAM();
                ramProgress.invalidate();
            }
        }
    }

    class RateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Utility.rateApp(HomeActivity.this);
            rateDialog.dismiss();
        }
    }

    class ExitClickListener implements View.OnClickListener {
        public void onClick(View v) {
            rateDialog.dismiss();
            finish();
        }
    }

    class BoostClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Disabled before boostNow so repeated taps cannot start a second boost thread.
            boostButton.setEnabled(false);
            boostNow();
        }
    }

    class BatteryBcReceiver extends BroadcastReceiver {
        public void onReceive(Context ctx, Intent intent) {
            // A missing level extra reads as 0, and out-of-range values are clamped to 0..100; the
            // raw level is used as the percentage with no scale applied.
            int level = intent.getIntExtra("level", 0);
            if (level > 100) level = 100;
            if (level < 0) level = 0;

            batteryProgress.setProgress(level);
        }
    }
}
