package com.dalrerio.safe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalrerio.AppTest;
import com.dalrerio.tabhost.persontab.PersonSafe;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The account-safety screens as the Person tab's "账户安全" opens them, for a logged-in user. */
abstract class SafeTest extends AppTest {
    private final List<Activity> countdowns = new ArrayList<>();

    PersonSafe safe(String name, String password) throws Exception {
        logIn(name, password);
        return Robolectric.buildActivity(PersonSafe.class).setup().get();
    }

    /** Taps a view and opens the activity it started, checking its class. */
    <T extends Activity> T tap(Activity activity, int id, Class<T> next) throws Exception {
        return Robolectric.buildActivity(next, tapStarts(activity, id, next)).setup().get();
    }

    /** Taps a view and returns the start of the next activity (not created), checking its class. */
    Intent tapStarts(Activity activity, int id, Class<? extends Activity> next) {
        activity.findViewById(id).performClick();
        return started(next);
    }

    /** The start of the next activity (not created), checking its class. */
    Intent started(Class<? extends Activity> next) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and waits for the toast the app shows. */
    void tapToasts(Activity activity, int id, final String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor("toast " + toast, () -> toast.equals(toast()));
    }

    /** Taps a screen's "get code" button and returns the code the server kept for the phone and action. */
    String code(Activity screen, int id, final String phone, final String action) throws Exception {
        countdowns.add(screen);
        screen.findViewById(id).performClick();
        waitFor("SMS to " + phone, () -> backend.smsCode(phone, action) != null);
        return backend.smsCode(phone, action);
    }

    /**
     * A "get code" button starts a thread that counts "index" down from 60 s, posting to the main looper each
     * second; it is let run out (index 1: one more tick) so that no post lands in the next test.
     */
    @After
    public void stopCountdowns() throws Exception {
        for (Activity screen : countdowns) {
            Field index = screen.getClass().getDeclaredField("index");
            index.setAccessible(true);
            long end = System.currentTimeMillis() + 3000;
            while (index.getInt(screen) != 0 && System.currentTimeMillis() < end) {
                if (index.getInt(screen) > 1) {
                    index.setInt(screen, 1);
                }
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A login through the app's own call: null when it succeeds, else the app's message. */
    String login(String name, String password) throws Exception {
        final String[] result = {null, null};
        DeviceUtil.login(app, name, password, null, false, new DeviceUtil.UserLoginInterface() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                result[0] = "done";
            }

            @Override
            public void onFailure(String msg) {
                result[0] = "done";
                result[1] = msg;
            }
        });
        waitFor("login", () -> result[0] != null);
        return result[1];
    }
}
