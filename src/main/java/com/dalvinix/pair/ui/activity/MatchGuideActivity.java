/*
 * Shows a four-page guide before matching, with a dot indicator that follows the page and hides on
 * the last one. The four page views are declared inside the ViewPager layout; they are detached,
 * then served back by a fixed adapter. The start button marks the guide done, turns contact access
 * on in the cache, and finishes with RESULT_OK. Back does nothing, and opening and closing use
 * fade transitions.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.ui.views.ViewPageIndicator;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

public class MatchGuideActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ViewPager mViewPager;
    private ViewPageIndicator mIndicator;
    private SwitchButton mContactSwitch;
    private Button mStartMatchButton;
    private TextView mRightWish;

    /**
     * Holds the page views found in the layout; the adapter adds and removes these same instances
     * instead of inflating new ones.
     */
    private View[] mPages = new View[4];

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

    @Override
    protected void initEvents() {
        mViewPager.setOnPageChangeListener(this);
        mStartMatchButton.setOnClickListener(this);
        mContactSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIndicator = (ViewPageIndicator) findViewById(R.id.indicator);
        // Four dots with the first selected, matching the four pages.
        mIndicator.setPageCount(4, 0, R.drawable.window_dot_indicator);
        mContactSwitch = (SwitchButton) findViewById(R.id.contactSwitch);
        mStartMatchButton = (Button) findViewById(R.id.startMatch);
        mRightWish = (TextView) findViewById(R.id.rightWish);

        Intent intent = getIntent();
        String verb = intent.getStringExtra("wishVerb");
        mRightWish.setText("向右滑动，表示你想让Ta来陪你" + verb);

        mPages[0] = findViewById(R.id.page1);
        mPages[1] = findViewById(R.id.page2);
        mPages[2] = findViewById(R.id.page3);
        mPages[3] = findViewById(R.id.page4);

        // The pages start as children of the pager in the layout. They are detached first so
        // instantiateItem can add them back without the view already having a parent.
        mViewPager.removeView(mPages[0]);
        mViewPager.removeView(mPages[1]);
        mViewPager.removeView(mPages[2]);
        mViewPager.removeView(mPages[3]);

        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(mPages[position]);
            }

            // Adds the prebuilt view for the position and returns that view as the page key, which
            // isViewFromObject matches by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages[position]);
                return mPages[position];
            }
        });
    }

    /**
     * Empty override: Back does not close the guide.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isCheck) {
        if (button == mContactSwitch) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStartMatchButton) {
            // Marks the guide as seen and enables contact access, which MainActivity's contact
            // setup reads on its next resume.
            GuideProperty.setMatchGuide(true);
            AppCache.instance().setContactOn(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * initEvents attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
        setContentView(R.layout.match_guide_layout);
        initViews();
        initEvents();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Index 3 is the last of the four pages, where the indicator is hidden.
     */
    @Override
    public void onPageSelected(int selected) {
        mIndicator.setPageSelected(selected);
        mIndicator
                .setVisibility(selected == 3 ? View.INVISIBLE : View.VISIBLE);
    }

}
