/*
 * Lets the user browse to a product page in an embedded WebView and confirm it as a link. When the
 * confirm button in the toolbar is tapped, the current URL is checked against two item-detail URL
 * forms, and the id query parameter is taken from it. That id and the page title are returned to
 * the caller as a JSON LinkItem with RESULT_OK. Back, from the toolbar arrow or the device key,
 * steps through the WebView's history before it closes the activity, and the toolbar title follows
 * the loaded page's title.
 */
package com.dalvinix.pair.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.LinkItem;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;

public class LinkChooseActivity extends BaseActivity {

    private Toolbar mToolBar;

    private WebView mWebView;

    /**
     * Written only by the confirm click, just before the result is built.
     */
    private String mType, mId;

    @Override
    protected void initActionBar() {
        mToolBar = (Toolbar) findViewById(R.id.actionBar);
        mToolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back through the page history first and finishes only once there is
                // nothing to go back to.
                if (mWebView.canGoBack()) mWebView.goBack();
                else finish();
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        mWebView = (WebView) findViewById(R.id.webView);
        // Both clients write the page title into mToolBar, which initActionBar sets up before this
        // method runs.
        mWebView.setWebViewClient(new DIYWebViewClient());
        mWebView.setWebChromeClient(new DIYWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The start page comes from the "url" extra supplied by the caller.
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initActionBar and initViews, because both look up their views
        // in it.
        setContentView(R.layout.activity_tb_choose_layout);
        initActionBar();
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single always-visible item whose custom action view replaces the default item. Its
        // clicks go to mMenuClickListener, not to onOptionsItemSelected.
        MenuItem commitItem = menu.add(Menu.NONE, Menu.NONE, 1, "确定"); // 创建菜单项
        commitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        RelativeLayout rootLayout = new RelativeLayout(mContext);
        TextView oKBtn = new TextView(mContext);
        oKBtn.setText("确定");
        oKBtn.setTextColor(mContext.getResources().getColor(R.color.default_color));
        oKBtn.setGravity(Gravity.CENTER);
        oKBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        oKBtn.setBackgroundResource(R.drawable.img_link_choose_btn_bg);
        oKBtn.setOnClickListener(mMenuClickListener);
        // The button is 62 by 28 dp with an 8 dp right margin, converted to pixels for the current
        // density.
        RelativeLayout.LayoutParams oKBtnParams = new
                RelativeLayout.LayoutParams(ToolUtils.dpToPx(mContext, 62), ToolUtils.dpToPx(mContext, 28));
        oKBtnParams.rightMargin = ToolUtils.dpToPx(mContext, 8);
        rootLayout.addView(oKBtn, oKBtnParams);
        commitItem.setActionView(rootLayout);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        // Consumes the back key while the WebView has history; otherwise the normal back handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            status = true;
        } else status = super.onKeyDown(keyCode, event);
        return status;
    }

    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String curUrl = mWebView.getUrl();
            String title = mWebView.getTitle();
            // The click returns silently unless the page has a query string and a non-empty title.
            if (curUrl == null || !curUrl.contains("?") || ToolUtils.isEmpty(title)) return;
            boolean isNumber = curUrl.contains("//h5.m.taobao.com/awp/core/detail.htm?") || curUrl.contains("//detail.m.tmall.com/item.htm?");
            if (isNumber) {
                // Takes the query part after '?' and splits it on '&'. For example, a detail URL
                // ending in "?spm=a&id=123" gives ["spm=a", "id=123"], and the id becomes "123".
                // If no parameter starts with "id=", the loop ends and the activity stays open.
                String[] paramsArray = curUrl.split("\\?")[1].split("\\&");
                for (String params : paramsArray) {
                    if (params.startsWith("id=")) {
                        mType = "item";
                        mId = params.split("#")[0].replace("id=", "").trim();
                        Intent mIntent = new Intent();
                        LinkItem linkItem = new LinkItem();
                        linkItem.setBusiness_id(mId);
                        linkItem.setTitle(title);
                        linkItem.setType(mType);
                        mIntent.putExtra("link", Utils.json(linkItem));
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();
                        break;
                    }
                }
            } else new DialogWrapper(mContext)
                    .title(R.string.prompt)
                    .message("请选择单个商品")
                    .positiveText("确定")
                    .show();
        }
    };

    private class DIYWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mToolBar.setTitle(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Returning false keeps link navigation inside this WebView, so the history used by back
         * keeps growing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    private class DIYWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Updates the toolbar as soon as a title arrives, before onPageFinished sets it again.
            mToolBar.setTitle(title);
        }
    }

}
