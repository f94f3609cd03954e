/*
 * Checks UserInfoService at app start. With a saved session, it logs the user in again and loads
 * the user. Without one, it stops without contacting the server.
 */
package com.dalrerio.service;

import com.dalrerio.AppTest;
import com.dalrerio.info.UserInfo;
import com.dalrerio.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoServiceTest extends AppTest {

    private UserInfoService startService() {
        // create() and startCommand(0, 1) run the service's creation and its start with flags 0
        // and start id 1.
        return Robolectric.buildService(UserInfoService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void theSavedSessionLogsTheUserInAgainAtStart() throws Exception {
        logIn("alice", "abc123");
        DeviceUtil.setUserInfo(new UserInfo()); // the app starts again: nothing in memory, the session saved
        UserInfoService service = startService();
        // The service stopping itself marks the end of its work.
        waitFor("the user to be loaded", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(DeviceUtil.isLogin());
        assertEquals("alice", DeviceUtil.getUserInfo().getUserAccount());
        // 100 is alice's starting amount on the backend.
        assertEquals(100, DeviceUtil.getUserInfo().getAmount());
    }

    @Test
    public void withoutASavedSessionItJustStops() throws Exception {
        UserInfoService service = startService();
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        assertFalse(DeviceUtil.isLogin());
        // No request reaches the server at all.
        assertTrue(server.requests().isEmpty());
    }
}
