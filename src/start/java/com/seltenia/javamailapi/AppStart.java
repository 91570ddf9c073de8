package com.seltenia.javamailapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, hosted by Robolectric: launches the manifest's launcher activity (the splash),
 * runs its timer until MainActivity opens with the extras that the splash hands on, prints what the
 * main form shows and saves target/splash.png and target/main.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> splash = launch();
        // 600 ms lets the splash draw once for the picture; the second call keeps the same splash
        // running from there.
        runSplash(splash, 600);
        save(splash.get(), new File("target/splash.png"));
        Intent next = runSplash(splash, 60000);
        if (next == null) {
            System.out.println("The splash closed without opening the form.");
            return;
        }
        MainActivity form = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("MainActivity opened with RawDate=" + next.getStringExtra("RawDate")
                + ", RawTimeDate=" + next.getStringExtra("RawTimeDate"));
        print(form.getWindow().getDecorView());
        save(form, new File("target/main.png"));
        System.out.println("Saved target/splash.png and target/main.png");
    }

    /** Launches the app and runs its splash: gives the main form that it opens, or null. */
    static MainActivity openForm() throws Exception {
        Intent next = runSplash(launch(), 60000);
        return next == null ? null : Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Builds the launcher activity that the manifest names, from its launch intent. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class the launch intent names; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Idles the main looper while the activity's timer and threads work, for at most maxMillis:
     * gives the intent of the activity that it starts, or null when it finishes or time runs out.
     */
    static Intent runSplash(ActivityController<? extends Activity> splash, long maxMillis) throws InterruptedException {
        // The limit is wall-clock time. idleFor advances the looper's own clock 20 ms a step so
        // the splash's timer fires, and the sleep gives other threads real time.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // This takes the intent off the queue; a later call gives null unless another activity
            // starts.
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next != null || splash.get().isFinishing()) {
                return next;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print with an empty name.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // A TextView with text, EditTexts and Buttons included, prints and ends the descent; an
        // empty one prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println(name + ": " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Throws if the window has not been laid out to a non-zero size; real pixels come from the
        // NATIVE graphics mode on the class.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
