/*
 * Starts MainActivity through Harness, draws its window's decor view into an ARGB bitmap of the
 * same size, and saves the bitmap as a PNG. NATIVE graphics mode makes draw produce real pixels
 * rather than an empty image. The run ends by printing the URL of the TrackingServer that Harness
 * started.
 */
package com.prirotor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command. It launches the app (MainActivity) under Robolectric
 * against the server replacement and writes a picture of its screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Harness.start runs the full activity setup, so the decor view is already laid out and
        // has a nonzero size for the bitmap.
        View decor = Harness.start().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The stream fails to open if the target directory is missing. try-with-resources closes
        // it even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // server() returns the instance start() already created, so this is the URL the app talked
        // to.
        System.out.println("App started against " + Harness.server().url() + "; screen in target/main-screen.png");
    }
}
