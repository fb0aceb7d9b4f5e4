/*
 * Hosts a UserInfoFragment in content_layout and passes it the "user" and "uid" intent extras as
 * fragment arguments. The toolbar only provides back navigation and is exposed through getToolbar.
 */
package com.dalvinix.pair.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvinix.pair.R;
import com.dalvinix.pair.ui.fragment.BaseFragment;
import com.dalvinix.pair.ui.fragment.UserInfoFragment;

/**
 * 用户详细
 */
public class UserInfoActivity extends BaseActivity {

	private Toolbar mToolbar;

	public Toolbar getToolbar() {
		return mToolbar;
	}

	@Override
	protected void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.actionBar);

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	}

	@Override
	protected void initEvents() {
		try {
			// If the fragment manager already holds a fragment in this container, as it does after
			// the activity is recreated, no second one is added.
			if (getSupportFragmentManager().findFragmentById(R.id.content_layout) != null)
				return;
			BaseFragment fragment = new UserInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("user", getIntent().getStringExtra("user"));
			bundle.putString("uid", getIntent().getStringExtra("uid"));
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// A fragment created just above has not been added yet, so the add-and-commit branch
			// is the one taken.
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
		// onCreate runs this before initActionBar, which looks up the toolbar in this layout.
		setContentView(R.layout.activity_user_info);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initActionBar();
		initEvents();
	}

}
