/*
 * Runs the app under Robolectric so its home screen can be seen against the configured server. The
 * order matters: the splash is set up first, then the session is signed in, then the intent the
 * splash launched is used to build the home screen. Output is the server URL, the screen title,
 * one line per grid entry and, when the window has a size, a PNG of the whole window.
 */
package com.pridevio.progress;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric against the running server replacement (README, "Start the
 * app"); not part of the test suite. Signs in the data file's parent, starts SplashActivity,
 * follows it to the home screen, prints its title and entries and saves target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school-data.json")), StandardCharsets.UTF_8));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestCase.signIn(data.getJSONObject("signed_in"));
        // The intent the splash started during setup is reused unchanged, so its extras reach
        // GridActivity just as they would on a device.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the window so its decor view can be laid out and then drawn into the
        // bitmap below.
        GridActivity home = Robolectric.buildActivity(GridActivity.class, next).setup().visible().get();

        System.out.println("Server: " + BaseActivity.ServerConfig.getBaseUrl());
        System.out.println("Screen: " + home.getSupportActionBar().getTitle());
        ListAdapter entries = ((GridView) home.findViewById(R.id.grid)).getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("  " + entries.getItem(i));
        }

        View root = home.getWindow().getDecorView();
        // An unmeasured window has zero width or height, and createBitmap throws
        // IllegalArgumentException for a zero dimension, so in that case the picture is skipped.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The target directory must already exist, because FileOutputStream does not create
            // missing directories and throws FileNotFoundException instead.
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/home-screen.png");
        }
    }
}
