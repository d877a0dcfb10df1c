/*
 * Drives the home screen: a switch starts or stops InstaSaverService and keeps that state in
 * prefManager, and tiles open saved posts, external apps, help, sharing and rating. On Android M
 * and later, storage permission gates both starting the service and opening saved posts.
 * checkPermission returns false while a request is pending, and onRequestPermissionsResult resumes
 * the interrupted action by request code. A chain of one-time tooltips (switch, then open-app
 * tile, then saved tile) is tracked by pref keys; the ToolTip.Builder fields stay non-null until
 * onTipDismissed clears them, and onBackPressed uses them. Three more inputs feed in: a broadcast
 * for InstaSaverService.ACTION_STOP_SERVICE, an Otto referrer event, and ToolTipOnRate, which uses
 * stored launch times to decide when to show the rate tooltip.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalbevan.apps.ig.tv.downloader.utility.OttoManager;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.kobakei.ratethisapp.RateThisApp;
import com.squareup.otto.Subscribe;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class MainActivity extends BaseActivity implements ToolTipsManager.TipListener {


    /**
     * Request codes passed to checkPermission and matched in onRequestPermissionsResult; any code
     * other than PERMISSION_FROM_SWITCH is treated there as the saved-posts request.
     */
    private final int PERMISSION_FROM_SWITCH = 100;
    private final int PERMISSION_FROM_VIEW_SAVED = 200;
    private SwitchCompat switchInstaService;
    private ImageView imgActiveInactive;

    private View layoutViewSaved, layoutOpenInstagram, layoutOpenIGTV;

    //Tool Tips
    ToolTipsManager tooltipsManager;

    /**
     * Each builder is assigned when its tooltip is scheduled and reset to null in onTipDismissed,
     * so a non-null value means that tip may still be on screen; the listeners and onBackPressed
     * test these before calling findAndDismiss.
     */
    ToolTip.Builder switchTip, openInstagramTip, viewSavedTip, rateAppTip;
    private ViewGroup layoutRoot;
    Snackbar retrySnackbar;
    private View txtHowToUse, imgShareApp, imgRateApp;
    /**
     * Created lazily by dialogHowToUse and then reused, so the how-to-use layout is inflated once
     * per activity.
     */
    private Dialog dialog;

    /**
     * Returns true when storage can be written now: always below Android M, where the permission
     * comes with installation, otherwise only if it is already granted. When the permission is
     * missing, it starts one of three flows and returns false. The caller must wait for
     * onRequestPermissionsResult with requestCode to continue; the settings flow and the Cancel
     * buttons never produce that callback.
     */
    private boolean checkPermission(Activity activity, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The system wants a rationale after an earlier denial, so the dialog explains the
                // need before requesting again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (prefManager.getPermissionStatus(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Need Storage Permission");
                    builder.setMessage("This app needs storage permission.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            showToast("Go to Permissions to Grant Storage");

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {

                    // No earlier request is recorded, so the system prompt is shown directly.
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }

                // Remember that the permission has been asked for once
                prefManager.setPermissionStatus(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

                // Reached from all three branches, so the caller never proceeds until the
                // permission is actually granted.
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the how-to-use dialog unless it is already visible. The first call builds it so that
     * tapping the root or the close button dismisses it; later calls only show the existing
     * instance.
     */
    private void dialogHowToUse() {
        if (dialog == null || !dialog.isShowing()) {

            if (dialog != null) {
                dialog.show();
            } else {
                dialog = new Dialog(this, R.style.Theme_D1NoTitleDim);

                dialog.setContentView(R.layout.how_to_use);
                dialog.findViewById(R.id.layoutrootDailog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.imgCloseDialog).setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(MainActivity.this));
                dialog.findViewById(R.id.imgCloseDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });

                dialog.show();
            }


        }
    }

    /**
     * Appends the referrer to a store-details URL as query parameters and sends one screen-view
     * hit whose campaign fields the tracker parses from that URL; a null or empty referrer sends
     * nothing.
     */
    private void sendReferrerToAnalytics(String referrer) {
        Log.d("myReferrer", String.valueOf(referrer));
        if (!TextUtils.isEmpty(referrer)) {
            Tracker tracker = MyApplication.getInstance().getGoogleAnalyticsTracker();
            String campaignData = "https://play.google.com/store/apps/details?id=com.example.igtvdownloader&" + referrer;
            tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignData).build());
        }
    }

    /**
     * Second tip in the chain, shown only after the switch tip has been recorded and while this
     * one has not. It is recorded before display, so it is not shown again on later starts.
     */
    private void showToolTipOnOpenInstagram() {

        if (prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_ON_SWITCH) && !prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_OPEN_INSTA)) {
            prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_OPEN_INSTA);
            openInstagramTip = new ToolTip.Builder(this
                    , layoutOpenInstagram, layoutRoot, "Now open Instagram & copy any post URL", ToolTip.POSITION_BELOW);

            openInstagramTip.setAlign(ToolTip.ALIGN_CENTER);
            openInstagramTip.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            openInstagramTip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            openInstagramTip.setGravity(ToolTip.GRAVITY_CENTER);
            openInstagramTip.setTextSize(Utility.toolTipTextSize);

            // Posting defers the show until the anchor is attached and laid out, so the manager
            // can position the tip against it.
            layoutOpenInstagram.post(new Runnable() {
                @Override
                public void run() {
                    tooltipsManager.show(openInstagramTip.build());
                }
            });
        }

    }

    /**
     * This tip has no pref guard of its own. ToolTipOnRate decides when to call it, and tapping
     * the rate button records KEY_TOOLTIP_RATE_3RD_AND_7TH_DAY so that later launches stop
     * checking.
     */
    private void showToolTipOnRate() {

        rateAppTip = new ToolTip.Builder(this
                , imgRateApp, layoutRoot, "Would you like help us by rate this app?", ToolTip.POSITION_ABOVE);

        rateAppTip.setAlign(ToolTip.ALIGN_RIGHT);
        rateAppTip.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        rateAppTip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        rateAppTip.setGravity(ToolTip.GRAVITY_LEFT);
        rateAppTip.setTextSize(Utility.toolTipTextSize);

        imgRateApp.post(new Runnable() {
            @Override
            public void run() {
                tooltipsManager.show(rateAppTip.build());
            }
        });

    }

    /**
     * First tip in the chain, shown on the first run only; because it is recorded at once, the
     * open-app tip's precondition holds from then on.
     */
    private void showToolTipOnSwitch() {

        if (!prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_ON_SWITCH)) {
            prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_ON_SWITCH);
            switchTip = new ToolTip.Builder(this
                    , switchInstaService, layoutRoot, "Turn on to use IGTV Insta Downloader", ToolTip.POSITION_BELOW);

            switchTip.setAlign(ToolTip.ALIGN_CENTER);
            switchTip.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            switchTip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            switchTip.setGravity(ToolTip.GRAVITY_LEFT);
            switchTip.setTextSize(Utility.toolTipTextSize);

            switchInstaService.post(new Runnable() {
                @Override
                public void run() {
                    tooltipsManager.show(switchTip.build());
                }
            });
        }

    }

    /**
     * Third tip, checked 2000 ms after each resume rather than at once. It appears only after the
     * open-app tip has been recorded, for example on coming back to this screen after the service
     * was started.
     */
    private void showToolTipOnViewSaved() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_OPEN_INSTA) && !prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_VIEW_SAVED)) {
                    prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_VIEW_SAVED);
                    viewSavedTip = new ToolTip.Builder(MainActivity.this
                            , layoutViewSaved, layoutRoot, "Your downloaded Videos and Images will be here", ToolTip.POSITION_BELOW);

                    viewSavedTip.setAlign(ToolTip.ALIGN_CENTER);
                    viewSavedTip.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    viewSavedTip.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    viewSavedTip.setGravity(ToolTip.GRAVITY_CENTER);
                    viewSavedTip.setTextSize(Utility.toolTipTextSize);

                    layoutViewSaved.post(new Runnable() {
                        @Override
                        public void run() {
                            tooltipsManager.show(viewSavedTip.build());
                        }
                    });
                }
            }
        }, 2000);
    }

    /**
     * Saves the running flag first, so a later onCreate restores the switch, then starts the
     * service and swaps the status icon. It also triggers the second tooltip, which needs the
     * switch tip already recorded.
     */
    private void startInstaService() {

        prefManager.setServiceRunning(true);

        Intent intent = new Intent(MainActivity.this, InstaSaverService.class);

        startService(intent);

        imgActiveInactive.setImageResource(R.drawable.ic_active);


        showToolTipOnOpenInstagram();
    }

    private void startSavedPostActivity() {

        startActivity(new Intent(MainActivity.this, SavedPost.class));
    }

    /**
     * Mirror of startInstaService without tooltips: clears the flag, stops the service and shows
     * the inactive icon.
     */
    private void stopInstaService() {

        prefManager.setServiceRunning(false);

        stopService(new Intent(MainActivity.this, InstaSaverService.class));

        imgActiveInactive.setImageResource(R.drawable.ic_inactive);

    }

    /**
     * A back press first dismisses the earliest pending tooltip, in the order switch, open-app,
     * saved, rate. Only when none is pending does it apply the double-press exit.
     */
    @Override
    public void onBackPressed() {

        if (switchTip != null) {
            tooltipsManager.findAndDismiss(switchInstaService);
        } else if (openInstagramTip != null) {
            tooltipsManager.findAndDismiss(layoutOpenInstagram);
        } else if (viewSavedTip != null) {
            tooltipsManager.findAndDismiss(layoutViewSaved);
        } else if (rateAppTip != null) {
            tooltipsManager.findAndDismiss(imgRateApp);
        } else {

            // Example: a press at 0 ms sets the flag and schedules the hint for 300 ms. A second
            // press at 150 ms cancels the hint before it shows and exits. A press at 2500 ms finds
            // the flag reset and starts over.
            if (isBackPressDouble) {
                exitHandler.removeCallbacks(exitHintTask);
                super.onBackPressed();
            } else {
                isBackPressDouble = true;
                exitHandler.postDelayed(exitHintTask, 300);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isBackPressDouble = false;
                    }
                }, 2000);
            }
        }

    }

    /**
     * Unchecking the switch makes its listener run stopInstaService, so the flag, the service and
     * the icon stay consistent with a stop that comes from outside the activity. Registered in
     * onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver receiverStopFromNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switchInstaService.setChecked(false);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registration enables delivery to referrerEvent until onDestroy unregisters.
        OttoManager.register(this);

        // Sets criteria of 3 install days and 5 launches for the library's own rating dialog,
        // which is separate from the rate tooltip driven by ToolTipOnRate.
        RateThisApp.init(new RateThisApp.Config(3, 5));
        RateThisApp.onCreate(this);
// If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);

        registerReceiver(receiverStopFromNotification, new IntentFilter(InstaSaverService.ACTION_STOP_SERVICE));

        loadAdBanner(getString(R.string.ads_home_screen_and_view_saved_screen_banner));

        setSupportActionBar(findViewByIdTyped(R.id.toolbar));

        // When offline at launch, an indefinite snackbar offers Retry. Tapping the action
        // dismisses the bar, so if the device is still offline a new one is built with this same
        // listener, repeating until the network is back.
        if (!Utility.isNetworkAvailable(this)) {
            retrySnackbar = Snackbar
                    .make(findViewByIdTyped(android.R.id.content), "No Internet Connection Available", Snackbar.LENGTH_INDEFINITE);
            retrySnackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (Utility.isNetworkAvailable(MainActivity.this)) {
                        retrySnackbar.dismiss();
                    } else {
                        retrySnackbar = Snackbar
                                .make(findViewByIdTyped(android.R.id.content), "No Internet Connection Available", Snackbar.LENGTH_INDEFINITE);
                        retrySnackbar.setAction("Retry", this);
                        retrySnackbar.show();
                    }

                }
            });
            retrySnackbar.show();
        }

        layoutRoot = findViewByIdTyped(R.id.layoutRoot);

        tooltipsManager = new ToolTipsManager(this);

        switchInstaService = findViewByIdTyped(R.id.switchInstaService);

        layoutViewSaved = findViewByIdTyped(R.id.layoutViewSaved);
        layoutOpenInstagram = findViewByIdTyped(R.id.layoutOpenInstagram);
        layoutOpenIGTV = findViewByIdTyped(R.id.layoutOpenIGTV);

        imgActiveInactive = findViewByIdTyped(R.id.imgActiveInactive);

        txtHowToUse = findViewByIdTyped(R.id.txtHowToUse);

        imgShareApp = findViewByIdTyped(R.id.imgShareApp);
        imgRateApp = findViewByIdTyped(R.id.imgRateApp);


        // The saved state is applied before the change listener is attached below, so restoring it
        // neither asks for permission nor enters the listener; the service is restarted directly
        // instead.
        switchInstaService.setChecked(prefManager.isServiceRunning());

        if (prefManager.isServiceRunning()) {
            startInstaService();
        }


        showToolTipOnSwitch();

        // Runs on every toggle, including setChecked calls from the receiver and from the
        // permission result. When permission is missing, it flips the switch back, which re-enters
        // here with false and runs stopInstaService.
        switchInstaService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if (switchTip != null) {
                    tooltipsManager.findAndDismiss(switchInstaService);
                }

                if (isChecked) {

                    if (checkPermission(MainActivity.this, PERMISSION_FROM_SWITCH)) {
                        startInstaService();
                    } else {
                        switchInstaService.setChecked(false);
                    }

                } else {
                    stopInstaService();
                }
            }
        });

        layoutViewSaved.setBackgroundResource(Utility.getClickableBG(this));
        layoutOpenInstagram.setBackgroundResource(Utility.getClickableBG(this));
        layoutOpenIGTV.setBackgroundResource(Utility.getClickableBG(this));


        layoutViewSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (viewSavedTip != null) {
                    tooltipsManager.findAndDismiss(layoutViewSaved);
                }

                if (checkPermission(MainActivity.this, PERMISSION_FROM_VIEW_SAVED)) {

                    startSavedPostActivity();
                }
            }
        });

        // Opening the external app is allowed only while the stored running flag is set; otherwise
        // a toast asks the user to switch the service on first.
        layoutOpenInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (prefManager.isServiceRunning()) {
                    if (openInstagramTip != null) {
                        tooltipsManager.findAndDismiss(layoutOpenInstagram);
                    }

                    Utility.openInstaGragmIfInstalled(MainActivity.this);
                } else {
                    Utility.showToast(MainActivity.this.getApplicationContext(), "Switch on the IGTV Insta Downloader");
                }


            }
        });

        layoutOpenIGTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utility.openIGTVIfInstalled(MainActivity.this);

            }
        });


        txtHowToUse.setBackgroundResource(Utility.getClickableBG(this));
        imgShareApp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));
        imgRateApp.setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        txtHowToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HowToUse.class));
            }
        });

        findViewByIdTyped(R.id.imgHowTo).setBackgroundResource(Utility.getClickableBGBorderLessIfGreaterThen21(this));

        findViewByIdTyped(R.id.imgHowTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HowToUse.class));
            }
        });

        imgShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utility.shareApp(MainActivity.this);

            }
        });

        imgRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recording this key stops ToolTipOnRate from being consulted on later launches.
                prefManager.setToolTipIsShown(PrefManager.KEY_TOOLTIP_RATE_3RD_AND_7TH_DAY);

                if (rateAppTip != null) {
                    tooltipsManager.findAndDismiss(imgRateApp);
                }

                Utility.rateApp(MainActivity.this);

            }
        });

        // Consulted on every create until the rate button has been tapped once.
        if (!prefManager.isToolTipShow(PrefManager.KEY_TOOLTIP_RATE_3RD_AND_7TH_DAY)) {
            ToolTipOnRate.on3rdAnd7thDay(this);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiverStopFromNotification);
        OttoManager.unregister(this);

        // These counters are static in Utility, so they outlive this activity unless reset here.
        Utility.ADS_COUNTER = 0;
        Utility.ADS_SHOW_COUNTER = 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads the current permission state instead of grantResults, so the outcome does not
        // depend on the order of the arrays.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_FROM_SWITCH) {

                // Checking the switch fires its listener, which now passes the permission check
                // and calls startInstaService.
                switchInstaService.setChecked(true);
            } else {

                startSavedPostActivity();
            }
        } else {

            if (requestCode == PERMISSION_FROM_SWITCH) {
// If permission not granted mark checked false
                switchInstaService.setChecked(false);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; the delayed check does nothing once the saved tip has been
        // recorded.
        showToolTipOnViewSaved();

    }

    /**
     * Clears the builder field whose anchor id matches, so onBackPressed and the click listeners
     * stop treating that tip as pending.
     */
    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {

        if (anchorViewId == switchInstaService.getId()) {
            switchTip = null;
        } else if (anchorViewId == layoutOpenInstagram.getId()) {
            openInstagramTip = null;
        } else if (anchorViewId == layoutViewSaved.getId()) {
            viewSavedTip = null;
        } else if (anchorViewId == imgRateApp.getId()) {
            rateAppTip = null;
        }


    }

    /**
     * True for 2000 ms after a first back press with no tooltip pending; a second press in that
     * window exits.
     */
    private boolean isBackPressDouble = false;

    Handler exitHandler = new Handler();
    Runnable exitHintTask = new Runnable() {

        @Override
        public void run() {

            showToast("Press again to exit");

        }
    };

    /**
     * Otto delivers this while the activity is registered, from onCreate to onDestroy; only a
     * non-empty referrer is forwarded.
     */
    @Subscribe
    public void referrerEvent(OttoManager.ConfigEvent configEvent) {

        if (configEvent.referrer != null && !configEvent.referrer.equals("")) {
            sendReferrerToAnalytics(configEvent.referrer);
        }
    }

    /**
     * Keeps its own preference file with the first launch time, a launch counter and one flag per
     * prompt, and shows the rate tooltip at most once for each of two time thresholds.
     */
    public static class ToolTipOnRate {

        private static final int DAYS_UNTIL_PROMPT_3RD = 2;
        private static final int DAYS_UNTIL_PROMPT_7TH = 6;
        /**
         * With 0, the launch-count test always passes, because the counter is at least 1 after it
         * is incremented.
         */
        private static final int LAUNCHES_UNTIL_PROMPT = 0;

        /**
         * Each call counts one launch and stores the first-launch time on the first call. The
         * thresholds are 172,800,000 ms (2 days) and 518,400,000 ms (6 days) after the first
         * launch. Because the branches are else-if, a first launch at T followed by the next at
         * T+8 days shows the 3rd-day tip then, and the 7th-day tip only on the launch after that.
         */
        public static void on3rdAnd7thDay(MainActivity context) {
            final String PREF_NAME = "tooltipRate";
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero is the default for a missing key, so it means no first launch has been stored
            // yet.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }


            boolean is3rdDay = prefs.getBoolean("is3rdDay", false);
            boolean is7thDay = prefs.getBoolean("is7thDay", false);

            // Wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT_3RD * 24 * 60 * 60 * 1000) && !is3rdDay) {
                    Log.d("isFrom", "from 3rd day");
                    editor.putBoolean("is3rdDay", true);
                    context.showToolTipOnRate();

                    //reset launch count
                    editor.putLong("launch_count", 0);

                    //track how many times show screen
                    int launch_threshold = prefs.getInt("launch_threshold", 0);
                    launch_threshold = launch_threshold + 1;
                    editor.putInt("launch_threshold", launch_threshold);
                } else if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT_7TH * 24 * 60 * 60 * 1000) && !is7thDay) {
                    Log.d("isFrom", "from 7th day");
                    editor.putBoolean("is7thDay", true);
                    context.showToolTipOnRate();


                    //reset launch count
                    editor.putLong("launch_count", 0);

                    //track how many times show screen
                    int launch_threshold = prefs.getInt("launch_threshold", 0);
                    launch_threshold = launch_threshold + 1;
                    editor.putInt("launch_threshold", launch_threshold);

                }

            }

            // commit writes synchronously, so the counter and flags are saved before the method
            // returns.
            editor.commit();
        }

    }
}
