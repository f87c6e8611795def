/*
 * Drives the app end to end on a JVM. The two servers from stubs start first so the login call has
 * somewhere to go. The launcher is then created and configured, the login screen is built from the
 * intent the launcher's click records, filled in and submitted, and finally the launcher's window
 * is drawn to a bitmap.
 */
package com.norvidor.localizakids;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PhotoFtpServer;
import stubs.TrackingApiServer;

/**
 * The app's start, not a test: starts the API and FTP stand-ins of stubs/ (the photo upload goes
 * to 127.0.0.1), builds the launcher under Robolectric, prints its buttons, logs in from it with
 * the stand-in's seeded account and writes a picture of its screen to target/launcher.png.
 * Run: mvn -B test -Dtest=LauncherExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        TrackingApiServer.start();
        PhotoFtpServer.start();
        // Runs each AsyncTask's background work inline on the calling thread, so the login request
        // finishes inside the click below; it must be set before that click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChildActivity launcher = Robolectric.setupActivity(ChildActivity.class);
        // Needs the launcher as its Context, so it comes after setup; commit writes before
        // returning.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("ftpserver", "127.0.0.1").commit();

        ViewGroup buttons = (ViewGroup) launcher.findViewById(R.id.buttonLogin).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("[launcher] " + ((Button) buttons.getChildAt(i)).getText());
        }

        launcher.findViewById(R.id.buttonLogin).performClick();
        // Robolectric records the started intent instead of launching it, so the login screen is
        // built from it and gets the launcher's extras.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        LoginMtActivity login = Robolectric.buildActivity(LoginMtActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("ana-1234");
        login.findViewById(R.id.btnLogin).performClick();
        // onPostExecute is still posted to the main looper; idling runs it so the result intent
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The "result" extra is the value ChildActivity keeps as the logged-in user.
        System.out.println("[login] " + shadowOf(login).getResultIntent().getStringExtra("result") + " logged in");

        View screen = launcher.getWindow().getDecorView();
        // Measuring and laying out to exactly 480 by 800 gives the views the bitmap's size, so the
        // drawing fills it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] screen written to target/launcher.png");
    }
}
