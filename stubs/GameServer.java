// Stand-in for the game's server (api.example/velviria), which can't be had here: it keeps the
// leaderboard in memory, seeded from stubs/players.csv. JDK only; run as
// `java stubs/GameServer.java PORT` and point the app at it with -Dhttp.proxyHost/-Dhttp.proxyPort.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class GameServer {
    static class Player {
        String name = "", device, avatar = "1", facebook;
        int score;
    }

    static final Map<String, Player> players = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/players.csv"))) {
            String[] f = line.split(",", -1);
            if (f.length < 5 || f[0].equals("name")) continue;
            Player p = player(f[1]);
            p.name = f[0];
            p.score = Integer.parseInt(f[2]);
            p.avatar = f[3];
            p.facebook = f[4].isEmpty() ? null : f[4];
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/velviria/updateScore.php", ex -> {
            Map<String, String> form = form(ex);
            synchronized (players) { player(form.get("device")).score = Integer.parseInt(form.get("score")); }
            send(ex, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/velviria/updateAvatar.php", ex -> {
            Map<String, String> form = form(ex);
            synchronized (players) { player(form.get("device")).avatar = form.get("avatar"); }
            send(ex, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/velviria/getLeaderboard.php", ex -> send(ex, "application/json", leaderboard().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/velviria/picture.png", ex -> {
            BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 50; x++) for (int y = 0; y < 50; y++) image.setRGB(x, y, 0x3b5998);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, "image/png", png.toByteArray());
        });
        server.start();
        System.out.println("GameServer listening on " + args[0]);
    }

    static Player player(String device) {
        return players.computeIfAbsent(device, d -> { Player p = new Player(); p.device = d; return p; });
    }

    static String leaderboard() {
        StringBuilder json = new StringBuilder("[");
        synchronized (players) {
            List<Player> board = new ArrayList<>(players.values());
            board.sort(Comparator.comparingInt((Player p) -> p.score).reversed());
            for (int i = 0; i < board.size(); i++) {
                Player p = board.get(i);
                String avatar = p.facebook == null ? "Avatar" + p.avatar : "http://api.example/velviria/picture.png?id=" + p.facebook;
                json.append(i == 0 ? "" : ",").append("{\"place\":").append(i + 1)
                        .append(",\"name\":").append(quote(p.name)).append(",\"score\":").append(p.score)
                        .append(",\"device\":").append(quote(p.device))
                        .append(",\"facebook\":").append(p.facebook == null ? "null" : quote(p.facebook))
                        .append(",\"avatar\":").append(quote(avatar)).append("}");
            }
        }
        return json.append("]").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
