/*
 * Shows a web page whose address comes in the "url" intent extra, with JavaScript and zoom turned
 * on. A progress wheel stays visible until the page reports full progress. The toolbar's share
 * item opens ShareActivity with a fixed share page address that ends in the cached cellphone
 * number, sent as the RICH_MEDIA type. onCreate has to call initViews first, because that method
 * sets the layout that the other setup steps look views up in.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.util.Logger;

public class RichMediaDisplayActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressWheel mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls setContentView, so it must run before initEvents uses mWebView and
        // before initActionBar looks up the toolbar.
        initViews();
        initEvents();
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.actionBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("抽奖结果");
    }

    @Override
    protected void initEvents() {
        final String url = getIntent().getStringExtra("url");
        Logger.log("url " + url);
        // A missing or empty extra loads nothing, and the progress wheel then stays visible.
        if(!TextUtils.isEmpty(url))
            loadWebView(url);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.rich_media_display_layout);
        mWebView = (WebView)findViewById(R.id.web_view);
        mProgressBar = (ProgressWheel)findViewById(R.id.progressBar);
    }

    private void loadWebView(String url){
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Progress callbacks from this client are what hide the wheel.
        mWebView.setWebChromeClient(new WebProgressClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        mWebView.requestFocusFromTouch();
        mWebView.loadUrl(url);
    }

    private class WebProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the wheel only at exactly 100; nothing shows it again for later page loads.
            if(newProgress == 100){
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_menu, menu);
        // Puts the share icon, in the red badge style, on item_badge_1, which
        // onOptionsItemSelected checks for.
        ActionItemBadge.update(this, menu.findItem(R.id.item_badge_1),
                getResources().getDrawable(R.drawable.ic_actionbar_share), ActionItemBadge.BadgeStyle.RED, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_badge_1) {
            // The current page URL is only logged; the shared content below is built separately.
            Logger.log("onOptionsItemSelected " + mWebView.getUrl());
            Bundle bundle = new Bundle();
            // Adds the user's cellphone after '#' on a fixed page address, so every share names
            // the same page whatever is loaded in the WebView.
            bundle.putString("content", "http://www.share.example/web/luckDraw.html#" + AppCache.instance().getCellphone());
            bundle.putString("type", ShareActivity.ShareType.RICH_MEDIA.name());
            Intent intent = new Intent(mContext, ShareActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Passes the item on to the superclass even after the share was started.
        return super.onOptionsItemSelected(item);
    }
}
