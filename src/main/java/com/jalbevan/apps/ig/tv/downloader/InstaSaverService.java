/*
 * Background service that watches the clipboard and downloads the media of any copied
 * instagram.com post. A copied URL gets "__a=1" appended, and the JSON reply is read for the
 * owner, shortcode and either one media node or each child of a multi-item post. Each media item
 * is turned into a queue entry in the static listQue. currentDownload acts as the busy flag, so
 * one file downloads at a time. When a download ends, onFinishClass clears the flag and calls
 * startDownload again after a delay. A silent ongoing notification with id 0 and a STOP action
 * keeps the service visible; the action sends ACTION_STOP_SERVICE to the receiver, which tears it
 * down.
 */
package com.jalbevan.apps.ig.tv.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaSaverService extends Service {

    /**
     * Action of the broadcast sent by the STOP button on the ongoing notification; onCreate
     * registers the receiver for it.
     */
    public final static String ACTION_STOP_SERVICE = "com.igtv.insta.saver.stop_service_new";
    Toast toast;
    private PrefManager prefManager;
    /**
     * One static client serves both the post JSON requests and the file downloads.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    ClipboardManager clipboardManager;
    /**
     * Cancels the ongoing notification, records that the service is off, unregisters itself and
     * stops the service. Because the receiver is already gone by then, the unregister calls in
     * onDestroy and onTaskRemoved sit inside try/catch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(0);
            prefManager.setServiceRunning(false);
            unregisterReceiver(receiver);

            stopSelf();
        }
    };

    /**
     * Reads the text of the first clip item. A toast echoes every copy, whatever it is, but only a
     * non-empty, valid URL containing "instagram.com" is fetched. Any exception, for example from
     * a clip with no text, is caught and printed.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {

            try {
                //Get data from clipboard
                ClipData clip = clipboardManager.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                String copiedUrl = item.getText().toString();

                showToast("Copy:\n" + copiedUrl);

                //If clipboard data is an Instagram url
                if (!TextUtils.isEmpty(copiedUrl) && URLUtil.isValidUrl(copiedUrl) && copiedUrl.contains("instagram.com")) {

                    getPostResponse(copiedUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    };
    /**
     * Static FIFO of pending downloads, shared across service instances. startDownload takes from
     * the head only while currentDownload is null.
     */
    private static final ArrayList<ModelDownloadQue> listQue = new ArrayList<>();
    ModelDownloadQue currentDownload;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyService", "Started");
        prefManager = new PrefManager(getApplicationContext());
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener stays registered until onDestroy or onTaskRemoved removes it.
        clipboardManager.addPrimaryClipChangedListener(clipListener);
        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the ongoing notification opens MainActivity, reusing an existing one through
        // CLEAR_TOP.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                newIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "default";
        initChannels(notificationManager, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder
                .setContentTitle("IGTV Downloader - ON")
                .setContentText("Copy URL of any post to download.")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.noti_ic_small);
        // Ongoing, with no sound, no defaults and alert-once, so the status notification stays put
        // and makes no noise when reposted.
        builder.setOngoing(true);
        builder.setSound(null);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(0);
        builder.setContentIntent(pendingIntent);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor));
        IntentFilter filter = new IntentFilter(ACTION_STOP_SERVICE);
        registerReceiver(receiver, filter);

        Intent stopIntent = new Intent(ACTION_STOP_SERVICE);
        PendingIntent actionIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);
        builder.addAction(R.drawable.ic_stop, "STOP", actionIntent);
        Notification notification = builder.build();
        // Posted with id 0, the same id that the receiver, onDestroy and onTaskRemoved cancel.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onDestroy() {
        Log.d("MyService", "Stop");
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * When the app is swiped away, this runs the same cleanup as onDestroy. stopSelf then leads to
     * onDestroy, which repeats the steps; the try/catch absorbs the second unregister.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("MyService", "Stop onTaskRemoved");
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        stopSelf();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    private void getPostResponse(String copiedUrl) {
        final String responseUrl = Uri.parse(copiedUrl).buildUpon().appendQueryParameter("__a", "1").toString();

        client.get(responseUrl, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                showToast("Failed to download try again");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("myPostRes", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Requires graphql.shortcode_media with owner.username and shortcode. Any
                    // missing key throws JSONException, which the catch below turns into the
                    // failure toast.
                    JSONObject graphqlObject = jsonObject.getJSONObject("graphql");
                    JSONObject mediaObject = graphqlObject.getJSONObject("shortcode_media");
                    JSONObject userObject = mediaObject.getJSONObject("owner");
                    String userName = userObject.getString("username");
                    String shortCode = mediaObject.getString("shortcode");
                    // A multi-item post queues every child with the child count and its index, so
                    // its files get "_-1", "_-2" and so on. A single post passes 0 and 0, which
                    // leaves the index part out.
                    if (mediaObject.has("edge_sidecar_to_children")) {
                        JSONArray jsonArray = mediaObject.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject edge = jsonArray.getJSONObject(i);
                            JSONObject node = edge.getJSONObject("node");
                            parseAndDownload(node, userName, shortCode, jsonArray.length(), i);
                        }
                    } else {
                        parseAndDownload(mediaObject, userName, shortCode, 0, 0);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("Failed to download try again");
                }
            }
        });
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists again is
     * harmless, so this runs on every download.
     */
    private static void initChannels(NotificationManager mNotificationManager, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, "Download", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Insta Download");
        channel.enableVibration(false);
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Chooses video_url or display_url by is_video, and takes the extension from the URL's file
     * name without its query, for example "jpg" from ".../a.jpg?x=1". For user "alice", shortcode
     * "Bx1", itemSize 3 and itemPosition 1, the name is "alice_-2_+_Bx1.jpg". With itemSize 0 or 1
     * it is "alice_+_Bx1.jpg", the format FullScreenView parses back. Each item is queued, then
     * startDownload runs, which does nothing if a download is already running.
     */
    private void parseAndDownload(JSONObject mediaObject, String userName, String shortCode, int itemSize, int itemPosition) throws JSONException {

        String namePart = fileNamePart(userName);
        String codePart = fileNamePart(shortCode);
        String displayImageUrl;
        if (mediaObject.getBoolean("is_video")) {
            displayImageUrl = mediaObject.getString("video_url");
            String fileExtension = fileNamePart(MimeTypeMap.getFileExtensionFromUrl(displayImageUrl));
            String fileName = itemSize > 1 ? namePart + "_-" + (itemPosition + 1) + "_+_" + codePart + "." + fileExtension : namePart + "_+_" + codePart + "." + fileExtension;
            ModelDownloadQue modelDownloadQue = new ModelDownloadQue();
            modelDownloadQue.fileName = fileName;
            modelDownloadQue.url = displayImageUrl;
            modelDownloadQue.isImage = false;
            modelDownloadQue.username = userName;
            listQue.add(modelDownloadQue);
            startDownload();
        } else {
            displayImageUrl = mediaObject.getString("display_url");
            String fileExtension = fileNamePart(MimeTypeMap.getFileExtensionFromUrl(displayImageUrl));
            String fileName = itemSize > 1 ? namePart + "_-" + (itemPosition + 1) + "_+_" + codePart + "." + fileExtension : namePart + "_+_" + codePart + "." + fileExtension;
            ModelDownloadQue modelDownloadQue = new ModelDownloadQue();
            modelDownloadQue.fileName = fileName;
            modelDownloadQue.url = displayImageUrl;
            modelDownloadQue.isImage = true;
            modelDownloadQue.username = userName;
            listQue.add(modelDownloadQue);
            startDownload();
        }
    }

    /**
     * Replaces '/', '\' and NUL with '_', so a user name or shortcode cannot add directory levels;
     * for example "a/b" becomes "a_b". null becomes "".
     */
    private static String fileNamePart(String value) {
        if (value == null) {
            return "";
        }
        return value.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Cancels the previous toast so rapid messages replace one another instead of queuing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * One pending download: source URL, target file name, owner shown in the notifications, and
     * whether it is an image or a video.
     */
    private class ModelDownloadQue {
        String url;
        String fileName;
        String username;
        boolean isImage = true;
    }

    private void startDownload() {
        // Returns while a download is in flight or nothing is queued. Otherwise it takes the
        // oldest entry, so files download in the order they were queued.
        if (currentDownload != null || listQue.isEmpty()) {
            return;
        }
        currentDownload = listQue.remove(0);
        MyDownloadTask downloadTask = new MyDownloadTask(currentDownload.url, currentDownload.fileName, currentDownload.username, currentDownload.isImage);
        downloadTask.execute();
    }

    /**
     * Downloads one queue entry into the file named at construction and reports progress in
     * notification 100. Every task reuses that id, so each new task's progress replaces the
     * previous one.
     */
    private class MyDownloadTask {

        String url, fileName, username;
        File file;
        boolean isImage;

        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;

        int notificationId = 100;

        MyDownloadTask(String url, String fileName, String username, boolean isImage) {
            this.url = url;
            this.isImage = isImage;
            this.fileName = fileName;
            this.username = username;

            file = Utility.createFile(fileName, isImage);
        }

        private void execute() {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channel = "File download";
            initChannels(notificationManager, channel);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channel);

            // The current entry has already left the queue, so the total is the queue size plus
            // one. With two entries still waiting, the title reads "alice   1/3".
            notificationBuilder.setContentTitle(username + "   1/" + (listQue.size() + 1));
            notificationBuilder.setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.noti_ic_small);
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSound(null);
            notificationBuilder.setDefaults(0);
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor));
            notificationManager.notify(notificationId, notificationBuilder.build());

            // A non-empty file already on disk counts as done: no request is made, and the task
            // finishes as a success.
            if (file.exists() && file.length() > 0) {
                String statusText = "";
                if (isImage) {
                    statusText = "Image saved, tap to view.";
                } else {
                    statusText = "Video saved, tap to view.";
                }
                showToast("Already downloaded");
                onFinishClass(statusText, true);
            } else {
                client.get(url, new FileAsyncHttpResponseHandler(file) {

                    // Per-download outcome handed to onFinishClass by onSuccess or onFailure.
                    boolean finished = true;
                    String statusText = "";
                    private int lastPercentage = 0;

                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        throwable.printStackTrace();
                        // A partial file or an error page would count as downloaded next time.
                        file.delete();
                        showToast("Download failed");
                        statusText = "Download failed";
                        finished = false;
                        onFinishClass(statusText, finished);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // The product is computed in long, so large files do not overflow; for
                        // example, 512 of 2048 bytes gives 25. The notification is reposted only
                        // on multiples of 5, to limit updates.
                        int percentage = (int) ((bytesWritten * 100) / totalSize);

                        if ((percentage % 5) == 0) {
                            notificationBuilder.setProgress(100, percentage, false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        showToast("Successfully downloaded");
                        if (isImage) {
                            statusText = "Image saved, tap to view.";
                        } else {
                            statusText = "Video saved, tap to view.";
                        }
                        finished = true;
                        // On success only, the saved file is passed to Utility.scanMediaFile
                        // before the task finishes.
                        Utility.scanMediaFile(getApplicationContext(), file);
                        onFinishClass(statusText, finished);
                    }
                });

            }
        }

        /**
         * Clears the busy flag first so the delayed startDownload can take the next entry. The
         * progress notification is cancelled only when nothing is queued; otherwise the next task
         * reposts over it.
         */
        private void onFinishClass(String statusText, boolean finished) {
            currentDownload = null;
            if (listQue.size() <= 0) {
                notificationManager.cancel(notificationId);
            }


            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "File download");
            notificationBuilder.setContentTitle(username);
            notificationBuilder.setContentText(statusText);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.noti_ic_small);

            notificationBuilder.setDefaults(0);

            // Tapping a result notification opens SavedPost, and auto-cancel removes it
            // afterwards.
            Intent newIntent = new Intent(getApplicationContext(), SavedPost.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    newIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(null);
            notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationColor));
            // The id comes from the current time cast to int, so each finished download keeps its
            // own result notification instead of replacing the last one.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());


            // Continue with the next queued download after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the queue is empty by now, startDownload simply returns.
                    startDownload();
                }
            }, 300);
        }
    }
}
