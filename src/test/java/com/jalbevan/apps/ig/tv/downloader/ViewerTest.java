/*
 * Tests the full-screen image and video viewers as they are reached from the saved-posts grid.
 * openFromGrid taps a grid cell, takes the intent the grid started and launches that viewer with
 * it. The asserts go through shownPath, userName and the chooser intent from sharedIntent. In the
 * grid, a file given a larger number in saveFile comes first. The user name is the file-name part
 * before _+_ or _-N_+_, and the post code follows _+_.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Jobs 7 and 8: the image and video viewers, opened from the saved-posts grid. */
public class ViewerTest extends AppTest {

    /** Taps the cell at position in the grid of the given tab and opens the viewer it asks for. */
    private static <T extends BaseActivity> T openFromGrid(int tab, int position, Class<T> viewer) throws Exception {
        SavedPost saved = Robolectric.buildActivity(SavedPost.class).setup().get();
        RecyclerView grid = SavedPostTest.grid(saved, tab);
        // Only the cell's layoutClickItem view opens a viewer; the cell root is not clicked.
        grid.getChildAt(position).findViewById(R.id.layoutClickItem).performClick();
        Intent intent = shadowOf(saved).getNextStartedActivity();
        assertEquals(viewer.getName(), intent.getComponent().getClassName());
        // Building the viewer from the recorded intent passes on exactly the extras the grid
        // chose, including the start position.
        T activity = Robolectric.buildActivity(viewer, intent).setup().get();
        settle();
        return activity;
    }

    private static String userName(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtUserName)).getText().toString();
    }

    private static void assertViewOnInstagram(BaseActivity activity, String code) {
        // With activity checking on, an intent nothing can handle fails, so the first click shows
        // the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.layoutViewOnInstagram).performClick();
        assertEquals("Install Instagram first", ShadowToast.getTextOfLatestToast());

        IntentFilter filter = MainActivityTest.filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        MainActivityTest.install("com.instagram.android", filter);
        activity.findViewById(R.id.layoutViewOnInstagram).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", view.getPackage());
        assertEquals(Uri.parse("http://instagram.com/p/" + code), view.getData());
    }

    /** The file path of the page the pager shows. */
    private static String shownPath(BaseActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The shown page is the visible fragment that has arguments; null means no such page
            // exists.
            if (page.getUserVisibleHint() && page.getArguments() != null) {
                return page.getArguments().getString("file_path");
            }
        }
        return null;
    }

    /**
     * Deletes the page on screen until none is left: each time the next file takes its place in
     * the pager, the user name and the share, and the last delete closes the viewer.
     */
    private static void assertDeletesGiveWayToTheNext(BaseActivity activity, int shareId, File... files) {
        // Deleting files[i - 1] must bring files[i] onto the page. The test names use one-letter
        // owners, so the first letter of the name is the expected user, for example "b" for
        // b_+_B2.jpg.
        for (int i = 1; i <= files.length; i++) {
            activity.findViewById(R.id.imgDeleteFullScreen).performClick();
            settle();
            assertFalse(files[i - 1].exists());
            if (i < files.length) {
                assertEquals(files[i].getAbsolutePath(), shownPath(activity));
                assertEquals(files[i].getName().substring(0, 1), userName(activity));
                activity.findViewById(shareId).performClick();
                assertEquals(Uri.fromFile(files[i]), sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
        assertTrue(activity.isFinishing());
    }

    private static Intent sharedIntent(BaseActivity activity) {
        // Sharing goes through a chooser, which carries the real send intent in EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageViewerShowsSharesDeletesAndLinksThePhoto() throws Exception {
        saveFile("bob_-2_+_Cr3.jpg", true, 1_000L);
        File second = saveFile("alice_+_Bx1.jpg", true, 2_000L);
        FullScreenView activity = openFromGrid(0, 1, FullScreenView.class);
        ViewPager pager = activity.findViewById(R.id.pagerImageSwipe);
        // bob has the smaller number, 1,000, so it sits at position 1, and the pager opens on that
        // page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("bob", userName(activity));

        pager.setCurrentItem(0);
        assertEquals("alice", userName(activity));
        activity.findViewById(R.id.btnShareFullScreen).performClick();
        Intent share = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        assertViewOnInstagram(activity, "Bx1");

        // Deleting alice's page removes the file and leaves the adapter with one page.
        activity.findViewById(R.id.imgDeleteFullScreen).performClick();
        assertFalse(second.exists());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void videoViewerPlaysPausesAndDeletesPageAfterPage() throws Exception {
        File older = saveFile("carol_+_Vd1.mp4", false, 1_000L);
        File newer = saveFile("dave_+_Vd2.mp4", false, 2_000L);
        FullScreenVideoView activity = openFromGrid(1, 0, FullScreenVideoView.class);
        assertEquals("dave", userName(activity));

        VideoView video = activity.findViewById(R.id.video_view);
        // The ExoMedia view is expected to hold a platform VideoView as its first child, whose
        // shadow records start and pause.
        ShadowVideoView player = shadowOf((android.widget.VideoView) video.getChildAt(0));
        video.getVideoControls().getPlayPauseButton().performClick();
        assertEquals(Uri.fromFile(newer), video.getVideoUri());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Tapping the preview image while playing pauses the video.
        video.getPreviewImageView().performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        activity.findViewById(R.id.imgShareFullScreen).performClick();
        assertEquals("video/*", sharedIntent(activity).getType());
        assertViewOnInstagram(activity, "Vd2");

        // After the first delete, the settle lets the older video take the page, so the second
        // delete removes it too.
        activity.findViewById(R.id.imgDeleteFullScreen).performClick();
        settle();
        activity.findViewById(R.id.imgDeleteFullScreen).performClick();
        assertFalse(newer.exists());
        assertFalse(older.exists());
    }

    @Test
    public void deletingPagesShowsTheNextFileUntilNoneIsLeft() throws Exception {
        // The numbers 3,000, 2,000 and 1,000 put a, b and c in that order in the grid, matching
        // the order of the array.
        File[] images = {saveFile("a_+_A1.jpg", true, 3_000L), saveFile("b_+_B2.jpg", true, 2_000L), saveFile("c_+_C3.jpg", true, 1_000L)};
        assertDeletesGiveWayToTheNext(openFromGrid(0, 0, FullScreenView.class), R.id.btnShareFullScreen, images);
        File[] videos = {saveFile("d_+_D4.mp4", false, 2_000L), saveFile("e_+_E5.mp4", false, 1_000L)};
        assertDeletesGiveWayToTheNext(openFromGrid(1, 0, FullScreenVideoView.class), R.id.imgShareFullScreen, videos);
    }

    @Test
    public void userNameComesFromEitherFileNameForm() throws Exception {
        // plain.jpg has neither marker and gets an empty user name. In erin_-12_+_Cr4.jpg the item
        // index is dropped and "erin" remains.
        saveFile("plain.jpg", true, 1_000L);
        saveFile("erin_-12_+_Cr4.jpg", true, 2_000L);
        saveFile("frank_+_Bx5.jpg", true, 3_000L);
        FullScreenView activity = openFromGrid(0, 0, FullScreenView.class);
        ViewPager pager = activity.findViewById(R.id.pagerImageSwipe);
        assertEquals("frank", userName(activity));
        pager.setCurrentItem(1);
        assertEquals("erin", userName(activity));
        pager.setCurrentItem(2);
        assertEquals("", userName(activity));
    }
}
