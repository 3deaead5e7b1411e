/*
 * Takes a snapshot of installed applications at construction, including uninstalled ones whose
 * data was kept, and searches it by process name. getInfo returns the first entry whose
 * processName matches, or null when nothing matches or the name is null.
 */
package com.alvilia.cleanboost.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class PackagesInfo {

	private List<ApplicationInfo> appList;
	
	public PackagesInfo(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	
	public ApplicationInfo getInfo(String processName) {
		ApplicationInfo app = null;
		if (processName != null) {
			Iterator<ApplicationInfo> i = appList.iterator();
			while (i.hasNext()) {
				app = i.next();
				if (processName.equals(app.processName)) {
					return app;
				}
			}	
		}

		return null;
	}
}
