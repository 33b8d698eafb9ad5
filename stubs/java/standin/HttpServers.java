// Stand-in for the outside HTTP services, which can't be had: one JDK HttpServer on 127.0.0.1
// serving the chat rules, the bad-words list, the unban call (answered by the chat server
// stand-in) and a translator. The translator can't really translate: it answers the text marked
// with the target language ("[de] text"), and refuses requests without a token the chat server
// handed out.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpServers {
    public final HttpServer server;
    private final ChatServer chat;
    /** Rules pages by language; "en" serves any other language. */
    public final Map<String, String> rules = Collections.synchronizedMap(new HashMap<String, String>());
    public final List<String> badWords = Collections.synchronizedList(new ArrayList<String>());
    /** Texts the translator was asked for. */
    public final List<String> translated = Collections.synchronizedList(new ArrayList<String>());
    /** How long the translator takes to answer, as a slow network would. */
    public volatile int translatorDelayMs = 0;

    public HttpServers(int port, ChatServer chat) throws IOException {
        this.chat = chat;
        rules.put("en", "<h3>{APP_NAME} rules</h3><ol><li>Be polite.</li><li>No nudity.</li><li>No spam.</li></ol>");
        rules.put("ru", "<h3>Правила {APP_NAME}</h3><ol><li>Будьте вежливы.</li><li>Без наготы.</li><li>Без спама.</li></ol>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle("/rules", ex -> {
            String lang = query(ex).getOrDefault("language", "en");
            String html = rules.containsKey(lang) ? rules.get(lang) : rules.get("en");
            reply(ex, 200, new JSONObject().put("text", html).toString());
        });
        handle("/badwords", ex -> reply(ex, 200, new JSONArray(badWords).toString()));
        handle("/bans/unban/", ex -> {
            Map<String, String> q = query(ex);
            boolean ok = chat.unban(q.get("UserId"), q.get("Hmac"), q.get("BanId"));
            reply(ex, ok ? 200 : 403, ok ? "{\"result\":\"ok\"}" : "{\"result\":\"refused\"}");
        });
        handle("/translate", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(ex.getRequestMethod()) || auth == null || !auth.equals("Bearer " + chat.translatorToken)) {
                reply(ex, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            Thread.sleep(translatorDelayMs);
            String to = query(ex).get("to");
            JSONArray in = new JSONArray(body(ex.getRequestBody()));
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                String text = in.getJSONObject(i).getString("text");
                translated.add(text);
                out.put(new JSONObject().put("translations", new JSONArray().put(new JSONObject().put("text", "[" + to + "] " + text).put("to", to))));
            }
            reply(ex, 200, out.toString());
        });
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private void handle(String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                reply(ex, 400, "{\"error\":\"bad request\"}");
            }
        });
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static String body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
