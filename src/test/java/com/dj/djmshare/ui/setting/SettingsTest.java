/*
 * Tests the settings tab inside a device screen, the About page and the Bluetooth page, with
 * preferences and the StandIns server providing the data. The tab reads employee, shop, profession
 * and start-wait values from preferences, and its entries open popups or other activities. About
 * shows model, id, store and versions, and offers an update when the server lists a newer app. The
 * Bluetooth flow first checks that a disabled adapter makes the main screen ask for it to be
 * enabled. It then lists an advertising DeviceStandIn and connects to it when its row is clicked.
 */
package com.dj.djmshare.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;
import com.dj.djmshare.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmshare.update.UpdateAppDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The settings tab inside a device screen, About and the Bluetooth settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIns.install();
    }

    @Test
    public void theTabShowsTheEmployeeAndOpensTheDevicesOwnEntries() {
        PrefsHelper.putString("device_code", "S520");
        PrefsHelper.putString("djm_emp_name", "Lin Na");
        PrefsHelper.putString("djm_name", "Stand-in Shop");
        PrefsHelper.putString("djm_professionname", "2");
        PrefsHelper.putString("opid", "10001");
        // All of these must be stored before the activity is built, because the tab shows them as
        // it loads.
        PrefsHelper.putString("djm_start_waiting", "12");
        DjmS520MainActivity screen = Robolectric.buildActivity(DjmS520MainActivity.class).setup().get();
        ((RadioGroup) screen.findViewById(R.id.djm_rg_main_bottom)).check(R.id.djm_rb_set);
        StandIns.settle();
        assertEquals("Lin Na", text(screen.findViewById(R.id.djm_set_tv_employee_name)));
        // Profession value 2 is shown with the therapist2 string.
        assertEquals(screen.getString(R.string.djm_professionname_therapist2), text(screen.findViewById(R.id.djm_set_tv_occupation)));
        // The line is built as ID:, the opid, a bar, then the shop name.
        assertEquals("ID:10001 | Stand-in Shop", text(screen.findViewById(R.id.djm_set_tv_employee_information)));
        assertEquals("12s", text(screen.findViewById(R.id.djm_set_tv_start_waiting_time)));
        // The mode row is hidden on the S520 screen.
        assertEquals(View.GONE, screen.findViewById(R.id.djm_set_rl_mode).getVisibility());

        screen.findViewById(R.id.djm_set_rl_start_waiting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(screen.getString(R.string.djm_start_waiting), text(popup.getContentView().findViewById(R.id.djm_set_pop_tv_title)));
        popup.getContentView().findViewById(R.id.djm_set_pop_tv_confirm).performClick();
        // Confirming without changing anything keeps the stored 12.
        assertEquals("12", PrefsHelper.getString2("djm_start_waiting"));

        screen.findViewById(R.id.djm_set_rl_about).performClick();
        assertEquals(DjmAboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionsAndOffersANewerApp() {
        PrefsHelper.putString("device_code", "X07");
        PrefsHelper.putString("device_id", "X07000001");
        PrefsHelper.putString("software_version", "1.5");
        DjmAboutActivity about = Robolectric.buildActivity(DjmAboutActivity.class).setup().get();
        StandIns.settle();
        assertEquals("X07", text(about.findViewById(R.id.djm_about_tv_model)));
        assertEquals("X07000001", text(about.findViewById(R.id.djm_about_tv_device_id)));
        // djm_name is not set in this test, so the store name comes from the loaded data.
        assertEquals("Stand-in Shop", text(about.findViewById(R.id.djm_about_tv_their_stores)));
        // The software version shown is 1.0, while the software_version preference appears as the
        // firmware version.
        assertEquals("1.0", text(about.findViewById(R.id.djm_about_tv_software_version)));
        assertEquals("1.5", text(about.findViewById(R.id.djm_about_tv_firmware_version)));

        JsonObject newer = new JsonObject();
        newer.addProperty("version", "1.1");
        newer.addProperty("binURL", server.url() + "/djmshare-1.1.apk");
        // A 1.1 entry is newer than the 1.0 shown above, so checking for updates offers it.
        server.insert("appversions", newer);
        about.findViewById(R.id.djm_about_tv_software_version).performClick();
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
    }

    @Test
    public void bluetoothListsTheDeviceAndConnectsThePickedOne() throws InterruptedException {
        DeviceStandIn device = new DeviceStandIn(null).install();
        PrefsHelper.putString("device_code", "K1");
        // With the adapter off, the main screen asks the system to turn Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DjmSmyMainActivity main = Robolectric.buildActivity(DjmSmyMainActivity.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DjmBluetoothActivity screen = Robolectric.buildActivity(DjmBluetoothActivity.class).setup().get();
        // Waits in real time, then idles the main looper so whatever the scan posted meanwhile is
        // handled.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, device.advertise());
        ListView list = screen.findViewById(R.id.djm_bluetooth_ll_device_list);
        // A row shows the model code, an underscore, then the device's address.
        assertEquals("K1_D0:4A:00:00:00:01", text(list.getAdapter().getView(0, null, list).findViewById(R.id.djm_bluetooth_device_tv_list_item_msg)));
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // Clicking the row both connects the device and changes the status text to connected.
        assertTrue(device.connected());
        assertEquals(screen.getString(R.string.connected), text(screen.findViewById(R.id.djm_bluetooth_tv_current_connect_status)));
    }

    private static String text(View view) {
        // Casts without checking, so it is only used on TextViews.
        return ((TextView) view).getText().toString();
    }
}
