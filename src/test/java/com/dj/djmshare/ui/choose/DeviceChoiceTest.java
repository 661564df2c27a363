/*
 * A Robolectric test of device choice. It counts the 27 standard entries and opens each one,
 * checking that every entry starts an activity and that the first opens the SMY screen as "K1". It
 * then switches to the pro list and checks that its first row opens the K1 Pro screen, stores
 * "K1-Pro" and sets DeviceConfig.isFeatureC.
 */
package com.dj.djmshare.ui.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.core.DeviceConfig;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.choose.DeviceChoiceActivity;
import com.dj.djmshare.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Device choice: the standard and pro lists of this app's devices, each entry opening its device screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChoiceTest {

    @Test
    public void eachStandardAndProEntryOpensItsDeviceScreen() {
        StandIns.install();
        ActivityController<DeviceChoiceActivity> controller = Robolectric.buildActivity(DeviceChoiceActivity.class).setup();
        DeviceChoiceActivity screen = controller.get();
        ListView standard = screen.findViewById(R.id.djm_activity_device_choose_list_view);
        ListView pro = screen.findViewById(R.id.djm_activity_device_choose_list_view_pro);
        // The list wraps its adapter in a HeaderViewListAdapter, so the count is taken from the
        // wrapped adapter to leave out header and footer rows.
        int count = ((HeaderViewListAdapter) standard.getAdapter()).getWrappedAdapter().getCount();
        assertEquals(27, count);
        // each entry's key leads to a screen (the rows call openStandardDevice; their taps are debounced by 1 s)
        for (int i = 0; i < count; i++) {
            // Calling openStandardDevice directly skips the 1 s tap debounce that would block
            // rapid row taps.
            screen.openStandardDevice(i);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            // The index is in the message, so a failure names the entry that opened nothing.
            assertNotNull("entry " + i, opened);
            if (i == 0) {
                assertEquals(DjmSmyMainActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals("K1", PrefsHelper.getString2("device_code"));
            }
            // The screen is taken through pause and resume before the next entry opens.
            controller.pause().resume();
        }

        // This tab shows the pro list and hides the standard one.
        screen.findViewById(R.id.djm_device_choose_tv_list_02).performClick();
        assertEquals(View.VISIBLE, pro.getVisibility());
        assertEquals(View.GONE, standard.getVisibility());
        pro.getAdapter().getView(0, null, pro).findViewById(R.id.djm_item_device_choose_bg).performClick();
        assertEquals(DjmK1ProMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("K1-Pro", PrefsHelper.getString2("device_code"));
        assertTrue(DeviceConfig.isFeatureC);
    }
}
