// Stand-in for the other user of a chat: a plain client of the chat server stand-in that registers,
// searches, answers or makes an offer with its own picture, sends its candidate, keeps the texts it
// receives and can send text; when the other side leaves it searches again. Run beside the app:
//   java -cp <class path> standin.PartnerClient ws://127.0.0.1:PORT/ws [language] [translate] [text to send on connect]
package standin;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartnerClient extends WebSocketAdapter {
    /** The partner's camera picture colour, as the app's WebRTC stand-in reads it. */
    public static final String PICTURE = "3366CC";
    private final String url;
    private final String language;
    private final boolean translate;
    private final String greeting;
    private WebSocket socket;
    private volatile String userId, hmac;
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
    public volatile boolean connected = false;

    public PartnerClient(String url, String language, boolean translate, String greeting) {
        this.url = url;
        this.language = language;
        this.translate = translate;
        this.greeting = greeting;
    }

    public static void main(String[] args) throws Exception {
        PartnerClient client = new PartnerClient(args[0], args.length > 1 ? args[1] : "en",
                args.length > 2 && Boolean.parseBoolean(args[2]), args.length > 3 ? args[3] : null);
        client.start();
        System.out.println("partner client: searching");
        Thread.currentThread().join();
    }

    /** Registers, then connects and searches for any partner. */
    public void start() throws Exception {
        WebSocket login = new WebSocketFactory().createSocket(url);
        login.addListener(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket ws, String text) throws Exception {
                JSONObject reply = new JSONObject(text);
                userId = reply.getString("UserId");
                hmac = reply.getString("Hmac");
                ws.disconnect();
            }
        });
        login.connect();
        login.sendText("R");
        for (int i = 0; i < 100 && userId == null; i++) Thread.sleep(50);
        socket = new WebSocketFactory().createSocket(url);
        socket.addListener(this);
        socket.connect();
        send(new JSONObject().put("type", "hello").put("UserId", userId).put("Hmac", hmac));
        search();
    }

    private void search() throws Exception {
        JSONObject dialog = new JSONObject().put("translate", translate).put("language", language).put("preview", "");
        send(new JSONObject().put("type", "search").put("country", "ZZ").put("room", "World").put("dialog", dialog.toString()));
    }

    public String getUserId() {
        return userId;
    }

    public void say(String text) throws Exception {
        send(new JSONObject().put("type", "text").put("text", text));
    }

    public void stop() {
        if (socket != null) socket.disconnect();
    }

    private void send(JSONObject message) {
        socket.sendText(message.toString());
    }

    private static JSONObject description(String type) throws Exception {
        return new JSONObject().put("type", type).put("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=x-picture:" + PICTURE + "\r\n");
    }

    private void sendCandidate() throws Exception {
        send(new JSONObject().put("type", "candidate").put("sdpMid", "video").put("sdpMLineIndex", 0)
                .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        JSONObject m = new JSONObject(text);
        received.add(m);
        switch (m.getString("type")) {
            case "match":
                if (m.getBoolean("initiator")) {
                    send(description("offer"));
                    sendCandidate();
                }
                break;
            case "offer":
                send(description("answer"));
                sendCandidate();
                break;
            case "candidate":
                connected = true;
                if (greeting != null) say(greeting);
                break;
            case "text":
                System.out.println("partner client received: " + m.getString("text")
                        + (m.has("translation") ? " / " + m.getString("translation") : ""));
                break;
            case "stop":
                // The other side left: wait for the next one.
                connected = false;
                search();
                break;
        }
    }
}
