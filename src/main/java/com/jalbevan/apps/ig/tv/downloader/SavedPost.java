/*
 * Shows saved media in two swipeable tabs, "Photos" and "Videos", each backed by a
 * FragmentImagesVideosList page that is created with type 1 or type 2. onCreate sets up the
 * toolbar, the ad banner and the two tabs, and registers with OttoManager. It then calls initData,
 * which builds the pager adapter from the tab count and links pager swipes to tab selection. Tab
 * styling and the tab-selected listener are set up later, in a posted runnable. Selecting a tab
 * moves the pager, bolds its label and tells that page it became visible. A back press first
 * closes an open long-press tooltip on the current list page, and only otherwise leaves.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentImagesVideosList;
import com.jalbevan.apps.ig.tv.downloader.fragment.FragmentMore;
import com.jalbevan.apps.ig.tv.downloader.utility.FragmentInterface;
import com.jalbevan.apps.ig.tv.downloader.utility.OttoManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

public class SavedPost extends BaseActivity {
    private TabLayout tabLayout;
    private MyPagerAdapter myPagerAdapter;
    private ViewPager pagerHome;
    Toolbar toolbar;


    private void initData() {
        // The page count is read from the tabs at this point, so the tabs must be added first;
        // with the two tabs from onCreate, the adapter reports 2 pages.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pagerHome.setAdapter(myPagerAdapter);
        // Swipes update the selected tab here; the other direction, a tab tap moving the pager, is
        // handled in onTabSelected.
        pagerHome.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 3 on each side is more than two pages need, so both fragments stay alive and
        // keep their state while the user switches tabs.
        pagerHome.setOffscreenPageLimit(3);
        // Queued on the tab layout's message queue, so the styling runs after onCreate has
        // returned rather than during it.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabBoldSelected();
            }
        });

    }

    /**
     * Each tab's default label is replaced by a plain TextView so its font and colour can be set
     * directly. The listener is registered only after every tab has that custom view, which the
     * casts in the callbacks rely on.
     */
    private void tabBoldSelected() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView textView = new TextView(SavedPost.this);

                // This must come before the getLayoutParams calls below, because a view has no
                // layout params until it is attached to a parent, and setCustomView attaches it to
                // the tab.
                tabAt.setCustomView(textView);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_unselected));
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                textView.setText(tabAt.getText());
                // The first tab added is the selected one at start, so only index 0 begins bold
                // and white; the rest use the tab_unselected colour.
                if (i == 0) {
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                }

            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pagerHome.setCurrentItem(tab.getPosition());

                TextView textView = (TextView) tab.getCustomView();
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                // For an existing page, instantiateItem returns the fragment the manager already
                // holds, and otherwise builds one through getItem. The cast needs every page
                // fragment to implement FragmentInterface.
                FragmentInterface myFragment = (FragmentInterface) myPagerAdapter.instantiateItem(pagerHome, tab.getPosition());
                if (myFragment != null) {
                    myFragment.fragmentBecameVisible();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_unselected));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>".
        // Rebuilding that tag finds the fragment shown right now, for example
        // "android:switcher:<id>:1" on the Videos tab.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerHome.getId() + ":" + pagerHome.getCurrentItem());

        if (fragment != null && fragment instanceof FragmentImagesVideosList) {
            FragmentImagesVideosList fragmentImagesVideosList = (FragmentImagesVideosList) fragment;
            // A non-null tooltip means one is showing. Back then only dismisses it and the
            // activity stays open.
            if (fragmentImagesVideosList.toolTipLongPress != null) {
                fragmentImagesVideosList.dismissToolTip();

            } else {
                super.onBackPressed();

            }

        } else {
            super.onBackPressed();

        }

        // This runs after every back press, whether the press closed a tooltip or finished the
        // screen.
        Utility.showInterstitialIfNeed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_post);
        OttoManager.register(this);
        loadAdBanner(getString(R.string.ads_home_screen_and_view_saved_screen_banner));

        toolbar = findViewByIdTyped(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pagerHome = findViewById(R.id.pagerHome);
        tabLayout = findViewById(R.id.pages_tabs);


        // These are added before initData because the pager's page count comes from getTabCount.
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        initData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's Up arrow takes the same path as the back button, including tooltip
            // dismissal and the interstitial check.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().trackScreenView("Save Post");
        // count how often the saved screen was opened, up to 3
        if (prefManager.getSavedScreenOpenCount() < 3) {
            prefManager.setSavedScreenOpenCount(prefManager.getSavedScreenOpenCount() + 1);
        }
    }


    /**
     * Maps page 0 to a type-1 list and page 1 to a type-2 list, in step with the Photos and Videos
     * tab order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        int tabCount;

        public MyPagerAdapter(FragmentManager fragmentManager, int totalTabs) {
            super(fragmentManager);
            this.tabCount = totalTabs;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return FragmentImagesVideosList.newInstance(1);
            } else if (position == 1) {
                return FragmentImagesVideosList.newInstance(2);
            }
            return new FragmentMore();
        }
    }


}
