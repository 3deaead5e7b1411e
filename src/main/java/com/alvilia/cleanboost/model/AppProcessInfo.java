/*
 * Plain holder filled by CoreService's scan, where appName begins as the process name and checked
 * begins true.
 */
package com.alvilia.cleanboost.model;

import android.graphics.drawable.Drawable;

/**
 * A running process on the memory clear screen; memory is in bytes.
 */
public class AppProcessInfo {
    public String appName;
    public String processName;
    public Drawable icon;
    public long memory;
    public boolean checked;
    public boolean isSystem;
}
