/*
 * Fixed at construction except for choose, which starts false and is what the boost screen's
 * checkbox reflects. Utility.getRunningApplications builds these from running processes, so size
 * is the process's total PSS converted to bytes, and ApplicationsAdapter reads every getter when
 * it binds a row.
 */
package com.alvilia.cleanboost.model;

import android.graphics.drawable.Drawable;

/**
 * A running app on the phone boost screen; size is its memory in bytes.
 */
public class Application {
    private String packageName;
    private String name;
    private Drawable icon;
    private long size;
    private boolean choose;

    public Application(String packageName, String name, Drawable icon, long size) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
