/*
 * Drives MainActivity under Robolectric and checks its first screen, the offline retry snackbar,
 * the screens and apps it opens, and the update check. launch builds and settles a fresh activity
 * each time. install registers a fake app with a launcher filter so that package lookups find it.
 * makeToday shifts the JVM-wide default time zone, which restoreTimeZone undoes after each test.
 * The update test serves the version from a local HttpServer and counts its requests to see which
 * launches fetch.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jalbevan.apps.ig.tv.downloader.utility.Config;
import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 1 and 9 to 14: the main screen and what starts from it. */
public class MainActivityTest extends AppTest {

    /**
     * One day in milliseconds, also the unit of the time zone offset in makeToday.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void restoreTimeZone() {
        // Null restores the JVM's own default zone; without this, later tests would see the
        // shifted day.
        TimeZone.setDefault(null);
    }

    static MainActivity launch() {
        // setup takes the activity through create, start, resume and visible; settle then runs the
        // work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Shifts the default time zone by whole days, so that today is the given day of the week. */
    private static void makeToday(int dayOfWeek) {
        // The weekday is read in UTC first, so the shift is measured from a known zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Adding 7 keeps the remainder non-negative: for today Friday (6) and target Sunday (1),
        // (1 - 6 + 7) % 7 = 2, so the clock moves two days ahead.
        int shift = (dayOfWeek - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // The raw offset in milliseconds moves the local date forward by shift days while the
        // instant itself stays the same.
        TimeZone.setDefault(new SimpleTimeZone((int) (shift * DAY), "Shifted"));
    }

    static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        return filter;
    }

    static void install(String packageName, IntentFilter filter) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // Registers the activity and its filter with the shadow package manager, so
        // getLaunchIntentForPackage returns an intent for the package.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static Intent clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Takes the next intent the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheMainScreen() {
        MainActivity activity = launch();

        SwitchCompat saverSwitch = activity.findViewById(R.id.switchInstaService);
        // The saver starts off, so the status icon is the inactive drawable.
        assertFalse(saverSwitch.isChecked());
        ImageView status = activity.findViewById(R.id.imgActiveInactive);
        assertEquals(R.drawable.ic_inactive, shadowOf(status.getDrawable()).getCreatedFromResId());
        // Every entry point on the screen must have a click listener bound.
        for (int id : new int[]{R.id.layoutViewSaved, R.id.layoutOpenInstagram, R.id.layoutOpenIGTV,
                R.id.txtHowToUse, R.id.imgHowTo, R.id.imgShareApp, R.id.imgRateApp}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_privacy).isVisible());
        // The open-Instagram menu item is hidden on this screen.
        assertFalse(menu.findItem(R.id.menu_open_insta).isVisible());
        FrameLayout ads = activity.findViewById(R.id.layoutAdContainer);
        assertEquals(activity.getString(R.string.ads_home_screen_and_view_saved_screen_banner),
                ((AdView) ads.getChildAt(0)).getAdUnitId());
        // Robolectric's default network counts as connected, so no retry snackbar is made.
        assertNull(activity.retrySnackbar);
    }

    @Test
    public void retrySnackbarStaysUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app counts as offline from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals("No Internet Connection Available",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        Object first = activity.retrySnackbar;
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        // Retry while still offline replaces the snackbar with a new one that stays shown.
        assertNotSame(first, activity.retrySnackbar);
        assertTrue(activity.retrySnackbar.isShownOrQueued());

        // Once Wi-Fi is connected, retry leaves no snackbar showing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        assertFalse(activity.retrySnackbar.isShownOrQueued());
    }

    @Test
    public void howToUseOpensFromTextAndIconAndGoesBack() {
        MainActivity activity = launch();
        assertEquals(HowToUse.class.getName(), clickAndGetStarted(activity, R.id.txtHowToUse).getComponent().getClassName());
        Intent intent = clickAndGetStarted(activity, R.id.imgHowTo);
        assertEquals(HowToUse.class.getName(), intent.getComponent().getClassName());

        // The started intent is fed to a new HowToUse, which shows both help images and finishes
        // on Up.
        HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, intent).setup().get();
        assertNotNull(((ImageView) howToUse.findViewById(R.id.imgHowTo1)).getDrawable());
        assertNotNull(((ImageView) howToUse.findViewById(R.id.imgHowTo2)).getDrawable());
        shadowOf(howToUse).clickMenuItem(android.R.id.home);
        assertTrue(howToUse.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsItsPage() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        WebView webView = privacy.findViewById(R.id.webViewPrivacy);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("https://policy.example/", shadowWebView.getLastLoadedUrl());
        View progress = privacy.findViewById(R.id.progressBarPrivacy);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The spinner stays until the page's client reports that loading finished.
        shadowWebView.getWebViewClient().onPageFinished(webView, shadowWebView.getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void shareRateAndOpenApps() {
        MainActivity activity = launch();
        String storePage = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent share = clickAndGetStarted(activity, R.id.imgShareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(storePage));
        // Rate opens the store page directly, without a chooser.
        assertEquals(Uri.parse(storePage), clickAndGetStarted(activity, R.id.imgRateApp).getData());

        activity.findViewById(R.id.layoutOpenInstagram).performClick();
        // With the saver off, the Instagram button only hints to switch the saver on; a missing
        // IGTV gives its install hint.
        assertEquals("Switch on the IGTV Insta Downloader", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layoutOpenIGTV).performClick();
        assertEquals("Install IGTV first", ShadowToast.getTextOfLatestToast());

        install("com.instagram.android", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        install("com.instagram.igtv", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        assertEquals("com.instagram.igtv", clickAndGetStarted(activity, R.id.layoutOpenIGTV).getComponent().getPackageName());
        // With the saver flag set and both apps installed, each button launches its app.
        new PrefManager(activity).setServiceRunning(true);
        assertEquals("com.instagram.android", clickAndGetStarted(activity, R.id.layoutOpenInstagram).getComponent().getPackageName());

        // SavedPost's menu repeats open-Instagram, rate and share; share goes through a chooser.
        BaseActivity saved = Robolectric.buildActivity(SavedPost.class).setup().get();
        shadowOf(saved).clickMenuItem(R.id.menu_open_insta);
        assertEquals("com.instagram.android", shadowOf(saved).getNextStartedActivity().getComponent().getPackageName());
        shadowOf(saved).clickMenuItem(R.id.menu_rate_app);
        assertEquals(Uri.parse(storePage), shadowOf(saved).getNextStartedActivity().getData());
        shadowOf(saved).clickMenuItem(R.id.menu_share_ap);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(saved).getNextStartedActivity().getAction());
    }

    @Test
    public void updateDialogShowsOnceForANewerVersionOnSundayAndThursday() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        AtomicInteger servedVersion = new AtomicInteger(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        // Counts each request and answers with the current servedVersion in the update shape that
        // Config reads.
        server.createContext("/getIGTVVersion.php", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("{\"data\":{\"update\":{\"version_code\":" + servedVersion + "}}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            makeToday(Calendar.SUNDAY);
            launch();
            waitFor(() -> requests.get() > 0);
            // The pause gives any further background request time to arrive before the count is
            // checked.
            Thread.sleep(500);
            settle();
            // Sunday fetches once; version 1 is not newer than the app, so no dialog appears.
            assertEquals(1, requests.get());
            assertNull(ShadowDialog.getLatestDialog());

            servedVersion.set(2);
            makeToday(Calendar.THURSDAY);
            launch();
            // On Thursday, version 2 is newer, so the dialog appears.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());

            // A third launch still fetches, but 2 is already stored as shown, so the same dialog
            // stays the latest.
            launch();
            waitFor(() -> requests.get() == 3);
            settle();
            assertEquals(update, ShadowDialog.getLatestDialog());

            // Monday is not a fetch day, so the request count stays at 3.
            makeToday(Calendar.MONDAY);
            launch();
            Thread.sleep(500);
            assertEquals(3, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void configFallsBackToTheDefaultOnMissingOrBadData() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager prefManager = new PrefManager(context);
        for (String body : new String[]{"", "not json", "{\"data\":{}}", "{\"data\":{\"update\":null}}",
                "{\"data\":{\"update\":\"\"}}", "{\"data\":{\"update\":{}}}"}) {
            prefManager.setResponseForDialog(body);
            // The body doubles as the failure message, naming the input that broke; each malformed
            // shape must give the default.
            assertEquals(body, "0", Config.createConfig(context).getString("version_code", "0", "update"));
        }
        prefManager.setResponseForDialog("{\"data\":{\"update\":{\"version_code\":7}}}");
        // A numeric version_code comes back in its string form.
        assertEquals("7", Config.createConfig(context).getString("version_code", "0", "update"));
    }
}
