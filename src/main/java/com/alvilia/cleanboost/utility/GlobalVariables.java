package com.alvilia.cleanboost.utility;

/**
 * Fields are public static and not final, so any code can reassign them for the whole process.
 */
public class GlobalVariables {
	//-----------------------------------------------
	//Global Variables that persis in whole app's lifecycle
	//Warning: NOT ABUSE THIS
	//put some variables we really need 
	//-----------------------------------------------------
	
	public static String strShareDataName = "GBMEMORYBOOSTER";
	
	//used for broadcast
	public static String ACTION_LOAD_FINISH = "com.alvilia.cleanboost.ACTION_LOAD_FINISH";
	
	//URL Variables
	public static String strAppURL = "market://details?id=com.alvilia.cleanboost";
    /**
     * market: URIs resolve only if a store app handles them.
     */
    public static String strMoreAppsURL = "market://search?q=pub:examplepublisher";	

}
