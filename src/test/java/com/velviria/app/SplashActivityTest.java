/*
 * Checks the splash screen's timing under Robolectric, where idleFor moves the main looper's clock
 * and runs tasks posted within it. The banner shows at once and the three loading images appear by
 * 250 ms. Five seconds later MainActivity has been started and the splash is finishing, while
 * leaving early starts nothing.
 */
package com.velviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsBannerAndGoldThenOpensMainAfterFiveSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_background)).getDrawable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNotNull(((ImageView) splash.findViewById(R.id.load_image1)).getDrawable());
        assertNotNull(((ImageView) splash.findViewById(R.id.load_image2)).getDrawable());
        assertNotNull(((ImageView) splash.findViewById(R.id.load_image3)).getDrawable());
        // At 250 ms the hand-over to MainActivity has not happened yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // No local server runs in this class, so the opened main screen is expected to have no
        // rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = main.findViewById(R.id.leaderboard_list);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheSplashEarlyOpensNoMainScreen() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back press and a full teardown before the delay ends; idling 6 s, past the five-second
        // mark, must still start nothing.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
