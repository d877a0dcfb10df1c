/*
 * Stateless helpers apart from the two ad counters, which are plain statics shared by every
 * caller. Saved media lives in two subfolders under one external-storage folder: createFile names
 * a file there and getListFile reads the files back, newest first. The share methods and the store
 * links all end in a chooser or an ACTION_VIEW intent. showVersionDialog stores the server's
 * answer before reading it back through Config, and that order must hold.
 */
package com.jalbevan.apps.ig.tv.downloader.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jalbevan.apps.ig.tv.downloader.R;
import com.jalbevan.apps.ig.tv.downloader.model.ModelImagesVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Helpers shared by the screens and the saver service: toasts, the save folders, sharing, store
 * and app links, the interstitial schedule and the update dialog.
 */
public class Utility {

    public static int toolTipTextSize = 14;

    /**
     * Actions counted towards the interstitial, and interstitials shown, in this session.
     * MainActivity.onDestroy resets both.
     */
    public static int ADS_COUNTER = 0;
    public static int ADS_SHOW_COUNTER = 0;
    /**
     * Every 3rd counted action offers an interstitial, at most 3 per session.
     */
    private static final int ADS_INTERVAL = 3;
    private static final int ADS_MAX_SHOWN = 3;

    /**
     * Top folder name under external storage; renaming it hides files saved under the old name
     * from getListFile.
     */
    private static final String SAVE_FOLDER = "IGTV Downloader";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission; a null active
        // network counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Resource id of the theme's selectable-item background, for setBackgroundResource.
     */
    public static int getClickableBG(Context context) {
        return resolveThemeResource(context, android.R.attr.selectableItemBackground);
    }

    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        // Borderless ripples exist from API 21, so older devices fall back to the bounded
        // background.
        return resolveThemeResource(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground);
    }

    private static int resolveThemeResource(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, references are followed to the final drawable, so resourceId can
        // be used directly; if the attribute does not resolve, resourceId stays 0.
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Images and videos are kept apart, in "IGTV Downloader/Images" and "IGTV Downloader/Videos"
     * on external storage. The folder is made when missing.
     */
    private static File getSaveFolder(boolean isImage) {
        File folder = new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER + File.separator + (isImage ? "Images" : "Videos"));
        // Runs on every lookup, so a folder the user deleted is made again before it is used.
        folder.mkdirs();
        return folder;
    }

    public static File createFile(String name, boolean isImage) {
        // Only builds the path and writes nothing, so the caller creates the file's contents.
        return new File(getSaveFolder(isImage), name);
    }

    /**
     * Adds the files of the image folder for code 1, else of the video folder, newest first.
     */
    public static void getListFile(int code, ArrayList<ModelImagesVideos> list) {
        // Any code other than 1, such as 0 or 2, selects videos.
        boolean isImage = code == 1;
        File[] files = getSaveFolder(isImage).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the list is then left
        // as it was.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Comparing second against first reverses the order, so a file modified at
                // 3,000,000 ms comes before one at 1,000,000 ms.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        // The list is appended to and never cleared here, so a caller that reloads must clear it
        // first or it gets duplicates.
        for (File file : files) {
            // Subfolders are skipped.
            if (file.isFile()) {
                ModelImagesVideos item = new ModelImagesVideos();
                item.pathImageVideo = file.getAbsolutePath();
                item.isImage = isImage;
                list.add(item);
            }
        }
    }

    /**
     * Tells the media store about a new or deleted file.
     */
    public static void scanMediaFile(Context context, File file) {
        // Null MIME types let the scanner infer the type from the extension, and with a null
        // callback nothing observes when the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void shareContent(Activity activity, File file, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startShareChooser(activity, intent, isImage);
    }

    public static void shareMutlipleContent(Context context, ArrayList<Uri> uris, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShareChooser(context, intent, isImage);
    }

    private static void startShareChooser(Context context, Intent intent, boolean isImage) {
        // The wildcard lets the chooser offer apps for any image or video format; one flag covers
        // a whole batch, so every item in it gets the same type.
        intent.setType(isImage ? "image/*" : "video/*");
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private static String getStoreLink(Context context) {
        // Built from the running package name, so a changed application id points at its own store
        // page.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Save Instagram photos and videos with "
                + context.getString(R.string.app_name) + ": " + getStoreLink(context));
        context.startActivity(Intent.createChooser(intent, "Share app via"));
    }

    public static void rateApp(Context context) {
        rateAppDynamic(context, getStoreLink(context));
    }

    public static void rateAppDynamic(Context context, String link) {
        // With no app to handle the link, startActivity throws ActivityNotFoundException, which
        // becomes a toast instead of a crash.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app can open " + link);
        }
    }

    public static void openInstaGragmIfInstalled(Context context) {
        openAppIfInstalled(context, "com.instagram.android", "Install Instagram first");
    }

    public static void openIGTVIfInstalled(Context context) {
        openAppIfInstalled(context, "com.instagram.igtv", "Install IGTV first");
    }

    private static void openAppIfInstalled(Context context, String packageName, String notInstalledMessage) {
        // Null when the package is absent or has no launcher activity; both cases give the toast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showToast(context, notInstalledMessage);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Counts one action and, on the schedule above, loads an interstitial and shows it once it
     * is filled.
     */
    public static void showInterstitialIfNeed(Activity activity) {
        // Counts every call, even after the cap has been reached.
        ADS_COUNTER++;
        // Trace: calls 1 and 2 return; call 3 gives 3 % 3 == 0 with nothing shown yet, so a load
        // starts. Loads then start again on calls 6, 9 and so on, until three ads have loaded.
        if (ADS_COUNTER % ADS_INTERVAL != 0 || ADS_SHOW_COUNTER >= ADS_MAX_SHOWN) {
            return;
        }
        // A fresh ad for each attempt; it is shown from its own listener, so nothing else needs to
        // keep it.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.ads_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Counted only when an ad actually loads, so a failed load does not use up one of
                // the three.
                ADS_SHOW_COUNTER++;
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * body is the update endpoint's answer, {"data":{"update":{"version_code":N}}}. It is stored
     * for Config, and the dialog shows once per served version that is newer than this app.
     */
    public static void showVersionDialog(final Activity activity, String body) throws PackageManager.NameNotFoundException {
        PrefManager prefManager = new PrefManager(activity);
        // Stored before the read, because Config.createConfig reads the stored response, not body
        // itself.
        prefManager.setResponseForDialog(body);

        // Missing or malformed data gives the default "0", which is never newer than the installed
        // version.
        int servedVersion = Integer.parseInt(Config.createConfig(activity).getString("version_code", "0", "update"));
        int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

        // Trace: installed 1, served 2, stored 0, so the dialog shows and 2 is stored; the next
        // call serving 2 finds 2 > 2 false and stays silent until 3 is served.
        if (servedVersion > appVersion && servedVersion > prefManager.getAppVersionCodeForForceDialog()) {
            prefManager.setAppVirsionCodeForForceDialog(servedVersion);
            new AlertDialog.Builder(activity)
                    .setTitle("Update available")
                    .setMessage("A new version of " + activity.getString(R.string.app_name) + " is available.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Update opens the same store page that rating uses.
                            rateApp(activity);
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }
    }
}
