// Stand-in for the crash reporting kit: no crash reporting service can be reached here, so it
// reports nothing.
package com.crashlytics.android;

/**
 * Has no members in this stub, unlike the SDK's class, which offers calls such as logException.
 */
public class Crashlytics {
}
