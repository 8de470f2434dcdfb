/*
 * Walks the app from its launcher activity through each screen that starts another, then draws the
 * last screen into a bitmap, writes it as a PNG and prints the screen's class. Robolectric records
 * started activities instead of launching them, so each hop is built by hand from the recorded
 * intent. Native graphics mode is what makes the drawing produce real pixels.
 */
package com.jalveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalveria.android.activity.StartUpActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command: launches StartUpActivity as a phone would, follows the
 * screen it opens, prints that screen's name and saves a PNG of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so any redirect StartUpActivity makes in those
        // callbacks is already recorded.
        Activity screen = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            // The recorded intent names the class only by its name, so it is loaded and checked to
            // be an Activity before it is built.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            // Lets background work finish, so a screen that starts another only after a database
            // or server reply has done so before the check.
            settle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // Takes the decor view's laid-out size from the setup above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test JVM's working directory, and
        // FileOutputStream does not create the target directory.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
    }
}
