package com.dalrerio.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dalrerio.AppTest;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the account tests: typing into and tapping the screens' views, and the codes the server "sent". */
abstract class AccountTest extends AppTest {
    private final List<Activity> countdowns = new ArrayList<>();

    /** Taps a screen's "get code" button; the resend countdown it starts is stopped when the test ends. */
    void requestCode(Activity screen, int id) {
        countdowns.add(screen);
        tap(screen, id);
    }

    /**
     * The first commit's screens count down on a thread of their own ("index", 60 s) or a Timer ("timer")
     * that posts to the main looper every second; such a post landing in the next test's set-up breaks it.
     * The thread is let run out at once (index 1: one more tick) and the Timer cancelled.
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

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the latest toast to read {@code expected}. */
    static void toasted(String expected) throws Exception {
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }

    /** Waits for the SMS code the server kept for this phone and action, as the user reads it. */
    String sms(String phone, String action) throws Exception {
        waitFor("SMS to " + phone, () -> backend.smsCode(phone, action) != null);
        return backend.smsCode(phone, action);
    }
}
