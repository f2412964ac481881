/*
 * Shows a web page with JavaScript on and puts the page's own title in the header once loading
 * finishes.
 */
package com.talsalia.yixiaobao.UI.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;

/**
 * Shows the page named by the extra "web_url"; links open in the same view.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.wv_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page without a title keeps the header text from the layout.
                if (view.getTitle() != null) {
                    ((TextView) findViewById(R.id.tv_title)).setText(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has this listener, so any click closes the screen.
        finish();
    }
}
