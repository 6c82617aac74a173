/*
 * A stand-in for the game's leaderboard server, which is not part of this project. It keeps
 * everything in memory: registered device ids, the tokens issued to them with their expiry, and
 * each player's best score per board. It speaks what com.amazonaws.tvmclient.AmazonTVMClient
 * sends: GET /registerdevice, /gettoken, /postscore and /gettopscore, answered with lines of text.
 * Run: java stubs/LeaderboardServer.java PORT (0 takes a free port); it prints the port it serves.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardServer {

    static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;

    static final Set<String> devices = ConcurrentHashMap.newKeySet();
    static final Map<String, Long> tokenExpiries = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Long>> boards = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", LeaderboardServer::handle);
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        if (path.equals("/registerdevice")) {
            devices.add(query.get("uid"));
        } else if (path.equals("/gettoken") && devices.contains(query.get("uid"))) {
            String token = UUID.randomUUID().toString();
            long expiry = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;
            tokenExpiries.put(token, expiry);
            body = token + "\n" + expiry;
        } else if (path.equals("/postscore") && tokenIsValid(query.get("token"))) {
            board(query).merge(query.get("player"), Long.parseLong(query.get("score")), Math::max);
        } else if (path.equals("/gettopscore") && tokenIsValid(query.get("token"))) {
            Map<String, Long> board = board(query);
            long best = board.values().stream().mapToLong(Long::longValue).max().orElse(0);
            body = query.get("leaderboard") + "\n" + String.format("%010d", best) + "\n"
                    + String.format("%010d", board.getOrDefault(query.get("player"), 0L));
        } else {
            status = 403;
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static boolean tokenIsValid(String token) {
        Long expiry = token == null ? null : tokenExpiries.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    static Map<String, Long> board(Map<String, String> query) {
        return boards.computeIfAbsent(query.get("leaderboard"), id -> new ConcurrentHashMap<>());
    }
}
