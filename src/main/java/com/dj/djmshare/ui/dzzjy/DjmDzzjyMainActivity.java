/*
 * Builds a five-page pager with the work fragment first and drives it from a bottom radio group.
 * The list order in fragments is the page index that onCheckedChanged selects, so the two must
 * change together. refresh and onActivityResult form a round trip to the inquiry screen under
 * request code 4, ending in the static resultListener. Back is held while the work fragment still
 * has time left.
 */
package com.dj.djmshare.ui.dzzjy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.ble.ExitTipDialog;
import app.core.DeviceConfig;
import app.offsets.Updatable;
import app.acupoint.AcupointPhoto;
import app.upload.RecordUploader;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.base.BaseDjmMainPagerAdapter;
import com.dj.djmshare.ui.dzzjy.activity.DjmDzjjyAcupointInquiryActivity;
import com.dj.djmshare.ui.dzzjy.fragment.DjmDzzjyWorkFragment;
import com.dj.djmshare.ui.record.fragment.DjmRecordFragment;
import com.dj.djmshare.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare.ui.test.fragment.DjmTestFragment;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import java.util.ArrayList;

/**
 * Main screen of the acupoint therapy device: a five-tab pager whose first page is the work
 * fragment. An acupoint picked in the inquiry screen is handed to the registered result listener.
 */
public class DjmDzzjyMainActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener, Updatable {

    /**
     * Static and package-visible, so Birth_Eight_Activity reads it too; one listener at a time,
     * and setResultListener replaces any earlier one.
     */
    static ResultListener resultListener;
    private DjmMainViewPager viewPager;
    private RadioGroup radioGroup;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private DjmDzzjyWorkFragment workFragment;

    public interface ResultListener {
        void onResult(AcupointPhoto acupointPhoto);
    }

    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_main;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewPager = (DjmMainViewPager) findViewById(R.id.djm_main_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.djm_rg_main_bottom);
    }

    @Override
    public void initListeners() {
        // Cleared each time listeners are set up, so verification starts over with this screen.
        DeviceConfig.verificationPassed = false;
        workFragment = new DjmDzzjyWorkFragment();
        // The work fragment is kept in a field as well, because onBackPressed asks it for the
        // remaining time.
        fragments.add(workFragment);
        fragments.add(new DjmRecordFragment());
        fragments.add(new DjmVideoFragment());
        fragments.add(new DjmTestFragment());
        fragments.add(new DjmSetFragment());
        viewPager.setAdapter(new BaseDjmMainPagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first, so this check runs onCheckedChanged and opens page 0.
        radioGroup.check(R.id.djm_rb_phy);
        RecordUploader.uploadTemporaryRecords(this);
    }

    /**
     * Opens the acupoint inquiry; the acupoint it returns comes back with request code 4.
     */
    @Override
    public void refresh() {
        launchActivityForResult(DjmDzjjyAcupointInquiryActivity.class, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result with data and a registered listener; the extra is cast to
        // AcupointPhoto as it is read.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null && resultListener != null) {
            resultListener.onResult((AcupointPhoto) data.getSerializableExtra("codedContent"));
        }
    }

    @Override
    public void onBackPressed() {
        // workFragment is set in initListeners, which must have run before back is pressed; with
        // time left the exit tip is shown instead of closing.
        if (workFragment.getRemainingSeconds() > 0) {
            ExitTipDialog.showExitTip(this);
        } else {
            finish();
        }
    }

    @Override
    public void setSecureWindow() {
        StatusBarHelper.setStatusBar(this);
        // Portrait is fixed and the screen is kept on while this window shows.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Page indexes follow the order fragments were added; false switches without the sliding
        // animation, and an unknown id leaves the page as it is.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_rb_phy:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.djm_rb_record:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.djm_rb_video:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.djm_rb_test:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.djm_rb_set:
                viewPager.setCurrentItem(4, false);
                break;
        }
    }
}
