/*
 * Starts MainActivity once under Robolectric with native graphics, prints the title and every
 * visible non-empty text on the screen, and writes the screen to a PNG file. The printing walks
 * the view tree from the window's decor view depth first and skips any hidden view together with
 * its children.
 */
package net.calretor.everdrop.core;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.calretor.everdrop.core.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches MainActivity in Robolectric against the sample
 * stand-in account (stubs/evernote-account.json), prints what the first screen shows and
 * saves a picture of it as target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted while starting, so the screen is complete before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The decor view covers the whole window, including the action bar.
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getActionBar().getTitle() + " ==");
        printTexts(root);

        // Sized from the laid-out decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // A relative path, so it is resolved against the working directory, and the target folder
        // must already exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view or one with a hidden parent prints nothing, and neither do its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
