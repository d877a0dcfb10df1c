/*
 * Stand-in for part of the Google Mobile Ads SDK, which is not served here (see README).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
