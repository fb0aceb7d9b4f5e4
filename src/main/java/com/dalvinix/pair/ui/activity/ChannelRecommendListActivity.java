/*
 * Hosts a recommended channels list inside a toolbar screen. It adds ChannelRecommendFragment to
 * the content container, set up for the user given by the "uid" extra, and the toolbar's back icon
 * closes the screen.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dalvinix.pair.R;
import com.dalvinix.pair.model.MomentType;
import com.dalvinix.pair.ui.fragment.ChannelRecommendFragment;

public class ChannelRecommendListActivity extends BaseActivity {

    @InjectView(R.id.actionBar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_common);
        ButterKnife.inject(this);
        initViews();
        // Unlike the other screens, the toolbar is configured here but never made the support
        // action bar.
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("推荐频道");
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added when none is restored, using MomentType.USER and the "uid" string from
        // the launching intent, which may be null.
        transaction.add(R.id.content, ChannelRecommendFragment.newInstance(MomentType.USER, getIntent().getStringExtra("uid")));
        transaction.commit();
    }
}
