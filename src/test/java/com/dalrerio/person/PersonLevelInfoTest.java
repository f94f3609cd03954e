/*
 * Tests the level screen opened from the Person tab, its member-rules list and the points shop.
 * levelScreen logs in as alice and waits for the next-level figure, which is filled in only after
 * the level data arrives. Alice holds 120 points against a next-level mark of 500, and the shop
 * test spends against those same 120 points.
 */
package com.dalrerio.person;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerio.R;
import com.dalrerio.adapter.PointGoodsAdapter;
import com.dalrerio.info.GoodsInfo;
import com.dalrerio.tabhost.persontab.PersonLevelInfo;
import com.dalrerio.tabhost.persontab.PersonLevelMemberInfo;
import com.dalrerio.tabhost.persontab.PersonLevelPointShop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonLevelInfoTest extends PersonTest {

    private PersonLevelInfo levelScreen() throws Exception {
        click(personTab("alice", "abc123"), R.id.ll_level);
        PersonLevelInfo level = opened(PersonLevelInfo.class);
        waitFor("the level table", () -> text(level, R.id.tv_next_level).length() > 0);
        return level;
    }

    @Test
    public void itShowsLevelPointsAndWhatTheNextLevelNeedsAndTheMemberRulesListEveryLevel() throws Exception {
        PersonLevelInfo level = levelScreen();
        assertEquals("小艾", text(level, R.id.tv_user_name));
        assertEquals("LV 2", text(level, R.id.tv_user_level));
        assertEquals("120", text(level, R.id.tv_user_point));
        assertEquals("380", text(level, R.id.tv_next_level));
        ProgressBar progress = level.findViewById(R.id.pb_level);
        // Progress and max are joined into one string so a mismatch shows both numbers; 120/500
        // agrees with the 380 still needed above (500 - 120).
        assertEquals("120/500", progress.getProgress() + "/" + progress.getMax());

        click(level, R.id.tv_member_info);
        PersonLevelMemberInfo rules = opened(PersonLevelMemberInfo.class);
        ListView list = rules.findViewById(R.id.lv_level);
        // The five rows are levels LV 1 to LV 5. Only the first and last are checked, covering the
        // lowest threshold, 0, and the highest, 2000.
        waitFor("the levels", () -> list.getChildCount() == 5);
        assertEquals("[LV 1, 累计积分达到0]", Screens.texts(list.getChildAt(0)).toString());
        assertEquals("[LV 5, 累计积分达到2000]", Screens.texts(list.getChildAt(4)).toString());
    }

    @Test
    public void atTheTopLevelNothingMoreIsNeeded() throws Exception {
        backend.user("alice").put("level", 5).put("points", 2300);
        assertEquals("0", text(levelScreen(), R.id.tv_next_level));
    }

    @Test
    public void aPointsGoodCostsItsPriceTimesTheNumberAndNotMoreThanTheUserHas() throws Exception {
        PersonLevelInfo level = levelScreen();
        RecyclerView goods = level.findViewById(R.id.recyclerview);
        // The adapter is replaced with a single 40-point good, so the test does not depend on what
        // the goods request returns.
        goods.setAdapter(new PointGoodsAdapter(level, Collections.singletonList(new GoodsInfo("饮料兑换券", 40))));
        // Idling lets the RecyclerView lay out its new row before getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        goods.getChildAt(0).performClick();
        PersonLevelPointShop shop = opened(PersonLevelPointShop.class);
        assertEquals("40", text(shop, R.id.tv_goods_point));
        click(shop, R.id.iv_increase);
        click(shop, R.id.iv_increase);
        assertEquals("3", text(shop, R.id.tv_buy_num));
        click(shop, R.id.btn_buy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 3 × 40 = 120, exactly the user's points, so the confirmation is offered.
        assertEquals("是否扣除120积分兑换该商品", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // A fourth unit makes 4 × 40 = 160, more than the 120 points held, so buying only shows
        // the insufficient-points toast.
        click(shop, R.id.iv_increase);
        click(shop, R.id.btn_buy);
        assertEquals("积分不足", toast());
    }
}
