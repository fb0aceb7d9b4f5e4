/*
 * Shows a movie's mobile page in a WebView, using the Movie passed in the intent under "movie". If
 * there is no movie or its URL is empty, it inflates an empty-state stub instead. When a page on
 * the movie URL's host finishes loading, the current user's id, name and avatar URL are passed to
 * the page's getUserInfo JavaScript function. The confirm button writes the movie title into the
 * cached weekend wish with alias "movie" and closes the two screens that led here. It then
 * finishes and posts the change on the EventBus half a second later.
 */
package com.dalvinix.pair.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bean.wish.Movie;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.List;

public class MovieDetailActivity extends BaseActivity{

    private Toolbar mToolbar;
    Movie mMovie;
    WebView mWebView;
    ProgressBar mProgressBar;
    Button mMatch;
    /**
     * Event posted on confirm; its info is set to the changed wish serialized as JSON.
     */
    MessageEvent mBusEvent = new MessageEvent("android.intent.action.WISH_CHANGE_CATION");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMovie = (Movie) this.getIntent().getParcelableExtra("movie");
        this.setContentView(R.layout.activity_movie_detail);
        // Views, toolbar and listeners are set up only in the else branch, so every later method
        // may assume that mMovie and its URL are present.
        if(mMovie == null || ToolUtils.isEmpty(mMovie.getMobile_url())){
            ((ViewStub) findViewById(android.R.id.empty)).inflate();
        }else {
            initViews();
            initActionBar();
            initEvents();
        }
    }

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle(mMovie.getTitle());
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        mMatch = (Button) findViewById(R.id.bt_confirm);
        mWebView = (WebView) this.findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void initEvents() {

        mWebView.setWebViewClient(new DIYWebViewClient());
        mWebView.setWebChromeClient(new DIYWebChromeClient());
        // JavaScript must be on for the getUserInfo call made in onPageFinished to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mMovie.getMobile_url());
        mMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysApplication.getInstance().removeActivity(MovieExhibitionActivity.class.getName());
                SysApplication.getInstance().removeActivity(TopicChooseActivity.class.getName());
               List<Wish> wishes = AppCache.instance().getWeekendWishes();
                // Each wish with alias "movie" gets the title. If several match, the event keeps
                // the JSON of the last one; if none match, no info is set here.
                for (int i = 0; i < wishes.size() ; i++) {
                    if("movie".equals(wishes.get(i).getAlias())){
                        wishes.get(i).setFavorite(mMovie.getTitle());
                        mBusEvent.setInfo(Utils.json(wishes.get(i)));
                     }
                }
                // Posted on the button's handler 500 ms later, so the event goes out after
                // finish() below has already been called.
                mMatch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(mBusEvent);
                    }
                }, 500);

                finish();
            }
        });
    }

    private boolean isMoviePage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String movieHost = Uri.parse(mMovie.getMobile_url()).getHost();
        return host != null && host.equalsIgnoreCase(movieHost);
    }

    class DIYWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isMoviePage(url)) {
                return;
            }
            User user = AppCache.instance().getCurUser();
            // The name goes through JSONObject.quote, which turns it into a double-quoted
            // JavaScript string literal. The uid and avatar URL are placed inside single quotes.
            mWebView.loadUrl("javascript: getUserInfo('" + user.getUid() + "', " + JSONObject.quote(user.getName()) + ", '" + ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()) + "')");

        }

        /**
         * Every link is loaded in this same WebView instead of being handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class DIYWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            mProgressBar.setProgress(newProgress);
            // The bar is hidden at 100 and nothing here shows it again for later page loads.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
