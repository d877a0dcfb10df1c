/*
 * Stand-in for part of the Google Mobile Ads SDK, which is not served here (see README). Every
 * request is answered alike, so test devices change nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
