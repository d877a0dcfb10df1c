/*
 * Tests the rate prompts, the one-time tooltips and how the back key closes them. Elapsed time is
 * set by writing past timestamps into the app's SharedPreferences files "RateThisApp" and
 * "tooltipRate" before MainActivityTest.launch starts a fresh screen. The tip fields and
 * tooltipsManager lookups show whether a tip is up, and settle lets posted work run before
 * checking.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;

import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentImagesVideosList;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 13 and 14: rate prompts, the one-time tips and the back key. */
public class TipsTest extends AppTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE. The files named here are the ones the app reads its dates and
        // counts from.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void rateDialogAfterThreeDaysAndFiveLaunches() {
        // An install date three days and one minute ago puts the app past the three-day mark. The
        // dialog then waits for the fifth launch, so launches 1 to 4 must show none.
        prefs("RateThisApp").edit().putLong("install_date", System.currentTimeMillis() - 3 * DAY - 60_000).commit();
        for (int launch = 1; launch < 5; launch++) {
            MainActivityTest.launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        MainActivityTest.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rateTipShowsOnTheThirdAndSeventhDayUntilRateIsTapped() {
        SharedPreferences tooltipRate = prefs("tooltipRate");
        long now = System.currentTimeMillis();
        // Two days and a minute ago means the third day. Only the first launch that day shows the
        // tip; the next launch shows none.
        tooltipRate.edit().putLong("date_firstlaunch", now - 2 * DAY - 60_000).commit();
        MainActivity thirdDay = MainActivityTest.launch();
        assertNotNull(thirdDay.tooltipsManager.find(R.id.imgRateApp));
        assertNull(MainActivityTest.launch().rateAppTip);

        // Six days back is the seventh day, which again shows the tip once.
        tooltipRate.edit().putLong("date_firstlaunch", now - 6 * DAY - 60_000).commit();
        assertNotNull(MainActivityTest.launch().rateAppTip);
        assertNull(MainActivityTest.launch().rateAppTip);

        // Clearing the file forgets earlier showings. Tapping rate on the third day then keeps the
        // seventh-day tip from appearing.
        tooltipRate.edit().clear().putLong("date_firstlaunch", now - 2 * DAY - 60_000).commit();
        MainActivity rated = MainActivityTest.launch();
        rated.findViewById(R.id.imgRateApp).performClick();
        tooltipRate.edit().putLong("date_firstlaunch", now - 6 * DAY - 60_000).commit();
        assertNull(MainActivityTest.launch().rateAppTip);
    }

    @Test
    public void mainScreenTipsComeInTurnAndBackClosesThemBeforeExiting() {
        // The permission is granted so that turning on the switch below really starts the saver
        // and leads to the next tip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        assertNotNull(activity.tooltipsManager.find(R.id.switchInstaService));
        activity.onBackPressed();
        // Back dismisses the open tip rather than leaving; the 1000 ms settle lets the dismissal
        // finish before the field is checked.
        settle(1000);
        assertNull(activity.switchTip);
        assertNull(activity.tooltipsManager.find(R.id.switchInstaService));

        ((SwitchCompat) activity.findViewById(R.id.switchInstaService)).setChecked(true);
        settle();
        assertNotNull(activity.tooltipsManager.find(R.id.layoutOpenInstagram));
        activity.onBackPressed();
        settle(1000);
        assertNull(activity.openInstagramTip);

        controller.pause().resume();
        // After pause and resume, the view-saved tip appears once 2100 ms have passed.
        settle(2100);
        assertNotNull(activity.tooltipsManager.find(R.id.layoutViewSaved));
        activity.onBackPressed();
        settle(1000);
        assertNull(activity.viewSavedTip);
        assertFalse(activity.isFinishing());

        // With no tip left, back shows the exit toast. After the 2100 ms wait, the next press
        // still does not finish; only the press right after it does.
        activity.onBackPressed();
        settle(2100);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTipShowsOnceAcrossBothViewers() throws Exception {
        ArrayList<ModelImagesVideos> list = new ArrayList<>();
        list.add(new ModelImagesVideos());
        // Both viewers get the same one-image list, so the only difference is which one opens
        // first.
        list.get(0).pathImageVideo = saveFile("a_+_1.jpg", true, 1_000L).getAbsolutePath();
        Intent intent = new Intent().putExtra("extra_list", list);

        FullScreenView imageViewer = Robolectric.buildActivity(FullScreenView.class, intent).setup().get();
        settle();
        assertNotNull(imageViewer.tipBuilder);
        FullScreenVideoView videoViewer = Robolectric.buildActivity(FullScreenVideoView.class, intent).setup().get();
        settle();
        // The share tip, once shown in the image viewer, is not built again in the video viewer.
        assertNull(videoViewer.toolTipBuilder);
    }

    @Test
    public void longPressTipShowsOnTheSecondOpeningOfSavedPosts() throws Exception {
        saveFile("a_+_1.jpg", true, 1_000L);
        // The first opening of saved posts shows no long-press tip; the second one, once tab 0's
        // grid is built, does.
        Robolectric.buildActivity(SavedPost.class).setup();
        settle(1000);
        SavedPost activity = Robolectric.buildActivity(SavedPost.class).setup().get();
        SavedPostTest.grid(activity, 0);
        settle(1000);
        FragmentImagesVideosList photos = SavedPostTest.page(activity, 0);
        assertNotNull(photos.toolTipLongPress);

        // The first back closes the long-press tip; only the second one finishes the screen.
        activity.onBackPressed();
        settle(1000);
        assertNull(photos.toolTipLongPress);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
