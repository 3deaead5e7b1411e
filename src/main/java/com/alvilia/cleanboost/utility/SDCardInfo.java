package com.alvilia.cleanboost.utility;

//object using to hold the current sdcard info
//doesn't need to serialized here

public class SDCardInfo{
	/**
	 * The unit of total and free is set by whoever fills them.
	 */
	public long total;
	public long free;	
}
