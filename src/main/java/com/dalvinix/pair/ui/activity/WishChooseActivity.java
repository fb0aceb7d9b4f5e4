/*
 * Full-screen picker of weekend wishes. It first shows the wishes cached in AppCache sorted by id,
 * then refreshes them with a hot-wishes request for the cached city code. Tapping a wish opens a
 * detail screen chosen from its fields. On each resume the close icon spins into place. Back and
 * close both play the reverse spin, and only when that animation reports its end does doFinish
 * close the screen with a fade.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.common.WishList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.request.api.WishRequest;
import com.dalvinix.pair.ui.adapter.WishChooseAdapter;
import com.dalvinix.pair.ui.views.AnimationChangeListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WishChooseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView mCityView;
    private View mCloseView;
    private ListView mListView;
    private WishChooseAdapter mAdapter;
    private List<Wish> mWishes;
    /**
     * Orders wishes by numeric id, ascending, because the String ids are parsed with Long.valueOf;
     * for example "9" sorts before "10". A non-numeric id throws NumberFormatException.
     */
    private Comparator mComparator = new Comparator<Wish>() {
        @Override
        public int compare(Wish lhs, Wish rhs) {
            return Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId()));
        }
    };

    /**
     * Rotates the close view about its centre to 0 degrees over 200 ms, starting from -90 when
     * opening and 90 when closing; fillAfter keeps the final angle. Only the closing spin gets a
     * listener, which calls doFinish when the listener reports state 2.
     */
    private void rotateView(boolean isClose) {
        RotateAnimation rotateAnimation = new RotateAnimation
                (isClose ? 90.0f : -90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (isClose) {
            rotateAnimation.setAnimationListener(new AnimationChangeListener() {
                @Override
                public void onStateChange(Animation animation, int state) {
                    if (state == 2) {
                        doFinish();
                    }
                }
            });
        }
        mCloseView.startAnimation(rotateAnimation);
    }

    /**
     * On a response code of 0 the list is saved to AppCache and copied into mWishes in place,
     * because the adapter holds that same list object, and it is then re-sorted. Errors and other
     * codes leave the current list as it is.
     */
    private void updateHotWishes() {
        WishRequest.getInstance().getHotWishes("0", AppCache.instance().getCityCode(),
                new RequestManager.RequestListener<WishList>() {
                    @Override
                    public void onError(String error, String tag, int code) {
                    }

                    @Override
                    public void onRequest() {
                    }

                    @Override
                    public void onSuccess(WishList wishList, String s, int i, Class aClass) {
                        if (wishList.getCode() == 0) {
                            AppCache.instance().setWeekendWishes(wishList.getData());
                            mWishes.clear();
                            mWishes.addAll(wishList.getData());
                            Collections.sort(mWishes, mComparator);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Calls super.finish directly and sets a fade-out exit transition.
     */
    public void doFinish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.alpha_out);
    }

    @Override
    protected void initEvents() {
        mListView.setOnItemClickListener(this);
        mCloseView.setOnClickListener(this);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void initViews() {
        mCloseView = findViewById(R.id.close);
        mCityView = (TextView) findViewById(R.id.city);
        mListView = (ListView) findViewById(R.id.listView);

        // The cached list is sorted in place and handed to the adapter, so later changes to
        // mWishes show up after notifyDataSetChanged.
        mWishes = AppCache.instance().getWeekendWishes();
        Collections.sort(mWishes, mComparator);
        mAdapter = new WishChooseAdapter(mContext, mWishes);
        mListView.setAdapter(mAdapter);

        CityInfo info = AppCache.instance().getCityInfo();
        // Shows placeholder text in brackets while no city info is cached.
        mCityView.setText("(" + (info == null ? "定位中" : info.getName()) + ")");
    }

    @Override
    public void onBackPressed() {
        rotateView(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseView) {
            rotateView(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade-in is set right after super.onCreate so it applies to this screen's entry.
        overridePendingTransition(R.anim.alpha_in, R.anim.stay);
        setContentView(R.layout.wish_choose_layout);
        initViews();
        initEvents();
        updateHotWishes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Wish wish = mAdapter.getItem(position);
        Class<?> clazz;
        Bundle bundle;

        if (wish.getStable() == 1) {
            if (wish.getAlias().equals("movie") || Integer.parseInt(wish.getId()) == 2002) {
                clazz = MovieExhibitionActivity.class;
            } else if (wish.getAlias().contains("food") || Integer.parseInt(wish.getId()) == 9001) {
                clazz = CookingsExhibitionActivity.class;
            } else {
                clazz = null;
            }
            if (clazz != null) {
                Intent intent = new Intent(mContext, clazz);
                intent.putExtra("launch", getIntent().getBooleanExtra("launch", false));
                SysApplication.startActivity(mContext, intent);
            }
        } else if (wish.getStable() == 0) {
            if (wish.getLinkOpen() > 0) {
                bundle = new Bundle();
                bundle.putString("link", wish.getLink());
                bundle.putString("wish", Utils.json(wish));
                clazz = WebReadActivity.class;
            } else {
                bundle = new Bundle();
                bundle.putString("event_source", wish.getSource());
                bundle.putString("event_id", wish.getSourceId());
                bundle.putString("wish", Utils.json(wish));
                bundle.putBoolean("topic", true);
                clazz = EventInfoActivity.class;
            }
            SysApplication.startActivity(mContext, clazz, bundle);
        }
    }

    @Override
    protected void onResume() {
        // Posting the spin defers it until the close view has been laid out, and it plays on every
        // resume.
        super.onResume();
        mCloseView.post(new Runnable() {
            @Override
            public void run() {
                rotateView(false);
            }
        });
    }
}
