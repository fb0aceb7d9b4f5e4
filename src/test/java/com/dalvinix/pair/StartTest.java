/*
 * Robolectric tests that launch SplashActivity with the launcher intent and check which screen it
 * opens next. Each test first resets the phone's cached state, then calls startFromSplash. That
 * helper builds the splash, runs the main looper forward three seconds and reads back the intent
 * the splash started.
 */
package com.dalvinix.pair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvinix.pair.ui.activity.AppGuideActivity;
import com.dalvinix.pair.ui.activity.LoginActivity;
import com.dalvinix.pair.ui.activity.SplashActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: SplashActivity decides between the guide, login and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.freshPhone();
    }

    private Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs delayed work posted on the main looper up to three seconds ahead. If the splash
        // waits longer before starting a screen, no intent is recorded and the test fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheGuide() {
        assertEquals(AppGuideActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void conflictGoesToLogin() {
        // Set before the splash is built, so the splash sees the conflict when it picks the next
        // screen.
        AppCache.instance().setConflict(1);
        assertEquals(LoginActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }
}
