/*
 * Turns byte counts into a value and unit by steps of 1024 and formats them with at most one
 * decimal, and reads a filesystem's total and available bytes through StatFs, for external storage
 * when it is mounted and for the data partition.
 */
package com.alvilia.cleanboost.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtil {
	/**
	 * Binary units: each step up is a factor of 1024.
	 */
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * Bytes as text with its unit: 1,610,612,736 gives "1.5 GB".
	 */
	public static String convertStorage(long size) {
		StorageSize storageSize = convertStorageSize(size);
		// "#.#" drops a zero decimal, so 2,097,152 bytes show as "2 MB", not "2.0 MB".
		return new DecimalFormat("#.#").format(storageSize.value) + " " + storageSize.suffix;
	}

	/**
	 * Bytes in the largest unit that keeps the value at 1 or more: 1536 gives 1.5 and "KB".
	 */
	public static StorageSize convertStorageSize(long size) {
		StorageSize storageSize = new StorageSize();
		if (size >= GB) {
			storageSize.suffix = "GB";
			storageSize.value = (float) size / GB;
		} else if (size >= MB) {
			storageSize.suffix = "MB";
			storageSize.value = (float) size / MB;
		} else if (size >= KB) {
			storageSize.suffix = "KB";
			storageSize.value = (float) size / KB;
		} else {
			storageSize.suffix = "B";
			// Counts below 1024, negative ones included, are shown as bytes unchanged.
			storageSize.value = size;
		}
		return storageSize;
	}

	/**
	 * Mounted external storage in bytes, or null where none is mounted.
	 */
	public static SDCardInfo getSDCardInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return getSpaceInfo(Environment.getExternalStorageDirectory());
	}

	/**
	 * The data partition in bytes.
	 */
	public static SDCardInfo getSystemSpaceInfo(Context context) {
		return getSpaceInfo(Environment.getDataDirectory());
	}

	private static SDCardInfo getSpaceInfo(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		SDCardInfo info = new SDCardInfo();
		// getBlockCount returns an int that is widened by multiplying with the long block size, so
		// large partitions do not overflow: 8,388,608 blocks of 4096 bytes give 34,359,738,368
		// bytes, 32 GB.
		info.total = stat.getBlockCount() * blockSize;
		info.free = stat.getAvailableBlocks() * blockSize;
		return info;
	}
}
