/*
 * Full-page web view for one message: the back bar finishes the activity, and the page loaded is
 * whatever URL arrived in the url extra.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalrerio.R;

public class PersonMessageWebView extends Activity {
    private LinearLayout llBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_message_webview);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv_message_center);
        // PersonMessageCenter puts the tapped message's page URL under this key before starting
        // this screen.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

}
