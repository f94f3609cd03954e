/*
 * Exercises library and helper pieces the app builds on, each against the shared test backend from
 * AppTest: the download helper's callbacks and SD-card check, the network-type reading, the update
 * listener, the crash reporter and the side effects of logging in. The crash tests share
 * process-wide state: the reporter's singleton and the thread default exception handler. So each
 * crash test first rebuilds that state through freshCrashHandler before making a thread die.
 */
package com.dalrerio.parts;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.dalrerio.AppTest;
import com.dalrerio.info.UpdateInfo;
import com.jaltevia.update.listener.OnUpdateListener;
import com.jaltevia.update.utils.NetWorkUtils;
import com.testin.agent.TestinAgent;
import com.testin.agent.a.CrashHandler;
import com.umeng.message.UmengRegistrar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.market.common.DownloadUtils;
import standin.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartsTest extends AppTest {

    @Test
    public void downloadsAFileWithProgress() throws Exception {
        // The callbacks only append to this list, so the assertions below check their order: a
        // start with the length, progress ending at 1.0, then finish.
        final List<String> events = new ArrayList<>();
        File file = new File(app.getExternalFilesDir(null), "market/game.apk");
        DownloadUtils.start(app, file, "https://market.shop.example/apk/game.apk", new DownloadUtils.DownloadListener() {
            @Override
            public void onProgress(int position, float ratio) {
                events.add("progress " + ratio);
            }

            @Override
            public void onStart(int downloadRange) {
                events.add("start " + downloadRange);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        // The download runs off the test thread, so this polls until either closing callback has
        // come; a cancel also ends the wait, so a failed download fails on the assertions below.
        waitFor("the download", () -> events.contains("finish") || events.contains("cancel"));
        assertEquals("start 20480", events.get(0));
        assertEquals("progress 1.0", events.get(events.size() - 2));
        assertEquals("finish", events.get(events.size() - 1));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(20480, bytes.length);
        // The first 26 bytes are the 13-character request path twice, which checks that the body
        // the backend served for that path was written from its start.
        assertTrue(new String(bytes, 0, 26, "UTF-8").equals("/apk/game.apk/apk/game.apk"));
    }

    @Test
    public void aDownloadNeedsTheSdCard() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the card reported removed, start gives null and the server sees no request, so the
        // check comes before any download.
        assertNull(DownloadUtils.start(app, new File("x"), "https://market.shop.example/apk/game.apk", null));
        assertEquals("SD卡未挂载！", toast());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void networkStateComesFromTheActiveNetwork() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WiFi maps to 1 and mobile to 2; with no active network the helper reports not connected
        // and type 0.
        assertEquals(1, new NetWorkUtils(app).getNetType());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, new NetWorkUtils(app).getNetType());
        shadowOf(manager).setActiveNetworkInfo(null);
        NetWorkUtils none = new NetWorkUtils(app);
        assertFalse(none.isConnected());
        assertEquals(0, none.getNetType());
    }

    @Test
    public void theUpdateListenerTakesTheAppsUpdateInfo() {
        // A one-slot array, since the anonymous listener can only capture effectively final
        // locals.
        final UpdateInfo[] seen = new UpdateInfo[1];
        OnUpdateListener listener = new OnUpdateListener() {
            public void onStartCheck() {
            }

            public void onFinishCheck(UpdateInfo updateInfo) {
                seen[0] = updateInfo;
            }

            public void onStartDownload() {
            }

            public void onDownloading(int progress) {
            }

            public void onFinshDownload() {
            }
        };
        UpdateInfo info = new UpdateInfo();
        listener.onFinishCheck(info);
        // Identity, not equals: the listener must hand on the very object it got.
        assertTrue(seen[0] == info);
    }

    /** A new process: the crash handler is made anew over the system's. */
    private void freshCrashHandler() throws Exception {
        // Clearing the static instance field makes the next init build a new handler, and clearing
        // the default handler leaves none from an earlier test in place.
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        TestinAgent.init(app);
    }

    private void crashOnAThread(String message) throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // The 10 second bound keeps a hanging handler from stalling the test; the caller asserts
        // on the backend right after, so the report has to be made before the thread ends.
        thread.join(10000);
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheCrashServer() throws Exception {
        freshCrashHandler();
        TestinAgent.setUserInfo("alice");
        crashOnAThread("boom on a worker");
        // One crash gives one upload; its body is a JSON array whose first object is the exception
        // report, with the message in et and the user set above.
        assertEquals(1, backend.crashes.size());
        JSONObject crash = new JSONArray(backend.crashes.get(0)).getJSONObject(0);
        assertEquals("exception", crash.getString("type"));
        assertTrue(crash.getJSONObject("data").getString("et").contains("boom on a worker"));
        assertEquals("alice", crash.getJSONObject("data").getString("user"));

        // a report after one has finished waits for its own
        CrashHandler.getInstance(app).report(0, "reported and waited for", "");
        // No wait here: the synchronous report must already be on the backend when it returns,
        // making the count 2.
        assertEquals(2, backend.crashes.size());
    }

    @Test
    public void aCrashWithoutNetworkIsKeptAndGoesWithTheNextReport() throws Exception {
        freshCrashHandler();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The current WiFi info is kept so it can be restored after the offline crash.
        NetworkInfo wifi = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        crashOnAThread("boom offline");
        // Offline, the crash is not sent yet.
        assertTrue(backend.crashes.isEmpty());

        shadowOf(manager).setActiveNetworkInfo(wifi);
        CrashHandler.getInstance(app).reportAsync(1, "reported later", "");
        // reportAsync runs off the test thread, hence the wait.
        waitFor("the report", () -> !backend.crashes.isEmpty());
        JSONArray sent = new JSONArray(backend.crashes.get(0));
        // The new report comes first with type submit; the crash kept while offline rides in the
        // same upload at index 1.
        assertEquals("submit", sent.getJSONObject(0).getString("type"));
        assertTrue(sent.getJSONObject(1).getJSONObject("data").getString("et").contains("boom offline"));
    }

    @Test
    public void loggingInSetsTheBadgeThePushTokenAndTheCrashUser() throws Exception {
        // Two unclicked messages for user 1 make the badge count expected below, 2.
        backend.messages.add(new JSONObject().put("id", 1).put("uid", 1).put("clicked", 0));
        backend.messages.add(new JSONObject().put("id", 2).put("uid", 1).put("clicked", 0));
        logIn("alice", "abc123");
        // The badge update is the last broadcast sent during login.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(2, badge.getIntExtra("badge_count", 0));
        // Index 1 is the second request of the login, which must carry the push registration id as
        // device_token.
        Request all = server.requests().get(1);
        assertEquals("/api/user.all", all.path);
        assertEquals(UmengRegistrar.getRegistrationId(app), all.json().getString("device_token"));
        // Login also hands the user name to the crash reporter.
        assertEquals("alice", TestinAgent.getUserInfo());
    }
}
