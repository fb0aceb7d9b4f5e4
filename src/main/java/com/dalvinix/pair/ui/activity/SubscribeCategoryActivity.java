/*
 * Lets the user pick the event categories to subscribe to and saves the choice to the server.
 * initViews fetches the current subscriptions, keeps them in mSubscribe and gives the adapter a
 * copy to edit. Leaving by Back or by the "完成" menu item goes through doSubscribe. It compares the
 * adapter's list with mSubscribe and then warns, saves through setSubscribe or simply closes. A
 * successful save announces the change on the EventBus.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.ui.adapter.SubscribeCategoryAdapter;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubscribeCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Toolbar mToolbar;
    private SubscribeCategoryAdapter mSubscribeCategoryAdapter;
    /**
     * Holds the server's list as last loaded. Nothing here edits it, so isModify can compare the
     * adapter's selection against it.
     */
    private List<String> mSubscribe = new ArrayList<>();
    private ListView mListView;

    private void getSubscribe() {
        UserRequest.getInstance().getSubscribe(new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {

            }

            @Override
            public void onSuccess(JSONData json, String flag, int id, Class clazz) {
                if (json.getCode() == 0) {
                    // The first element of data is taken as the list of category names, and an
                    // empty data array means no subscriptions.
                    if (json.getData().size() > 0) {
                        mSubscribe = (List<String>) json.getData().get(0);
                    } else {
                        mSubscribe = new ArrayList<>();
                    }
                    // The adapter gets its own copy, so selections change only the adapter's list
                    // and leave mSubscribe as loaded.
                    mSubscribeCategoryAdapter = new SubscribeCategoryAdapter(mContext, new ArrayList<String>(mSubscribe));
                    mListView.setAdapter(mSubscribeCategoryAdapter);
                } else {
                    ToastUtils.showToast(mContext, "获取订阅信息失败");
                    // Any failed load closes the screen, since there is nothing to edit.
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg, String flag, int id) {
                ToastUtils.showToast(mContext, errorMsg);
                finish();
            }
        });
    }

    /**
     * Returns false before the load finishes, so doSubscribe shows no warning then.
     */
    private boolean isEmpty() {
        return mSubscribeCategoryAdapter != null && mSubscribeCategoryAdapter.getSubscribe().size() == 0;
    }

    private boolean isModify() {
        if (mSubscribeCategoryAdapter == null) return false;
        List<String> subscribe = mSubscribeCategoryAdapter.getSubscribe();
        // Compares as sets and ignores order: [a, b] against [b, a] is unchanged, while [a]
        // against [a, b] is modified.
        return !mSubscribe.containsAll(subscribe) || !subscribe.containsAll(mSubscribe);
    }

    private void setSubscribe() {
        if (mSubscribeCategoryAdapter != null) {
            List<String> subscribe = mSubscribeCategoryAdapter.getSubscribe();
            // Joins the names with commas and no spaces, so [music, sport] becomes "music,sport".
            StringBuffer buffer = new StringBuffer();
            for (String category : subscribe) {
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(category);
            }
            UserRequest.getInstance().setSubscribe(buffer.toString(), new RequestManager.RequestListener<JSONData>() {
                @Override
                public void onRequest() {

                }

                @Override
                public void onSuccess(JSONData json, String flag, int id, Class clazz) {
                    if (json.getCode() == 0) {
                        // The change event is posted 500 ms later through the list view, by which
                        // time finish has already been called on this screen.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new MessageEvent("android.intent.action.SUBSCRIBE_CATEGORY_CHANGE_CATION"));
                            }
                        }, 500);
                        finish();
                    } else {
                        ToastUtils.showToast(mContext, "设置订阅信息失败");
                        finish();
                    }
                }

                @Override
                public void onError(String errorMsg, String flag, int id) {
                    ToastUtils.showToast(mContext, errorMsg);
                    finish();
                }
            });
        }
    }

    /**
     * An empty selection only shows a warning and keeps the screen open. A changed selection asks
     * first when showDialog is true (Back) and saves directly when it is false (the menu item). An
     * unchanged selection just closes.
     */
    public void doSubscribe(boolean showDialog) {
        if (isEmpty()) {
            new DialogWrapper(mContext)
                    .title(R.string.prompt)
                    .message("请选择你感兴趣的活动类型")
                    .positiveText(android.R.string.ok)
                    .show();
        } else if (isModify()) {
            if (showDialog) {
                new DialogWrapper(mContext)
                        .title(R.string.prompt)
                        .message("是否保存本次的修改？")
                        .positiveText("保存")
                        .setCancelable(false)
                        .negativeText(android.R.string.cancel)
                        .callback(new DialogWrapper.ButtonCallback() {
                            @Override
                            public void onPositive() {
                                setSubscribe();
                            }

                            @Override
                            public void onNegative() {
                                finish();
                            }
                        })
                        .show();
            } else {
                setSubscribe();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.actionBar);
        mToolbar.setTitle("订阅你喜欢的活动类型");
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        getSubscribe();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly, so every exit path goes through doSubscribe.
        doSubscribe(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_category_layout);
        initViews();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the one that onOptionsItemSelected treats as "done".
        menu.add(Menu.NONE, 0, 1, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(mContext, CategoryEventActivity.class);
        // Passes the tapped category as JSON to its event list. List items exist only after the
        // load has set the adapter, so mSubscribeCategoryAdapter is non-null here.
        intent.putExtra("category", Utils.json(mSubscribeCategoryAdapter.getItem(position)));
        SysApplication.startActivity(mContext, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            doSubscribe(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
