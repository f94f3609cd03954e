package com.dalrerio.safe;

import android.app.Activity;
import android.content.Intent;

import com.dalrerio.AppTest;
import com.dalrerio.tabhost.persontab.PersonSafe;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The account-safety screens as the Person tab's "账户安全" opens them, for a logged-in user. */
abstract class SafeTest extends AppTest {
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

    /** Taps a view and waits for the toast the app shows. */
    void tapToasts(Activity activity, int id, final String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        toasted(toast);
    }

    /** Taps a screen's "get code" button and returns the code the server kept for the phone and action. */
    String code(Activity screen, int id, final String phone, final String action) throws Exception {
        requestCode(screen, id);
        return sms(phone, action);
    }
}
