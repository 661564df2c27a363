/*
 * Lets the user take a photo with the camera or pick one from the gallery, and returns its file
 * path. open() shows the choice and starts this activity with a flag and a request code for the
 * caller. onCreate launches the camera or the content picker once. onActivityResult copies a
 * gallery image into the same cache file the camera writes to, sets the path as the result and
 * always finishes.
 */
package picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.util.LogUtil;

import com.dj.djmshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo: open() offers the camera (request 101) or the album (request 102); either way
 * this screen hands the caller the image file's path under "data".
 */
public class ImagePicker extends Activity {
    private static final String CAMERA = "camera";
    /**
     * One fixed cache file, photo.jpg, is shared by both paths; each pick overwrites the last, so
     * the caller should use the path before picking again.
     */
    private File photo;

    public static void open(final Activity activity) {
        String[] items = {activity.getString(R.string.top_take_photo), activity.getString(R.string.top_album)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera; any other item opens the album.
                Intent intent = new Intent(activity, ImagePicker.class).putExtra(CAMERA, which == 0);
                activity.startActivityForResult(intent, which == 0 ? 101 : 102);
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), "photo.jpg");
        // A non-null saved state means the activity was recreated while the camera or picker was
        // open, so nothing is launched a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(CAMERA, false)) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight into photo through a content URI; the authority must
            // match a FileProvider declared for the package.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, 1);
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel no result is set, so the caller receives RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            try {
                // Only the album result (2) needs copying; for the camera result the file was
                // already written.
                if (requestCode == 2) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         OutputStream out = new FileOutputStream(photo)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("data", photo.getPath()));
            } catch (IOException e) {
                LogUtil.info("ImagePicker: " + e);
            }
        }
        finish();
    }
}
