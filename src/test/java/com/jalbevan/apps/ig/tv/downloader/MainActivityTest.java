package com.jalbevan.apps.ig.tv.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SwitchCompat saverSwitch = activity.findViewById(R.id.switchInstaService);
        assertFalse(saverSwitch.isChecked());
        ImageView status = activity.findViewById(R.id.imgActiveInactive);
        assertEquals(R.drawable.ic_inactive, shadowOf(status.getDrawable()).getCreatedFromResId());
        for (int id : new int[]{R.id.layoutViewSaved, R.id.layoutOpenInstagram, R.id.layoutOpenIGTV,
                R.id.txtHowToUse, R.id.imgHowTo, R.id.imgShareApp, R.id.imgRateApp}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertTrue(menu.findItem(R.id.menu_privacy).isVisible());
        assertFalse(menu.findItem(R.id.menu_open_insta).isVisible());
        FrameLayout ads = activity.findViewById(R.id.layoutAdContainer);
        assertEquals(activity.getString(R.string.ads_home_screen_and_view_saved_screen_banner),
                ((AdView) ads.getChildAt(0)).getAdUnitId());
    }
}
