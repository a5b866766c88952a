/*
 * Drives WhiteBoardShareController with share messages and checks what follows in two places: the
 * local WhiteboardServer's client list for share "1" shows connects, drops and reconnects, and
 * posted holds every bus message with code 15001, 15002, 15003 or 15005 in arrival order. Each
 * test calls handleShareMessage, then polls with StubServerRule.idleUntil until the server or
 * payloads shows the expected state, failing through assertTrue otherwise. Timed behaviour, the
 * 15005 batches and the retry of a dropped connection, is moved on with
 * ShadowSystemClock.advanceBy inside the polls rather than waited out.
 */
package com.valvirex.sdk.module.whiteboard;


import com.rallefen.petition.StubServerRule;
import com.valvirex.rxbus.Message2;
import com.valvirex.rxbus.RxBus;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.schedulers.Schedulers;
import stubserver.WhiteboardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhiteBoardShareControllerTest {

    private WhiteboardServer server;
    /**
     * Copy-on-write, so payloads can walk the list while the bus subscriber appends to it from
     * another thread without a ConcurrentModificationException.
     */
    private final List<Message2> posted = new CopyOnWriteArrayList<>();
    private WhiteBoardShareController controller;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so no client of an earlier test is still counted; tests reach
        // it only through shareUrl and clients.
        server = new WhiteboardServer(0).startAndWait();
        // The trampoline scheduler runs each delivery on the thread that posts it, so no separate
        // scheduler has to be idled before posted shows a message.
        RxBus bus = new RxBus.Builder().withScheduler(Schedulers.trampoline()).build();
        // Only these four codes reach posted; any other message the controller posts is invisible
        // to the assertions.
        bus.subscribe3(new Integer[]{15001, 15002, 15003, 15005}, posted::add);
        // The controller posts on the same bus, so its messages land in posted.
        controller = new WhiteBoardShareController(bus);
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after every test; the next setUp starts its own server.
        server.stop(1000);
    }

    private String share(String reason, String action) {
        // whiteboardData carries the inner object as a JSON string, not a nested object: quote
        // turns {"action":"start","url":"..."} into "{\"action\":\"start\",\"url\":\"...\"}".
        String data = "{\"action\":\"" + action + "\",\"url\":\"" + server.shareUrl("1") + "\"}";
        return "{\"callIndex\":\"1\",\"whiteboardReason\":\"" + reason + "\",\"whiteboardData\":" + org.json.JSONObject.quote(data) + "}";
    }

    /**
     * Filters by code in arrival order, so comparing with Arrays.asList also checks the order; an
     * empty list means nothing with that code has arrived yet.
     */
    private List<Object> payloads(int what) {
        List<Object> list = new ArrayList<>();
        for (Message2 m : posted) {
            if (m.getWhat() == what) {
                list.add(m.getObj());
            }
        }
        return list;
    }

    /** The lines posted in 15005 batches, waiting for the 200 ms batch timer to pass. */
    private List<Object> batchedLines(int count) throws InterruptedException {
        List<Object> lines = new ArrayList<>();
        // Each poll moves the clock one batch period on and rebuilds lines from every 15005 batch
        // posted since setUp; the result can hold more than count.
        StubServerRule.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            // Cleared first because payloads returns all batches again on each poll; without it
            // every line would be counted once per poll.
            lines.clear();
            payloads(15005).forEach(batch -> lines.addAll((List<?>) batch));
            return lines.size() >= count;
        });
        return lines;
    }

    private org.java_websocket.client.WebSocketClient peer() throws InterruptedException {
        // A second client of share "1", as uid 9, that ignores everything it is sent; tests use it
        // only to send lines.
        org.java_websocket.client.WebSocketClient peer = new org.java_websocket.client.WebSocketClient(URI.create(server.shareUrl("1") + "&uid=9")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        // connectBlocking returns after the handshake, so the server already lists the peer when
        // the test goes on.
        peer.connectBlocking();
        return peer;
    }

    @Test
    public void startConnectsOpensThePageAndDeliversTheLines() throws Exception {
        org.java_websocket.client.WebSocketClient peer = peer();
        String line1 = "{\"type\":1,\"l\":[1,2,3,4]}";
        // Sent before the controller joins, so line1 can reach the controller only through the
        // lines it asks for after opening the page.
        peer.send(line1);
        controller.handleShareMessage("7", share("STATUS_OK", "start"));
        // Two clients: the peer and the controller's own connection.
        assertTrue(StubServerRule.idleUntil(() -> server.clients("1").size() == 2 && !payloads(15002).isEmpty()));
        // the start sends the open message; the server answers with the page list (15001), then
        // the client asks for all lines (15005)
        String pages = "{\"type\":7,\"p\":[\"wb/0\"],\"c\":0}";
        assertTrue(StubServerRule.idleUntil(() -> !payloads(15001).isEmpty()));
        assertEquals(Arrays.asList(pages), payloads(15001));
        assertEquals(Arrays.asList(line1), batchedLines(1));
        // started again on the open connection: it opens the page there too
        controller.handleShareMessage("7", share("STATUS_OK", "start"));
        // The second start posts a second page list, equal to the first.
        assertTrue(StubServerRule.idleUntil(() -> payloads(15001).size() == 2));
        assertEquals(Arrays.asList(pages, pages), payloads(15001));
        // batchedLines gathers every 15005 batch since setUp, so line1 now appears twice, once per
        // request for all lines.
        assertEquals(Arrays.asList(line1, line1), batchedLines(2));
        // lines drawn by another client of the share are relayed, batched, never posted as 15001
        String line2 = "{\"type\":1,\"l\":[5,6]}";
        peer.send(line2);
        // line2 is the only new line, so the batches now hold three.
        assertEquals(Arrays.asList(line1, line1, line2), batchedLines(3));
        assertEquals(2, payloads(15001).size());
    }

    @Test
    public void stopOrRefusedShareDisconnects() throws Exception {
        // Two ways to end a share: an explicit stop with STATUS_OK, and a start refused with
        // STATUS_DENIED; both must drop the connection and post exactly one 15003.
        String[][] rows = {{"STATUS_OK", "stop"}, {"STATUS_DENIED", "start"}};
        for (String[] row : rows) {
            // Cleared per row so the 15002 wait and the 15003 count see only this row's messages.
            posted.clear();
            controller.handleShareMessage("7", share("STATUS_OK", "start"));
            // One client, since no peer is connected in this test.
            assertTrue(StubServerRule.idleUntil(() -> server.clients("1").size() == 1 && !payloads(15002).isEmpty()));
            controller.handleShareMessage("7", share(row[0], row[1]));
            assertTrue(row[0], StubServerRule.idleUntil(() -> server.clients("1").isEmpty() && payloads(15003).size() == 1));
            // no retry after a disconnect asked for
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            // A real sleep as well, giving any reconnect the clock advance set off time to reach
            // the server before the check.
            Thread.sleep(200);
            assertTrue(server.clients("1").isEmpty());
        }
    }

    @Test
    public void droppedConnectionIsRetried() throws Exception {
        controller.handleShareMessage("7", share("STATUS_OK", "start"));
        assertTrue(StubServerRule.idleUntil(() -> server.clients("1").size() == 1));
        WebSocket first = server.clients("1").get(0);
        // Closed from the server side, a drop the controller did not ask for.
        first.close();
        // Each poll moves the clock 500 ms so a delayed retry comes due; it ends once one client
        // is listed and it is not the closed one.
        assertTrue(StubServerRule.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            List<WebSocket> clients = server.clients("1");
            return clients.size() == 1 && clients.get(0) != first;
        }));
        assertNotSame(first, server.clients("1").get(0));
    }
}
