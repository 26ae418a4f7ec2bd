/*
 * Runs the app against a local copy of the game's server. Before each test a free port is chosen,
 * stubs/GameServer.java is started on it in a child JVM, and the HTTP proxy properties route the
 * app's api.example requests there, so every test begins from the seed data. Tests drive Coins,
 * MainActivity or LeaderboardAdapter and then poll with waitFor.
 */
package com.velviria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** What the app sends to and reads from the game's server, against stubs/GameServer.java started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private Process server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startGameServer() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so the server can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Starts the stub with this JVM's java launcher; the relative path means the tests must
        // run from the project root. Merging stderr lets a start-up error also reach readLine
        // below.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Blocks until the stub prints its first line, which it does after server.start(), so no
        // request is sent before it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // HttpURLConnection honours these properties, sending plain HTTP requests through the stub
        // as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stopGameServer() {
        // Killing the process drops its in-memory scores, so the next test's server starts from
        // the seed again.
        server.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void mainScreenShowsTheServerRowsInScoreOrderWithOwnRowHighlighted() throws Exception {
        // Claims a seeded device as the app's player, so its row is expected in the highlight
        // colour #00adee and the others in #737375.
        new Coins(app).updatePlayer("Ansel", "seed-device-ansel", true);
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.leaderboard_list);
        waitFor(() -> rowsShown(list));
        assertEquals(4, list.getChildCount());
        assertRow(list, 0, "1", "Mira", "12000", "#737375");
        assertRow(list, 1, "2", "Tobin", "8500", "#737375");
        assertRow(list, 2, "3", "Ansel", "5400", "#00adee");
        assertRow(list, 3, "4", "Kestrel", "2100", "#737375");
        assertEquals(R.drawable.avatar3, shadowOf(avatar(list, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addAndSpendCoinsKeepTheTotalAndSendItToTheServer() throws Exception {
        Coins coins = new Coins(app);
        coins.updatePlayer("Nova", "test-device-nova", true);
        coins.addCoins(500);
        // Score updates reach the server asynchronously, so the test polls the leaderboard until
        // 500 appears.
        waitFor(() -> "500".equals(serverPlayer("test-device-nova").optString("score")));
        coins.spendCoins(200);
        waitFor(() -> "300".equals(serverPlayer("test-device-nova").optString("score")));
        assertEquals(300, new Coins(app).getCoinTotal());
    }

    @Test
    public void setAvatarReachesTheServerAndTheLeaderboardRow() throws Exception {
        Coins coins = new Coins(app);
        coins.updatePlayer("Kestrel", "seed-device-kestrel", true);
        coins.setAvatar("7");
        waitFor(() -> "Avatar7".equals(serverPlayer("seed-device-kestrel").optString("avatar")));

        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.leaderboard_list);
        waitFor(() -> rowsShown(list));
        assertEquals(R.drawable.avatar7, shadowOf(avatar(list, 3).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnAvatar() throws Exception {
        // Three avatar forms: a drawable name, an empty string, and a picture URL that the stub
        // serves as a PNG.
        LeaderboardAdapter adapter = new LeaderboardAdapter(app, Arrays.asList(
                new LeaderboardData("1", "Mira", "12000", "seed-device-mira", null, "Avatar3"),
                new LeaderboardData("2", "Nova", "300", "test-device-nova", null, ""),
                new LeaderboardData("3", "Tobin", "8500", "seed-device-tobin", "100200300",
                        "http://api.example/velviria/picture.png?id=recycled-row")), new Coins(app));
        FrameLayout parent = new FrameLayout(app);
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
        ImageView avatar = row.itemView.findViewById(R.id.avatar_image);
        adapter.bindViewHolder(row, 0);
        // Rebinding the holder from Mira to a row with an empty avatar must clear the old picture.
        adapter.bindViewHolder(row, 1);
        assertNull(avatar.getDrawable());

        // Binding Tobin starts an asynchronous picture load; rebinding to Mira before it ends
        // makes that load stale for this holder.
        adapter.bindViewHolder(row, 2);
        adapter.bindViewHolder(row, 0);
        RecyclerView.ViewHolder otherRow = adapter.createViewHolder(parent, 0);
        // A second holder loading the same URL gives the stale load time to finish; the first
        // holder must still show avatar3 afterwards.
        adapter.bindViewHolder(otherRow, 2);
        waitFor(() -> ((ImageView) otherRow.itemView.findViewById(R.id.avatar_image)).getDrawable() != null);
        assertEquals(R.drawable.avatar3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 50 ms of real time for network threads, then advances the main looper
        // 50 ms so their posted callbacks run.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.call());
    }

    /** Each row of the list is laid out and has its avatar, Glide's picture too. */
    static boolean rowsShown(RecyclerView list) {
        for (int row = 0; row < list.getChildCount(); row++) {
            if (avatar(list, row).getDrawable() == null) return false;
        }
        // An empty list counts as not shown, so waiting before the first layout does not pass
        // early.
        return list.getChildCount() > 0;
    }

    static ImageView avatar(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.avatar_image);
    }

    private static void assertRow(RecyclerView list, int row, String place, String name, String score, String colour) {
        TextView placeText = list.getChildAt(row).findViewById(R.id.place_text);
        TextView nameText = list.getChildAt(row).findViewById(R.id.name_text);
        TextView scoreText = list.getChildAt(row).findViewById(R.id.score_text);
        assertEquals(place + " " + name + " " + score, placeText.getText() + " " + nameText.getText() + " " + scoreText.getText());
        assertEquals(Color.parseColor(colour), placeText.getCurrentTextColor());
        assertEquals(Color.parseColor(colour), nameText.getCurrentTextColor());
        assertEquals(Color.parseColor(colour), scoreText.getCurrentTextColor());
    }

    private static JSONObject serverPlayer(String device) throws Exception {
        // Goes through the same proxy as the app, reading the server's state directly.
        try (InputStream in = new URL("http://api.example/velviria/getLeaderboard.php").openStream()) {
            JSONArray board = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < board.length(); i++) {
                if (device.equals(board.getJSONObject(i).getString("device"))) return board.getJSONObject(i);
            }
        }
        // An empty object makes optString return "", so waitFor keeps polling instead of failing
        // on an exception.
        return new JSONObject();
    }
}
