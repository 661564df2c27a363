/*
 * A Robolectric test of adding a customer. A confirm with no name shows the name hint as a toast.
 * The photo path goes from the chooser dialog to ImagePicker, to a file result, and back to the
 * screen, after which the bytes are uploaded. A named, male customer is then saved with the
 * uploaded image. The screen finishes with result code 200.
 */
package com.dj.djmshare.ui.choose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.choose.NewCustomerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import picker.ImagePicker;

/** Adding a customer: a missing name is refused; a photo from the album is uploaded and the customer added with it. */
@RunWith(RobolectricTestRunner.class)
public class NewCustomerTest {

    @Test
    public void aNamelessCustomerIsRefusedAndANewOneAddedWithAPhoto() throws Exception {
        StandInServer server = StandIns.install();
        PrefsHelper.putString("djm_uniquenumber", "1");
        NewCustomerActivity screen = Robolectric.buildActivity(NewCustomerActivity.class).setup().get();
        ViewsByText.withText(screen, R.string.top_confirm).performClick();
        assertEquals(screen.getString(R.string.name_hint), ShadowToast.getTextOfLatestToast());

        // The permissions are granted before the photo tap, so the chooser dialog appears without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.civ_complete_material).performClick();
        // Item 1 is the album choice, which starts the picker for result with request code 102.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(102, toPicker.requestCode);
        // ImagePicker is built with the exact intent the screen sent, and it starts its own
        // activity for the file.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, toPicker.intent).setup().get();
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File chosen = new File(screen.getFilesDir(), "chosen.png");
        Files.write(chosen.toPath(), photo);
        // The file's URI is the result of the picker's inner activity. The picker's result is then
        // relayed to the screen, in the order a real return would take.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIns.settle();
        // The upload must carry the file's bytes unchanged under the field "headerImg".
        assertArrayEquals(photo, server.last("/Facility/uploadPoto").files.get("headerImg"));

        ((EditText) screen.findViewById(R.id.et_user_name)).setText("Qian Wei");
        screen.findViewById(R.id.rb_user_boy).performClick();
        ViewsByText.withText(screen, R.string.top_confirm).performClick();
        StandIns.settle();
        JsonObject added = server.find("customers", "name", "Qian Wei");
        // The male radio button is saved as sex "1".
        assertEquals("1", added.get("sex").getAsString());
        // The stored image address is the one the upload answered with.
        assertEquals("http://static.example/headimg/101.png", added.get("headerimg").getAsString());
        // On success the screen sets result code 200 and finishes.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
