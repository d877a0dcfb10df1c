/*
 * Tests for push notifications, install-referrer and screen-view tracking, and the ad schedule.
 * Most results are read from ShadowLog through logged, which filters log messages by tag and
 * substrings. imageViewerIntent builds the extra_list a viewer needs from one saved image.
 * bannerAdUnit reads the ad unit of the view placed in the ad container.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 15, 16 and 17: push notifications, referrer and screen views, ads. */
public class ServicesTest extends AppTest {

    /** The messages logged under tag that contain every given part. */
    private static List<String> logged(String tag, String... parts) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The flag starts true and is ANDed with each part, so a message must contain all
            // parts. With no parts, every message under the tag is counted, as
            // logged("myReferrer") relies on.
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    private static Intent imageViewerIntent() throws Exception {
        ArrayList<ModelImagesVideos> list = new ArrayList<>();
        list.add(new ModelImagesVideos());
        // The viewers read the file path from the model, so the file must really be saved first.
        list.get(0).pathImageVideo = saveFile("a_+_1.jpg", true, 1_000L).getAbsolutePath();
        return new Intent().putExtra("extra_list", list);
    }

    private static String bannerAdUnit(BaseActivity activity) {
        // Expects the AdView to be the first child of the container.
        return ((AdView) ((FrameLayout) activity.findViewById(R.id.layoutAdContainer)).getChildAt(0)).getAdUnitId();
    }

    @Test
    public void pushIsShownInTheAppsStyle() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().putExtra("title", "New feature").putExtra("message", "Try it");
        // startCommand runs the service's start handling with flags 0 and start id 1 for the
        // pushed extras.
        Robolectric.buildService(NotificationExtenderBareBonesExample.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New feature", shadowOf(notification).getContentTitle());
        assertEquals("Try it", shadowOf(notification).getContentText());
        // The notification must take the app's primary colour, the ic_insta small icon and some
        // large icon.
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), notification.color);
        assertEquals(R.drawable.ic_insta, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void referrerAndScreenViewsReachTheTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=news&utm_medium=email&utm_campaign=spring");
        app.sendBroadcast(install);
        settle();
        // The raw referrer string is stored unchanged in the preferences.
        assertEquals("utm_source=news&utm_medium=email&utm_campaign=spring", new PrefManager(app).getReferrer());
        // The campaign values reach the tracker as cs, cm and cn; utm_source=news, for example,
        // appears as &cs=news.
        assertFalse(logged("Analytics", "&cs=news", "&cm=email", "&cn=spring").isEmpty());

        // A destroyed main screen no longer takes the event.
        int receivers = logged("myReferrer").size();
        main.destroy();
        app.sendBroadcast(install);
        settle();
        assertEquals(2 * receivers - 1, logged("myReferrer").size());

        Robolectric.buildActivity(SavedPost.class).setup();
        Robolectric.buildActivity(FullScreenView.class, imageViewerIntent()).setup();
        Robolectric.buildActivity(FullScreenVideoView.class, imageViewerIntent()).setup();
        // Each of the three screens must log exactly one screenview under its own name.
        for (String screen : new String[]{"Save Post", "Full screen image", "Full screen video"}) {
            assertEquals(1, logged("Analytics", "&t=screenview", "&cd=" + screen).size());
        }
    }

    @Test
    public void bannersAndInterstitialsFollowTheirSchedule() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BaseActivity saved = Robolectric.buildActivity(SavedPost.class).setup().get();
        FullScreenView viewer = Robolectric.buildActivity(FullScreenView.class, imageViewerIntent()).setup().get();
        settle();
        assertEquals(saved.getString(R.string.ads_home_screen_and_view_saved_screen_banner), bannerAdUnit(saved));
        assertEquals(saved.getString(R.string.ads_full_screen_banner), bannerAdUnit(viewer));

        // Every third share click counts one shown interstitial, capped at 3: clicks 1–2 give 0,
        // click 3 gives 1, click 9 gives 3, and click 12 still gives 3.
        for (int action = 1; action <= 12; action++) {
            viewer.findViewById(R.id.btnShareFullScreen).performClick();
            settle();
            assertEquals(Math.min(action / 3, 3), Utility.ADS_SHOW_COUNTER);
        }
        assertEquals(3, logged("Ads").size());
        // ADS_COUNTER counts all twelve clicks, even though only three interstitials were shown.
        assertEquals(12, Utility.ADS_COUNTER);

        // Destroying the main screen resets both static counters to 0, so the schedule starts
        // over.
        main.destroy();
        assertEquals(0, Utility.ADS_COUNTER);
        assertEquals(0, Utility.ADS_SHOW_COUNTER);
    }
}
