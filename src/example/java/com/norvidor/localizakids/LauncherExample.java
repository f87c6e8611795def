package com.norvidor.localizakids;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.TrackingApiServer;

/**
 * The app's start, not a test: starts the API stand-in of stubs/, builds the launcher under
 * Robolectric, prints its buttons and writes a picture of its screen to target/launcher.png.
 * Run: mvn -B test -Dtest=LauncherExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        TrackingApiServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChildActivity launcher = Robolectric.setupActivity(ChildActivity.class);

        ViewGroup buttons = (ViewGroup) launcher.findViewById(R.id.buttonLogin).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("[launcher] " + ((Button) buttons.getChildAt(i)).getText());
        }

        View screen = launcher.getWindow().getDecorView();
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
