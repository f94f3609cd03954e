package com.dalrerio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import app.util.ApplicationConfig;
import host.Device;
import standin.Backend;
import standin.Request;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs in Robolectric on the host's {@link Device}, with the stand-in
 * server as its backend, reseeded for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandIn server;
    protected Backend backend;
    protected Application app;
    private final List<Activity> countdowns = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        server = StandIn.start();
        backend = server.backend;
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // one process per test: the singletons the app keeps across screens start afresh
        Field lastClick = DeviceUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        ApplicationConfig.getActivities().clear();
    }

    /** The next test's application makes its own DeviceUtil, as a new process does. */
    @After
    public void endProcess() throws Exception {
        for (Request request : server.requests()) {
            // the app's own servers are reached over https only (the shop's sample pictures come from elsewhere)
            assertTrue("sent in clear: " + request, request.tls || !request.host.endsWith(".example"));
        }
        Field deviceUtil = DeviceUtil.class.getDeclaredField("deviceUtil");
        deviceUtil.setAccessible(true);
        deviceUtil.set(null, null);
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (the app's HTTP
     * answers arrive on it), at most 10 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity, checks it is the expected one and opens it. */
    protected <T extends Activity> T opened(final Class<T> activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("start of " + activity.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(activity, next[0]).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs a user in through the app's own login call, as LoginByName does. */
    protected void logIn(String name, String password) throws Exception {
        assertNull("login failed", login(name, password));
    }

    /** A login through the app's own call: null when it succeeds, else the app's message. */
    protected String login(String name, String password) throws Exception {
        final boolean[] done = new boolean[1];
        final String[] failure = new String[1];
        DeviceUtil.login(app, name, password, null, false, new DeviceUtil.UserLoginInterface() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                failure[0] = msg;
                done[0] = true;
            }
        });
        waitFor("login of " + name, () -> done[0]);
        return failure[0];
    }

    /** Taps a screen's "get code" button; the resend countdown it starts is stopped when the test ends. */
    protected void requestCode(Activity screen, int id) {
        countdowns.add(screen);
        tap(screen, id);
    }

    /** Waits for the SMS code the server kept for this phone and action, as the user reads it. */
    protected String sms(String phone, String action) throws Exception {
        waitFor("SMS to " + phone, () -> backend.smsCode(phone, action) != null);
        return backend.smsCode(phone, action);
    }

    /**
     * The first commit's screens count down on a thread of their own ("index", 60 s) or a Timer that posts
     * to the main looper every second; such a post landing in the next test's set-up breaks it. The thread
     * is let run out at once (index 1: one more tick) and the Timer cancelled.
     */
    @After
    public void stopCountdowns() throws Exception {
        for (Activity screen : countdowns) {
            for (Field field : screen.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getName().equals("index")) {
                    long end = System.currentTimeMillis() + 3000;
                    int left;
                    while ((left = field.getInt(screen)) != 0 && System.currentTimeMillis() < end) {
                        if (left > 1) {
                            field.setInt(screen, 1);
                        }
                        Thread.sleep(20);
                    }
                } else if (field.getType() == Timer.class) {
                    ((Timer) field.get(screen)).cancel();
                }
            }
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the latest toast to read {@code expected}. */
    /** Downloads the update its dialog offers, which fails: the download's progress closes and a toast says so. */
    protected static void updateDownloadFails() throws Exception {
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the failure", () -> "下载失败,请检查网络状态".equals(toast()));
        assertFalse(progress.isShowing());
    }

    protected static void toasted(String expected) throws Exception {
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }
}
