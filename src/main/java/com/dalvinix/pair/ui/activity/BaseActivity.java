/*
 * Shared base for the app's screens. onCreate fills the context, application and screen-metric
 * fields and registers the activity with SysApplication; onDestroy cancels tracked tasks and
 * unregisters it. onResume and onPause keep isVisible and the two analytics SDKs in step with the
 * foreground state. Subclasses rely on these fields, so they must call super.onCreate before using
 * mContext or mScreenWidth.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.dalvinix.pair.SysApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类: 记录界面栈、屏幕信息、可见状态, 以及随界面一起结束的异步任务.
 * 子类在 onCreate 中自己 setContentView 并调用 initViews/initEvents/initActionBar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Both mContext and context point to this same activity, so either name works in subclasses.
     */
    protected Context context;
    protected SysApplication mApplication;
    protected int mScreenWidth;
    protected float mDensity;
    protected boolean isVisible;

    /**
     * Holds tasks started through putAsyncTask, kept only so that onDestroy can cancel them.
     */
    private List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = context = this;
        mApplication = SysApplication.getInstance();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mDensity = getResources().getDisplayMetrics().density;
        mApplication.addActivity(this);
    }

    protected abstract void initViews();

    protected void initEvents() {
    }

    protected void initActionBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt a task that is still running, and the list is cleared before
        // the activity unregisters so no task references outlive it.
        for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
            task.cancel(true);
        }
        mAsyncTasks.clear();
        mApplication.removeActivity(this);
        super.onDestroy();
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 执行一个异步任务, 界面销毁时取消.
     */
    protected void putAsyncTask(AsyncTask<Void, Void, Boolean> task) {
        // execute() returns the task itself, so the started task is what gets stored; a task that
        // has already been executed throws here.
        mAsyncTasks.add(task.execute());
    }

    /**
     * 检查应用升级: 打开应用市场的下载页.
     */
    protected void checkAppUpgrade() {
        // Starting the view intent fails when no app can handle it, and the exception is only
        // printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvinix.pair"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
