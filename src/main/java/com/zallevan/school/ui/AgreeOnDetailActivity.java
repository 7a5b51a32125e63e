package com.zallevan.school.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.zallevan.school.R;
import com.zallevan.school.base.ExtraActivity;

/**
 * Shows the page at the "webUrl" extra under the "title" extra.
 */
@InjectLayer(parent = R.id.content, value = R.layout.activity_agree_on_detail)
public class AgreeOnDetailActivity extends ExtraActivity {

    @InjectView
    private WebView webView;

    @InjectInit
    private void init() {
        setTitle(getIntent().getStringExtra("title"));
        // Links open in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
