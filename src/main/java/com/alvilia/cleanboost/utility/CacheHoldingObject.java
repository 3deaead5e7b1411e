/*
 * Serializable holder for one cache size, set once in the constructor and only read afterwards.
 */
package com.alvilia.cleanboost.utility;

import java.io.Serializable;

public class CacheHoldingObject implements Serializable{

	private float cacheSize;
	
	public CacheHoldingObject(float cacheSize) {
		//holding cache info
		this.cacheSize = cacheSize;
	}
	
	public float getCacheSize(){
		return cacheSize;
	}

}
