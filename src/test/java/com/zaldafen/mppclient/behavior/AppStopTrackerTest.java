/*
 * Tests the app-stop report chain against the server of StubServerRule: one test lets
 * AppStopTracker report when MainActivity is destroyed, the others build HttpRequestTask calls
 * through send and check the answer code, the stored report and the upload progress. Stored
 * reports are read back from the server's "reports" array under a lock on its data object; results
 * and progress gather what the task's callback delivers.
 */
package com.zaldafen.mppclient.behavior;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
import com.rallefen.petition.activity.MainActivity;
import com.rallefen.videopetition.MyApplication;
import com.zaldafen.mppclient.behavior.bean.auth.AuthBean;
import com.zaldafen.mppclient.behavior.http.HttpRequestTask;
import com.zaldafen.mppclient.behavior.http.HttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStopTrackerTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the callback may add from another thread while the test polls;
     * progress is never cleared, so only its last value is checked.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    private JsonArray reports() {
        // Locked while copying and deep-copied, so the test reads a fixed snapshot that server
        // handlers can no longer change under it.
        synchronized (rule.server.data) {
            return rule.server.data.getAsJsonArray("reports").deepCopy();
        }
    }

    /** Sends a stop report the way StopAppSender does, with a callback, and answers the result code. */
    private String send(String serverUrl, String userToken, List<String> files) throws InterruptedException {
        TestingBean.StopAppBean bean = new TestingBean.StopAppBean();
        // Start 1000, end 61000 and duration 60000 agree (61000 - 1000 = 60000); the stored
        // duration is later checked against 60000.
        bean.setStartTime("1000");
        bean.setEndTime("61000");
        bean.setDuration("60000");
        bean.setAction("app_stop_app");
        AuthBean auth = new AuthBean();
        auth.setUserToken(userToken);
        auth.setAppToken(app.getAppToken());
        auth.setServerUrl(serverUrl);
        // Cleared so results.get(0) is the answer of this send, not of an earlier one in the same
        // test.
        results.clear();
        HttpRequestTask<TestingBean.StopAppBean> task = new HttpRequestTask<>(app, bean, auth, files,
                TestingBean.StopAppBean.class, new HttpRequestTask.ResultCallback() {
            public void onStart(String id) { }
            public void onResult(String id, Object res) { results.add(res); }
            public void onProgress(String id, int value) { progress.add(value); }
        });
        task.setMethod("POST");
        task.execute(new Void[0]);
        // Waits for the callback's first result; the tests below expect one on success and on
        // every failure alike.
        assertTrue(StubServerRule.idleUntil(() -> !results.isEmpty()));
        // The result is turned into a Gson tree whatever its class and only its code field is
        // read: "1" for a stored report, "0" for each failure below.
        return new Gson().toJsonTree(results.get(0)).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void mainActivityDestroyReportsTheAppStop() throws Exception {
        // Taken before init, so the report's startTime must be no earlier than this.
        long before = System.currentTimeMillis();
        AppStopTracker.getInstance().init(app, app.getUserToken(), app.getAppToken(), rule.server.url() + "stats");
        // setup() brings the activity up and destroy() ends it; the destroy is what should send
        // the one report.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(StubServerRule.idleUntil(() -> reports().size() == 1));
        JsonObject report = reports().get(0).getAsJsonObject();
        long start = report.get("startTime").getAsLong();
        long end = report.get("endTime").getAsLong();
        assertTrue(start >= before && end >= start);
        // The duration must be exactly endTime minus startTime.
        assertEquals(end - start, report.get("duration").getAsLong());
    }

    @Test
    public void filesGoMultipartWithProgress() throws Exception {
        File file = new File(app.getCacheDir(), "log.txt");
        // 64 KiB of zero bytes, sent as the file part of the report.
        Files.write(file.toPath(), new byte[64 * 1024]);
        assertEquals("1", send(rule.server.url() + "stats", app.getUserToken(), Collections.singletonList(file.getPath())));
        JsonObject report = reports().get(0).getAsJsonObject();
        assertEquals("60000", report.get("duration").getAsString());
        // The stored report names the file by its bare name, without the cache directory.
        assertEquals("log.txt", report.get("file").getAsString());
        // The last progress value seen must be 100, the upload finished.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void failuresAnswerCodeZero() throws Exception {
        // a wrong token is refused; an answer other than 200 (no such endpoint)
        assertEquals("0", send(rule.server.url() + "stats", "stolen", null));
        assertEquals("0", send(rule.server.url() + "nostats", app.getUserToken(), null));
        assertEquals(0, reports().size());
        // no network: no request at all
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertEquals("0", send(rule.server.url() + "stats", app.getUserToken(), null));
        assertEquals(0, reports().size());
    }

    @Test
    public void getWithoutParamsKeepsTheUrl() throws Exception {
        String url = rule.server.url() + "stats";
        // An empty map and null both give back the url unchanged, with no character appended.
        assertEquals(url, HttpUtils.appendParams(url, new HashMap<>()));
        assertEquals(url, HttpUtils.appendParams(url, null));
    }
}
