// Stand-in for the whiteboard server of a share (the websocket that the url of a share message
// names, "ws://host:port/wb?room=<share>", the client adding "&uid=<user>"): a Java-WebSocket server
// on loopback. It keeps the lines drawn in each share (type 1 texts) and relays them to the share's
// other clients, answers "all lines" (type 3) with them, and an open (type 0) with the page list
// (type 7). Run alone: WhiteboardServer.main([port]).
package stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WhiteboardServer extends WebSocketServer {

    /** One share: its lines in the order drawn and its pages. */
    private static class Share {
        final List<String> lines = new ArrayList<>();
        final List<String> pages = new ArrayList<>();
    }

    private final Map<String, Share> shares = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public WhiteboardServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts listening and returns once the port is bound. */
    public WhiteboardServer startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    /** The url of a share, as a share message carries it. */
    public String shareUrl(String room) {
        return "ws://127.0.0.1:" + getPort() + "/wb?room=" + room;
    }

    /** The clients connected to a share. */
    public List<WebSocket> clients(String room) {
        List<WebSocket> clients = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            if (room.equals(conn.getAttachment())) {
                clients.add(conn);
            }
        }
        return clients;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(conn.getResourceDescriptor().replaceAll("^.*[?&]room=([^&]*).*$", "$1"));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String text = message.trim();
        String room = conn.getAttachment();
        JsonObject json = StubServer.GSON.fromJson(text, JsonObject.class);
        Share share;
        synchronized (shares) {
            share = shares.computeIfAbsent(room, k -> new Share());
        }
        synchronized (share) {
            switch (json.get("type").getAsInt()) {
                case 1: // a line drawn: kept and relayed
                    share.lines.add(text);
                    for (WebSocket other : clients(room)) {
                        if (other != conn) {
                            other.send(text);
                        }
                    }
                    break;
                case 3: // all lines
                    for (String line : share.lines) {
                        conn.send(line);
                    }
                    break;
                case 0: // open a page: it becomes the current one
                    String url = json.get("url").getAsString();
                    if (!share.pages.contains(url)) {
                        share.pages.add(url);
                    }
                    JsonObject pageList = new JsonObject();
                    pageList.addProperty("type", 7);
                    pageList.add("p", StubServer.GSON.toJsonTree(share.pages));
                    pageList.addProperty("c", share.pages.indexOf(url));
                    conn.send(pageList.toString());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        WhiteboardServer server = new WhiteboardServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091).startAndWait();
        System.out.println("whiteboard server at " + server.shareUrl("1"));
    }
}
