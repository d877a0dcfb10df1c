/*
 * Stand-in for part of the OneSignal push SDK, which is not served here (see README): a
 * delivered push, as NotificationExtenderService hands it to onNotificationProcessing.
 */
package com.onesignal;

public class OSNotificationReceivedResult {

    final String title;
    final String message;

    OSNotificationReceivedResult(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
