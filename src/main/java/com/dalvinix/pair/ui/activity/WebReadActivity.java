/*
 * Shows the web page named by the "link" extra in a WebView with JavaScript and DOM storage turned
 * on. Links followed inside the page load in the same view, and a progress wheel shows until
 * loading reaches 100. The toolbar shows the "title" extra, or else the app name until the page
 * reports its own title. The back key first steps back through the WebView history before closing
 * the page.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.pair.R;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.ToastUtils;

/**
 * 网页阅读: 显示 "link" 指向的页面, 标题取 "title", 没有时取网页标题. 页内链接在本页打开, 返回键先在网页中后退.
 */
public class WebReadActivity extends BaseActivity {

    private Toolbar mToolbar;
    private WebView mWebView;
    private ProgressWheel mProgressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty link closes the page before setContentView, so the views are never created and
        // mWebView stays null.
        String link = getIntent().getStringExtra("link");
        if (ToolUtils.isEmpty(link)) {
            ToastUtils.showToast(this, "链接无效");
            finish();
            return;
        }
        // The layout must be set before initViews looks up the WebView and initActionBar looks up
        // the toolbar.
        setContentView(R.layout.activity_web_read_layout);
        initViews();
        initActionBar();
        initEvents();
        // Loading starts only after initEvents has installed the clients, so the first page
        // already gets progress and title callbacks.
        mWebView.loadUrl(link);
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        String title = getIntent().getStringExtra("title");
        // This title is only a placeholder when no "title" extra was given; onReceivedTitle
        // replaces it later.
        mToolbar.setTitle(ToolUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress);
    }

    @Override
    protected void initEvents() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are needed by pages that depend on scripts or local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The wheel reappears whenever a new page starts loading and hides at 100.
                mProgressWheel.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A caller-supplied title is never overwritten, and empty page titles are ignored.
                if (ToolUtils.isEmpty(getIntent().getStringExtra("title")) && !ToolUtils.isEmpty(title)) {
                    mToolbar.setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mWebView can be null when the page closed early because the link was empty.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
