/*
 * Tests WeChatCaptureActivity's gallery path end to end. A device coded X07000009 goes into the
 * server and an employee number into prefs. pick then feeds the screen two pictures: a blank one,
 * which gets the not-recognised toast, and a QR code of that device code. Confirming the
 * JudgeTipsDialog03 that follows binds the device, sends the employee number to
 * /Facility/newPhoneVerification, and finishes the screen. The Gallery shadow, named in @Config,
 * makes the platform's picture read return the picked bytes.
 */
package com.dj.djmshare.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import app.dialog.judge.JudgeTipsDialog03;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.zxing.activity.WeChatCaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Scanning a device's code from a picture in the gallery binds the device to the employee's shop. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN", shadows = WeChatCaptureActivityTest.Gallery.class)
@RunWith(RobolectricTestRunner.class)
public class WeChatCaptureActivityTest {

    @Test
    public void aPickedCodeBindsTheDeviceAndAPictureWithoutOneSaysSo() throws Exception {
        StandInServer server = StandIns.install();
        JsonObject device = new JsonObject();
        device.addProperty("code", "X07000009");
        device.addProperty("name", "X07");
        server.insert("devices", device);
        // This is the employee number the bind request is expected to carry.
        PrefsHelper.putString("opid", "10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeChatCaptureActivity screen = Robolectric.buildActivity(WeChatCaptureActivity.class).setup().get();

        // A new ARGB_8888 bitmap is all transparent pixels, so there is no code to find.
        pick(screen, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals(screen.getString(R.string.QR_code_not_recognized), ShadowToast.getTextOfLatestToast());

        // The matrix is the same 200 by 200 size as the bitmap, so each cell maps to one pixel.
        // Its content matches the device code inserted above.
        BitMatrix code = new QRCodeWriter().encode("X07000009", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        pick(screen, image);
        // If any other kind of dialog is the latest, this cast fails the test.
        JudgeTipsDialog03 notBound = (JudgeTipsDialog03) ShadowDialog.getLatestDialog();
        notBound.findViewById(R.id.tv_dialog_judge_tips_03_confirm).performClick();
        StandIns.settle();
        // This reads the same JsonObject handed to insert, which is expected to carry shopId 1
        // once the bind is done.
        assertEquals("1", device.get("shopId").getAsString());
        assertEquals("10001", server.last("/Facility/newPhoneVerification").json().get("employeeNumber").getAsString());
        assertTrue(screen.isFinishing());
    }

    /** The gallery button, the picture handed back, and the decode thread's answer on the main looper. */
    private static void pick(WeChatCaptureActivity screen, Bitmap picture) throws InterruptedException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // nanoTime makes each pick's uri unique, so the second registration doesn't meet the
        // first.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        screen.findViewById(R.id.capture_imgBtn).performClick();
        // The shadow queues the started intent instead of opening a gallery, and that same intent
        // is then handed back as the request.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits up to 500 rounds of 10 ms, about 5 s, while a ProgressDialog is the latest dialog
        // and still showing. The main looper is idled each round so the decode result posted there
        // can run.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        StandIns.settle();
    }

    /** The platform's gallery read (Robolectric's own answers a blank picture): the picture's bytes, decoded. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opens the bytes pick registered for this uri, so the bitmap returned is the picked
            // picture. The stream is closed when the method returns.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
