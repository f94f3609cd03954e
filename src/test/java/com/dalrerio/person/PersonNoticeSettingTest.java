/*
 * Tests the notice settings screen. Its six switches start all on except the last, each tap is
 * stored in the "state" preferences, and reopening the screen from the Person tab shows the stored
 * values.
 */
package com.dalrerio.person;

import android.widget.CompoundButton;

import com.dalrerio.R;
import com.dalrerio.tabhost.persontab.PersonNoticeSetting;
import com.dalrerio.tabhost.persontab.PersonTab;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PersonNoticeSettingTest extends PersonTest {
    private static final int[] SWITCHES = {R.id.sw_tel, R.id.sw_login, R.id.sw_pay, R.id.sw_realName, R.id.sw_check_wifi,
            R.id.sw_connect_wifi};

    /**
     * Reads the switches in SWITCHES order, so the lists below are compared position by position.
     */
    private static List<Boolean> states(PersonNoticeSetting screen) {
        List<Boolean> states = new ArrayList<>();
        for (int id : SWITCHES) {
            states.add(((CompoundButton) screen.findViewById(id)).isChecked());
        }
        return states;
    }

    @Test
    public void theSwitchesAreKeptAndShownAsKeptWhenTheScreenOpensAgain() throws Exception {
        PersonTab tab = personTab(null, null);
        click(tab, R.id.ll_notice);
        PersonNoticeSetting screen = opened(PersonNoticeSetting.class);
        assertEquals("[true, true, true, true, true, false]", states(screen).toString());
        click(screen, R.id.sw_tel);
        click(screen, R.id.sw_check_wifi);
        click(screen, R.id.sw_connect_wifi);
        // The tel switch is stored under nTel. Defaulting to true makes this check fail if nothing
        // was written.
        assertFalse(app.getSharedPreferences("state", 0).getBoolean("nTel", true));

        click(tab, R.id.ll_notice);
        // Each tapped switch has flipped: tel and check-wifi are now off, and connect-wifi is on.
        assertEquals("[false, true, true, true, false, true]", states(opened(PersonNoticeSetting.class)).toString());
    }
}
