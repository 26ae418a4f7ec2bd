/*
 * Runs the app's start-up path in a Robolectric test. The splash is built and its looper advanced
 * five seconds, and the Intent it starts opens MainActivity. Once every row has its avatar, each
 * row is printed.
 */
package com.velviria.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Not a test: starts the app from SplashActivity and prints the leaderboard as MainActivity shows it (README). */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = main.findViewById(R.id.leaderboard_list);
        // Reuses ServerCallsTest's polling, so network replies and image loads get real time
        // before the rows are read.
        ServerCallsTest.waitFor(() -> ServerCallsTest.rowsShown(list));
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView place = list.getChildAt(row).findViewById(R.id.place_text);
            TextView name = list.getChildAt(row).findViewById(R.id.name_text);
            TextView score = list.getChildAt(row).findViewById(R.id.score_text);
            // Masking with 0xffffff drops the alpha byte, so an opaque 0xff00adee prints as
            // #00adee.
            System.out.printf("%s. %s %s colour #%06x avatar %s%n", place.getText(), name.getText(), score.getText(),
                    score.getCurrentTextColor() & 0xffffff, ServerCallsTest.avatar(list, row).getDrawable() != null ? "set" : "none");
        }
    }
}
