package com.alvilia.cleanboost.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.todddavies.components.progressbar.ProgressWheel;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.CacheHoldingObject;
import com.alvilia.cleanboost.utility.CommonKill;
import com.alvilia.cleanboost.utility.DeviceMemory;
import com.alvilia.cleanboost.utility.Utility;

import java.lang.reflect.Method;
import java.util.List;

public class CacheActivity extends ActionBarAppActivity {
	// Defining Variables
	private Handler handler = null;
	private ProgressWheel prgWheel;
	private TextView tvRomInfo, tvStatus;
	private ImageButton btn_Clean;
	private List<PackageInfo> packs;
	private long lngTotalCacheMemory = 0;
	private String strLastPackage = "";
	private boolean isJunkFound = false;
	private boolean isCancel = false;
	private boolean isScanning = false;
	private Thread tClean = null;
	private Handler hanUpdatelist;
	private Button btnContinue, btnStop;
	private Dialog altDialogRate;

	// Defining Runnable Interfaces
	private Runnable handlerForLoadingData = new InitialLoadRunnable();
	private View.OnClickListener btnCleanListener = new CleanButtonListener();
	private Runnable handlerForScanningCaches = new ProcessScanRunnable();
	private Runnable handlerForEndOfSearching = new ScanFinishedRunnable();
	private Runnable handlerForInterruptScanning = new ScanStoppedRunnable();

	// ADMOB
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	boolean skipNextAd = false;

	// UI part
	private void calculateROM() {
		try {
			float romAvailable = DeviceMemory.getAvailableInternalMemorySize();
			float romTotal = DeviceMemory.getTotalInternalMemorySize();

			float percentUsed = 0.00f;

			// Float division: sizes in KB pass 10^7 on most phones, where their text form turns
			// to "1.2E7" and parsing it back keeps only the "1".
			percentUsed = ((romTotal - romAvailable) * 100)
					/ romTotal;
			// Keeps the percentage at 100 or below.
			percentUsed = (percentUsed > 100) ? 100 : percentUsed;

			// Show the memory formatted to MB, GB or KB as appropriate
			String formatAvaiable = DeviceMemory.formatSize(romAvailable, true);
			String formatTotal = DeviceMemory.formatSize(romTotal, true);

			tvRomInfo.setText(getString(R.string.home_activity_free) + ": "
					+ formatAvaiable + " / " + formatTotal);
			// The wheel runs 0 to 361. The percentage is cut to int before scaling, so 50% gives
			// 50 * 361 / 100 = 180.
			prgWheel.setProgress(((int) percentUsed * 361) / 100);
			prgWheel.setText(((int) percentUsed) + "%");
		} catch (Exception err) {

		}
	}

	// Admob processing
	private void processADMOB() {
		// Setup Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {
			// Loads a new interstitial after each close, so one is ready for the next showAd.
			public void onAdClosed() {
				// Load the next interstitial.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		// The ad is still requested. It is only hidden while there is no network.
		if (!Utility.isNetworkAvailable(this)) {
			adView.setVisibility(View.GONE);
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows an ad on every second call. skipNextAd flips even when no ad is loaded, and the ad
	 * appears 2000 ms later.
	 */
	private void showAd() {
		// Show an ad every second time, if it has been loaded
		if (!SharDatabase.isAdRemoved()) {
			if (skipNextAd) {
				skipNextAd = false;
			} else {
				if (mInterstitialAd.isLoaded()) {
					Handler imageHandler = new Handler();
					imageHandler.postDelayed(new Runnable() {
						public void run() {
							mInterstitialAd.show();
						}
					}, 2000);
				}
				skipNextAd = true;
			}
		}
	}

	// Handlers
	private void updateUiFromThread() {
		// Created inside InitialLoadRunnable on the main thread, so its messages are handled on
		// the main looper.
		hanUpdatelist = new JunkStatusHandler();
	}

	// Junk file scanning codes
	public void scanPackageCaches() {
		lngTotalCacheMemory = 0;
		isJunkFound = false;

		PackageManager packageManager = getApplicationContext()
				.getPackageManager();

		packs = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
		// Throws on an empty package list. The last listed package's name marks the end of the
		// scan.
		PackageInfo packInfo = packs.get(packs.size() - 1);
		strLastPackage = packInfo.packageName;

		// Get Cache File
		Method getPackageSizeInfo = null;
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo packageInfo;
			try {
				if (isCancel) {
					handler.post(handlerForInterruptScanning);
					return;
				}
				packageInfo = packs.get(i);
			} catch (Exception err) {
				handler.post(handlerForEndOfSearching);
				return;
			}

			try {
				// Uses reflection to reach getPackageSizeInfo(String, IPackageStatsObserver). If
				// the lookup or call fails, that package is skipped without notice; when it is the
				// last one, no stats will mark the end, so the scan ends here.
				getPackageSizeInfo = packageManager.getClass().getMethod(
						"getPackageSizeInfo",
						new Class[] { String.class,
								IPackageStatsObserver.class });
				getPackageSizeInfo.invoke(packageManager,
						new Object[] { packageInfo.packageName,
								new PackageSizeObserver() });
			} catch (Exception err) {
				if (i == packs.size() - 1) {
					handler.post(handlerForEndOfSearching);
				}
			}
		}
	}

	/**
	 * These callbacks come from the package manager rather than from a UI event, so UI changes go
	 * through the main-thread handlers.
	 */
	class PackageSizeObserver extends IPackageStatsObserver.Stub {
		public void onGetStatsCompleted(PackageStats pStats,
				boolean succeeded) {
			try {
				if (isCancel) {
					handler.post(handlerForInterruptScanning);
				} else {
					float cacheSize = pStats.cacheSize / 1024f;
					// A long plus a float is cast back to long, so fractions of a KB are dropped.
					// For example, a 1536-byte cache adds 1.5, which becomes 1. Callbacks can come
					// on several binder threads at once, so the addition holds the activity's lock.
					synchronized (CacheActivity.this) {
						lngTotalCacheMemory += cacheSize;
					}

					// Update UI
					CacheHoldingObject sho = new CacheHoldingObject(
							lngTotalCacheMemory);
					Message msg = Message.obtain();

					Bundle b = new Bundle();
					b.putSerializable("dpObject", sho);
					msg.setData(b);

					hanUpdatelist.sendMessage(msg);

					// The scan finishes when the stats for that last package arrive (or when its
					// query fails), and the finish is posted after its progress message.
					if (strLastPackage.equals(pStats.packageName)) {
						handler.post(handlerForEndOfSearching);
					}
				}
			} catch (Exception err) {

			}
		}
	}

	// Load initial data
	public void loadInitialData() {
		try {
			// The loader thread only posts to the handler, so the initial load runs on the main
			// thread after onCreate returns.
			Thread threadLoad = new Thread(new LoadThreadRunnable());
			threadLoad.start();
		} catch (Exception err) {
			// Do nothing
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cache);

		// Close right away when asked to exit
		Intent act = getIntent();
		// finish() does not end onCreate, so the setup below still runs.
		if (act.getBooleanExtra("EXIT", false)) {
			finish();
		}

		SharDatabase.openDataBase(this);

		isJunkFound = false;
		handler = new Handler();

		// Get control id
		prgWheel = (ProgressWheel) findViewById(R.id.radial_view);
		tvRomInfo = (TextView) findViewById(R.id.tvRomInfo);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		btn_Clean = (ImageButton) findViewById(R.id.btn_clean);

		// Define event listeners
		btn_Clean.setOnClickListener(btnCleanListener);

		loadInitialData();
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Swallow the menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, msg);
		}
	}

	public void onPause() {
		super.onPause();

		// A pending cancel still refreshes the UI. Then the flags are reset so the next visit
		// starts idle.
		if (isCancel) {
			handler.post(handlerForInterruptScanning);
		}

		isCancel = false;
		isScanning = false;

		try {
			if (tClean != null) {
				tClean.interrupt();
				tClean = null;
			}
		} catch (Exception err) {
			// Do nothing
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the banner again on return once ads are removed.
		if (SharDatabase.isAdRemoved()) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
	}

	public void stopScanningAlert() {
		// Creating the custom alert dialog
		altDialogRate = new Dialog(this, R.style.FullHeightDialog);
		altDialogRate.setContentView(R.layout.ui_rateus);
		altDialogRate.setCancelable(true);

		// Set the custom specification
		TextView txtTitle = (TextView) altDialogRate
				.findViewById(R.id.lbl_rateus_title);
		txtTitle.setText(getString(R.string.scanner_cancel_scanning_title));

		// Set message content
		TextView text = (TextView) altDialogRate
				.findViewById(R.id.alert_txtdialog_t2);
		text.setText(getString(R.string.scanner_cancel_scanning_message));

		// Set btndialog
		btnContinue = (Button) altDialogRate.findViewById(R.id.btn_alertrate_ok);
		btnContinue.setText(getString(R.string.alert_dialog_box_message_continue));

		btnStop = (Button) altDialogRate.findViewById(R.id.btn_alertrate_cancel);
		btnStop.setText(getString(R.string.alert_dialog_box_message_stop));

		// Define event listeners
		btnContinue.setOnClickListener(new DismissDialogListener());

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCancel is set first so the scan loop and any later size callbacks turn to the
				// stopped state.
				isScanning = false;
				isCancel = true;

				try {
					tClean.interrupt();
					tClean = null;
				} catch (Exception err) {
				}

				handler.post(handlerForInterruptScanning);

				// Close popup
				altDialogRate.dismiss();
			}
		});
		altDialogRate.show();
	}

	class DismissDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			altDialogRate.dismiss();
		}
	}

	class CleanButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Three states. If junk was found, the tap cleans. If a scan is running, it asks to
			// stop. Otherwise it starts a scan.
			if (isJunkFound) {
				isJunkFound = false;
				isScanning = false;

				// Clear caches
				CommonKill.ClearAllCache();
				// Refresh the storage info
				calculateROM();

				Toast.makeText(
						CacheActivity.this,
						getString(R.string.cache_activity_spacerecovered)
								+ DeviceMemory.formatSize(lngTotalCacheMemory,
										true), Toast.LENGTH_LONG).show();

				tvStatus.setTextColor(Color.parseColor("#ffffff"));
				tvStatus.setText(getString(R.string.home_activity_free));
			} else if (isScanning) {
				stopScanningAlert();
			} else {
				isScanning = true;
				isCancel = false;

				prgWheel.startSpinning();

				try {
					// This thread only posts back to the handler, so scanPackageCaches and its
					// loop run on the main thread.
					tClean = new Thread(new ScanThreadRunnable());
					tClean.start();
				} catch (Exception Err) {
				}
			}
		}

		class ScanThreadRunnable implements Runnable {
			@Override
			public void run() {
				handler.post(handlerForScanningCaches);
			}
		}
	}

	class InitialLoadRunnable implements Runnable {
		public void run() {
			updateUiFromThread();
			calculateROM();

			if (!SharDatabase.isAdRemoved()) {
				// Init Admob
				processADMOB();
			}
		}
	}

	class ProcessScanRunnable implements Runnable {
		@Override
		public void run() {
			scanPackageCaches();
		}
	}

	class LoadThreadRunnable implements Runnable {
		public void run() {
			handler.post(handlerForLoadingData);
		}
	}

	class ScanFinishedRunnable implements Runnable {
		@Override
		public void run() {
			if (lngTotalCacheMemory > 0) {
				isJunkFound = true;
			} else {
				isJunkFound = false;
				tvStatus.setText(
						Html.fromHtml(" <font color='"
								+ getResources().getColor(
										R.color.skyblue_color)
								+ "'>"
								+ getString(R.string.cache_activity_phoneisclean)
								+ "</font>"), TextView.BufferType.SPANNABLE);
			}

			isScanning = false;
			prgWheel.stopSpinning();

			// Closes the stop dialog if it is still open when the scan ends.
			if (altDialogRate != null) {
				altDialogRate.dismiss();
			}

			calculateROM();
			showAd();
		}
	}

	class ScanStoppedRunnable implements Runnable {
		public void run() {
			prgWheel.stopSpinning();
			tvStatus.setText(getString(R.string.home_activity_free));

			calculateROM();
		}
	}

	class JunkStatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// While cancelled, every queued progress message posts the stopped runnable again.
			if (isCancel) {
				handler.post(handlerForInterruptScanning);
			} else {
				Bundle b = msg.getData();
				CacheHoldingObject dp = (CacheHoldingObject) b
						.getSerializable("dpObject");
				float totaljunk = dp.getCacheSize();

				// A zero total keeps the "searching" text until some cache is found.
				if (totaljunk != 0) {
					tvStatus.setText(
							getString(R.string.cache_activity_junkfound)
									+ DeviceMemory.formatSize(totaljunk, true),
							TextView.BufferType.SPANNABLE);
				} else {
					tvStatus.setText(getString(R.string.cache_activity_searchingjunk));
				}
			}
		}
	}
}
