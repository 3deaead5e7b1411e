package com.alvilia.cleanboost;

/** Nested classes that expose the fields found in AndroidManifest.xml */
public final class Manifest {
    /**
     * Permission name constants for the app's permissions, taken from the manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.alvilia.cleanboost.permission.C2D_MESSAGE";
        public static final String PACKAGE_USAGE_STATS="android.permission.PACKAGE_USAGE_STATS";
    }
}
