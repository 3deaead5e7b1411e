// Stand-in for the ad SDK's listener: the callbacks that the app overrides, doing nothing here.
package com.google.android.gms.ads;

/**
 * Only two callbacks here; the SDK's listener also has onAdLoaded and onAdOpened.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
