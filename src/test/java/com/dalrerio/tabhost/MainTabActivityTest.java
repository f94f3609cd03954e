/*
 * Checks that each bottom radio button of the main tabs moves the tab host to its own tab,
 * starting from tab 0 after setup.
 */
package com.dalrerio.tabhost;

import com.dalrerio.AppTest;
import com.dalrerio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainTabActivityTest extends AppTest {

    @Test
    public void theBottomButtonsSwitchTabs() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals(0, main.getTabHost().getCurrentTab());
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.radio_button0};
        // tabs[i] is the tab expected after clicking buttons[i]; radio_button0 comes last, so it
        // proves a move from tab 4 back to tab 0.
        int[] tabs = {1, 2, 3, 4, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(tabs[i], main.getTabHost().getCurrentTab());
        }
    }
}
