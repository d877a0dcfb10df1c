package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalbevan.apps.ig.tv.downloader.utility.PrefManager;
import com.jalbevan.apps.ig.tv.downloader.utility.Utility;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared set-up: the app keeps its preferences and ad counters in statics, which outlive one
 * test's application, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetAppStatics() throws Exception {
        Field pref = PrefManager.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);
        Utility.ADS_COUNTER = 0;
        Utility.ADS_SHOW_COUNTER = 0;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds;
     * background work runs on real threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Runs what is due on the main looper over the next frames, layout passes included. */
    static void settle() {
        settle(100);
    }

    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A saved file, as the saver writes it, with the given modification time. */
    static File saveFile(String name, boolean isImage, long modified) throws IOException {
        File file = Utility.createFile(name, isImage);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }
}
