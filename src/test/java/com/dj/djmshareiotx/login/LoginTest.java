/*
 * Tests LoginActivity2 against the server from StandIns.install. A first launch shows the privacy
 * dialog: its links open the agreement, service-agreement and ICP pages, and its buttons either
 * hide it or close the screen. With both agreement prefs set, the other tests log in three ways:
 * by a typed employee number, by a code returned from the scan screen, and through the skips
 * offered for an employee code exception. Every successful path starts CustomerChoiceActivity and
 * finishes the login screen.
 */
package com.dj.djmshareiotx.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.choose.CustomerChoiceActivity;
import com.dj.djmshare.ui.setting.activity.IcpWebActivity;
import com.dj.djmshare.ui.setting.activity.UserAgreementActivity;
import com.dj.djmshare.ui.setting.activity.UserServiceAgreementActivity;
import com.dj.djmshare.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshareiotx.login.LoginActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login screen's privacy dialog and pages, login by employee number, by scanning and by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIns.install();
    }

    @Test
    public void thePrivacyDialogOpensThePagesAndIsAgreedToOrDisagreed() {
        LoginActivity2 screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        View dialog = screen.findViewById(R.id.login_wechat_include_privacy_policy);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // While the privacy dialog shows, the advert include stays gone.
        assertEquals(View.GONE, screen.findViewById(R.id.login_wechat_include_advert).getVisibility());
        screen.findViewById(R.id.login_tv_User_agreement_dialog).performClick();
        assertEquals(UserAgreementActivity.class.getName(), next(screen));
        screen.findViewById(R.id.login_tv_Privacy_policy_dialog).performClick();
        assertEquals(UserServiceAgreementActivity.class.getName(), next(screen));
        screen.findViewById(R.id.login_tv_ICP_string).performClick();
        assertEquals(IcpWebActivity.class.getName(), next(screen));
        screen.findViewById(R.id.djm_login_btn_Privacy_policy_agree).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertTrue(!screen.isFinishing());

        // This is a second, new screen, since the first has already agreed, and disagreeing closes
        // it.
        LoginActivity2 other = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        other.findViewById(R.id.djm_login_btn_Privacy_policy_disagree).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void anEmployeeNumberLogsInAndEmptyOrUnknownOnesAreRefused() {
        agreed();
        LoginActivity2 screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        EditText number = screen.findViewById(R.id.et_login);
        screen.findViewById(R.id.btn_login).performClick();
        // No settle is needed here, because the empty field is refused at once.
        assertEquals(screen.getString(R.string.Employee_code_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        number.setText("99999");
        screen.findViewById(R.id.btn_login).performClick();
        StandIns.settle();
        // The number 99999 comes back as the EMPLOYEEERROR toast rather than a login.
        assertEquals(screen.getString(R.string.response_code_tips_EMPLOYEEERROR), ShadowToast.getTextOfLatestToast());
        number.setText("10001");
        screen.findViewById(R.id.btn_login).performClick();
        StandIns.settle();
        assertEquals(CustomerChoiceActivity.class.getName(), next(screen));
        // The login reply's shop name, shop id and unique number are saved under these prefs keys.
        assertEquals("Stand-in Shop", PrefsHelper.getString2("djm_name"));
        assertEquals("1", PrefsHelper.getString2("shopid"));
        assertEquals("1", PrefsHelper.getString2("djm_uniquenumber"));
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aScannedCodeLogsInAndWeChatLoginSaysWhenWeChatIsMissing() {
        agreed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity2 screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        screen.findViewById(R.id.btn_wechat_login_new).performClick();
        // Under zh-rCN, with that app not installed in the test environment, this button only
        // shows the toast.
        assertEquals(screen.getString(R.string.top_wechat_not_installed), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.login_iv_bottom_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WeChatCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan screen is started for a result with isLogin true. The code it returns in
        // codedContent is sent to the server as number.
        assertTrue(scan.intent.getBooleanExtra("isLogin", false));
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "10002"));
        StandIns.settle();
        assertEquals("10002", server.last("/djmshare/login").json().get("number").getAsString());
        assertEquals(CustomerChoiceActivity.class.getName(), next(screen));
        assertEquals("Zhao Min", PrefsHelper.getString2("djm_emp_name"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aCodeExceptionOffersItsSkipsAndASkipLogsIn() {
        agreed();
        LoginActivity2 screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_login)).setText("10003");
        screen.findViewById(R.id.btn_login).performClick();
        StandIns.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_wechat_include_employee_code_exception).getVisibility());
        // The text is built from the two string resources around the count, which shows 2 skips
        // left for 10003.
        assertEquals(screen.getString(R.string.skip_start) + "2" + screen.getString(R.string.skip_count),
                ((TextView) screen.findViewById(R.id.login_employee_code_exception_tv_skip_text_02)).getText().toString());
        screen.findViewById(R.id.login_employee_code_exception_tv_skip).performClick();
        StandIns.settle();
        assertEquals(CustomerChoiceActivity.class.getName(), next(screen));
        // After one skip is used, the employee record holds surplusNum 1, down from the 2 shown.
        assertEquals("1", server.find("employees", "number", "10003").get("surplusNum").getAsString());
    }

    /**
     * Both flags at 1 mark the agreement as accepted. The privacy test, which doesn't call this,
     * sees the dialog instead.
     */
    private static void agreed() {
        PrefsHelper.putString("agreement", "1");
        PrefsHelper.putString("agreement_login", "1");
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so successive calls see
     * successive starts. With none queued, the null intent throws here.
     */
    private static String next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }
}
