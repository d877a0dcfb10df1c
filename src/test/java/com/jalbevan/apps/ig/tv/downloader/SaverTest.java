/*
 * Robolectric tests for the clipboard saver and its switch. A local server serves files from the
 * temporary folder, laid out as owner/code/fileName, so that a copied post link can be fetched by
 * InstaSaverService. Each test gets a fresh server from startServer, and stopServer stops it
 * afterwards. Media must therefore be written with addMedia before its link is copied. Other tests
 * drive MainActivity's switch through the storage-permission flow and the STOP broadcast, then
 * check the running flag in PrefManager, the status icon, the started or stopped service and the
 * ongoing notification together.
 */
package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** Jobs 2, 3 and 4: the saver switch, downloads of copied posts, and STOP. */
public class SaverTest extends AppTest {

    /**
     * JUnit creates this folder before each test and deletes it after, so every test starts with
     * an empty media tree for the server.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port the server ends up on is read back through getPort in postLink, so links always
        // point at this test's own server.
        server = new StandInServer(0, media.getRoot(), 1);
    }

    @After
    public void stopServer() {
        // Stopping here releases the server after every test, including failed ones, before the
        // next test builds its own.
        server.stop();
    }

    /**
     * Writes one file under owner/code and returns its bytes. The content is the three strings
     * joined, so owner "alice", code "Bx1" and "photo.jpg" give "aliceBx1photo.jpg", and every
     * file's bytes differ for the byte comparison.
     */
    private byte[] addMedia(String owner, String code, String fileName) throws Exception {
        File folder = new File(media.getRoot(), owner + "/" + code);
        folder.mkdirs();
        byte[] bytes = (owner + code + fileName).getBytes();
        Files.write(new File(folder, fileName).toPath(), bytes);
        return bytes;
    }

    /**
     * The service reacts to the primary clip; each call replaces it, which is what fires the next
     * download or toast.
     */
    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    private String postLink(String code) {
        return "http://127.0.0.1:" + server.getPort() + "/instagram.com/p/" + code + "/";
    }

    /**
     * Utility.createFile gives the path the saver writes to. The test first waits until the length
     * matches and then compares the content, because equal size alone would also pass for a wrong
     * file.
     */
    private void assertDownloaded(String name, boolean isImage, byte[] bytes) throws Exception {
        final File file = Utility.createFile(name, isImage);
        waitFor(() -> file.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void switchStartsAndStopsTheSaverAfterStoragePermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat saverSwitch = activity.findViewById(R.id.switchInstaService);
        ImageView status = activity.findViewById(R.id.imgActiveInactive);

        // Without the storage permission, checking the switch only asks for it, and the switch
        // falls back to off at once.
        saverSwitch.setChecked(true);
        assertFalse(saverSwitch.isChecked());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is fed back with the original request code so that the activity matches it to
        // its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(saverSwitch.isChecked());
        assertTrue(new PrefManager(app).isServiceRunning());
        assertEquals(R.drawable.ic_active, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(InstaSaverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric records started services without running them, so the service is created
        // here to get its ongoing notification, id 0.
        ServiceController<InstaSaverService> service = Robolectric.buildService(InstaSaverService.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getNotification(0);
        assertEquals("IGTV Downloader - ON", shadowOf(ongoing).getContentTitle());
        assertEquals("STOP", ongoing.actions[0].title);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Clearing the list makes the next lookup see only the service the relaunched screen
        // starts from the stored running flag.
        shadowOf(app).clearStartedServices();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((SwitchCompat) relaunched.findViewById(R.id.switchInstaService)).isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());

        saverSwitch.setChecked(false);
        // Destroying the service after the switch turns off is what removes notification 0, which
        // is checked last.
        service.destroy();
        assertFalse(new PrefManager(app).isServiceRunning());
        assertEquals(R.drawable.ic_inactive, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(InstaSaverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /**
     * Presses the positive button of the newest dialog, then runs everything posted to the main
     * looper so that the click's effects are visible to the asserts.
     */
    private static void clickGrant() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionBranchesLeaveTheSwitchOff() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat saverSwitch = activity.findViewById(R.id.switchInstaService);

        saverSwitch.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denied result must leave both the switch and the stored running flag off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saverSwitch.isChecked());
        assertFalse(new PrefManager(app).isServiceRunning());

        // With a rationale due, the dialog's Grant asks the system again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Clearing now ensures the later getNextStartedActivity returns the settings intent and
        // not an earlier launch.
        shadowOf(activity).clearNextStartedActivities();
        saverSwitch.setChecked(true);
        clickGrant();
        // A new request object shows that the dialog asked the system again, rather than the first
        // request being reused.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertFalse(saverSwitch.isChecked());

        // Asked once already and no rationale: the dialog leads to the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        saverSwitch.setChecked(true);
        clickGrant();
        // With no rationale due after a refusal, Grant opens the app-details settings page for
        // this package instead of asking again.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(saverSwitch.isChecked());
    }

    @Test
    public void copiedPostsAreDownloadedIntoTheSaveFolders() throws Exception {
        // Single-item posts are saved as owner_+_code.ext. Posts with several items add _-N before
        // _+_, with N counting from 1 in item order, as the carol files show.
        byte[] photo = addMedia("alice", "Bx1", "photo.jpg");
        byte[] video = addMedia("bob", "Vd2", "clip.mp4");
        byte[] first = addMedia("carol", "Cr3", "1.jpg");
        byte[] second = addMedia("carol", "Cr3", "2.mp4");
        Robolectric.buildService(InstaSaverService.class).create();

        copy(postLink("Bx1"));
        assertEquals("Copy:\n" + postLink("Bx1"), ShadowToast.getTextOfLatestToast());
        assertDownloaded("alice_+_Bx1.jpg", true, photo);
        copy(postLink("Vd2"));
        assertDownloaded("bob_+_Vd2.mp4", false, video);
        copy(postLink("Cr3"));
        assertDownloaded("carol_-1_+_Cr3.jpg", true, first);
        assertDownloaded("carol_-2_+_Cr3.mp4", false, second);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until at least five notifications have been posted, so that the saved-image one
        // has arrived before the search below.
        waitFor(() -> shadowOf(notifications).size() >= 5);
        Notification saved = null;
        // Keeps the last notification whose text is the image-saved message. Its content intent
        // must open SavedPost.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("Image saved, tap to view.".equals(shadowOf(notification).getContentText())) {
                saved = notification;
            }
        }
        Intent open = shadowOf(saved.contentIntent).getSavedIntent();
        assertEquals(SavedPost.class.getName(), open.getComponent().getClassName());
        // The saved photo's absolute path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Utility.createFile("alice_+_Bx1.jpg", true).getAbsolutePath()));
    }

    @Test
    public void badCopiesAndFailedFetchesSaveNothing() throws Exception {
        byte[] photo = addMedia("alice", "Bx1", "photo.jpg");
        Robolectric.buildService(InstaSaverService.class).create();

        // Text that is not a post link only gets the "Copy:" echo toast; no download is expected.
        copy("just some text");
        assertEquals("Copy:\njust some text", ShadowToast.getTextOfLatestToast());

        // An unknown code and a link that is not a post page both end in the same failure toast.
        copy(postLink("Unknown"));
        waitFor(() -> "Failed to download try again".equals(ShadowToast.getTextOfLatestToast()));

        copy("http://127.0.0.1:" + server.getPort() + "/instagram.com/getIGTVVersion.php");
        waitFor(() -> "Failed to download try again".equals(ShadowToast.getTextOfLatestToast()));

        copy(postLink("Bx1"));
        assertDownloaded("alice_+_Bx1.jpg", true, photo);
        // Copying a post that is already on disk only shows "Already downloaded".
        copy(postLink("Bx1"));
        waitFor(() -> "Already downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedDownloadLeavesNoFileAndIsFetchedOnTheNextCopy() throws Exception {
        byte[] first = addMedia("gina", "Gx1", "1.jpg");
        byte[] second = addMedia("gina", "Gx1", "2.jpg");
        // This is the server-side file of the second item, deleted below to make its fetch fail.
        File onServer = new File(media.getRoot(), "gina/Gx1/2.jpg");
        Robolectric.buildService(InstaSaverService.class).create();

        copy(postLink("Gx1"));
        assertDownloaded("gina_-1_+_Gx1.jpg", true, first);
        // The second item is fetched only after the first one is done: now it gets a 404.
        onServer.delete();
        // The failed item must leave no partial file behind; otherwise the next copy could be
        // treated as already downloaded.
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Utility.createFile("gina_-2_+_Gx1.jpg", true).exists());

        // Once the file is restored, copying the same link again fetches the missing second item.
        Files.write(onServer.toPath(), second);
        copy(postLink("Gx1"));
        assertDownloaded("gina_-2_+_Gx1.jpg", true, second);
    }

    @Test
    public void stopActionStopsTheSaverAndTurnsTheSwitchOff() {
        // Granting first lets the switch turn on at once, without the permission flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat saverSwitch = activity.findViewById(R.id.switchInstaService);
        saverSwitch.setChecked(true);
        InstaSaverService service = Robolectric.buildService(InstaSaverService.class).create().get();

        // STOP arrives as a broadcast; idling the main looper delivers it before the asserts.
        app.sendBroadcast(new Intent(InstaSaverService.ACTION_STOP_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(0));
        // The service must stop itself, clear notification 0 and the running flag, and turn the
        // visible switch off.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(new PrefManager(app).isServiceRunning());
        assertFalse(saverSwitch.isChecked());
    }
}
