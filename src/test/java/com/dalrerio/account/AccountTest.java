package com.dalrerio.account;

import android.app.Activity;
import android.widget.TextView;

import com.dalrerio.AppTest;

/** Base of the account tests: typing into and tapping the screens' views, and the codes the server "sent". */
abstract class AccountTest extends AppTest {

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
