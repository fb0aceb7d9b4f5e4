/*
 * Hosts a potluck list fragment for the uid in the intent, with a title that says whether the list
 * is the logged-in user's own or someone else's. onCreate sets the layout first, then the toolbar,
 * then the fragment.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.fragment.PotluckListFragment;

public class SelfPotluckActivity extends BaseActivity {

    private Toolbar mToolbar;
    private String mUid;

    @Override
    protected void initActionBar() {
        mToolbar = (Toolbar)findViewById(R.id.actionBar);
        // The title depends on whether the intent's uid matches the logged-in user's uid.
        mToolbar.setTitle(AppCache.instance().getCurUser().getUid().equals(mUid) ? "我的Potluck" : "Ta的Potluck");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = getIntent().getStringExtra("uid");
        // initViews runs first because the toolbar lookup needs the content view.
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    protected void initEvents() {
        try {
            // After a recreation the fragment manager has already restored the fragment into
            // content_layout, so it is reused with its type set again instead of a second one
            // being added.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content_layout);
            if (restored instanceof PotluckListFragment) {
                ((PotluckListFragment) restored).setPotluckType(PotluckListFragment.Type.self_list);
                return;
            }
            PotluckListFragment fragment = PotluckListFragment.newInstance(getIntent().getStringExtra("uid"));
            fragment.setPotluckType(PotluckListFragment.Type.self_list);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                fragment.onResume();
            } else {
                transaction.add(R.id.content_layout, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_info);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
