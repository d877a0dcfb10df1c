/*
 * Shows a list of media entries full screen, one swipeable page each, with delete, share and
 * view-on-Instagram actions for the page on screen. The list and start index come from the intent
 * extras, or from saved state after recreation, and an empty or missing list closes the screen at
 * once. A FragmentStatePagerAdapter builds one FragmentVideoFullViewSwipe per entry path.
 * onPageSelected stores the index in position, and invalidateCurrent turns that index into
 * currentFile, the user name label and the Instagram link. Deleting removes the file and its entry
 * and rebuilds the pages, and a share tooltip is shown once, tracked through PrefManager.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevan.apps.ig.tv.R;
import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentVideoFullViewSwipe;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.io.File;
import java.util.ArrayList;

public class FullScreenVideoView extends BaseActivity implements ToolTipsManager.TipListener {

    /**
     * Shared by the adapter and the delete handler; any change must be followed by
     * notifyDataSetChanged so the pager's count matches.
     */
    private ArrayList<ModelImagesVideos> list;
    private ViewPager pagerVideoSwipe;
    /**
     * Index of the page on screen; invalidateCurrent reads it, so it must stay within the list's
     * bounds, and it is saved across recreation.
     */
    private int position;
    private View imgDeleteFullScreen, imgShareFullScreen, layoutViewOnInstagram;
    private File currentFile;
    private TextView txtUserName;
    private String currentImagePath;
    MyPagerAdapter pagerAdapter;
    private ViewGroup layoutRoot;
    private ToolTipsManager mToolTipsManager;
    /**
     * Non-null from the moment the one-time tooltip is built until it is dismissed; back and share
     * use it to decide whether to dismiss.
     */
    ToolTip.Builder toolTipBuilder;

    private void initPager() {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerVideoSwipe.setAdapter(pagerAdapter);
        // The initial setCurrentItem happens before the listener is attached, so it triggers no
        // onPageSelected; onCreate has already called invalidateCurrent for this index.
        pagerVideoSwipe.setCurrentItem(position);

        pagerVideoSwipe.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                FullScreenVideoView.this.position = position;
                invalidateCurrent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void invalidateCurrent() {
        currentImagePath = list.get(position).pathImageVideo;
        currentFile = new File(currentImagePath);

        String userName = "";
        // Clearing the listener first means a name that fails to parse leaves no link to the
        // previous file's post.
        layoutViewOnInstagram.setOnClickListener(null);

        try {
            // File names are "<user name>_+_<post code>.<ext>"
            String currentFileName = currentFile.getName();
            // Example: "name_-1_+_abc.mp4" gives user "name" and post id "abc". Without "_+_",
            // indexOf returns -1, substring throws, and the catch leaves the name empty and the
            // link without a listener.
            userName = currentFileName.substring(0, currentFileName.indexOf("_+_"));

            if (userName.contains("_-")) {
                userName = userName.substring(0, userName.indexOf("_-"));
            }

            // The id runs from after the first "_+_" up to the last dot, so "a_+_b.c.mp4" gives
            // "b.c"; a name without a dot makes substring throw and lands in the catch.
            final String instagramId = currentFileName.substring(currentFileName.indexOf("_+_") + "_+_".length(), currentFileName.lastIndexOf("."));

            layoutViewOnInstagram.setBackgroundResource(Utility.getClickableBG(this));
            layoutViewOnInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A name such as "user_+_.mp4" yields an empty id, and the tap then does
                    // nothing.
                    if (!instagramId.equals("")) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/p/" + instagramId));
                            // Restricting the intent to the Instagram package means a device
                            // without it throws ActivityNotFoundException, which becomes a toast.
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showToast("Install Instagram first");
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        txtUserName.setText(userName);
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentVideoFullViewSwipe.newInstance(list.get(position).pathImageVideo);
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, and the state adapter
         * removes the dropped fragments. Otherwise a deleted file's fragment could stay in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    private void showToolTipOnShareButton() {
        // The shown flag is stored before the tooltip appears, so it is offered at most once even
        // if the screen closes first.
        if (!prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_SHARE)) {
            prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_SHARE);


            toolTipBuilder = new ToolTip.Builder(this, imgShareFullScreen, layoutRoot,
                    "It's good to share with your friends.", ToolTip.POSITION_ABOVE);
            toolTipBuilder.setAlign(ToolTip.ALIGN_CENTER);
            toolTipBuilder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            toolTipBuilder.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            toolTipBuilder.setGravity(ToolTip.GRAVITY_CENTER);
            toolTipBuilder.setTextSize(Utility.toolTipTextSize);

            // Posting defers the show until the anchor has been laid out and has a position to
            // align to.
            imgShareFullScreen.post(new Runnable() {
                @Override
                public void run() {
                    mToolTipsManager.show(toolTipBuilder.build());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen first, then any open tooltip is dismissed and an interstitial
        // may be shown.
        super.onBackPressed();

        if (toolTipBuilder != null)
            mToolTipsManager.findAndDismiss(imgShareFullScreen);

        Utility.showInterstitialIfNeed(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video_view);

        // Saved state is preferred so the list after deletions and the page being viewed survive
        // recreation.
        if (savedInstanceState != null) {
            list = (ArrayList<ModelImagesVideos>) savedInstanceState.getSerializable("extra_list");
            position = savedInstanceState.getInt("extra_position", 0);
        } else {
            list = (ArrayList<ModelImagesVideos>) getIntent().getSerializableExtra("extra_list");
            position = getIntent().getIntExtra("extra_position", 0);
        }

        if (list == null || list.isEmpty()) {
            // Finishing here skips all view setup, so the view fields stay null for the rest of
            // this instance.
            this.finish();
        } else {

            layoutRoot = findViewByIdTyped(R.id.layoutRoot);
            mToolTipsManager = new ToolTipsManager(this);

            setSupportActionBar(findViewByIdTyped(R.id.toolbar));
            getSupportActionBar().setTitle("Videos");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            txtUserName = findViewByIdTyped(R.id.txtUserName);
            pagerVideoSwipe = findViewByIdTyped(R.id.pagerVideoSwipe);
            imgDeleteFullScreen = findViewByIdTyped(R.id.imgDeleteFullScreen);
            imgShareFullScreen = findViewByIdTyped(R.id.imgShareFullScreen);
            layoutViewOnInstagram = findViewByIdTyped(R.id.layoutViewOnInstagram);

            // The views are looked up before this call because it fills txtUserName and wires
            // layoutViewOnInstagram.
            invalidateCurrent();

            //To delete image

            imgDeleteFullScreen.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
            imgDeleteFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Refreshes currentFile from the page on screen before deleting. The entry is
                    // removed only if the file was actually deleted; then the page that takes its
                    // place becomes current, or the screen closes when none is left.
                    int currentItem = pagerVideoSwipe.getCurrentItem();
                    invalidateCurrent();

                    if (currentFile.delete()) {
                        // remove(int) removes by index, so the entry at the pager's current item
                        // is the one dropped.
                        list.remove(currentItem);

                        pagerAdapter.notifyDataSetChanged();
                        if (list.isEmpty()) {
                            finish();
                        } else {
                            invalidateCurrent();
                        }
                    }

                    // Runs after every tap, whether or not the file was deleted.
                    Utility.showInterstitialIfNeed(FullScreenVideoView.this);
                }
            });

            imgShareFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shares the file set by the last invalidateCurrent, which onPageSelected
                    // keeps in step with the page on screen.
                    Utility.shareContent(FullScreenVideoView.this, currentFile, false);

                    Utility.showInterstitialIfNeed(FullScreenVideoView.this);

                    // An open share tooltip is closed once the button is used.
                    if (toolTipBuilder != null)
                        mToolTipsManager.findAndDismiss(imgShareFullScreen);
                }
            });

            initPager();

            showToolTipOnShareButton();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed so it also dismisses the tooltip and may show an
        // interstitial; super still handles the shared menu items afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.getInstance().trackScreenView("Full screen video");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("extra_list", list);
        // The position is stored as a boxed Integer, which getInt in onCreate still reads back.
        outState.putSerializable("extra_position", position);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        // Clearing the builder stops back and share from trying to dismiss a tooltip that is
        // already gone.
        toolTipBuilder = null;
    }
}
