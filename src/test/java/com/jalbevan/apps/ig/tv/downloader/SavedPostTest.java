/*
 * Checks SavedPost's two tabs, images and videos, and multi-select in their grids, using files
 * written straight into the save folders with set modification times. page finds a tab's fragment
 * by the tag the pager adapter gives it. grid waits until each adapter item has a bound child, so
 * child indexes match adapter positions, newest first. The selection tests enter action mode with
 * a long press and read the selected count from the action mode title.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.widget.TextView;

import com.jalbevan.apps.ig.tv.downloader.adapter.AdapterImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentImagesVideosList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Jobs 5 and 6: the saved-posts grid, and selecting, sharing and deleting in it. */
public class SavedPostTest extends AppTest {

    static FragmentImagesVideosList page(SavedPost activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pagerHome);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        return (FragmentImagesVideosList) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    static RecyclerView grid(SavedPost activity, int position) throws Exception {
        final RecyclerView grid = page(activity, position).getView().findViewById(R.id.recyclerViewSaved);
        // This holds only while every item fits on screen, which is true for the few files these
        // tests write.
        waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        return grid;
    }

    private static String actionModeTitle(SavedPost activity) {
        return ((ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar)).getTitle().toString();
    }

    @Test
    public void savedPostsShowEachFolderInATab() throws Exception {
        // Two images, the second one newer, and no videos yet.
        saveFile("alice_+_Old.jpg", true, 1_000_000L);
        saveFile("alice_+_New.jpg", true, 2_000_000L);
        ActivityController<SavedPost> controller = Robolectric.buildActivity(SavedPost.class).setup();
        SavedPost activity = controller.get();

        RecyclerView photos = grid(activity, 0);
        assertEquals(2, photos.getAdapter().getItemCount());
        // The grid has three columns per row.
        assertEquals(3, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        View videosEmpty = page(activity, 1).getView().findViewById(R.id.txtNoItems);
        waitFor(() -> videosEmpty.getVisibility() == View.VISIBLE);
        // The empty hint shows only on the tab with no files.
        assertEquals(View.GONE, page(activity, 0).getView().findViewById(R.id.txtNoItems).getVisibility());

        TabLayout tabs = activity.findViewById(R.id.pages_tabs);
        settle();
        // Selecting a tab makes it bold and white, greys the other tab and moves the pager.
        tabs.getTabAt(1).select();
        TextView videosTab = (TextView) tabs.getTabAt(1).getCustomView();
        assertEquals(Typeface.defaultFromStyle(Typeface.BOLD), videosTab.getTypeface());
        assertEquals(activity.getResources().getColor(R.color.white), videosTab.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.tab_unselected),
                ((TextView) tabs.getTabAt(0).getCustomView()).getCurrentTextColor());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pagerHome)).getCurrentItem());

        // A file saved while the screen is stopped appears after restart, so the lists reload when
        // the screen returns.
        controller.pause().stop();
        saveFile("bob_+_Newest.mp4", false, 3_000_000L);
        controller.restart().start().resume();
        waitFor(() -> page(activity, 1).getView().findViewById(R.id.txtNoItems).getVisibility() == View.GONE);
        assertEquals(1, grid(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void longPressSelectsSharesAndDeletes() throws Exception {
        File first = saveFile("a_+_1.jpg", true, 1_000_000L);
        File second = saveFile("b_+_2.jpg", true, 2_000_000L);
        File third = saveFile("c_+_3.jpg", true, 3_000_000L);
        SavedPost activity = Robolectric.buildActivity(SavedPost.class).setup().get();
        RecyclerView photos = grid(activity, 0);

        // Newest first: child 0 is third and child 2 is first.
        View cell = photos.getChildAt(0).findViewById(R.id.layoutClickItem);
        cell.performLongClick();
        settle();
        // After the long press, this click leaves the cell selected, giving a count of 1.
        cell.performClick();
        settle();
        assertEquals("1 selected", actionModeTitle(activity));
        photos.getChildAt(2).findViewById(R.id.layoutClickItem).performClick();
        assertEquals("2 selected", actionModeTitle(activity));
        settle();
        // Share sends both selected paths as image streams in one ACTION_SEND_MULTIPLE.
        activity.findViewById(R.id.action_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertTrue(shared.contains(Uri.fromFile(third)));
        assertTrue(shared.contains(Uri.fromFile(first)));

        activity.findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes off the main thread, so the test waits for both files to go; the
        // unselected second file stays.
        waitFor(() -> !first.exists() && !third.exists());
        assertTrue(second.exists());
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("2 item deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllTogglesAndAnEmptySelectionOnlyHints() throws Exception {
        saveFile("a_+_1.jpg", true, 1_000L);
        saveFile("b_+_2.jpg", true, 2_000L);
        SavedPost activity = Robolectric.buildActivity(SavedPost.class).setup().get();
        RecyclerView photos = grid(activity, 0);

        photos.getChildAt(0).findViewById(R.id.layoutClickItem).performLongClick();
        settle();
        // Select all picks both items, and pressing it again clears the selection.
        activity.findViewById(R.id.action_select_all).performClick();
        assertEquals("2 selected", actionModeTitle(activity));
        activity.findViewById(R.id.action_select_all).performClick();
        assertEquals("0 selected", actionModeTitle(activity));

        ((AdapterImagesVideos) photos.getAdapter()).shareMultiple();
        // Sharing with nothing selected only shows a toast.
        assertEquals("Select files to share", ShadowToast.getTextOfLatestToast());
        // Delete still asks for confirmation; confirming with nothing selected only shows a toast
        // and keeps both items.
        page(activity, 0).deleteRows();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Select files to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(2, photos.getAdapter().getItemCount());
    }
}
