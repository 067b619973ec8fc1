/*
 * A stand-in for the game's ranking server (MIDletTemplate.sendUrl and rankingUrl), which can't be
 * had here. It decodes nothing. A POST to /addScore answers 200 and prints the body as lower-case
 * hex, one line per post. A GET of /rankingi.jsp?skiJump=ID answers a plain text page with that id,
 * how many posts it has had and their hex bodies.
 * The game reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
 * request line holds the absolute URL (http://ranking.example/addScore); HttpServer routes by path.
 * Start: java stubs/RankingServer.java PORT
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RankingServer {

    private static final List<String> posts = new ArrayList<String>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/addScore", RankingServer::addScore);
        server.createContext("/rankingi.jsp", RankingServer::ranking);
        server.start();
        System.out.println("ranking stand-in listening on 127.0.0.1:" + port);
    }

    private static void addScore(HttpExchange exchange) throws IOException {
        String hex = HexFormat.of().formatHex(exchange.getRequestBody().readAllBytes());
        posts.add(hex);
        System.out.println(hex);
        reply(exchange, "");
    }

    // Lists every post: the bodies are not decoded, so they cannot be sorted by hill.
    private static void ranking(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("skiJump=")) {
                    id = pair.substring("skiJump=".length());
                }
            }
        }
        StringBuilder page = new StringBuilder("skiJump=" + id + "\nposts: " + posts.size() + "\n");
        for (String hex : posts) {
            page.append(hex).append('\n');
        }
        reply(exchange, page.toString());
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
