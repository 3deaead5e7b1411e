/*
 * Plain pair of a numeric size and the text of its unit label.
 */
package com.alvilia.cleanboost.utility;

public class StorageSize {
	public float value;
	public String suffix;
}
