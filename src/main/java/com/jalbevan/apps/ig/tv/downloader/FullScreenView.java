/*
 * Shows a list of saved images and videos as full-screen pages the user can swipe through, and
 * lets them share or delete the file on screen or open its post in Instagram. The list and start
 * index come from saved state or the launching intent. A state pager adapter builds one fragment
 * per file path from the shared list. Each page change stores the new index and calls
 * invalidateCurrent, which sets currentFile and the user label from the file name. Delete removes
 * the file and its list entry, then rebuilds the pages. A one-time tooltip on the share button is
 * dismissed on back or share.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentImageFullViewSwipe;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;
import com.jalbevan.apps.ig.tv.downloader.utility.HackyViewPager;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.io.File;
import java.util.ArrayList;

public class FullScreenView extends BaseActivity implements ToolTipsManager.TipListener {

    /**
     * Shared with the adapter, whose getCount and getItem read it live, so removing an entry here
     * changes the pages once notifyDataSetChanged runs.
     */
    private ArrayList<ModelImagesVideos> list;
    /**
     * Index of the page on screen. onPageSelected writes it, invalidateCurrent reads it, and
     * onSaveInstanceState stores it.
     */
    private int position;

    MyPagerAdapter pagerAdapter;
    private HackyViewPager pagerImageSwipe;
    /**
     * currentFile and currentImagePath are set only by invalidateCurrent from list[position]; the
     * share and delete buttons act on currentFile.
     */
    private File currentFile;
    private String currentImagePath;
    private ViewGroup layoutRoot;
    private ToolTipsManager mToolTipsManager;
    private View btnShareFullScreen;
    private View imgDeleteFullScreen;
    private View layoutViewOnInstagram;
    private TextView txtUserName;
    /**
     * Non-null from the moment the share tooltip is built until onTipDismissed clears it. The back
     * and share handlers use it to decide whether to dismiss the tooltip.
     */
    ToolTip.Builder tipBuilder;

    /**
     * setCurrentItem runs before the listener is attached, so opening at the start page fires no
     * onPageSelected. onCreate therefore calls invalidateCurrent itself.
     */
    private void initPager() {
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pagerImageSwipe.setAdapter(pagerAdapter);
        pagerImageSwipe.setCurrentItem(this.position);

        pagerImageSwipe.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the shared index before invalidateCurrent reads it, so share, delete and
                // saved state follow the page the user swiped to.
                FullScreenView.this.position = position;
                invalidateCurrent();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads list[position], so position must be within range. For example, "alice_-2_+_Bx1.jpg"
     * gives user "alice" and shortcode "Bx1", and "alice_+_Bx1.mp4" gives the same. If the name
     * has no "_+_", substring throws, the label becomes empty and the click does nothing.
     */
    private void invalidateCurrent() {
        currentImagePath = list.get(position).pathImageVideo;
        currentFile = new File(currentImagePath);
        String userName = "";
        // Clearing the listener first removes the previous page's handler. Without it, a name that
        // fails to parse would still open the previous post.
        layoutViewOnInstagram.setOnClickListener(null);
        try {
            // File names look like "<user>[_-<index>]_+_<shortcode>.<ext>"
            String name = currentFile.getName();
            userName = name.substring(0, name.indexOf("_+_"));
            if (userName.contains("_-")) {
                userName = userName.substring(0, userName.indexOf("_-"));
            }
            final String shortcode = name.substring(name.indexOf("_+_") + "_+_".length(), name.lastIndexOf("."));
            layoutViewOnInstagram.setBackgroundResource(Utility.getClickableBG(this));
            layoutViewOnInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name such as "alice_+_.jpg" yields an empty shortcode, so the click then
                    // does nothing.
                    if (!shortcode.equals("")) {
                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/p/" + shortcode));
                            // Restricting the intent to the Instagram package makes startActivity
                            // throw ActivityNotFoundException when that app is absent; the catch
                            // turns this into a toast.
                            intent.setPackage("com.instagram.android");
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The tooltip is dismissed only while tipBuilder is still set, that is, while it has not
        // yet been dismissed.
        if (tipBuilder != null) {
            mToolTipsManager.findAndDismiss(btnShareFullScreen);
        }
        Utility.showInterstitialIfNeed(this);
    }

    /**
     * The preference is marked before the tooltip shows, so it appears at most once across
     * launches even if the user never sees it fully.
     */
    private void showToolTipOnShareButton() {
        if (!prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_SHARE)) {
            prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_SHARE);

            tipBuilder = new ToolTip.Builder(this, btnShareFullScreen, layoutRoot,
                    "It's good to share with your friends.", ToolTip.POSITION_ABOVE)
                    .setAlign(ToolTip.ALIGN_CENTER);
            tipBuilder.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            tipBuilder.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            tipBuilder.setGravity(ToolTip.GRAVITY_CENTER);
            tipBuilder.setTextSize(Utility.toolTipTextSize);
            // Posting to the button defers the show until the button has been laid out, so the
            // tooltip can be placed against it.
            btnShareFullScreen.post(new Runnable() {
                @Override
                public void run() {
                    mToolTipsManager.show(tipBuilder.build());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        loadAdBanner(getString(R.string.ads_full_screen_banner));
        // Saved state takes priority, so a recreated screen keeps the shortened list and the last
        // page after deletions. A missing index becomes 0.
        if (savedInstanceState != null) {
            list = (ArrayList<ModelImagesVideos>) savedInstanceState.getSerializable("extra_list");
            position = savedInstanceState.getInt("extra_position", 0);
        } else {
            list = (ArrayList<ModelImagesVideos>) getIntent().getSerializableExtra("extra_list");
            position = getIntent().getIntExtra("extra_position", 0);
        }

        // Returning here keeps invalidateCurrent and the adapter from calling list.get on a
        // missing or empty list.
        if (list == null || list.isEmpty()) {
            finish();
            return;
        }

        layoutRoot = findViewByIdTyped(R.id.layoutRoot);
        mToolTipsManager = new ToolTipsManager(this);
        Toolbar toolbar = findViewByIdTyped(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUserName = findViewByIdTyped(R.id.txtUserName);
        pagerImageSwipe = findViewByIdTyped(R.id.pagerImageSwipe);
        imgDeleteFullScreen = findViewByIdTyped(R.id.imgDeleteFullScreen);
        btnShareFullScreen = findViewByIdTyped(R.id.btnShareFullScreen);
        layoutViewOnInstagram = findViewByIdTyped(R.id.layoutViewOnInstagram);
        // This must come after the view lookups, because invalidateCurrent writes to
        // layoutViewOnInstagram and txtUserName.
        invalidateCurrent();
        imgDeleteFullScreen.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgDeleteFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes currentFile from the page on screen before deleting. The item leaves
                // the list only if the file delete succeeds; then the page that takes its place
                // becomes current, or the screen closes when none is left.
                int currentItem = pagerImageSwipe.getCurrentItem();
                invalidateCurrent();
                if (currentFile.delete()) {
                    list.remove(currentItem);
                    pagerAdapter.notifyDataSetChanged();
                    if (list.isEmpty()) {
                        finish();
                    } else {
                        invalidateCurrent();
                    }
                }
                // Runs whether or not the file delete succeeded.
                Utility.showInterstitialIfNeed(FullScreenView.this);
            }
        });
        btnShareFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares whatever file the last invalidateCurrent picked, which onPageSelected
                // keeps in step with the visible page.
                Utility.shareContent(FullScreenView.this, currentFile, true);
                Utility.showInterstitialIfNeed(FullScreenView.this);
                if (tipBuilder != null) {
                    mToolTipsManager.findAndDismiss(btnShareFullScreen);
                }
            }
        });

        initPager();
        showToolTipOnShareButton();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sending the up arrow through onBackPressed gives it the same tooltip dismissal and
        // interstitial as the back key. The item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen view analytics
        MyApplication.getInstance().trackScreenView("Full screen image");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is saved after any deletions. The index goes in as a boxed Integer, and
        // onCreate reads it back with getInt.
        savedInstanceState.putSerializable("extra_list", list);
        savedInstanceState.putSerializable("extra_position", position);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        // The manager was built with this activity as its listener. This runs after any dismissal,
        // by the user or through findAndDismiss, and clearing tipBuilder stops later dismiss
        // calls.
        tipBuilder = null;
    }

    /**
     * Each page is built from the outer list; no copy of the data is kept here.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int baseId = 0;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A fragment receives only the file path of its entry.
            return FragmentImageFullViewSwipe.newInstance(list.get(position).pathImageVideo);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page; the state
            // adapter removes the dropped fragments, so a deleted item leaves no stale page.
            return POSITION_NONE;
        }
    }
}
