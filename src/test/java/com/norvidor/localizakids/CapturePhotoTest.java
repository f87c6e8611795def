/*
 * Takes a photo through CaptureActivity with a simulated camera app and checks what becomes of it:
 * scaled for the preview, saved under the pictures folder, uploaded to a local FTP server and
 * named in the next element only. Cancelled and unreadable shots leave the image field empty. All
 * camera cases sit in one test because FileProvider keeps its roots for the JVM.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.PhotoFtpServer;

/**
 * Native graphics make bitmaps really encode, decode and scale, so the widths checked below are
 * real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturePhotoTest extends ScreenTestBase {

    CaptureActivity capture;

    /**
     * Plays the camera app: it is given a FileProvider uri, writes jpeg there unless it is null, and
     * answers with resultCode.
     */
    private void shoot(Bitmap jpeg, int resultCode) throws Exception {
        // The click starts ACTION_IMAGE_CAPTURE, which only resolves because the test registered a
        // camera app for that intent.
        capture.findViewById(R.id.capture_element_with_photo_button).performClick();
        Intent shot = shadowOf(capture).getNextStartedActivity();
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri must come from the app's FileProvider authority, or openOutputStream below
        // cannot write to it.
        assertEquals("com.norvidor.mobiletracker.fileprovider", output.getAuthority());
        if (jpeg != null) {
            try (OutputStream out = capture.getContentResolver().openOutputStream(output)) {
                jpeg.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(capture).receiveResult(shot, resultCode, null);
        // Lets capture process the result on the main looper before the preview is read.
        idle();
    }

    /** FileProvider keeps its roots for the JVM, so the camera cases share one test. */
    @Test
    public void thePhotoIsScaledUploadedAndNamedInTheNextElementOnlyAndACancelledOrUnreadableOneInNone() throws Exception {
        PhotoFtpServer ftp = PhotoFtpServer.start();
        // Points uploads at the local FTP server started just above.
        prefs().edit().putString("ftpserver", "127.0.0.1").commit();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        capture = open(launcher, R.id.buttonCapture, CaptureActivity.class);
        // The 2048 x 1536 shot is halved to 1024 x 768, keeping its 4:3 shape.
        shoot(Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888), Activity.RESULT_OK);
        Bitmap shown = ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.photopreview)).getDrawable()).getBitmap();
        assertEquals(1024, shown.getWidth());
        assertEquals(768, shown.getHeight());

        String photo = captureElement(capture, "Con foto " + System.nanoTime(), 40.41, -3.70).getString("image");
        byte[] local = Files.readAllBytes(new File(capture.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo).toPath());
        // The uploaded bytes must equal the file saved locally under the name in the element's
        // image field.
        assertArrayEquals(local, ftp.file(photo));
        assertEquals(1024, BitmapFactory.decodeByteArray(local, 0, local.length).getWidth());
        // The next element carries no image, so a photo is attached to one element only.
        assertEquals("", captureElement(capture, "Sin foto nueva " + System.nanoTime(), 40.41, -3.70).optString("image"));

        shoot(null, Activity.RESULT_CANCELED);
        assertEquals("", captureElement(capture, "Foto cancelada " + System.nanoTime(), 40.41, -3.70).optString("image"));
        // A result of OK with nothing written leaves the file unreadable, so again no image is
        // attached.
        shoot(null, Activity.RESULT_OK);
        assertEquals("", captureElement(capture, "Foto ilegible " + System.nanoTime(), 40.41, -3.70).optString("image"));
    }
}
