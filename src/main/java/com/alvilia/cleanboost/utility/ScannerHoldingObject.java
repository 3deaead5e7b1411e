/*
 * Serializable record that pairs a package name with its ApplicationInfo, both given by the
 * caller. The constructor also stores the application context's package manager, but only the name
 * and the info are exposed.
 */
package com.alvilia.cleanboost.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

public class ScannerHoldingObject implements Serializable{
	
	private PackageManager pm;
	private String strPackageName;
	private ApplicationInfo appinfo;
	
	public ScannerHoldingObject(Context context, String strPackageName, ApplicationInfo appinfo) {
		this.pm = context.getApplicationContext().getPackageManager();
		this.strPackageName = strPackageName;
		this.appinfo = appinfo;
	
	}
	
	public ApplicationInfo getAppinfo(){
		return appinfo;
	}
	
	public String getPackageName(){
		return strPackageName;
	}
	

}
