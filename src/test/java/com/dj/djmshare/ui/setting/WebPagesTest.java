/*
 * Builds each web page screen through Robolectric's full lifecycle and reads the address its
 * content WebView last loaded from the view's shadow. Nothing is fetched from the network.
 */
package com.dj.djmshare.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.setting.activity.IcpWebActivity;
import com.dj.djmshare.ui.setting.activity.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agreement and filing pages open in the app's web page screen, each on its own page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void eachPageLoadsItsAddress() {
        assertEquals("https://beian.miit.gov.cn/", loaded(Robolectric.buildActivity(IcpWebActivity.class).setup().get()
                .findViewById(R.id.wv_content)));
        assertEquals("http://static.example/agreemake/djm_share_agreement_magnifier.html",
                loaded(Robolectric.buildActivity(UserAgreementActivity.class).setup().get().findViewById(R.id.wv_content)));
    }

    /**
     * Returns the last address recorded by Robolectric's shadow for this view. If the screen
     * loaded nothing, the equality check fails.
     */
    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }
}
