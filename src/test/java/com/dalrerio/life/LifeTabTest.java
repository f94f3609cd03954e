package com.dalrerio.life;

import android.widget.TextView;

import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.lifetab.LifeGameDownload;
import com.dalrerio.tabhost.lifetab.LifeTab;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LifeTabTest extends AppTest {

    private LifeTab lifeTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button3).performClick();
        return (LifeTab) main.getCurrentActivity();
    }

    @Test
    public void showsTheUserAndOpensTheGameDownloads() throws Exception {
        logIn("alice", "abc123");
        LifeTab tab = lifeTab();
        assertEquals("小艾", ((TextView) tab.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("100", ((TextView) tab.findViewById(R.id.tv_balance)).getText().toString());
        tab.findViewById(R.id.ll_game_download).performClick();
        LifeGameDownload download = opened(LifeGameDownload.class);
        waitFor("games", () -> server.requests().size() > 6);
        System.out.println(server.requests());
    }
}
