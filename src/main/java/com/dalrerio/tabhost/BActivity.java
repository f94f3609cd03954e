/*
 * Shows the web page named by the intent extra "url" in a WebView with JavaScript enabled, and
 * lets Back step through the page history before it leaves the screen.
 */
package com.dalrerio.tabhost;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrerio.R;

/**
 * 网页界面：广告、红包等活动页，extra "url" 为网页地址
 */
public class BActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_activity_layout);
        webView = (WebView) findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of passing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is history, and closes the activity only when
        // there is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
