/*
 * Lets the user set match filters and hands some of them back to the caller. Gender, same-city,
 * distance and age go into the filter object in AppCache; in event mode (an "event" extra is
 * present) only gender is saved and the distance and age section is hidden. The school choice and
 * the two switch values are not cached and are returned in the result Intent, where a switch value
 * of -1 means it was never touched. onCreate runs initViews, then initActionBar, then initEvents,
 * then loadUniversities; the school list fills in when the request returns, and the selected
 * school is re-checked by id.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.University;
import com.dalvinix.core.model.common.UniversityList;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.model.NearbyFilter;
import com.dalvinix.pair.request.api.EventRequest;
import com.dalvinix.pair.request.api.NearbyRequest;
import com.dalvinix.pair.ui.views.widget.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配筛选: 性别, 同城/距离, 年龄 (周末相约), 身份认证, 真实头像和学校.
 * 性别等条件存入 AppCache 的附近 (或活动) 筛选; 学校与两个开关 (-1 为未设置) 通过 result 返回给 DoMatchFragment.
 */
public class ScanFilterActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private Event mEvent;
    private NearbyFilter mFilter;
    private University mUniversity;
    /**
     * Starts as the "universityOpen" extra, or -1 when absent, and becomes 1 or 0 only when the
     * identity switch is toggled.
     */
    private int mIdentityOpen;
    /**
     * Same rule as mIdentityOpen, for the face-avatar switch and the "faceAvatarOpen" extra.
     */
    private int mFaceAvatarOpen;
    /**
     * Parallel to mAdapter: position i in the list view is the school mUniversities.get(i), which
     * onItemClick relies on.
     */
    private List<University> mUniversities = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private CheckBox mMaleView, mFemaleView;
    private SwitchButton mSameCityView, mIdentityView, mFaceAvatarView;
    private SeekBar mDistanceBar, mMinAgeBar, mMaxAgeBar;
    private TextView mDistanceText, mAgeText;
    private ListView mListView;

    /**
     * 获取附近 (或活动报名者) 的学校
     */
    private void loadUniversities() {
        RequestManager.RequestListener listener = new RequestManager.RequestListener<UniversityList>() {
            @Override
            public void onError(String message, String code, int statusCode) {
            }

            @Override
            public void onRequest() {
            }

            @Override
            public void onSuccess(UniversityList t, String message, int statusCode, Class<UniversityList> clz) {
                // The response is dropped if the page is already closing or the server code is
                // non-zero, so the list keeps its previous content.
                if (isFinishing() || t.getCode() != 0 || t.getData() == null) {
                    return;
                }
                mUniversities.clear();
                mUniversities.addAll(t.getData());
                mAdapter.clear();
                for (University university : mUniversities) {
                    mAdapter.add(university.getName());
                    if (mUniversity != null && mUniversity.getId() == university.getId()) {
                        // The name was just appended, so its row is count - 1; this restores the
                        // school passed in through the "university" extra once the list arrives.
                        mListView.setItemChecked(mAdapter.getCount() - 1, true);
                    }
                }
            }
        };
        RequestMap params = new RequestMap();
        // Event mode asks for the schools of the event's participants, keyed by source and id;
        // otherwise it asks for schools near the cached GPS position and city.
        if (mEvent != null) {
            params.put("source", mEvent.getSource());
            params.put("sourceId", mEvent.getId());
            EventRequest.getInstance().getEventUniversities(params, listener);
        } else {
            params.put("gps", AppCache.instance().getGps());
            params.put("cityCode", AppCache.instance().getCityCode());
            NearbyRequest.getInstance().getNearbyUniversities(params, listener);
        }
    }

    private void showFilter() {
        // Age bars store an offset from 16, so progress 4 and 14 show "20-30岁".
        mDistanceText.setText(mDistanceBar.getProgress() + "km");
        mAgeText.setText((16 + mMinAgeBar.getProgress()) + "-" + (16 + mMaxAgeBar.getProgress()) + "岁");
        // With same-city on, the distance bar is locked because distance is not used.
        mDistanceBar.setEnabled(!mSameCityView.isChecked());
    }

    /**
     * 保存筛选并返回
     */
    private void saveFilter() {
        // Gender is saved in both modes; the other fields are written only for the nearby filter.
        mFilter.setGender(mMaleView.isChecked(), mFemaleView.isChecked());
        if (mEvent != null) {
            AppCache.instance().setEventFilter(mFilter);
        } else {
            mFilter.setSameCity(mSameCityView.isChecked());
            // A distance of 0 is stored as 1, so a bar at 0 shows "0km" but saves 1.
            mFilter.setDistance(Math.max(1, mDistanceBar.getProgress()));
            // Progress 0..34 maps to ages 16..50.
            mFilter.setAge(16 + mMinAgeBar.getProgress(), 16 + mMaxAgeBar.getProgress());
            AppCache.instance().setNearbyFilter(mFilter);
        }
        // The school is serialized with Utils.json even when none is selected, and both switch
        // values are returned as they stand, including -1.
        Intent data = new Intent();
        data.putExtra("university", Utils.json(mUniversity));
        data.putExtra("universityOpen", mIdentityOpen);
        data.putExtra("faceAvatarOpen", mFaceAvatarOpen);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle("筛选");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        // All three bars share onProgressChanged, which only redraws the labels through
        // showFilter.
        mDistanceBar.setOnSeekBarChangeListener(this);
        mMinAgeBar.setOnSeekBarChangeListener(this);
        mMaxAgeBar.setOnSeekBarChangeListener(this);
        mSameCityView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showFilter();
            }
        });
        // One listener serves both switches and tells them apart by the view instance. It is
        // attached after initViews has set the initial checked state, so that setup keeps the -1
        // "not set" values unchanged.
        CompoundButton.OnCheckedChangeListener openListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView == mIdentityView) {
                    mIdentityOpen = isChecked ? 1 : 0;
                } else {
                    mFaceAvatarOpen = isChecked ? 1 : 0;
                }
            }
        };
        mIdentityView.setOnCheckedChangeListener(openListener);
        mFaceAvatarView.setOnCheckedChangeListener(openListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 再次点击已选的学校则取消
                if (mUniversity != null && mUniversity.getId() == mUniversities.get(position).getId()) {
                    mUniversity = null;
                    mListView.setItemChecked(position, false);
                } else {
                    // Selecting a different row replaces the choice; the single-choice ListView
                    // moves the check mark itself.
                    mUniversity = mUniversities.get(position);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.scan_filter_layout);
        // The event arrives as JSON, and its presence switches the whole screen into event mode.
        String eventData = getIntent().getStringExtra("event");
        mEvent = (eventData == null) ? null : Utils.parse(eventData, Event.class);
        // A missing "university" extra is expected to leave mUniversity null, meaning no school is
        // chosen.
        mUniversity = Utils.parse(getIntent().getStringExtra("university"), University.class);
        mIdentityOpen = getIntent().getIntExtra("universityOpen", -1);
        mFaceAvatarOpen = getIntent().getIntExtra("faceAvatarOpen", -1);
        // Event and nearby filters are stored separately in AppCache, so changing one leaves the
        // other alone.
        mFilter = (mEvent != null) ? AppCache.instance().getEventFilter() : AppCache.instance().getNearbyFilter();

        mMaleView = (CheckBox) findViewById(R.id.male);
        mFemaleView = (CheckBox) findViewById(R.id.female);
        mSameCityView = (SwitchButton) findViewById(R.id.sameCity);
        mDistanceBar = (SeekBar) findViewById(R.id.distance);
        mDistanceText = (TextView) findViewById(R.id.distanceText);
        mMinAgeBar = (SeekBar) findViewById(R.id.minAge);
        mMaxAgeBar = (SeekBar) findViewById(R.id.maxAge);
        mAgeText = (TextView) findViewById(R.id.ageText);
        mIdentityView = (SwitchButton) findViewById(R.id.identitySwitch);
        mFaceAvatarView = (SwitchButton) findViewById(R.id.faceAvatarSwitch);
        mListView = (ListView) findViewById(R.id.listView);

        mMaleView.setChecked(mFilter.hasMale());
        mFemaleView.setChecked(mFilter.hasFemale());
        mSameCityView.setChecked(mFilter.isSameCity());
        // The distance range is 0..100 km.
        mDistanceBar.setMax(100);
        mDistanceBar.setProgress(mFilter.getDistance());
        // Both age bars span 34 steps above the base age of 16.
        mMinAgeBar.setMax(34);
        mMaxAgeBar.setMax(34);
        // Stored ages are turned back into offsets, e.g. min age 20 gives progress 4.
        mMinAgeBar.setProgress(mFilter.getMinAge() - 16);
        mMaxAgeBar.setProgress(mFilter.getMaxAge() - 16);
        // 活动只按性别筛选, 未设置身份时以活动自身的设置为准
        findViewById(R.id.weekendLayout).setVisibility((mEvent == null) ? View.VISIBLE : View.GONE);
        // The identity switch starts on when it was set to 1, or when it is unset (-1) and the
        // event itself has identity turned on.
        mIdentityView.setChecked(mIdentityOpen == 1 || (mIdentityOpen == -1 && mEvent != null && mEvent.getIdentityOpen() == 1));
        mFaceAvatarView.setChecked(mFaceAvatarOpen == 1);
        // The bars were set before their listeners exist, so the labels must be drawn here once.
        showFilter();

        // The adapter starts empty; loadUniversities fills it after the request succeeds.
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first because it calls setContentView; the toolbar and the listeners
        // look up views from that layout.
        initViews();
        initActionBar();
        initEvents();
        loadUniversities();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single item is added with id Menu.NONE (0), which onOptionsItemSelected checks for.
        menu.add(Menu.NONE, Menu.NONE, 1, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "完成" saves and finishes; the back arrow finishes without saving.
        if (item.getItemId() == Menu.NONE) {
            saveFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike.
        showFilter();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
