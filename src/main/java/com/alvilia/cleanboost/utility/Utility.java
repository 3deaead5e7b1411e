/*
 * Static helpers over system services. The RAM figures come from ActivityManager.MemoryInfo
 * through MyApplication.app(), and the others cover the network check, the store link, vibration,
 * the third-party test on ApplicationInfo flags, the boost screen's running-app list, per-process
 * memory and background kills. getRunningApplications joins the third-party test with
 * getProcessMemory, so the boost list holds only user-installed apps, sized in bytes.
 */
package com.alvilia.cleanboost.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.alvilia.cleanboost.database.SharDatabase;
import com.alvilia.cleanboost.model.Application;

import java.util.ArrayList;
import java.util.List;

public class Utility {

	/**
	 * A new MemoryInfo is filled on each call, so the figures are those at the moment of the call.
	 */
	private static ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager am = (ActivityManager) MyApplication.app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * Available RAM in KB.
	 */
	public static long GetMemory() {
		// E.g. 1536 MB available gives 1,572,864.
		return memoryInfo().availMem / 1024;
	}

	/**
	 * Total RAM in KB.
	 */
	public static long totalRAM() {
		return memoryInfo().totalMem / 1024;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network gives null and counts as unavailable.
		return network != null && network.isConnected();
	}

	/**
	 * Opens the app's store page and remembers the click, so the exit dialog is not shown again.
	 */
	public static void rateApp(Context context) {
		// The click is stored before the launch, so it is remembered even when no app can open the
		// link and the launch fails silently.
		SharDatabase.setRateButtonClick(true);
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalVariables.strAppURL)));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static void vibratePhone() {
		Vibrator vibrator = (Vibrator) MyApplication.app().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	/**
	 * True for an app that is neither a system app nor an update of one.
	 */
	public static boolean isThirdPartyPackage(ApplicationInfo info) {
		// Either flag set makes the masked value nonzero and the answer false.
		return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
	}

	/**
	 * The running apps other than this one and the system apps, each with its memory in bytes.
	 */
	public static List<Application> getRunningApplications(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<Application> applications = new ArrayList<Application>();
		for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			ApplicationInfo info;
			try {
				// The process name is looked up as a package name, so a "package:suffix" process
				// or one that matches no package is skipped.
				info = pm.getApplicationInfo(process.processName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			// This app itself and system or updated system apps are left out.
			if (info.packageName.equals(context.getPackageName()) || !isThirdPartyPackage(info)) {
				continue;
			}
			applications.add(new Application(info.packageName, info.loadLabel(pm).toString(),
					info.loadIcon(pm), getProcessMemory(am, process.pid)));
		}
		return applications;
	}

	/**
	 * The memory a running process uses, in bytes.
	 */
	public static long getProcessMemory(ActivityManager am, int pid) {
		// getTotalPss is in KB and is multiplied by 1024L in long arithmetic, e.g. 262,144 KB
		// gives 268,435,456 bytes; one pid is asked for, so the array holds one entry.
		return am.getProcessMemoryInfo(new int[] { pid })[0].getTotalPss() * 1024L;
	}

	public static void killBackgroundProcesses(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The caller gets no result back; the tests' Device shadow records each call.
		am.killBackgroundProcesses(packageName);
	}

	public static boolean isAccessibilitySettingsOn(Context context) {
		// Reads the global accessibility switch, with 0 as the answer when it is unset; no
		// particular service is checked.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
	}
}
