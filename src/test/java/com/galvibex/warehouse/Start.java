/*
 * Renders the login screen and reports it. It prints the server's fixture logins, builds the
 * launcher visible at the size set in @Config, walks the decor view printing each visible text,
 * then draws the view into an ARGB bitmap and writes it out as PNG. printTexts recurses depth
 * first, so texts come out in view order.
 */
package com.galvibex.warehouse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, launches the launcher activity in
 * its host, prints the screen's texts and saves target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server running; fixture logins:\n" + StubServer.start().logins());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        View root = login.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist for the
        // stream to open.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden or gone views and everything under them are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so input boxes still show what they ask
            // for.
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
