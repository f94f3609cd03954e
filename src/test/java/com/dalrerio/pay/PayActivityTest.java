/*
 * Walks the top-up screen reached from the pay tab. An empty amount is refused with a toast. 20
 * points create an order of type 3 that is left in condition 1, and the balance stays at 100
 * because the payment app cannot be started. The other pay entry opens its own screen.
 */
package com.dalrerio.pay;

import android.widget.EditText;

import com.alipay.PayDemoActivity;
import com.dalrerio.R;
import com.dalrerio.tabhost.paytab.CActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PayActivityTest extends PayTest {

    @Test
    public void aWeChatTopUpAsksForPrepayDataAndStaysUnpaid() throws Exception {
        logIn("alice", "abc123");
        CActivity tab = payTab();
        tab.findViewById(R.id.rl_we_chat).performClick();
        PayActivity pay = opened(PayActivity.class);
        pay.findViewById(R.id.btn_pay).performClick();
        toasted("请输入充值点数");

        ((EditText) pay.findViewById(R.id.et_amount)).setText("20");
        pay.findViewById(R.id.btn_pay).performClick();
        // The result text is filled in only after the order request returns, so the test waits for
        // it.
        waitFor("the answer", () -> ((android.widget.TextView) pay.findViewById(R.id.tv_result)).length() > 0);
        assertShows("支付未完成：无法调起微信支付", pay, R.id.tv_result);
        JSONObject order = backend.orders.get(backend.orders.size() - 1);
        assertEquals(3, order.getInt("otype"));
        assertEquals(1, order.getInt("condition"));
        assertEquals(100, backend.user("alice").getInt("amount"));

        tab.findViewById(R.id.rl_ali_pay).performClick();
        opened(PayDemoActivity.class);
    }
}
