/*
 * Loads the shop's advert groups into nested RecyclerViews. The shop number is seeded first and
 * the server answers are settled. Each list is measured and laid out by hand, so that its rows
 * exist as child views. The first group holds two items: a click on the first starts the web view
 * activity with a url extra, and a click on the second shows the QR dialog. The first item of the
 * second group shows the image dialog.
 */
package com.dj.djmshare.ui.moremeadvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.moremeadvert.activity.AdvertListActivity;
import com.dj.djmshare.ui.moremeadvert.activity.AdvertWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adverts: the shop's adverts from the server by category; a link opens its page, an applet its QR code, a picture its image. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    @Test
    public void theShopsAdvertsShowByCategoryAndOpenTheirPageQrOrImage() {
        StandIns.install();
        // The shop number is stored before setup, so it is in place when the list loads.
        PrefsHelper.putString("djm_emp_shop_number", "S001");
        AdvertListActivity screen = Robolectric.buildActivity(AdvertListActivity.class).setup().get();
        // Waits for the server answers, so the adapters are filled before they are counted.
        StandIns.settle();
        RecyclerView groups = laidOut(screen.findViewById(R.id.djm_advert_list_rv_total));
        // The server's adverts fall into two groups, the first titled "#Skin care" with two items.
        assertEquals(2, groups.getAdapter().getItemCount());
        View skinCare = groups.getChildAt(0);
        assertEquals("#Skin care", ((TextView) skinCare.findViewById(R.id.djm_advert_list_item_01_tv_title)).getText().toString());
        RecyclerView items = laidOut(skinCare.findViewById(R.id.djm_advert_list_item_01_rv));
        assertEquals(2, items.getAdapter().getItemCount());

        items.getChildAt(0).findViewById(R.id.djm_advert_list_item_02_iv_image).performClick();
        // The click must start AdvertWebViewActivity, carrying the advert's page address in the
        // "url" extra.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvertWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://static.example/advert/1.html", page.getStringExtra("url"));
        items.getChildAt(1).findViewById(R.id.djm_advert_list_item_02_iv_image).performClick();
        assertNotNull(shown().findViewById(R.id.djm_dialog_advert_qr_iv));

        // The inner list of the second group needs its own layout pass before its first row can be
        // clicked.
        RecyclerView devices = laidOut(groups.getChildAt(1).findViewById(R.id.djm_advert_list_item_01_rv));
        devices.getChildAt(0).findViewById(R.id.djm_advert_list_item_02_iv_image).performClick();
        assertNotNull(shown().findViewById(R.id.djm_dialog_advert_image_iv));
    }

    /**
     * Measuring and laying out at exactly 1080 by 1920 makes the RecyclerView bind its visible
     * rows. Without this, getChildAt returns no rows to click.
     */
    private static RecyclerView laidOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Fails the test unless the latest dialog is actually showing, then returns it so the caller
     * can look up its views.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        return dialog;
    }
}
