/*
 * Walks the app's start-up chain from the launcher intent through each activity that the previous
 * one starts. For every activity it builds the screen with the recorded intent, drains the main
 * looper, captures the decor view and dumps its shown texts. It then takes the next started
 * activity from that activity's shadow. The loop ends when an activity starts none.
 */
package com.melvatro.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would: the application from the manifest,
 * the MAIN/LAUNCHER activity, then each activity that one starts in turn. Every screen is written
 * to target/screens as a PNG and its visible texts are printed. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File screens = new File("target/screens");
        screens.mkdirs();
        // Resolves the MAIN/LAUNCHER activity declared in the manifest; null means none is
        // declared, and the loop never runs.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // The class comes from the intent's component name, so only explicit intents can be
            // followed; asSubclass fails at once on a class that is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Runs work posted during setup, such as a forward to another screen, before the state
            // is read.
            ShadowLooper.idleMainLooper();
            System.out.println("== " + type.getSimpleName());
            // An activity that finishes during start-up has no screen to capture, but the activity
            // it started is still followed.
            if (activity.isFinishing()) {
                System.out.println("(closed at start)");
            } else {
                View root = activity.getWindow().getDecorView();
                // The bitmap takes the laid-out size of the decor view; native graphics mode is
                // what makes draw produce real pixels.
                Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(screen));
                File png = new File(screens, type.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                printTexts(root);
                System.out.println("-> " + png.getPath());
            }
            // getNextStartedActivity removes the intent from the shadow's queue, and only the
            // first one started is followed.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, and returning here skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in brackets, so blank inputs still appear in the
            // dump.
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Children are visited depth-first in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
