/*
 * Shows a web page described by a rich-media chat message passed as JSON in the "message" intent
 * extra, and for feedback messages adds a text and emoticon input bar whose text is sent into the
 * page by calling its JavaScript reply function. onCreate runs initViews, initData, initEvents and
 * initActionBar in that order. The WebView must exist before initData loads the URL, and mMessage
 * must be parsed before the toolbar title reads it. Each time a page finishes loading, the current
 * user's uid, escaped name and avatar URL are passed to the page's getUserInfo, and a load error
 * hides the input bar again. Two toolbar buttons swap places to switch between the soft keyboard
 * and the emote panel.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatRichmediaMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.im.manager.MessageNotifier;
import com.dalvinix.pair.im.service.IMCoreService;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.tool.lifecycle.SoundPlayer;
import com.dalvinix.pair.ui.views.emoticons.EmoteInputView;
import com.dalvinix.pair.ui.views.emoticons.EmoticonsEditText;
import com.dalvinix.pair.util.Logger;

public class WebChatActivity extends BaseActivity implements View.OnClickListener {

    protected GridView mPlusGridView = null;
    protected InputMethodManager mInputMethodManager = null;
    private ProgressWheel mProgressBar;


    protected ImageView mIbTextDitorKeyBoardLeft;
    protected ImageView mIbTextDitorEmote;
    protected Button mBtnTextDitorSend;
    protected EmoticonsEditText mEetTextDitorEditer;
    protected LinearLayout mChatInputLayout;
    protected EmoteInputView mInputView;
    /**
     * Parsed once in initData and then read by initActionBar, onPageFinished and
     * onOptionsItemSelected; it is dereferenced without a null check, so the extra must parse to a
     * message.
     */
    private ChatRichmediaMessage mMessage;
    private WebView mWebView;
    protected RelativeLayout mLayoutMessagePlusBar;
    protected Chronometer mRecorderTime;

    /**
     * Feedback messages carry a relative path that is joined to the base URL with "index.php/";
     * for example a url of "a/b" becomes the base URL followed by "index.php/a/b". Any other type
     * loads its url as given.
     */
    private void initData() {
        mMessage = Utils.parse(getIntent().getStringExtra("message"), ChatRichmediaMessage.class);

        String url = null;
        if (mMessage.getMessageContentType() == MessageContentType.FEEDBACK) {
            url = Logger.getBaseUrl() + "index.php/" + mMessage.getUrl();
        } else {
            url = mMessage.getUrl();
        }
        mWebView.loadUrl(url);
    }

    /**
     * The window token comes from the focused view, so when nothing has focus the call is skipped
     * and the keyboard stays as it is.
     */
    protected void closeInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
    }

    @Override
    protected void initActionBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        String title = mMessage.getMessageContentType() == MessageContentType.FEEDBACK ? "用户反馈" : mMessage.getContent();
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Any view in the window gives a usable token, so the send button's token is used here;
     * mInputMethodManager must already be set by initViews, which onCreate guarantees before
     * onResume calls this.
     */
    private void hideKeyBoard() {
        mInputMethodManager.hideSoftInputFromWindow(mBtnTextDitorSend.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The emote panel is hidden first so it and the keyboard never show together, and the editor
     * takes focus before showSoftInput because the keyboard attaches to the focused view.
     */
    protected void showKeyBoard() {
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        mEetTextDitorEditer.requestFocus();
        mInputMethodManager.showSoftInput(mEetTextDitorEditer, 0);
    }

    // Escapes a value so it can be placed inside a single-quoted javascript string literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s and a\b becomes a\\b. String.valueOf
        // turns a null value into the text null rather than throwing.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void initEvents() {
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoardLeft.setOnClickListener(this);
        mBtnTextDitorSend.setOnClickListener(this);
        mEetTextDitorEditer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInputView.setVisibility(View.GONE);
                mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                mEetTextDitorEditer.requestFocus();
                mEetTextDitorEditer.setFocusable(true);
                return false;
            }
        });
        mInputView.setEditText(mEetTextDitorEditer);
        // The input bar starts hidden and is only shown by onPageFinished for feedback messages.
        mChatInputLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new DIYWebViewClient());
        mWebView.setWebChromeClient(new DIYWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mProgressBar = (ProgressWheel) findViewById(R.id.progress);


        mPlusGridView = (GridView) findViewById(R.id.gridView);

        mChatInputLayout = (LinearLayout) findViewById(R.id.chat_layout_editor);
        mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);

        mIbTextDitorKeyBoardLeft = (ImageView) findViewById(R.id.chat_textditor_ib_keyboard_left);
        mIbTextDitorEmote = (ImageView) findViewById(R.id.chat_textditor_ib_emote);
        mBtnTextDitorSend = (Button) findViewById(R.id.chat_textditor_btn_send);
        mEetTextDitorEditer = (EmoticonsEditText) findViewById(R.id.chat_textditor_eet_editer);
        mLayoutMessagePlusBar = (RelativeLayout) findViewById(R.id.message_plus_layout_bar);

        mRecorderTime = (Chronometer) findViewById(R.id.recorder_chronometer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_textditor_ib_keyboard_left:
                mEetTextDitorEditer.setVisibility(View.VISIBLE);
                mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            case R.id.chat_textditor_ib_emote:
                hideKeyBoard();
                mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                if (!mInputView.isShown()) {
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_textditor_btn_send:
                String content = mEetTextDitorEditer.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    mEetTextDitorEditer.setText(null);
                    mWebView.loadUrl("javascript:reply('" + escapeJs(content) + "')");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.im_web_chat_layout);
        initViews();
        initData();
        initEvents();
        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInputView.isShown()) {
                mIbTextDitorKeyBoardLeft.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);
            } else if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                mIbTextDitorKeyBoardLeft.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                hideKeyBoard();
            } else {
                onBackPressed();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mMessage.getMessageContentType() == MessageContentType.RICHMEDIA) {

        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shared sound player when the screen leaves the foreground.
        SoundPlayer.getInstance(mApplication).stop();
    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyBoard();
        startService(new Intent(mContext, IMCoreService.class));
        super.onResume();
        MessageNotifier.getInstance().cancelAll();
    }

    /**
     * Loads every clicked link in this same WebView and returns true, so navigation never leaves
     * the screen.
     */
    private class DIYWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mMessage.getMessageContentType() == MessageContentType.FEEDBACK) {
                mChatInputLayout.setVisibility(View.VISIBLE);
            }
            User user = AppCache.instance().getCurUser();
            mWebView.loadUrl("javascript: getUserInfo('" + user.getUid() + "', '" + escapeJs(user.getName()) + "', '" + ToolUtils.getAvatarUrl(user.getUid(), user.getAvatar()) + "')");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mChatInputLayout.setVisibility(View.GONE);
        }
    }

    private class DIYWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
