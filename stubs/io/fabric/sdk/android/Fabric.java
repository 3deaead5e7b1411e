// Stand-in for the crash reporting SDK's entry point: no crash reporting service can be reached
// here, so starting its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing and accepts any objects here; the SDK's with takes Kit instances and returns
     * the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
