package com.dalrerio.pay;

import android.view.View;
import android.widget.TextView;

import com.dalrerio.R;
import com.dalrerio.tabhost.paytab.CActivity;
import com.dalrerio.tabhost.paytab.PayTabAfter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTabTest extends PayTest {

    @Test
    public void scanningACafePcGoesOnlineWithThePrepaidPointsFrozen() throws Exception {
        realName("alice");
        logIn("alice", "abc123");
        CActivity tab = payTab();
        scan(tab, tab.findViewById(R.id.btn_scan_barcode), PC_A01);
        View dialog = payDialog("");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_notice).getVisibility());
        assertEquals("请您输入支付金额", ((TextView) dialog.findViewById(R.id.tv_notice)).getText().toString());
        payDialog("20");
        waitFor("the after-pay tab", () -> main.getCurrentActivity() instanceof PayTabAfter);
        assertShows("星空网咖", main.getCurrentActivity(), R.id.tv_internet_bar_name);
        assertEquals(20, backend.user("alice").getInt("frozen_amount"));
        assertEquals("上机成功，已冻结20点", toast());
    }
}
