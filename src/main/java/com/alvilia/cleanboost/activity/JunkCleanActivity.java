package com.alvilia.cleanboost.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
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
import com.alvilia.cleanboost.adapter.RublishMemoryAdapter;
import com.alvilia.cleanboost.model.CacheListItem;
import com.alvilia.cleanboost.service.CleanerService;
import com.alvilia.cleanboost.utility.StorageSize;
import com.alvilia.cleanboost.utility.StorageUtil;
import com.alvilia.cleanboost.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the activity where the user can view and clean app cache files.
 */
public class JunkCleanActivity extends Activity implements CleanerService.OnActionListener {

	/** Reference to the cleaner service. */
	private CleanerService mCleanerService;

	/** Whether a scan has already been performed or not. */
	private boolean mAlreadyScanned = false;

	/** The list view that displays the app cache items. */
	ListView listView;

	/** The text that is shown when there are no caches. */
	TextView emptyText;

	/** The progress bar that is shown while scanning caches. */
	View progressBar;

	/** The text that describes the scan progress. */
	TextView progressBarText;

	/** The context of this activity. */
	Context context;

	/** The activity's resources. */
	Resources resources;

	/** The button for cleaning caches. */
	Button clearButton;

	/** The list of app cache items currently displayed to the user. */
	List<CacheListItem> cacheItems = new ArrayList<CacheListItem>();

	/** The cache list adapter. */
	RublishMemoryAdapter adapter;

	/** The bottom layout, shown when caches were found. */
	LinearLayout bottomLayout;

	/**
	 * Sets up this activity's user interface and starts the scanner service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junk_clean);

		// Activity initialization.
		context = this;
		resources = getResources();

		// Get references to parts of the user interface.
		clearButton = (Button) findViewById(R.id.clear_button);
		listView = (ListView) findViewById(R.id.listview);
		emptyText = (TextView) findViewById(R.id.empty);
		progressBar = findViewById(R.id.progressBar);
		progressBarText = (TextView) findViewById(R.id.progressBarText);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_lin);
		adView = (AdView) findViewById(R.id.adView);

		// Set the TextView as empty view for the list view.
		listView.setEmptyView(emptyText);

		// Initialize the cache list adapter.
		adapter = new RublishMemoryAdapter(context, cacheItems);
		listView.setAdapter(adapter);
		// Allow checking/unchecking cache items by clicking on them.
		listView.setOnItemClickListener(adapter);

		// Connect to the cache cleaner service. Once connected, a scan will be
		// started.
		Intent intent = new Intent(context, CleanerService.class);
		// Bound here and unbound in onDestroy. The scan starts from onServiceConnected, not here.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		processADMOB();
	}

	@Override
	public void onDestroy() {
		// Unbinding does not call onServiceDisconnected, so the listener is dropped here.
		if (mCleanerService != null) {
			mCleanerService.setOnActionListener(null);
		}
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isProgressBarVisible() {
		return progressBar.getVisibility() == View.VISIBLE;
	}

	private void showProgressBar(boolean visible) {
		if (visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// Only hiding animates. Showing switches the bar on at once.
			progressBar.startAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out));
			progressBar.setVisibility(View.GONE);
		}
	}


	public void onClickClear(View view) {
		// Cleaning is only requested while connected, idle and with a non-zero cache size.
		// Otherwise the click does nothing.
		if (mCleanerService != null && !mCleanerService.isScanning()
				&& !mCleanerService.isCleaning()
				&& mCleanerService.getCacheSize() > 0) {
			mCleanerService.cleanCache();
		}
	}

	/**
	 * Connection to the cleaner service; starts a scan once connected unless
	 * one is running or has already completed.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mCleanerService = ((CleanerService.CleanerServiceBinder) service).getService();
			mCleanerService.setOnActionListener(JunkCleanActivity.this);
			
			// mAlreadyScanned is only set in onScanCompleted, so a reconnect after a finished scan
			// does not rescan. The isScanning check avoids starting a second scan.
			if (!mCleanerService.isScanning() && !mAlreadyScanned) {
				mCleanerService.scanCache();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// The listener is cleared before the reference is dropped so the service stops calling
			// this activity.
			mCleanerService.setOnActionListener(null);
			mCleanerService = null;
		}
	};

	@Override
	public void onScanStarted(Context context) {
		progressBarText.setText(R.string.scanning);
		showProgressBar(true);
	}

	@Override
	public void onScanProgressUpdated(Context context, int current, int max) {
		progressBarText.setText(getString(R.string.scanning_m_of_n, current, max));
	}

	private AdView adView;

	private InterstitialAd mInterstitialAd;

	private void processADMOB() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(new AdCloseListener());
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		if (!Utility.isNetworkAvailable(this)){
			adView.setVisibility(View.GONE);
		}

		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onScanCompleted(Context context, List<CacheListItem> apps) {
		showProgressBar(false);
		// The list instance passed to the adapter is kept and refilled in place rather than
		// replaced.
		cacheItems.clear();
		cacheItems.addAll(apps);
		adapter.notifyDataSetChanged();
		// Show the bottom layout with the found cache size, or hide it when
		// nothing was found.
		if (apps.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);

			// Falls back to 0 if the service disconnected before the scan result arrived.
			StorageSize storageSize = StorageUtil.convertStorageSize(mCleanerService!=null? mCleanerService.getCacheSize():0);
			// Rounds to two decimals for the button label: 1.2345 becomes 123.45, rounds to 123,
			// then 1.23.
			double size = Math.round(storageSize.value * 100.0f) / 100.0;
			clearButton.setText(getResources()
					.getString(R.string.clean_now)
					+ " (" + size + " " + storageSize.suffix + ")");
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		if (!mAlreadyScanned) {
			mAlreadyScanned = true;
		}
	}

	@Override
	public void onCleanStarted(Context context) {
		// A clean can start while the scan progress bar is still showing, and the bar is faded out
		// then.
		if (isProgressBarVisible()) {
			showProgressBar(false);
		}
	}

	@Override
	public void onCleanCompleted(Context context, long cacheSize) {
		// Show a toast describing what we cleaned.
		Toast.makeText(context,
				context.getString(R.string.cleaned,
						Formatter.formatShortFileSize(this.context, cacheSize)),
				Toast.LENGTH_LONG).show();
		
		bottomLayout.setVisibility(View.GONE);
		// Reset the currently shown contents.
		cacheItems.clear();
		adapter.notifyDataSetChanged();
		
		// mInterstitialAd is created in onCreate through processADMOB, so it is not null here. The
		// ad is shown 2 s after the result toast.
		if (mInterstitialAd.isLoaded()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mInterstitialAd.show();
				}

			}, 2000); // 2 seconds
		}
	}

	class AdCloseListener extends AdListener {
		@Override
		public void onAdClosed() {
			requestNewInterstitial();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
