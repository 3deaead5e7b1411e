/*
 * Static helpers for a memory boost: one asks the package manager to free storage, the other walks
 * the running processes, counts those that pass its filters and, when asked, restarts their
 * packages. Both reach system services through MyApplication.app(), so the application instance
 * must already exist.
 */
package com.alvilia.cleanboost.utility;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class CommonKill {

    /**
     * Reset to 0 at the start of each GetRunningProcessesAndKill call and returned by it.
     */
    static int killedCount = 0;
    static float memoryBefore = 0;
    static float memoryAfter = 0;
    static float memoryDelta = 0;
	

  public static void ClearAllCache() {
		PackageManager pm = MyApplication.app().getPackageManager();

		// freeStorageAndNotify is hidden, so it is looked up by reflection
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorageAndNotify")) {
				try {
					// Long.MAX_VALUE asks for as much space as possible; any failure is ignored,
					// and the loop stops after the first method with that name.
					m.invoke(pm, Long.MAX_VALUE, null);
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	
	/**
	 * The count includes every process that passed the filters, whether or not restart is set; if
	 * anything throws, the count reached so far is returned.
	 */
	public static int GetRunningProcessesAndKill(boolean restart) {		
		killedCount = 0;
        try {
    		
    		ActivityManager am = (ActivityManager) MyApplication.app().getSystemService(Context.ACTIVITY_SERVICE);
    		List<RunningAppProcessInfo> procInfoQueue = am.getRunningAppProcesses();

            Iterator<RunningAppProcessInfo> i = procInfoQueue.iterator(); // proc task queue
            while (i.hasNext()) {

                RunningAppProcessInfo info = i.next(); // proc task to kill
            	     		
                // exclude app itself
                if (info.processName.equals(MyApplication.app().getPackageName()))
                	continue;
                // exclude some system process from kill
                if (info.processName.equals("system") || info.processName.equals("com.android.phone") || info.processName.equals("com.android.mms"))
                	continue;
    				                	
                if (!info.processName.equals("com.android.settings")) {
    					
                	try {
    						killedCount++;
    					} catch (Exception e) {
    					}
            					
					if(restart) {
                		try {							
    							am.restartPackage(info.processName);
    					} catch (Exception e) {
    					}						
					}
            	}
            }		
        } catch (Exception e) {
        }
    	
    	return killedCount;
    }    

}
