package com.jalbevan.apps.ig.tv.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbevan.apps.ig.tv.downloader.utility.OttoManager;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;

/**
 * Takes the store's install referrer, keeps it and hands it to MainActivity through the bus.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            new PrefManager(context).setReferrer(referrer);
            OttoManager.post(new OttoManager.ConfigEvent(referrer));
        }
    }
}
