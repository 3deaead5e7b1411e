/*
 * Frees memory by killing chosen running apps, then removes their rows one by one with an
 * animation. The list comes from Utility.getRunningApplications, and every app starts chosen.
 * totalBoost tracks the chosen size as checkboxes change and is copied into RemoveAnimationAsync
 * when a removal starts. On API 18 and up the removal first needs accessibility to be on, and on M
 * and up overlay permission too; otherwise a bottom sheet offers to enable it or go on anyway.
 * When the animation ends the boost time is saved, so a reopen within 100 seconds shows the
 * boosted layout, and either the interstitial is shown or the activity finishes.
 */
package com.alvilia.cleanboost.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.adapter.ApplicationsAdapter;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.model.Application;
import com.alvilia.cleanboost.utility.SharedPreferencesUtils;
import com.alvilia.cleanboost.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

public class PhoneBoostActivity extends ActionBarAppActivity implements View.OnClickListener {

    View boostLayout;
    TextView boostText;
    TextView runningCountText;
    TextView freeableText;
    TextView memoryBoostText;
    TextView mbText;
    /**
     * Set and cleared only by BoosterServiceConnect's callbacks.
     */
    boolean serviceBound = false;
    private ApplicationsAdapter adapter;
    public List<Application> listRunningApplications;
    RecyclerView appList;
    /**
     * Byte size of the chosen apps. It starts as the sum of all apps, since all start chosen.
     */
    private int totalBoost;
    protected InterstitialAd interstitialAd;
    /**
     * Set when the interstitial fails to load, so onRemovalFinished finishes at once instead of
     * waiting for an ad.
     */
    protected boolean adLoadFailed;
    /**
     * Reset to false in onCreate and read by showInterstitialAds as a gate.
     */
    private boolean mIsShowAds;
    private AdView adView;

    private ServiceConnection serviceConnection = new BoosterServiceConnect();

    private void initView() {
        long lastBoostTime = SharedPreferencesUtils.getLastBoostTime();
        // A boost within the last 100 seconds shows the "boosted" state instead of the list
        boolean boosted = System.currentTimeMillis() - lastBoostTime < 100000;
        View viewBoosted = findViewById(R.id.layout_boosted);
        View viewBoost = findViewById(R.id.layout_boost);
        if (boosted) {
            viewBoost.setVisibility(View.GONE);
            viewBoosted.setVisibility(View.VISIBLE);
        } else {
            viewBoost.setVisibility(View.VISIBLE);
            viewBoosted.setVisibility(View.GONE);

            int sum = 0;
            for (Application app : listRunningApplications) {
                sum += app.getSize();
                // Every app starts chosen, so the starting totalBoost equals the full sum.
                app.setChoose(true);
            }

            String memoryRunning = Formatter.formatShortFileSize(this, sum);

            // Takes the last two characters as the unit and the rest as the number. Example: "512
            // MB" becomes "MB" and "512 ". This relies on a two-letter unit.
            String mb = memoryRunning.substring(memoryRunning.length() - 2);
            String memoryNumber = memoryRunning.substring(0, memoryRunning.length() - 2);

            mbText.setText(mb);
            memoryBoostText.setText(memoryNumber);
            runningCountText.setText(listRunningApplications.size() + " " + getResources().getString(R.string.apps_running));
            appList.setLayoutManager(new LinearLayoutManager(this));
            appList.setHasFixedSize(true);
            adapter = new ApplicationsAdapter(this, listRunningApplications);
            appList.setAdapter(adapter);
            totalBoost = sum;
            updateBoostView();

            adapter.setOnItemClickListener(new OnItemBoostClick());
            boostLayout.setOnClickListener(this);
            appList.setItemAnimator(new SlideInRightAnimator());
            appList.getItemAnimator().setRemoveDuration(300);

            // interstitialAd is null when onCreate saw no network. Closing the ad finishes this
            // activity; a failed load only sets adLoadFailed.
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adLoadFailed = true;
                    }
                });
            }
            loadBannerAd();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The boost button is hidden while nothing is chosen, so onClick cannot start a removal for
     * zero apps.
     */
    private void updateBoostView() {
        if (totalBoost != 0) {
            boostText.setText(getResources().getString(R.string.boost) +" "+Formatter.formatShortFileSize(this, totalBoost));
            boostLayout.setVisibility(View.VISIBLE);

        } else {
            boostText.setText(getResources().getString(R.string.boost) +" "+Formatter.formatShortFileSize(this, totalBoost));
            boostLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The banner shows only with a network; a load is requested in both branches.
     */
    protected void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        if (Utility.isNetworkAvailable(this)) {
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } else {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.framelayout_boost) {
            List<Application> listItemSelected = new ArrayList<Application>();

            // Processes are killed before any permission check. If overlay permission is missing,
            // the kills have happened but the rows stay until the next tap.
            for (Application app : listRunningApplications) {
                if (app.isChoose()) {
                    Utility.killBackgroundProcesses(this, app.getPackageName());
                    listItemSelected.add(app);
                }
            }
            // Below API 18 the accessibility and overlay checks are skipped and the animation runs
            // at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                RemoveAnimationAsync mRemoveTask = new RemoveAnimationAsync();
                mRemoveTask.execute(listRunningApplications.size());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        return;
                    }
                }
                // With accessibility on, removal starts right away; otherwise the bottom sheet
                // lets the user enable it or go on without it.
                if(Utility.isAccessibilitySettingsOn(this)) {
                    RemoveAnimationAsync mRemoveTask = new RemoveAnimationAsync();
                    mRemoveTask.execute(listRunningApplications.size());
                }else {
                    BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
                    // pass layout in setContentView
                    mBottomSheetDialog.setContentView(R.layout.accessibility_dialog);
                    TextView tvDescriptoin = (TextView) mBottomSheetDialog.findViewById(R.id.tv_decription);
                    TextView btnNotNow = (TextView) mBottomSheetDialog.findViewById(R.id.btn_not_now);
                    TextView btnEnable = (TextView) mBottomSheetDialog.findViewById(R.id.btn_enable);
                    btnEnable.setOnClickListener(new OnClickEnable(mBottomSheetDialog));
                    btnNotNow.setOnClickListener(new OnclickRemoveApp(mBottomSheetDialog, listItemSelected));
                    mBottomSheetDialog.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_boost);
        boostText = (TextView) findViewById(R.id.tv_boost);
        runningCountText = (TextView) findViewById(R.id.tv_count_running_app);
        freeableText = (TextView) findViewById(R.id.tv_freeable);
        mbText = (TextView) findViewById(R.id.tv_mb);
        memoryBoostText = (TextView) findViewById(R.id.tv_memory_boost);
        boostLayout = findViewById(R.id.framelayout_boost);
        appList = (RecyclerView) findViewById(R.id.rv_application);
        mIsShowAds = false;
        if (Utility.isNetworkAvailable(this)) {
            // The interstitial exists only if a network was seen here; later code null-checks it.
            interstitialAd = new InterstitialAd(PhoneBoostActivity.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            requestNewInterstitial();
        }
        // Must be filled before initView, which reads and chooses every entry.
        listRunningApplications = Utility.getRunningApplications(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the loaded interstitial after 2000 ms. If it is not loaded, nothing is shown and the
     * activity stays open.
     */
    public void showInterstitialAds() {
        if (interstitialAd != null && !mIsShowAds) {
            if (interstitialAd.isLoaded()) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                }, 2000);

            }
        }
    }

    /**
     * Removes every row from the bottom up: doInBackground publishes indices size-1 down to 0, 300
     * ms apart, and onProgressUpdate removes each row on the UI thread.
     */
    private class RemoveAnimationAsync extends AsyncTask<Integer, Integer, Integer> {

        private int total;

        public RemoveAnimationAsync() {
            // Takes totalBoost at construction; later checkbox changes do not reach a running
            // task.
            this.total = totalBoost;
        }

        /**
         * The boost button lets go of its listener, so a tap while the rows go starts no second
         * task on the emptied list.
         */
        @Override
        protected void onPreExecute() {
            boostLayout.setOnClickListener(null);
        }

        protected Integer runRemovalAnimation(Integer... params) {

            Integer totalExecute = params[0];

            // Descending indices keep each published position valid after the rows below it are
            // gone. Example: size 3 publishes 2, 1, then 0.
            for (int i = totalExecute - 1; i >= 0; i--) {
                try {
                    publishProgress(i);
                    // 300 ms matches the remove duration set on the item animator in initView.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return runRemovalAnimation(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onRemovalFinished(result);
        }

        protected void onRemovalFinished(Integer result) {
            // The saved time drives the 100-second boosted check in initView.
            SharedPreferencesUtils.setLastBoostTime(System.currentTimeMillis());
            if (Utility.isNetworkAvailable(PhoneBoostActivity.this)) {
                // With a network, a failed ad ends the screen here; otherwise the ad's onAdClosed
                // finishes it.
                if (adLoadFailed) {
                    finish();
                } else {
                    showInterstitialAds();
                }
            } else {
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            updateRemovedItem(params);
        }

        /**
         * Runs on the UI thread. The size of a chosen app is read before its row is removed, and
         * the descending order keeps IdRemove in range. The rest is split into number and unit as
         * in initView.
         */
        protected void updateRemovedItem(Integer... params) {
            int IdRemove = params[0];
            if (listRunningApplications.get(IdRemove).isChoose()) {
                total -= listRunningApplications.get(IdRemove).getSize();
            }
            String memoryLeft = Formatter.formatShortFileSize(PhoneBoostActivity.this, total);
            memoryBoostText.setText(memoryLeft.substring(0, memoryLeft.length() - 2));
            mbText.setText(memoryLeft.substring(memoryLeft.length() - 2));
            boostText.setText(getResources().getString(R.string.boost) +" "+memoryLeft);
            // The count is read before the row is removed, so it includes the row being removed.
            // Example: 3 rows show "3" on the first update.
            runningCountText.setText(listRunningApplications.size() + " " + getResources().getString(R.string.apps_running));
            listRunningApplications.remove(IdRemove);
            adapter.notifyItemRemoved(IdRemove);
        }
    }

    /**
     * Only mirrors the connection state in serviceBound; it does nothing with the binder.
     */
    class BoosterServiceConnect implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    }

    class OnItemBoostClick implements ApplicationsAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            // The click target is the row's CheckBox, and its state after the tap decides whether
            // the app's size is added to or taken from totalBoost.
            CheckBox cb = (CheckBox) view;
            if (cb.isChecked()) {
                cb.setChecked(true);
                listRunningApplications.get(position).setChoose(true);
                totalBoost += listRunningApplications.get(position).getSize();
            } else {
                cb.setChecked(false);
                listRunningApplications.get(position).setChoose(false);
                totalBoost -= listRunningApplications.get(position).getSize();
            }
            updateBoostView();
        }
    }

    /**
     * Opens accessibility settings, then shows a guide dialog as a TYPE_SYSTEM_ALERT window over
     * them. That window type needs the overlay permission checked in onClick on M and up.
     */
    class OnClickEnable implements View.OnClickListener{
        final Dialog dialog;
        OnClickEnable(Dialog mBottomSheetDialog) {
            dialog = mBottomSheetDialog;
        }
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Dialog dialog1 = new Dialog(PhoneBoostActivity.this);
            dialog1.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.dialog_guide_accessibility);
            dialog1.show();
        }
    }

    /**
     * "Not now" goes on without accessibility: the chosen apps were already killed in onClick, and
     * the removal animates out every row.
     */
    class OnclickRemoveApp implements View.OnClickListener {
        final Dialog dialog;
        final List apps;

        OnclickRemoveApp(Dialog mBottomSheetDialog, List listItemSelected) {
            dialog = mBottomSheetDialog;
            apps = listItemSelected;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            RemoveAnimationAsync mRemoveTask = new RemoveAnimationAsync();
            mRemoveTask.execute(listRunningApplications.size());
        }
    }
}
