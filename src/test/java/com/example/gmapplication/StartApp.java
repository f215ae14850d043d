/*
 * Smoke run that finds the launcher activity through the package manager and builds it through its
 * full lifecycle with a ServiceServer running. It then renders the activity's decor view into a
 * PNG. The server is stopped in finally, even when launching or drawing throws.
 */
package com.example.gmapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import example.ServiceServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start (mvn test -Dtest=StartApp): under Robolectric, with the stand-in server running, starts the
// activity that the manifest declares MAIN/LAUNCHER and writes a picture of its screen to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ServiceServer server = ServiceServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The class comes from the manifest, not from this code, so changing the manifest's
            // entry activity changes what opens here.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the laid-out size of the decor view. Under the NATIVE graphics
            // mode, draw produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, because FileOutputStream does not create
            // folders.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so Android ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Releases the port so later tests can start their own server on it.
            server.stop();
        }
    }
}
