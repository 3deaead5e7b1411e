/*
 * Reads and writes settings in the private preferences file named by FILE_NAME, reaching it
 * through MyApplication.app(), so the application must be created first. Missing keys read as
 * false for the policy flag and as 0 for the boost time.
 */
package com.alvilia.cleanboost.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	/**
	 * Every key below is stored in this one file.
	 */
	private static final String FILE_NAME = "CONFIG";
	private static String LAST_BOOST_TIME = "last_BOOST_time";
	private static String NEW_ALERT_CHANNEL_STATE = "new_alert_channel";
	private static String LAST_COOL_TIME = "last_cool_time";
	private static String LAST_TEMP_VALUE = "last_temp_value";
	private static String COOL_TEMP_VALUE = "cool_temp_value";
	private static String ACCEPT_POLICY = "accept_policy";
	
	public static Boolean getAcceptPolicy() {
		SharedPreferences settings = MyApplication.app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(ACCEPT_POLICY, false);
	}
		
	public static long getLastBoostTime() {
		SharedPreferences settings = MyApplication.app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(LAST_BOOST_TIME, 0);
	}
	
 
	public static void setAcceptPolicy(boolean m) {
		SharedPreferences.Editor prefsPrivateEditor = MyApplication.app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.putBoolean(ACCEPT_POLICY, m);
		// commit writes to storage on the calling thread before it returns.
		prefsPrivateEditor.commit();
	}
		
	public static void setLastBoostTime(long time) {
		SharedPreferences.Editor prefsPrivateEditor = MyApplication.app().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.putLong(LAST_BOOST_TIME, time);
		prefsPrivateEditor.commit();
	}
}
