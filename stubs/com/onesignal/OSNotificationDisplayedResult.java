/*
 * Stand-in for part of the OneSignal push SDK, which is not served here (see README).
 */
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
