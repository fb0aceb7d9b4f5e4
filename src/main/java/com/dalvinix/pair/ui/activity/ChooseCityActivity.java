/*
 * An Android activity that lets the user pick a city from a letter-indexed list, with a grid of
 * hot cities and a location row in a list header, plus a search box that filters the list on every
 * keystroke. City data comes from AppCache, or is fetched once through CityRequestApi and then
 * cached. bindCity splits the data into mCityList and mHotCityList, which both inner adapters
 * read. With neither the "channel" nor the "choose" extra set, a pick is stored in AppCache, the
 * screen closes, and a MessageEvent goes on the EventBus after 500 ms. With either extra set, the
 * pick is returned as a result intent instead. onCreate must run initViews, initActionBar and
 * initEvents in that order.
 */
package com.dalvinix.pair.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.CityInfoList;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.R;
import com.dalvinix.pair.request.api.CityRequestApi;
import com.dalvinix.pair.tool.PinyinUtils;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.util.ToastUtils;
import com.dalvinix.pair.model.SortCity;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.ui.views.ActionItemBadge;
import com.dalvinix.pair.ui.views.CustomGridView;
import com.dalvinix.pair.ui.views.dialog.DialogHelper;
import com.dalvinix.pair.ui.views.dialog.DialogWrapper;
import com.dalvinix.pair.ui.views.widget.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Result extra key for the chosen city name; the nationwide row puts the literal "nationwide"
     * here instead.
     */
    public static final String CONTENT = "content";
    /**
     * Result extra key for the city code; it is "0" when the city has no code or the nationwide
     * row was tapped.
     */
    public static final String CITY_CODE = "city_code";

    private CityAdapter mCityAdapter;
    private HotCityAdapter mHotCityAdapter;
    private ListView mFriendListView;
    private SideBar mSideBar;
    private TextView mDialog;
    private EditText mSearchView;
    private LinearLayout mEmptyView;
    /**
     * Set from the "channel" extra. When true, cities with an empty code are skipped, the
     * nationwide row is shown and picks are returned as a result.
     */
    private boolean mFromChannel;
    private boolean mChoose;
    /**
     * City name from the "select" extra, used only in result mode to preselect a matching hot
     * city.
     */
    private String mSelectCity;

    private TextView mHintText;
    private View mHeadView;

    /**
     * Every bound city in insertion order. CityAdapter sorts its own copy, while the cancel path
     * of showEmptyCityDialog searches this list.
     */
    private List<SortCity> mCityList = new ArrayList<>();
    /**
     * Search hits, rebuilt from scratch on each text change; the same instance is handed to the
     * adapter.
     */
    private List<SortCity> mFilterDateList = new ArrayList<>();

    /**
     * Hot subset of the bound cities; HotCityAdapter reads this list directly rather than holding
     * a copy.
     */
    private List<CityInfo> mHotCityList = new ArrayList<>(); // 热门城市

    /**
     * Appends to the shared lists without clearing them, so calling it twice would bind each city
     * twice. A city goes into mCityList, and also into mHotCityList when its hot flag equals 1.
     * Afterwards one hot city is preselected when AppCache holds a chosen city.
     */
    private void bindCity(List<CityInfo> cities) {
        for (int i = 0; i < cities.size(); i++) {
            CityInfo cityInfo = cities.get(i);
            if (mFromChannel && ToolUtils.isEmpty(cityInfo.getCityCode()))
                continue;
            if (cityInfo.getIsHot() == 1) {
                mHotCityList.add(cityInfo);
            }
            SortCity sortCity = new SortCity(mContext, cityInfo);
            mCityList.add(sortCity);
        }
        // Must run before changeState below: it sizes the check vector to the hot list, and
        // changeState ignores indices outside that vector.
        mHotCityAdapter.notifyData();
        CityInfo cityInfoModel = AppCache.instance().getChooseCityInfo();
        if (cityInfoModel != null) {
            // No hot cities means nothing to preselect.
            if (mHotCityList.isEmpty()) return;
            List<String> hotCityListIds = new ArrayList<>();
            List<String> hotCityListNames = new ArrayList<>();
            for (int i = 0; i < mHotCityList.size(); i++) {
                hotCityListIds.add(mHotCityList.get(i).getId());
                hotCityListNames.add(mHotCityList.get(i).getName());
            }

            // In app-wide mode the stored choice is matched by id; indexOf yields -1 for a non-hot
            // city, which changeState ignores. Result modes match by the "select" name instead,
            // and lastIndexOf picks the last hot city with that name.
            if (!mFromChannel && !mChoose)
                mHotCityAdapter.changeState(hotCityListIds.indexOf(cityInfoModel.getId()));
            else
            {
                int index = hotCityListNames.lastIndexOf(mSelectCity);
                if (index != -1)
                    mHotCityAdapter.changeState(index);
            }
        }

    }

    /**
     * Hides the soft keyboard through the focused view's window token; it does nothing when no
     * view has focus.
     */
    protected void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (getCurrentFocus() == null) return;
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Filters cities from the adapter's full list by one of three rules and sets a highlight on
     * each hit. A single A-Z letter tests the pinyin head. Any other single character tests the
     * name prefix. Longer text tests prefixes of full pinyin, head or name. An empty query
     * restores the header and the full list.
     */
    private void filterData(String filterStr) {
        mFilterDateList.clear();

        if (!TextUtils.isEmpty(filterStr)) {
            // The header is hidden while filtering, so onItemClick and the side bar see no header
            // offset.
            if (mFriendListView.getHeaderViewsCount() > 0)
                mFriendListView.removeHeaderView(mHeadView);
            // The original case is kept because the Chinese-character test and the highlight use
            // it, while the comparisons use the uppercased form.
            String rawFilterStr = filterStr;
            filterStr = filterStr.toUpperCase();
            for (SortCity sortC : mCityAdapter.getSortUserList()) {
                String name = sortC.getCity().getName();
                String py = sortC.getSortPYFull();
                String head = sortC.getSortPYHead();
                // Clears the highlight left by the previous query before this one is tested.
                sortC.setHighlight("");
                // The single-character path always ends with continue, so the multi-character test
                // below never sees a one-character query.
                if (filterStr.length() == 1) {
                    if (filterStr.matches("[A-Z]")) {
                        if (head.toUpperCase().contains(filterStr)) {
                            String[] pyArray = sortC.getSortPYTagFull().split("-");
                            if (pyArray.length == 0) Logger.log(" ---  " + pyArray.length);
                            for (int i = 0; i < pyArray.length; i++) {
                                // Highlights the name character at the index of each syllable
                                // starting with the letter; later syllables overwrite earlier
                                // ones, so the last match wins. Example: query "b" with tag
                                // "bei-jing" highlights name character 0.
                                if (filterStr.toUpperCase().equals(pyArray[i].substring(0, 1).toUpperCase())) {
                                    sortC.setHighlight(name.substring(i, i + 1));
                                }
                            }
                            mFilterDateList.add(sortC);
                            // A head hit is added once and skips the name-prefix test.
                            continue;
                        }
                    }
                    // Uppercasing leaves Chinese characters unchanged, so this is a plain prefix
                    // test on the name.
                    if (PinyinUtils.isChinese(rawFilterStr) && name.toUpperCase().startsWith(rawFilterStr)) {
                        sortC.setHighlight(rawFilterStr);
                        mFilterDateList.add(sortC);
                    } else if (name.toUpperCase().startsWith(filterStr)) {
                        sortC.setHighlight(rawFilterStr);
                        mFilterDateList.add(sortC);
                    }
                    continue;
                }

                // Multi-character queries match when any of the three uppercased strings starts
                // with the query.
                if (py.toUpperCase().startsWith(filterStr) || head.toUpperCase().startsWith(filterStr)
                        || name.toUpperCase().startsWith(filterStr)) {

                    String[] pyArray = sortC.getSortPYTagFull().split("-");
                    StringBuffer highlights = new StringBuffer();
                    // For syllable i, name character i is appended when its initial equals any
                    // query character. The highlight is updated only while its length stays within
                    // the query length. Example: "BJ" against "bei-jing" appends characters 0 then
                    // 1, giving a two-character highlight.
                    for (int i = 0; i < pyArray.length; i++) {
                        for (int a = 0; a < filterStr.length(); a++) {
                            if (filterStr.substring(a, a + 1).toUpperCase().equals(pyArray[i].substring(0, 1).toUpperCase())) {
                                highlights.append(name.substring(i, i + 1));
                                break;
                            }
                        }
                        if (highlights.length() > filterStr.length()) continue;
                        sortC.setHighlight(highlights.toString());
                    }

                    if (!TextUtils.isEmpty(sortC.getHighlight())) {
                    }
                    mFilterDateList.add(sortC);
                }
            }
            // null tells the adapter there were no hits, which empties the list and sets the hint
            // text.
            mCityAdapter.notifyFilterDataSetChanged(mFilterDateList.isEmpty() ? null : mFilterDateList);
        } else {
            // Empty query: the header is re-added and the list scrolls to the top. mFilterDateList
            // is empty here, which makes the adapter restore the original list and clear
            // highlights.
            mFriendListView.addHeaderView(mHeadView);
            mFriendListView.smoothScrollToPosition(0);
            mCityAdapter.notifyFilterDataSetChanged(mFilterDateList);
        }
    }

    /**
     * Uses cached cities when present; otherwise it shows a progress dialog during the request and
     * binds only a response with code 0 and non-empty data. Any other response just closes the
     * progress dialog.
     */
    private void initCityData() {
        List<CityInfo> mCity = AppCache.instance().getCities();
        if (mCity != null && !mCity.isEmpty()) {
            bindCity(mCity);
            mCityAdapter.notifyDataSetChanged(mCityList);
        } else {
            CityRequestApi.getInstance().getCityList(new RequestManager.RequestListener<CityInfoList>() {
                @Override
                public void onError(String s, String s2, int i) {
                    DialogHelper.closeProgress();
                    ToastUtils.showToast(s);
                }

                @Override
                public void onRequest() {
                    DialogHelper.showProgress(mContext, "获取数据中...");
                }

                @Override
                public void onSuccess(CityInfoList cityInfoList, String s, int i, Class aClass) {
                    DialogHelper.closeProgress();
                    if (cityInfoList.getCode() == 0 && cityInfoList.getData() != null && !cityInfoList.getData().isEmpty()) {
                        // The fetched list is cached so later openings skip the request.
                        AppCache.instance().setCities(cityInfoList.getData());
                        bindCity(cityInfoList.getData());
                        mCityAdapter.notifyDataSetChanged(mCityList);
                    }
                }
            });
        }
    }

    /**
     * Overload of Activity.setResult used in result mode: it packs name and code into the intent,
     * then closes the screen.
     */
    private void setResult(CityInfo info) {
        Intent intent = new Intent();
        intent.putExtra(CONTENT, info.getName());
        intent.putExtra(CITY_CODE, info.getCityCode() == null ? "0" : info.getCityCode());
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    protected void initActionBar() {
        // Navigation clicks go through showEmptyCityDialog, the same path as the hardware back key
        // in onKeyDown.
        super.initActionBar();
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionBar);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyCityDialog();
            }
        });
        actionBar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        actionBar.setTitle("选择城市");

    }

    @Override
    protected void initEvents() {
        mCityAdapter = new CityAdapter(mContext);
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.inflate_head_location, null);
        mFriendListView.addHeaderView(mHeadView);

        mHotCityAdapter = new HotCityAdapter(mContext);
        CustomGridView mGridView = (CustomGridView) mHeadView.findViewById(R.id.city_grid);
        mGridView.setAdapter(mHotCityAdapter);


        // The nationwide option exists only in channel mode and always returns code "0".
        if (mFromChannel){
            LinearLayout mLocation = (LinearLayout) mHeadView.findViewById(R.id.nationwide_layout);
            LinearLayout mNationWide = (LinearLayout) mHeadView.findViewById(R.id.nationwide);
            mLocation.setVisibility(View.VISIBLE);
            mNationWide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(CONTENT, "nationwide");
                    intent.putExtra(CITY_CODE, "0");
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            });
        }

        LinearLayout layout = (LinearLayout) mHeadView.findViewById(R.id.city_layout);
        TextView textView = (TextView) mHeadView.findViewById(R.id.city_name);

        // The located city, as opposed to the city the user chose earlier.
        final CityInfo cityInfo = AppCache.instance().getCityInfo();
        CityInfo cityInfoChoose = AppCache.instance().getChooseCityInfo();

        // Without a located name the location row and its title are hidden, so the row's click
        // handler can only run with a non-null cityInfo.
        if (cityInfo == null || ToolUtils.isEmpty(cityInfo.getName())) {
            mHeadView.findViewById(R.id.title).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        } else {
            textView.setText(cityInfo.getName());
            // With no stored choice, the location row is drawn pressed as the current selection.
            if (cityInfoChoose == null) {
                layout.setPressed(true);
                layout.setBackgroundResource(R.drawable.shape_location_pressd);
            }
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App-wide mode: clearing the stored choice to null selects the located city, then
                // the screen closes and the change event is posted 500 ms later through the list
                // view's handler.
                if (!mFromChannel && !mChoose) {
                    AppCache.instance().setChooseCityInfo(null);
                    onBackPressed();
                    mFriendListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_CITY_CHANGE_CATION"));
                        }
                    }, 500);
                }else
                {
                    setResult(cityInfo);
                }
            }
        });
        mFriendListView.setAdapter(mCityAdapter);
        mFriendListView.setOnItemClickListener(this);
        mFriendListView.setEmptyView(mEmptyView);

        mSideBar.setTextView(mDialog);
        mSideBar.setTextColor(Color.parseColor("#666666"));
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mCityAdapter.getPositionForSection(s.charAt(0));
                // -1 means no displayed city starts with that letter, so the list stays where it
                // is.
                if (position != -1) {
                    int headCount = mFriendListView.getHeaderViewsCount();
                    // ListView positions count the header row. Example: the first 'C' city at
                    // adapter index 5 becomes list position 6.
                    int setIndex = (headCount > 0) ? position + 1 : position;
                    mFriendListView.setSelection(setIndex);
                }
            }
        });
        mFriendListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInput();
                // Returning false lets the list still scroll and deliver clicks after the keyboard
                // is hidden.
                return false;
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Loaded last because bindCity needs mHotCityAdapter, which was created above.
        initCityData();
    }

    @Override
    protected void initViews() {
        // Extras are read here because initEvents and bindCity branch on them.
        if (getIntent() != null) {
            mFromChannel = getIntent().getBooleanExtra("channel", false);
            mChoose = getIntent().getBooleanExtra("choose", false);
            mSelectCity = getIntent().getStringExtra("select");
        }
        setContentView(R.layout.choose_city_layout);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mFriendListView = (ListView) findViewById(R.id.user_list);
        mDialog = (TextView) findViewById(R.id.dialog);
        mSearchView = (EditText) findViewById(R.id.search_view);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mHintText = (TextView) findViewById(R.id.hint_text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit path goes through this method, so each one gets the custom exit animation.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_from_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views and extras first, then the toolbar, then adapters and data.
        initViews();
        initActionBar();
        initEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-shown badge item titled with the OK string; onOptionsItemSelected only
        // defers to super.
        new ActionItemBadge.Add()
                .act(this).menu(menu)
                .title("")
                .itemDetails(0, 1, 1).showAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .build(ActionItemBadge.BadgeStyle.LARGE
                        , getResources().getString(R.string.ok));
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes the header row when it is attached. Example: tapping position 3
        // with the header gives item 2, and tapping the header gives -1, which returns early.
        int headCount = mFriendListView.getHeaderViewsCount();
        int itemIndex = (headCount > 0) ? position - 1 : position;
        if (itemIndex < 0) return;

        // App-wide mode stores the pick and broadcasts the change event after closing; result mode
        // returns the pick to the caller.
        if (!mFromChannel && !mChoose){
            AppCache.instance().setChooseCityInfo(mCityAdapter.getItem(itemIndex).getCity());
            onBackPressed();
            mFriendListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_CITY_CHANGE_CATION"));
                }
            }, 500);
        }else {
            setResult(mCityAdapter.getItem(itemIndex).getCity());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean finish = false;
        // The back key is routed to showEmptyCityDialog instead of super, and false is returned
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showEmptyCityDialog();
        } else {
            finish = super.onKeyDown(keyCode, event);
        }
        return finish;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * When a located city exists, back simply closes. Otherwise a non-cancelable dialog asks the
     * user to pick a city by hand.
     */
    private void showEmptyCityDialog() {
        if (AppCache.instance().getCityInfo() != null) {
            onBackPressed();
            return;
        }
        new DialogWrapper(mContext)
                .title("选择城市")
                .message("当前定位失败!\n 请手动选择城市,默认城市为\"北京\"")
                .positiveText("手动选择城市")
                .negativeText(getString(R.string.cancel))
                .setCancelable(false)
                .callback(new DialogWrapper.ButtonCallback() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {
                        // Takes the first city whose name equals the default city literal. If the
                        // list is empty or has no such city, null is stored.
                        CityInfo cityInfo = null;
                        for (int a = 0; a < mCityList.size(); a++) {
                            if (mCityList.get(a).getCity().getName().equals("北京")) {
                                cityInfo = mCityList.get(a).getCity();
                                break;
                            }
                        }
                        AppCache.instance().setChooseCityInfo(cityInfo);
                        ToastUtils.showToast(mContext, "当前选中的城市为\"北京\"\"");
                        onBackPressed();
                        mFriendListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_CITY_CHANGE_CATION"));
                            }
                        }, 500);
                    }
                }).show();
    }

    /**
     * Grid adapter over mHotCityList. A parallel flag vector marks which hot city is drawn
     * pressed.
     */
    private class HotCityAdapter extends BaseAdapter{

        private Context mContext;
        private ViewHolder mViewHolder;

        /**
         * Raw Vector of Boolean flags, one per hot city, with at most one set to true after
         * changeState. notifyData keeps its size equal to the hot list.
         */
        private Vector mCheckVector = new Vector();

        public HotCityAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * An out-of-range index, including -1, is ignored. Otherwise all flags are cleared and
         * flag i is toggled, which always leaves it true. Example: changeState(2) on four entries
         * gives false, false, true, false.
         */
        public void changeState(int i) {
            if (i < mCheckVector.size() && i >= 0){
                for (int j = 0; j < mCheckVector.size(); j++) {
                    mCheckVector.setElementAt(false, j);
                }

                mCheckVector.setElementAt(!(Boolean) mCheckVector.elementAt(i), i);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mHotCityList.size();
        }

        @Override
        public CityInfo getItem(int i) {
            return mHotCityList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycled views carry their holder in the tag, so it is only created for newly
            // inflated views.
            if (view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.event_category_item_layout,null);
                mViewHolder = new ViewHolder();
                mViewHolder.name = (Button) view.findViewById(R.id.category_name);
                view.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder) view.getTag();
            }

            mViewHolder.name.setText(mHotCityList.get(position).getName());
            // The background is reset on every bind because the click handler recolors the button,
            // and the view may be recycled.
            mViewHolder.name.setBackgroundResource(R.drawable.pop_douban_category_item_bg);
            // The pressed look comes from the flag vector, not from touch state.
            if ((Boolean) mCheckVector.get(position)){
                mViewHolder.name.setPressed(true);
            }else{
                mViewHolder.name.setPressed(false);
            }

            // The listener is recreated on each bind so it captures this row's position.
            mViewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour change is applied to the clicked button itself.
                    v.setBackgroundColor(mContext.getResources().getColor(R.color.color_11));

                    // App-wide mode stores the hot city, closes, posts the event after 500 ms and
                    // marks this cell; result mode returns the city.
                    if (!mFromChannel && !mChoose){
                        onBackPressed();
                        AppCache.instance().setChooseCityInfo(getItem(position));
                        mFriendListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new MessageEvent("android.intent.action.EVENT_CITY_CHANGE_CATION"));
                            }
                        }, 500);

                        changeState(position);
                    }else{
                        setResult(getItem(position));
                    }
                }
            });
            return view;
        }

        /**
         * Rebuilds the flags as all false only when their count differs from the hot list;
         * existing flags are kept when the sizes already match.
         */
        public void notifyData() {
            if (mCheckVector.size() == 0 || mCheckVector.size() !=  mHotCityList.size()) {
                mCheckVector.clear();
                for (int i = 0; i < mHotCityList.size(); i++) {
                    mCheckVector.add(i, false);
                }
            }
            notifyDataSetChanged();
        }

        private class ViewHolder{
            private Button name;
        }
    }

    /**
     * List adapter with two lists: mOriginalUserList holds the full sorted data, while
     * mSortCityList is what is displayed (full or filtered). Sections are the character codes of
     * each city's first sort letter.
     */
    public class CityAdapter extends BaseAdapter implements SectionIndexer{

        private List<SortCity> mSortCityList = new ArrayList<>();
        private List<SortCity> mOriginalUserList = new ArrayList<>();
        private Context context;
        private ViewHolder viewHolder;

        public CityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mSortCityList.size();
        }

        @Override
        public SortCity getItem(int position) {
            return mSortCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city_list, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.letterView = (TextView) convertView.findViewById(R.id.letter);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setVisibility(View.VISIBLE);
            SortCity mContent = mSortCityList.get(position);
            // A row is the first of its section when the section lookup maps back to its own
            // position; that row shows the letter header instead of the divider.
            int section = getSectionForPosition(position);
            // 字母第一个出现的位置
            if (position == getPositionForSection(section)) {
                viewHolder.letterView.setVisibility(View.VISIBLE);
                viewHolder.letterView.setText(mContent.getSortLetters());
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.letterView.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            if (mContent.getCity() != null){
                String value = mContent.getCity().getName();
                // Colors the first case-insensitive occurrence of the highlight in the name.
                // Example: a one-character highlight found at index 0 spans 0 to 1. When it is not
                // found, the name is shown without a span.
                if (!TextUtils.isEmpty(mContent.getHighlight())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(value);
                    ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
                            getResources().getColor(R.color.recoder_del_hint_text_color));
                    int index = value.toUpperCase().indexOf(mContent.getHighlight().toUpperCase());
                    Logger.log(value + "   --   " + mContent.getHighlight() + "   " + index);

                    if (index >= 0)
                        builder.setSpan(
                                yellowSpan, index, index + mContent.getHighlight().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.nameView.setText(builder);
                } else {
                    viewHolder.nameView.setText(mContent.getCity().getName());
                }
            }
            return convertView;
        }

        /**
         * Replaces the full list with a sorted copy of the input, using SortCity's natural order,
         * and displays all of it.
         */
        public void notifyDataSetChanged(List<SortCity> obj) {
            mOriginalUserList.clear();
            mOriginalUserList.addAll(obj);
            Collections.sort(mOriginalUserList);
            mSortCityList.clear();
            mSortCityList.addAll(mOriginalUserList);
            notifyDataSetChanged();
        }

        /**
         * null means no hits: the list is emptied and the hint text is set. A non-empty list
         * replaces the display. An empty list restores the full list after clearing every
         * highlight. The displayed list is sorted in every case.
         */
        public void notifyFilterDataSetChanged(List<SortCity> obj) {
            if (obj == null) {
                mSortCityList.clear();
                mHintText.setText("没有城市");
            } else if (!obj.isEmpty()) {
                mSortCityList.clear();
                mSortCityList.addAll(obj);
            } else {
                for (SortCity sortC : ChooseCityActivity.this.mCityAdapter.getSortUserList()) {
                    sortC.setHighlight("");
                }
                mSortCityList.clear();
                mSortCityList.addAll(mOriginalUserList);
            }
            Collections.sort(mSortCityList);
            notifyDataSetChanged();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is not passed on to super.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Returns the internal full list itself, so filterData iterates it and changes the
         * highlights on its items.
         */
        public List<SortCity> getSortUserList() {
            return mOriginalUserList;
        }

        /**
         * Linear scan of the displayed list comparing each uppercased first sort letter with the
         * section code. It returns the first match, or -1 when there is none.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < mSortCityList.size(); i++) {
                String l = mSortCityList.get(i).getSortLetters();
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The first sort letter is returned as its character code, matching the codes the side
            // bar passes in.
            return mSortCityList.get(position).getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            // No section objects are supplied; positions are found through the two methods above.
            return null;
        }

        public class ViewHolder {
            TextView nameView;
            TextView letterView;
            View divider;
        }
    }
}
