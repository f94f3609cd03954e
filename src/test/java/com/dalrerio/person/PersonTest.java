package com.dalrerio.person;

import android.content.Intent;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.persontab.PersonTab;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The Person tab's tests start where a user does: the main tabs, tab 4. */
abstract class PersonTest extends AppTest {
    ActivityController<MainTabActivity> mainTabs;

    /** Logs the user in (or not, for a null name) and opens the Person tab. */
    PersonTab personTab(String name, String password) throws Exception {
        if (name != null) {
            logIn(name, password);
        }
        mainTabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = mainTabs.get();
        main.findViewById(R.id.radio_button4).performClick();
        return (PersonTab) main.getCurrentActivity();
    }

    /** The name of the activity the app started last, without starting it. */
    String started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
