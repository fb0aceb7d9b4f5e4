package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.ui.views.InfoItemView.QuestionView;

import java.util.ArrayList;

/**
 * 个人问答: 列出 R.string.questions 中以逗号分隔的问题, 点击一项用 EditTagInfoActivity
 * 填写回答(请求码即问题序号), 回答显示在该项下.
 */
public class QuestionListActivity extends BaseActivity {

    private LinearLayout mQuestionLayout;
    private ArrayList<QuestionView> mQuestionViews = new ArrayList<>();

    @Override
    protected void initActionBar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("我的问答");
        setSupportActionBar(actionBar);
    }

    @Override
    protected void initEvents() {
        final String[] questions = getString(R.string.questions).split(",");
        for (int i = 0; i < questions.length; i++) {
            final int index = i;
            QuestionView view = new QuestionView(mContext).question(questions[i]).answer("").build();
            view.setArrowVisibility(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", questions[index]);
                    SysApplication.startActivityForResult(mContext, EditTagInfoActivity.class, index, bundle, null);
                }
            });
            mQuestionViews.add(view);
            mQuestionLayout.addView(view);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_question_list);
        mQuestionLayout = (LinearLayout) findViewById(R.id.question_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || requestCode >= mQuestionViews.size()) {
            return;
        }
        mQuestionViews.get(requestCode).answer(data.getStringExtra("content"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initActionBar();
        initEvents();
    }
}
