/*
 * Fixed at construction except for the checked flag, which RublishMemoryAdapter shows and flips on
 * a row click. CleanerService makes one of these for each package whose reported cache is above
 * zero.
 */
package com.alvilia.cleanboost.model;

import android.graphics.drawable.Drawable;

/**
 * An app with a cache on the junk clean screen; the cache size is in bytes.
 */
public class CacheListItem {
    private String applicationName;
    private Drawable applicationIcon;
    private long cacheSize;
    /**
     * Starts true, so every cache found is selected for cleaning until the user unticks it.
     */
    private boolean checked = true;

    public CacheListItem(String applicationName, Drawable applicationIcon, long cacheSize) {
        this.applicationName = applicationName;
        this.applicationIcon = applicationIcon;
        this.cacheSize = cacheSize;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Drawable getApplicationIcon() {
        return applicationIcon;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
