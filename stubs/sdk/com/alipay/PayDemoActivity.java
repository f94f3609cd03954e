package com.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Alipay pay screen (a billing service, not rebuilt). There is no Alipay here: a payment
 * started on it is never paid, and the screen says so.
 */
public class PayDemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView status = new TextView(this);
        status.setText("支付宝充值");
        Button pay = new Button(this);
        pay.setText("确认支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status.setText("支付未完成：支付宝不可用");
            }
        });
        layout.addView(status);
        layout.addView(pay);
        setContentView(layout);
    }
}
