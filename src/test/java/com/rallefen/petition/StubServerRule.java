/*
 * JUnit rule that gives each test its own stub HTTP server. before starts it and repoints the
 * static ServerUrls fields at it, so the app code under test reaches it, and after stops it. The
 * static helpers let tests wait for asynchronous work by running the Robolectric main looper until
 * a condition holds.
 */
package com.rallefen.petition;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallefen.petition.api.ServerUrls;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server on a free loopback port for one test and points ServerUrls at it. */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so url() is read only after start.
        server = new StubServer(0).start();
        ServerUrls.userManageCnUrl = server.url();
        ServerUrls.xyLinkUrl = server.url() + "xylink/";
        ServerUrls.baiduOcrUrl = server.url() + "ocr/";
        ServerUrls.verifyCodeImageUrl = server.url() + "verifyCode.jpg";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A copy of the complaint on the server whose field has this value. */
    public JsonObject complaint(String field, String value) {
        // server.data is locked because the server may change it from its own thread; the deep
        // copy stays valid after the lock is released.
        synchronized (server.data) {
            for (JsonElement element : server.data.getAsJsonArray("complaints")) {
                if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                    return element.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no complaint with " + field + " " + value);
    }

    /** Idles until the activity has started another one, and answers its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek looks without consuming, so the get below still answers the same intent.
        assertTrue("nothing started", idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs tasks posted to the main thread, where background callbacks land; the short
            // sleep gives the background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asked once more so a condition met right at the deadline still counts; false means the
        // wait timed out.
        return done.getAsBoolean();
    }
}
