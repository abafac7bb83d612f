/*
 * Shows a web payment page in a WebView, using the "pay_url" extra.
 */
package com.eltator.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.mobile.base.R;

/**
 * 网页支付：打开平台返回的 pay_url。
 */
public class TwWebReActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tw_web_recharge);
        WebView webView = (WebView) findViewById(R.id.tw_web_recharge);
        // JavaScript is enabled because the payment page may need it to run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("pay_url"));
    }
}
