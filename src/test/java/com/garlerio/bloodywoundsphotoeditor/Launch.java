/*
 * Runs the app's start-up as one Robolectric test with no assertions. start() opens whatever
 * activity an intent names, so launch() can follow the launcher intent to the splash and then the
 * activity the splash started. Drawing the decor view into a bitmap of its size gives the screen
 * picture written out.
 */
package com.garlerio.bloodywoundsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would: the launcher intent opens its activity, the splash
 * passes, and the activity it opens is started. Prints the screen that shows and saves a picture of
 * it as target/screen.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garlerio.bloodywoundsphotoeditor");
        Activity splash = start(intent);
        // Five seconds of looper time is enough for the splash to start its next activity whether
        // an ad closes or its timer runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Cast so the support fragment manager can report which fragment fills R.id.layout.
        FragmentActivity main = (FragmentActivity) start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println(splash.getClass().getSimpleName() + " opened " + main.getClass().getSimpleName()
                + ", showing " + main.getSupportFragmentManager().findFragmentById(R.id.layout).getClass().getSimpleName());
        View screen = main.getWindow().getDecorView();
        // Native graphics mode makes draw put real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module folder
        // holding target.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/screen.png");
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so one method starts both the splash and
        // what it opened; an intent with no component throws NullPointerException, and a class
        // that is not an Activity throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
