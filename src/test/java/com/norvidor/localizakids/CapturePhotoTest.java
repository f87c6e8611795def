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

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturePhotoTest extends ScreenTestBase {

    @Test
    public void thePhotoIsScaledRecompressedUploadedAndNamedInTheNextElement() throws Exception {
        PhotoFtpServer ftp = PhotoFtpServer.start();
        prefs().edit().putString("ftpserver", "127.0.0.1").commit();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        CaptureActivity capture = open(launcher, R.id.buttonCapture, CaptureActivity.class);

        // Plays the camera app: a 2048 x 1536 JPEG written through the FileProvider uri it was given.
        capture.findViewById(R.id.capture_element_with_photo_button).performClick();
        Intent shot = shadowOf(capture).getNextStartedActivity();
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.norvidor.mobiletracker.fileprovider", output.getAuthority());
        try (OutputStream out = capture.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(capture).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.photopreview)).getDrawable()).getBitmap();
        assertEquals(1024, shown.getWidth());
        assertEquals(768, shown.getHeight());

        String description = "Con foto " + System.nanoTime();
        type(capture, R.id.editTextElementDescription, description);
        gpsFix(40.41, -3.70);
        click(capture, R.id.capture_element_button);
        String photo = record("elements", "description", description).getString("image");
        byte[] local = Files.readAllBytes(new File(capture.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo).toPath());
        assertArrayEquals(local, ftp.file(photo));
        assertEquals(1024, BitmapFactory.decodeByteArray(local, 0, local.length).getWidth());
    }
}
