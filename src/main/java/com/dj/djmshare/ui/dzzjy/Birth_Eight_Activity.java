/*
 * Puts one of two birthday fragments in a single container, chosen once when views are set up. As
 * an Updatable, its refresh opens the acupoint inquiry. The acupoint that comes back goes to the
 * static result listener held by DjmDzzjyMainActivity, so this screen keeps no listener of its
 * own.
 */
package com.dj.djmshare.ui.dzzjy;

import android.content.Intent;

import app.offsets.Updatable;
import app.acupoint.AcupointPhoto;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAcupointInquiryActivity;
import com.dj.djmshare.ui.dzzjy.fragment.DjmDzzjyBirthdayFragment;
import com.dj.djmshare.ui.dzzjy.fragment.DjmDzzjySetBirthdayFragment;

/**
 * The birthday (eight characters) screen. Started with a "date" it shows the birthday therapy for
 * that birth; without one it asks for the birth date and hour, and starts itself again with them.
 */
public class Birth_Eight_Activity extends BaseDjmActivity implements Updatable {

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_birth_eight;
    }

    @Override
    public void initViews() {
        super.initViews();
        // replace rather than add, so the container holds one fragment; the check is on whether
        // the extra exists, not on its value.
        getSupportFragmentManager().beginTransaction().replace(R.id.djm_birth_eight_container,
                getIntent().hasExtra("date") ? new DjmDzzjyBirthdayFragment() : new DjmDzzjySetBirthdayFragment()).commit();
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.setStatusBar(this);
    }

    @Override
    public void refresh() {
        // Request code 4 is the one onActivityResult below waits for.
        launchActivityForResult(DjmDzjjyAcupointInquiryActivity.class, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes through the same static listener the main activity uses, so whichever screen
        // registered last gets the acupoint; a cancelled or empty result is dropped.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null && DjmDzzjyMainActivity.resultListener != null) {
            DjmDzzjyMainActivity.resultListener.onResult((AcupointPhoto) data.getSerializableExtra("codedContent"));
        }
    }
}
