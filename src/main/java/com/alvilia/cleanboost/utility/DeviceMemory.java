/*
 * Reads free and total space for internal and external storage and turns sizes into display
 * strings. Every size getter returns kilobytes, from block count times block size or from a byte
 * count, divided by unitSize. The external getters return 0 unless primary external storage is
 * mounted. On KitKat and later, they prefer a second, mounted external cache directory when one
 * exists. formatSize expects kilobytes and takes its unit labels from string resources through
 * MyApplication.app().
 */
package com.alvilia.cleanboost.utility;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.alvilia.cleanboost.R;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceMemory{
	/**
	 * Divisor that turns byte counts into kilobytes in every size getter here.
	 */
	static float unitSize = 1024;
	
	public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static float getAvailableInternalMemorySize() {
        float availableBlocks = 0;
        float blockSize = 0;
        
        StatFs stat = new StatFs(Environment.getDataDirectory()
                .getPath());
        availableBlocks = stat.getAvailableBlocks();
        blockSize = stat.getBlockSize();
        
        // Blocks and block size are held as floats, so their product does not wrap the way an int
        // product would.
        return availableBlocks * blockSize / unitSize;
    }
    
    /**
     * Input is in kilobytes. Example: 1536.7 becomes 1.5007 with the Mb label, printed as 1 when
     * bKb is false and as 1.5 when it is true; 3145728 becomes 3 with the Gb label; 800 stays 800
     * with the Kb label.
     */
    public static String formatSize(float size, boolean bKb) {
        String suffix = null;
        DecimalFormat single = new DecimalFormat("#.##");

        if (size >= 1024) {
            suffix = MyApplication.app().getString(R.string.ui_Mb);
            size /= 1024;
            if (size >= 1024) {
                suffix = MyApplication.app().getString(R.string.ui_Gb);
                size /= 1024;
            }
        } else {
            suffix = MyApplication.app().getString(R.string.ui_Kb);
        }

        StringBuilder resultBuffer = new StringBuilder("");
        if (suffix != null) {
    		float vFormat = size;
        	// Megabyte values lose their fraction unless bKb is set; gigabyte and kilobyte values
        	// keep up to two decimals.
        	if(!bKb && vFormat <1024 && suffix.equals(MyApplication.app().getString(R.string.ui_Mb))) {
        		vFormat = (int)vFormat; 
        	}
            resultBuffer.append(single.format(vFormat)).append(suffix);
        }
        return resultBuffer.toString();
    }

    public static float getTotalInternalMemorySize() {
        float totalBlocks = 0;
        float blockSize = 0;
        
        StatFs stat = new StatFs(Environment.getDataDirectory()
                .getPath());
        totalBlocks = stat.getBlockCount();
        blockSize = stat.getBlockSize();
        
        return totalBlocks * blockSize / unitSize;
    }

    public static float getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
           	// Returns 0 if external storage is unmounted.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		//support external storage
        		File[] externalCacheDirs = MyApplication.app().getApplicationContext().getExternalCacheDirs();
        		// Index 0 is the primary storage's cache directory; a second entry, which can be
        		// null, is used only when it is mounted, otherwise the code falls back to primary
        		// storage.
        		if (externalCacheDirs.length > 1) {
        			if (externalCacheDirs[1] != null && Environment.getStorageState(externalCacheDirs[1]).equals(Environment.MEDIA_MOUNTED))
        				return externalCacheDirs[1].getFreeSpace() / unitSize;
        		}
        	}        	
        	
   			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
   			float availableBlocks = stat.getAvailableBlocks();
   			float blockSize = stat.getBlockSize();
   			
   			return availableBlocks * blockSize / unitSize;
        	
        } else {
            return 0;
        }
    }
    
    public static float getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
        	// Returns 0 if external storage is unmounted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        		//support external storage
        		File[] externalCacheDirs = MyApplication.app().getApplicationContext().getExternalCacheDirs();
        		if (externalCacheDirs.length > 1) {
        			if (externalCacheDirs[1] != null && Environment.getStorageState(externalCacheDirs[1]).equals(Environment.MEDIA_MOUNTED))
        				return externalCacheDirs[1].getTotalSpace() / unitSize;
        		}
        	}
        	
        	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        	float totalBlocks = stat.getBlockCount();
        	float blockSize = stat.getBlockSize();
			
        	return totalBlocks * blockSize / unitSize;
        	
        } else {
            return 0;
        }
    }
    
    /**
     * Divides by 1024 twice, so a byte count comes out in megabytes: 5242880 gives 5 and 1572864
     * gives 1.5.
     */
    public static String formatSizeInMB(float size) {
        DecimalFormat single = new DecimalFormat("#.##");
    	
            size /= 1024;
            size /= 1024;

        return single.format(size);
    }
    
 }
