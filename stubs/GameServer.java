/*
 * Stand-in for the game server behind https://api.example/app_ctrl/, which can't be had here; not the
 * real server. It plays one match file (JSON, see match.json) one delivery per live_score request,
 * keeps the users' answers in memory and judges them against each over's right option.
 * Run alone: java stubs/GameServer.java <port> <match file>
 * It serves TLS with a certificate for api.example that keytool makes on each run (tls() holds the
 * trust a client needs), and takes the app's https requests as a proxy on <port> (CONNECT), so the
 * app reaches it through the JVM settings -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GameServer {
    private static final String BASE = "/app_ctrl/";
    private static final String PASSWORD = "stand-in";
    private static SSLContext tls;

    record Over(int number, String pid, Map<?, ?> spec, boolean lastOfInnings) {
        List<?> balls() {
            return (List<?>) spec.get("balls");
        }
    }

    private final Map<?, ?> match;
    private final Path adImage;
    private final List<Over> overs = new ArrayList<>();
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    private final Map<String, Set<String>> won = new HashMap<>();
    private final HttpsServer http;
    private final ServerSocket proxy;
    /** Endpoints whose next request fails (503), as a test asks. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private int current;   // index of the over being bowled; overs.size() once the match is done
    private int delivered; // deliveries of that over shown so far

    private GameServer(int port, Path matchFile) throws Exception {
        match = (Map<?, ?>) parse(Files.readString(matchFile), new int[]{0});
        adImage = matchFile.resolveSibling(String.valueOf(match.get("ad_image")));
        for (Object innings : (List<?>) match.get("innings")) {
            List<?> list = (List<?>) ((Map<?, ?>) innings).get("overs");
            for (int i = 0; i < list.size(); i++) {
                String pid = match.get("match_id") + "-" + (overs.size() + 1);
                overs.add(new Over(i + 1, pid, (Map<?, ?>) list.get(i), i == list.size() - 1));
            }
        }
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http.createContext(BASE, this::handle);
        http.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    public static GameServer start(int port, Path matchFile) throws Exception {
        return new GameServer(port, matchFile);
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        http.stop(0);
    }

    /** TLS (JDK provider) with a certificate for api.example that keytool makes once per run: the server's key and a client's trust. */
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            Path file = Files.createTempDirectory("game-server").resolve("api.example.p12");
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "api.example", "-keyalg", "EC", "-dname", "CN=api.example", "-ext", "san=dns:api.example",
                    "-validity", "7", "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, PASSWORD.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(store);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        }
        return tls;
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers a CONNECT as an https proxy does, then joins the app's connection to the TLS server. */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int matched = 0, c; matched < 4 && (c = in.read()) >= 0; ) {
                matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException closed) {
                    // the server side is gone too
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException closed) {
            // the app or the server closed the connection
        }
    }

    public static void main(String[] args) throws Exception {
        GameServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Stand-in game server on 127.0.0.1:" + server.port() + ", match " + server.match.get("match_id"));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
        if (failing.remove(endpoint)) {
            reply(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        if (endpoint.equals(adImage.getFileName().toString())) {
            reply(exchange, 200, "image/png", Files.readAllBytes(adImage));
            return;
        }
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> out = new LinkedHashMap<>();
        boolean known = String.valueOf(match.get("match_id")).equals(params.get("match_id"));
        switch (endpoint) {
            case "prediction" -> prediction(params, known, out);
            case "live_score" -> liveScore(known, out);
            case "answers" -> {
                answers.computeIfAbsent(params.get("user_id"), k -> new HashMap<>()).put(params.get("pid"), params.get("answer"));
                out.put("status", true);
            }
            case "win_prediction" -> winPrediction(params, out);
            default -> {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
        }
        reply(exchange, 200, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
    }

    private void prediction(Map<String, String> params, boolean known, Map<String, Object> out) {
        out.put("status", known);
        if (!known) {
            return;
        }
        Over over = overs.get(Math.min(current, overs.size() - 1));
        List<?> choices = (List<?>) over.spec().get("choices");
        out.put("over", String.valueOf(over.number()));
        for (int i = 0; i < 4; i++) {
            out.put("choice_" + (char) ('a' + i), choices.get(i));
        }
        out.put("match_name", match.get("match_name"));
        out.put("question", over.spec().get("question"));
        out.put("pid", over.pid());
        out.put("team1", match.get("team1"));
        out.put("team2", match.get("team2"));
        String lock = answer(params.get("user_id"), over.pid());
        out.put("lock", lock == null ? "" : lock);
        out.put("points", String.valueOf(won.getOrDefault(params.get("user_id"), Set.of()).size()));
        out.put("ad_imag", "https://api.example" + BASE + adImage.getFileName());
    }

    private void liveScore(boolean known, Map<String, Object> out) {
        out.put("status", known);
        if (!known) {
            return;
        }
        boolean done = current >= overs.size();
        Over over = overs.get(done ? overs.size() - 1 : current);
        boolean overDone = done || delivered == over.balls().size();
        if (!overDone) {
            delivered++;
        }
        List<Map<String, Object>> bowled = new ArrayList<>();
        int legal = 0;
        for (Object ball : over.balls().subList(0, done ? over.balls().size() : delivered)) {
            bowled.add(Map.of("ball", ball));
            String b = String.valueOf(ball).toLowerCase();
            legal += b.contains("wd") || b.contains("nb") ? 0 : 1;
        }
        out.put("thisover", String.valueOf(over.number()));
        out.put("currentball", String.valueOf(Math.max(1, Math.min(6, legal))));
        out.put("over", bowled);
        out.put("complete", overDone ? "2" : "1");
        out.put("innings_complete", overDone && over.lastOfInnings() ? "2" : "1");
        out.put("match_complete", overDone && over == overs.get(overs.size() - 1) ? "2" : "1");
        if (overDone && !done) {
            current++;
            delivered = 0;
        }
    }

    private void winPrediction(Map<String, String> params, Map<String, Object> out) {
        String answer = answer(params.get("user_id"), params.get("pid"));
        out.put("status", answer != null);
        if (answer == null) {
            return;
        }
        for (Over over : overs) {
            if (over.pid().equals(params.get("pid"))) {
                boolean right = answer.equals(over.spec().get("answer"));
                out.put("answer", right);
                if (right) {
                    won.computeIfAbsent(params.get("user_id"), k -> new HashSet<>()).add(over.pid());
                }
            }
        }
    }

    private String answer(String userId, String pid) {
        return answers.getOrDefault(userId, Map.of()).get(pid);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Reads JSON objects, arrays, strings and bare words (numbers, true, false, null) kept as text. */
    private static Object parse(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',') {
                    at[0]++;
                }
                if (s.charAt(at[0]) == (c == '{' ? '}' : ']')) {
                    at[0]++;
                    return c == '{' ? map : list;
                }
                Object value = parse(s, at);
                if (c == '{') {
                    while (s.charAt(at[0]) != ':') {
                        at[0]++;
                    }
                    at[0]++;
                    map.put((String) value, parse(s, at));
                } else {
                    list.add(value);
                }
            }
        }
        StringBuilder text = new StringBuilder();
        if (c == '"') {
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else if ("nrtbf".indexOf(ch) >= 0) {
                        ch = "\n\r\t\b\f".charAt("nrtbf".indexOf(ch));
                    }
                }
                text.append(ch);
            }
            at[0]++;
            return text.toString();
        }
        while (",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
            text.append(s.charAt(at[0]++));
        }
        return text.toString();
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List<?> list) {
            for (Object item : list) {
                out.append(out.length() == 0 ? "[" : ",").append(json(item));
            }
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        if (value instanceof String s) {
            out.append('"');
            for (char ch : s.toCharArray()) {
                out.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
