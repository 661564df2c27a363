/*
 * Smoke tests for the application class, the manifest and one device screen under Robolectric. The
 * first test checks what BaseApplication is expected to have set up before any test code runs. The
 * second loads each declared activity class by name. The third opens the X03 screen and switches
 * its bottom tab to see which fragment is resumed.
 */
package com.dj.djmshare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.x03.activity.DjmX03MainActivity;
import com.dj.djmshare.ui.x03.fragment.DjmX03PhyFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void onCreateReadsTheDeviceCodeAndLoadsTheSounds() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application, so getInstance must return that same
        // object.
        assertSame(app, BaseApplication.getInstance());
        assertEquals("DJMShare", BaseApplication.getDeviceCode());
        assertTrue(BaseApplication.isDjmShare());
        // The working sound id must be nonzero and differ from tips, and tips must differ from
        // alert.
        assertNotEquals(0, BaseApplication.workingSoundId);
        assertNotEquals(BaseApplication.workingSoundId, BaseApplication.tipsSoundId);
        assertNotEquals(BaseApplication.tipsSoundId, BaseApplication.alertSoundId);
    }

    /** Every activity the manifest declares is a class of the build. */
    @Test
    public void theManifestDeclaresOnlyBuiltActivities() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        for (ActivityInfo activity : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // Class.forName throws for a declared name with no class, failing the test; a pass
            // needs no assert.
            Class.forName(activity.name);
        }
    }

    /** A device screen (a BaseDjmActivity) opens with its five tabs; only the tab shown is resumed. */
    @Test
    public void aDeviceScreenOpensOnItsTherapyTab() {
        StandIns.install();
        // setup runs create, start and resume, so the first tab's fragment is already resumed when
        // the asserts run.
        DjmX03MainActivity screen = Robolectric.buildActivity(DjmX03MainActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.djm_main_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // Takes the therapy fragment as index 0 of the manager's list, which relies on it being
        // added first.
        Fragment therapy = screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(therapy instanceof DjmX03PhyFragment && therapy.isResumed());
        ((RadioGroup) screen.findViewById(R.id.djm_rg_main_bottom)).check(R.id.djm_rb_record);
        assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DjmRecordFragment && f.isResumed()));
        assertTrue(!therapy.isResumed());
    }
}
