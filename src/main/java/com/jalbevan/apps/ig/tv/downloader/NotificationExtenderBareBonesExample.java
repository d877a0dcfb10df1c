/*
 * Intercepts each incoming OneSignal notification, restyles it with the primary color, a small
 * icon and the launcher bitmap as large icon, then displays it itself and logs the resulting
 * Android notification id.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OverrideSettings overrideSettings = new OverrideSettings();

        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                // The launcher bitmap is decoded again for every notification processed.
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                // Sets the color of the notification to the primary color
                builder.setColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.colorPrimary))
                        // Set Icon
                        .setSmallIcon(R.drawable.ic_insta)
                        // Set Large Icon
                        .setLargeIcon(icon);


                return builder;
            }
        };

        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        // Returning true tells the library that the notification was handled here, so it does not
        // show a default copy next to the one displayed above.
        return true;
    }
}
