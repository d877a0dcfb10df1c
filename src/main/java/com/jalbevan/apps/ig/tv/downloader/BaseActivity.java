/*
 * Shared base for the app's screens. onCreate creates prefManager. Only when the activity is
 * MainActivity and today is Sunday or Thursday, it fetches a version string from ApiController and
 * hands it to Utility.showVersionDialog. Subclasses that call loadAdBanner get a banner placed in
 * their layoutAdContainer once it loads, and the pause, resume and destroy callbacks forward to
 * that AdView. The options menu is inflated and dispatched here, with the open-Instagram item
 * hidden on MainActivity. Subclasses must call super.onCreate before reading prefManager and set
 * their content view before loadAdBanner.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalbevan.apps.ig.tv.R;
import com.jalbevan.apps.ig.tv.downloader.utility.ApiController;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs; subclasses read it only after calling super.onCreate.
     */
    protected PrefManager prefManager;
    private AdView mAdView;

    /**
     * The response body is passed as-is to the dialog helper; an exception there is logged and
     * swallowed, and a failed request is ignored, so the screen opens either way.
     */
    private void checkForUpdate() {
        ApiController.get("getIGTVVersion.php", null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    Log.d("myUpdate", responseString);

                    Utility.showVersionDialog(BaseActivity.this, responseString);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

        });
    }

    protected void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unchecked cast: the type is inferred from the assignment target, so a mismatch surfaces as a
     * ClassCastException at the caller.
     */
    protected <T extends View> T findViewByIdTyped(@IdRes int id) {
        return (T) findViewById(id);
    }

    /**
     * Each call creates a new AdView and points mAdView at it, so the lifecycle callbacks act on
     * the latest one only.
     */
    protected void loadAdBanner(String adUnitId) {
        final FrameLayout adContainer = findViewById(R.id.layoutAdContainer);
        mAdView = new AdView(this);
        mAdView.removeAllViews();
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest request;
        request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("7306F0AA132420A631C553BAE69FD0F2")
                .addTestDevice("7F3B11BE663685B16BC96002FB3FCA4D")
                .addTestDevice("17570A066150A016523D985B65240B93")
                .addTestDevice("BB702484CD177EB5B4B9772E1A51524B")
                .addTestDevice("7F3B11BE663685B16BC96002FB3FCA4D")
                .build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // onAdLoaded can fire again on refresh; clearing the container first detaches the
                // AdView, so addView does not throw for a child that already has a parent.
                adContainer.removeAllViews();
                adContainer.addView(mAdView);
            }
        });
        mAdView.loadAd(request);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        prefManager = new PrefManager(getApplicationContext());

        //To check for update only on Sunday and Thursday
        if (this instanceof MainActivity) {
            // Every other day returns before the check runs.
            int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);


            Log.d("Day", dayWeek + "");
            // The early return leaves only BaseActivity.onCreate; a subclass's onCreate still
            // continues after its super call.
            switch (dayWeek) {
                case Calendar.SUNDAY:
                    break;
                case Calendar.THURSDAY:
                    break;
                default:
                    return;
            }
            checkForUpdate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        if (this instanceof MainActivity) {
            menu.findItem(R.id.menu_open_insta).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdView != null)
            mAdView.destroy();
    }

    /**
     * Each item is handled here, then super is still called and its result returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.menu_rate_app) {
            Utility.rateApp(this);
        } else if (item.getItemId() == R.id.menu_share_ap) {
            Utility.shareApp(this);
        } else if (item.getItemId() == R.id.menu_privacy) {
            startActivity(new Intent(this, PrivacyPolicy.class));
        } else if (item.getItemId() == R.id.menu_open_insta) {
            Utility.openInstaGragmIfInstalled(this);
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdView != null)
            mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null)
            mAdView.resume();
    }
}
