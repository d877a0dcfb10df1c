/*
 * Stand-in for part of the Google Mobile Ads SDK, which is not served here (see README).
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Full width, 50dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
