/*
 * Runs as a JUnit test that asserts nothing, so it fails only when a step throws. It takes the
 * signed-in dashboard from the base class, prints the name shown, the org's URL and each badge,
 * and then renders the whole window to a PNG.
 */
package com.elredor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the org stand-in on the sample data, then MainActivity under
 * Robolectric signed in against it; prints the synced dashboard and writes target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        DashBoardActivity dashboard = dashboard();
        System.out.println("Signed in as " + text(dashboard, R.id.username) + " at " + org.url());
        System.out.println("Employee Services: " + badge(dashboard, R.id.ESBadge));
        System.out.println("IT Services: " + badge(dashboard, R.id.ITSBadge));
        System.out.println("GIAMS: " + badge(dashboard, R.id.GiamsBadge));
        View decor = dashboard.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which must already be laid out; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Dashboard drawn to target/dashboard.png");
    }

    /**
     * Text is read only when the badge is shown, so a hidden badge prints as no badge whatever its
     * text holds.
     */
    private static String badge(DashBoardActivity dashboard, int id) {
        return shown(dashboard, id) ? text(dashboard, id) : "no badge";
    }
}
