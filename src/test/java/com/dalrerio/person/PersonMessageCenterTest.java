/*
 * Tests the message center reached from the Person tab. An unread message added to the backend
 * raises the user's new-message count, and the list shows that message with a dot. Opening the
 * message marks it read exactly once. A second part drives MessageCenterAdapter directly to check
 * that a reused row never keeps, or later receives, a picture that belongs to another message.
 */
package com.dalrerio.person;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrerio.R;
import com.dalrerio.adapter.MessageCenterAdapter;
import com.dalrerio.info.MessageInfo;
import com.dalrerio.tabhost.persontab.PersonMessageCenter;
import com.dalrerio.tabhost.persontab.PersonMessageWebView;
import com.dalrerio.tabhost.persontab.PersonTab;
import com.dalrerio.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import host.Screens;
import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonMessageCenterTest extends PersonTest {

    @Test
    public void tappingAnUnreadMessageMarksItReadOnceAndOpensItsPage() throws Exception {
        JSONObject unread = new JSONObject().put("id", 2).put("uid", 1).put("cat_name", "活动").put("title", "周末充值送积分")
                .put("content", "周末充值100点送20积分").put("ico", "/uploads/msg/act.png").put("datetime", Backend.now())
                .put("clicked", 0);
        // With this message the list holds two rows, which is why the wait below is for two
        // children.
        backend.messages.add(unread);
        PersonTab tab = personTab("alice", "abc123");
        // The count is already 1 when the tab opens, before the message list has been loaded.
        assertEquals(1, DeviceUtil.getUserInfo().getNewMsg());
        click(tab, R.id.ll_message);
        PersonMessageCenter center = opened(PersonMessageCenter.class);
        ListView list = center.findViewById(R.id.lv_message_center);
        waitFor("the messages", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, center.findViewById(R.id.loading).getVisibility());
        View newest = list.getChildAt(0);
        // The date is matched by pattern because the message is stamped with the current time.
        assertTrue(Screens.texts(newest).toString().matches("\\[活动, \\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d, 周末充值送积分]"));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_message_dot).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_message_dot).getVisibility());

        String page = "https://app.store.example/index.php/Msg/show/id/2";
        // Tapping twice checks that a second open leaves clicked at 1 and the count at 0, so
        // nothing is marked or decremented again.
        for (int tap = 0; tap < 2; tap++) {
            list.performItemClick(newest, 0, 0);
            PersonMessageWebView web = opened(PersonMessageWebView.class);
            assertEquals(page, shadowOf((WebView) web.findViewById(R.id.wv_message_center)).getLastLoadedUrl());
            assertEquals(View.GONE, newest.findViewById(R.id.iv_message_dot).getVisibility());
            assertEquals(1, unread.getInt("clicked"));
            assertEquals(0, DeviceUtil.getUserInfo().getNewMsg());
        }

        // a row the list reuses for a message without a picture shows none, neither the one it showed nor
        // the one it was still loading
        MessageInfo shown = (MessageInfo) list.getAdapter().getItem(0);
        MessageInfo loading = new MessageInfo();
        // Its picture URL differs from the shown one, so its download starts but has not finished
        // when the row is reused for position 2.
        loading.setMessageImgURL(shown.getMessageImgURL().replace(".png", "-new.png"));
        MessageCenterAdapter adapter = new MessageCenterAdapter(center, Arrays.asList(shown, loading, new MessageInfo()));
        View row = adapter.getView(0, null, list);
        ImageView image = row.findViewById(R.id.iv_message);
        waitFor("the picture", () -> image.getDrawable() != null);
        // Reusing the row for a message without a picture must clear the drawable at once.
        adapter.getView(2, row, list);
        assertNull(image.getDrawable());
        adapter.getView(1, row, list);
        adapter.getView(2, row, list);
        // About one second of idling and real sleeping gives the second download time to finish,
        // and the image must still be empty afterwards.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNull(image.getDrawable());
    }
}
