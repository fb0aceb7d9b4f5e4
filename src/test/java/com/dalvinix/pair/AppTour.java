/*
 * Walks the app screen by screen without asserting anything, starting from the manifest's launcher
 * activity. tour() starts an ApiServer and can log in a user from system properties. It then
 * follows each newly started activity, up to 10 screens, and passes each one to show(). show()
 * prints the screen's visible text, gathered by collectText, and renders the decor view into a
 * PNG.
 */
package com.dalvinix.pair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command (not a test; surefire leaves it out unless named with -Dtest=AppTour):
 * starts the API stand-in and the manifest's launcher activity, then follows the screens that it opens,
 * printing each one's class and visible text and saving a PNG of it under target/tour/.
 * With -Dtour.cellphone=... (and -Dtour.password, -Dtour.name) a user is made and logged in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    @Test
    public void tour() throws Exception {
        ApiServer server = new ApiServer().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String cellphone = System.getProperty("tour.cellphone");
        if (cellphone != null) {
            String password = System.getProperty("tour.password", "123456");
            TestApp.loggedIn(TestApp.user(server, cellphone, password, System.getProperty("tour.name", "Ann")), password);
        }
        // Finds the launcher activity through the package manager and uses the first match as the
        // explicit target.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        new File("target/tour").mkdirs();
        Activity screen = TestApp.open(launcher);
        // Stops after 10 screens or when a screen starts no further activity.
        for (int i = 1; screen != null && i <= 10; i++) {
            TestApp.waitFor(() -> true, 0);
            show(i, screen);
            Intent next = null;
            // Polls up to 100 times, advancing the main looper 100 ms each time, so a screen gets
            // about 10 s of simulated time to start the next one.
            for (int wait = 0; next == null && wait < 100; wait++) {
                TestApp.waitFor(() -> true, 0);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            // A null next ends the loop.
            screen = next == null ? null : TestApp.open(next);
        }
        server.stop();
    }

    private static void show(int index, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("SCREEN " + index + ": " + screen.getClass().getName() + "\n  text: " + text.toString().trim());
        // 720 x 1280 px is the configured w360dp-h640dp at xhdpi's 2x density, so the capture
        // matches the emulated screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/tour", index + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png: " + png.getPath());
    }

    private static void collectText(View view, StringBuilder out) {
        // Skips INVISIBLE and GONE views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with non-empty text add a " | "-separated entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
