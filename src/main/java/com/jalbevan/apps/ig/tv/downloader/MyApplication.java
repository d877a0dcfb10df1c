/*
 * Keeps a static handle to the running Application, set in onCreate, so code without a Context can
 * reach it through getInstance; before onCreate has run it gives null. The analytics tracker is
 * built once, under the instance lock, from the tracking id resource and then shared.
 * trackScreenView sets the screen name on that shared tracker, where it stays for later hits, and
 * sends one screen-view hit.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app instance and its analytics tracker, which is created on first use.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private Tracker tracker;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return tracker;
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
