package com.dj.djmshare.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void onCreateReadsTheDeviceCodeAndLoadsTheSounds() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertEquals("DJMShare", BaseApplication.getDeviceCode());
        assertTrue(BaseApplication.isDjmShare());
        assertNotEquals(0, BaseApplication.workingSoundId);
        assertNotEquals(BaseApplication.workingSoundId, BaseApplication.tipsSoundId);
        assertNotEquals(BaseApplication.tipsSoundId, BaseApplication.alertSoundId);
    }
}
