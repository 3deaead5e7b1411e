/*
 * Runs a paced scan screen. A tap on the scan button starts a background thread that first counts
 * the installed third-party packages other than this app. It then walks them again, pausing 300 ms
 * on each, and sends each labelled package to a main-thread handler that shows its icon, its name
 * and a count/total. The flags isScanning and isCancel are set on the main thread and read by the
 * worker, so the button, a stop dialog and onPause can end the walk. A non-empty clipboard is the
 * only thing that raises the issue counter. When the walk ends, an issue opens ScannerDetails for
 * a result; otherwise the secure state and possibly an interstitial ad are shown.
 */
package com.alvilia.cleanboost.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.todddavies.components.progressbar.ProgressWheel;
import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.menu.ActionBarAppActivity;
import com.alvilia.cleanboost.utility.MyApplication;
import com.alvilia.cleanboost.utility.ScannerHoldingObject;
import com.alvilia.cleanboost.utility.Utility;

import java.util.List;

public class ScannerActivity extends ActionBarAppActivity {
	/**
	 * Created on the main thread by updateUiFromThread, so the worker's messages are handled
	 * there. It stays null until InitUiRunnable has run, and the worker's catch absorbs any failed
	 * send.
	 */
	private Handler handlerUpdateList = null;
	private Handler handler = null;
	/**
	 * Only isCancel has an initializer; the others start false as Java defaults. isScanning
	 * decides whether a tap starts a scan or asks to stop one, and isCancel is polled by
	 * ScanWorker between packages.
	 */
	private boolean isIssueFound, isScanning, isCancel = false;
	private ImageView imgScanImage;
	/**
	 * intCount is the number of packages shown so far and intTotalPackages is the third-party
	 * count from the first pass; they are shown together, for example 3/42. intIssueCounter rises
	 * only on a non-empty clipboard.
	 */
	private int intCount, intIssueCounter, intTotalPackages = 0;
	private TextView tvScanningInfo, tvNumberInfo, tvStatus, tvOther;
	private Button btn_Scan, btnContinue, btnStop;
	private Thread tScan = null;
	private AdView adView;
	private Dialog altDialogRate;
	/**
	 * Makes showAd alternate: after a call that could show an ad, the next call only clears this
	 * flag. So at most every other clean scan ends with an interstitial.
	 */
	boolean skipNextAd = false;
	private InterstitialAd mInterstitialAd;
	private ProgressWheel prgWheel;
	private View.OnClickListener btnScanListener = new ScanButtonListener();

	/**
	 * Reads the clipboard through the API that matches the platform level: the text-only manager
	 * below Honeycomb, otherwise the first item of the primary clip. Null text and an absent clip
	 * both count as empty, so the result is true only for text of at least one character.
	 */
	private boolean isClipBoardDataFound() {
		String strData = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence text = clipboard.getText();
			strData = text == null ? "" : text.toString();
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasPrimaryClip()) {
				android.content.ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				CharSequence text = item.getText();
				strData = text == null ? "" : text.toString();
			} else {
				strData = "";
			}
		}

		if (strData.equals("")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Sets up the interstitial so that closing one immediately loads the next, then loads the
	 * banner. When no network is reported the banner is hidden, but its load request has already
	 * been made.
	 */
	private void processADMOB() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		if (!Utility.isNetworkAvailable(ScannerActivity.this)) adView.setVisibility(View.GONE);
	}

	private void requestNewInterstitial() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		mInterstitialAd.loadAd(adRequestBuilder.build());
	}

	/**
	 * Returns without showing anything when ads are removed. Otherwise a loaded interstitial is
	 * shown two seconds later on a Handler of the calling thread, and skipNextAd is set whether or
	 * not one was loaded.
	 */
	private void showAd() {
		if (SharDatabase.isAdRemoved()) return;
		if (skipNextAd) {
			skipNextAd = false;
			return;
		}
		if (mInterstitialAd.isLoaded()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mInterstitialAd.show();
				}
			}, 2000);
		}
		skipNextAd = true;
	}

	/**
	 * Handles the ScannerDetails result for request 99991. An extra SECURE equal to "SECURE"
	 * switches the screen to the secure state; anything else, including no data at all (the
	 * exception is swallowed), restores the engine label. In both cases the issue flag is cleared,
	 * but intIssueCounter keeps its value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 99991:
				String strResult = "";
				try {
					strResult = data.getStringExtra("SECURE");
				} catch (Exception e) {
				}
				if (strResult.equals("SECURE")) {
					imgScanImage.setImageResource(R.drawable.ic_ok);
					tvScanningInfo.setText(getString(R.string.scanner_activity_scanning_no_threat));
					tvStatus.setText(getString(R.string.scanner_activity_secure));
					tvOther.setText("0");
				} else {
					tvScanningInfo.setText(getString(R.string.scanner_activity_antivirus_engine));
				}
				isIssueFound = false;
		}

	}

	private void updateStatus() {
		// The counter is wrapped in a font tag so that Html.fromHtml styles only the number after
		// the label.
		String text_HTML = getString(R.string.scanner_activity_scanning_issues_found) + " " + "<font color='" + getResources().getColor(R.color.skyblue_color) + "'>" + String.valueOf(intIssueCounter) + "</font>";
		tvStatus.setText(Html.fromHtml(text_HTML), TextView.BufferType.SPANNABLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanner);
		// finish() only schedules closing, so the rest of onCreate still runs for an EXIT intent.
		if (getIntent().getBooleanExtra("EXIT", false)) finish();
		SharDatabase.openDataBase(this);
		isIssueFound = false;
		handler = new Handler();
		prgWheel = (ProgressWheel) findViewById(R.id.radial_view);
		tvScanningInfo = (TextView) findViewById(R.id.tvScanningInfo);
		tvNumberInfo = (TextView) findViewById(R.id.tvNumberInfo);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvOther = (TextView) findViewById(R.id.layout_first_2_t2);
		imgScanImage = (ImageView) findViewById(R.id.imgScanImage);
		btn_Scan = (Button) findViewById(R.id.btn_Scan);
		btn_Scan.setOnClickListener(btnScanListener);
		// Labels, the update handler and ads are set up in a later main-thread pass, posted from a
		// short-lived thread, not here.
		loadInitialData();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed so no options menu opens on key up.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private Runnable handlerForEndOfSearching = new EndOfSearchRunnable();

	/**
	 * Runs on the main thread after the worker completes both passes. It clears the progress texts
	 * and the spinner and closes a stop dialog if one was opened, then either opens ScannerDetails
	 * for request 99991 or shows the secure state.
	 */
	class EndOfSearchRunnable implements Runnable {

		@Override
		public void run() {
			tvScanningInfo.setText("");
			tvNumberInfo.setText("");
			prgWheel.stopSpinning();
			isScanning = false;
			if (altDialogRate != null) altDialogRate.dismiss();
			if (isIssueFound) {
				Intent intent = new Intent(ScannerActivity.this, ScannerDetails.class);
				startActivityForResult(intent, 99991);
			} else {
            	/*-- Display Full Screen Ad --*/
				showAd();
				imgScanImage.setImageResource(R.drawable.ic_ok);
				tvStatus.setText(getString(R.string.scanner_activity_secure));
				tvOther.setText("0");
				tvScanningInfo.setText(getString(R.string.scanner_activity_scanning_no_threat));
			}
		}
	}

	private Runnable handlerForCheckingClipboard = new CheckClipboardRunnable();

	/**
	 * Posted by the worker before its first pass, so the clipboard is checked once per scan, on
	 * the main thread. A found issue updates both the status label and the issue count view.
	 */
	class CheckClipboardRunnable implements Runnable {
		@Override
		public void run() {
			if (isClipBoardDataFound()) {
				intIssueCounter++;
				isIssueFound = true;
				updateStatus();
				tvOther.setText(String.valueOf(intIssueCounter));
			}
		}
	}

	private Runnable handlerForInterruptScanning = new InterruptScanningRunnable();

	/**
	 * Shared end state for a stop from the dialog, a cancel from onPause, a failed thread start
	 * and late progress messages: phone image, engine label, empty counter and stopped spinner.
	 */
	class InterruptScanningRunnable implements Runnable {
		@Override
		public void run() {
			imgScanImage.setImageResource(R.drawable.ic_phone);
			tvScanningInfo.setText(getString(R.string.scanner_activity_antivirus_engine));
			tvNumberInfo.setText("");
			prgWheel.stopSpinning();
		}
	}

	/**
	 * Leaving the screen cancels any running scan. isCancel makes the worker post the interrupt
	 * state at its next check, and the thread is interrupted and dropped. Nothing resumes the
	 * scan; a new tap is needed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isCancel = true;
		isScanning = false;
		try {
			if (tScan != null) {
				tScan.interrupt();
				tScan = null;
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the banner whenever the screen returns while ads are marked removed.
		if (SharDatabase.isAdRemoved()) ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
	}

	/**
	 * Runs off the main thread and reaches views only by posting to handler or sending messages to
	 * handlerUpdateList.
	 */
	class ScanWorker implements Runnable {
		@Override
		public void run() {
			handler.post(handlerForCheckingClipboard);
			PackageManager appPm = getPackageManager();
			List<ApplicationInfo> packages = appPm.getInstalledApplications(PackageManager.GET_ACTIVITIES);
			ApplicationInfo packageInfo;
			// The first pass only counts, so the total is known before any progress is shown. It
			// checks isCancel after each package.
			for (int i = 0; i < packages.size(); i++) {
				packageInfo = packages.get(i);
				/*-- Skip this app's own package --*/
				if (packageInfo.packageName.equals(MyApplication.app().getPackageName())) continue;
				boolean isThirdParty = Utility.isThirdPartyPackage(packageInfo);
				if (isThirdParty) intTotalPackages++;
				if (isCancel) {
					handler.post(handlerForInterruptScanning);
					return;
				}
			}
			try {
				// An interrupt from onPause or Stop that lands in this or a later sleep is
				// ignored, and isCancel is what ends the loops.
				Thread.sleep(600);
			} catch (Exception e) {
			}
			// The second pass applies the same filters, so every package shown was counted.
			// intCount reaches intTotalPackages unless some label is empty.
			for (int i = 0; i < packages.size(); i++) {
				if (isCancel) {
					handler.post(handlerForInterruptScanning);
					return;
				}
				packageInfo = packages.get(i);
				/*-- Skip this app's own package --*/
				if (packageInfo.packageName.equals(MyApplication.app().getPackageName())) continue;
				boolean isThirdParty = Utility.isThirdPartyPackage(packageInfo);
				if (isThirdParty) {
					CharSequence appName = packageInfo.loadLabel(appPm);
					// Wrapped so it can travel in a Bundle as a Serializable.
					ScannerHoldingObject dpObject = new ScannerHoldingObject(ScannerActivity.this, appName.toString(), packageInfo);
					try {
						// Sets the scan pace at 300 ms per third-party package; for example, 40
						// packages take about 12 s plus the 600 ms pause.
						Thread.sleep(300);
					} catch (Exception e) {
					}
					/*-- Update Screen --*/
					if (!appName.toString().equals("")) {
						try {
							Message msg = Message.obtain();
							Bundle b = new Bundle();
							b.putSerializable("dpObject", dpObject);
							msg.setData(b);
							handlerUpdateList.sendMessage(msg);
						} catch (Exception e) {
						}
					}
				}
			}
			// Reached only when neither loop saw isCancel, so a cancelled scan never shows the end
			// state.
			handler.post(handlerForEndOfSearching);
		}
	}

	class ScanButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// While a scan is running, a tap asks whether to stop rather than starting a second
			// worker.
			if (isScanning) {
				stopScanningAlert();
			} else {
				// Counters and flags are reset before the worker starts, because it reads isCancel
				// and adds to intTotalPackages.
				intTotalPackages = 0;
				intCount = 0;
				intIssueCounter = 0;
				isIssueFound = false;
				isCancel = false;
				isScanning = true;
				imgScanImage.setImageResource(R.drawable.ic_memory);
				tvScanningInfo.setText(getString(R.string.scanner_activity_scanning_memory));
				prgWheel.startSpinning();
				/*-- Update Status Label --*/
				updateStatus();
				try {
					tScan = new Thread(new ScanWorker());
					tScan.start();
				} catch (Exception e) {
					handler.post(handlerForInterruptScanning);
				}
			}
		}
	}

	/**
	 * Builds the stop dialog from the rate-us layout with its texts replaced. Continue only closes
	 * the dialog and leaves the worker running.
	 */
	public void stopScanningAlert() {
		altDialogRate = new Dialog(ScannerActivity.this, R.style.FullHeightDialog);
		altDialogRate.setContentView(R.layout.ui_rateus);
		altDialogRate.setCancelable(true);
		TextView lbl_rateus_title = (TextView) altDialogRate.findViewById(R.id.lbl_rateus_title);
		lbl_rateus_title.setText(getString(R.string.scanner_cancel_scanning_title));

		TextView alert_txtdialog_t2 = (TextView) altDialogRate.findViewById(R.id.alert_txtdialog_t2);
		alert_txtdialog_t2.setText(getString(R.string.scanner_cancel_scanning_message));

		btnContinue = (Button) altDialogRate.findViewById(R.id.btn_alertrate_ok);
		btnContinue.setText(getString(R.string.alert_dialog_box_message_continue));

		btnStop = (Button) altDialogRate.findViewById(R.id.btn_alertrate_cancel);
		btnStop.setText(getString(R.string.alert_dialog_box_message_stop));

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				altDialogRate.dismiss();
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags are set before the interrupt so the worker, if woken from a sleep,
				// sees isCancel at its next check. The interrupt state posted here matches what
				// the worker may post itself.
				isScanning = false;
				isCancel = true;
				try {
					tScan.interrupt();
					tScan = null;
				} catch (Exception e) {
				}
				altDialogRate.dismiss();
				handler.post(handlerForInterruptScanning);
			}
		});
		altDialogRate.show();
	}

	/*-- Update UI from Thread class --*/
	class UpdateListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// After a cancel, any message still arriving shows the interrupt state instead of
			// progress. Otherwise each non-empty name updates the icon, the label and the
			// count/total, and the status is redrawn only once issues exist, since the start
			// already drew 0.
			super.handleMessage(msg);
			if (isCancel) {
				handler.post(handlerForInterruptScanning);
			} else {
				ScannerHoldingObject dpObject = (ScannerHoldingObject) msg.getData().getSerializable("dpObject");
				if (dpObject != null) {
					String appName = dpObject.getPackageName();
					if (!appName.equals("")) {
						/*-- Update Icon --*/
						imgScanImage.setImageDrawable(dpObject.getAppinfo().loadIcon(getPackageManager()));
						/*-- Update App Name --*/
						tvScanningInfo.setText(getString(R.string.scanner_activity_scanning) + appName);
						/*-- Update Counter --*/
						intCount++;
						tvNumberInfo.setText(String.valueOf(intCount) + "/" + String.valueOf(intTotalPackages));
						if (intIssueCounter > 0) updateStatus();
					}
				}
			}
		}
	}

	/**
	 * Creating the handler on the main thread binds it to the main looper, which is why this runs
	 * inside InitUiRunnable.
	 */
	private void updateUiFromThread() {
		handlerUpdateList = new UpdateListHandler();
	}

	private Runnable handlerForLoadingData = new InitUiRunnable();

	/**
	 * Main-thread setup, posted once per onCreate: the idle label, the update handler, the zero
	 * status and, unless ads are removed, the ads.
	 */
	class InitUiRunnable implements Runnable {
		@Override
		public void run() {
			tvScanningInfo.setText(R.string.scanner_activity_antivirus_engine);
			updateUiFromThread();
			updateStatus();
        	/*-- Display AD --*/
			if (!SharDatabase.isAdRemoved()) processADMOB();
		}
	}

	class PostLoadingDataRunnable implements Runnable {
		@Override
		public void run() {
			handler.post(handlerForLoadingData);
		}
	}

	/**
	 * The started thread only posts handlerForLoadingData to the main handler, so the setup runs
	 * after onCreate has returned.
	 */
	public void loadInitialData() {
		try {
			new Thread(new PostLoadingDataRunnable()).start();
		} catch (Exception e) {
		}
	}
}
