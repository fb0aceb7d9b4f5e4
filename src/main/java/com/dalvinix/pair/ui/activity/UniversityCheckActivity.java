/*
 * Loads the universities tied to an event, lets the user tap one, and submits that choice, closing
 * with RESULT_OK once the server accepts it. The event arrives as JSON in the "event" extra, and
 * its source and id key the university request. mUniversities and mAdapter are filled together in
 * the same order, so a tapped list position indexes straight into mUniversities. A rejected or
 * failed submission leaves the screen open with a toast.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.model.common.University;
import com.dalvinix.core.model.common.UniversityList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证学校身份: 列出活动 (extra "event") 的学校, 点选一所即提交 (User/checkUniversity).
 * 成功后返回 RESULT_OK, 用户再点报名即可参加; 失败时提示服务器的消息. 不选就返回, 什么也不变.
 */
public class UniversityCheckActivity extends BaseActivity {

    private Event mEvent;
    /**
     * Holds the full University objects behind the names in mAdapter; both are replaced together,
     * which keeps their positions aligned.
     */
    private List<University> mUniversities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    /**
     * 获取活动的学校
     */
    private void loadUniversities() {
        RequestMap params = new RequestMap();
        params.put("source", mEvent.getSource());
        params.put("sourceId", mEvent.getId());
        EventRequest.getInstance().getEventUniversities(params, new RequestManager.RequestListener<UniversityList>() {
            @Override
            public void onSuccess(UniversityList response, String url, int actionId, Class<UniversityList> clz) {
                // A non-zero code or missing data shows the server message and keeps whatever list
                // was shown before.
                if (response.getCode() != 0 || response.getData() == null) {
                    ToastUtils.showToast(mContext, response.getMessage());
                    return;
                }
                // Both lists are cleared before refilling so they stay the same length; when three
                // universities come back, list positions 0 to 2 map to indexes 0 to 2 here.
                mUniversities.clear();
                mUniversities.addAll(response.getData());
                mAdapter.clear();
                for (University university : mUniversities) {
                    mAdapter.add(university.getName());
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                ToastUtils.showToast(mContext, errorMsg);
            }
        });
    }

    /**
     * 提交选中的学校
     */
    private void checkUniversity(University university) {
        UserRequest.getInstance().checkUniversity(String.valueOf(university.getId()), new RequestManager.RequestListener<JSONData>() {
            @Override
            public void onRequest() {
                // The progress dialog opened here is closed in both onSuccess and onError, so
                // neither outcome leaves it on screen.
                DialogHelper.showProgress(mContext, "正在提交");
            }

            @Override
            public void onSuccess(JSONData response, String url, int actionId, Class<JSONData> clz) {
                DialogHelper.closeProgress();
                // Any non-zero code counts as a rejection: the message is shown and the screen
                // stays open, so another university can be tapped.
                if (response.getCode() != 0) {
                    ToastUtils.showToast(mContext, response.getMessage());
                    return;
                }
                // RESULT_OK tells a caller that started this screen for a result that the check
                // passed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                DialogHelper.closeProgress();
                ToastUtils.showToast(mContext, errorMsg);
            }
        });
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setTitle("验证学校");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkUniversity(mUniversities.get(position));
            }
        });
    }

    @Override
    protected void initViews() {
        // onCreate runs this first because initActionBar needs the toolbar from this layout, and
        // loadUniversities reads mEvent and mAdapter, which are both set here.
        setContentView(R.layout.activity_university_check);
        mEvent = Utils.parse(getIntent().getStringExtra("event"), Event.class);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
        loadUniversities();
    }
}
