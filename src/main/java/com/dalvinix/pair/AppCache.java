/*
 * Keeps the signed-in user's profile, login state, filters, city and location choices and assorted
 * app flags in Android SharedPreferences, behind a lazily created process-wide singleton. Setters
 * serialise their value, usually to JSON through Utils, and commit at once. Getters read the value
 * back with a default, most often the string "0", which stands for not set. A boolean flag on the
 * helpers picks either the per-user file, which logout wipes, or the app file, which survives it.
 * Some values are also kept in memory so repeated reads skip parsing, cached domain objects are
 * looked up through ObjectDBOperator, and a Handler debounces change notifications onto EventBus.
 */
package com.dalvinix.pair;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Event;
import com.dalvinix.core.model.common.Group;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.common.UserSetting;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Classifies;
import com.dalvinix.core.model.pair.Level;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.util.Logger;
import com.dalvinix.pair.db.ContactDBOperator;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.model.GroupFilter;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.model.MomentPublishProperty;
import com.dalvinix.pair.model.NearbyFilter;
import com.dalvinix.pair.model.UserSettings;
import com.dalvinix.pair.model.Weekends;
import com.dalvinix.pair.model.bean.wish.CookingList;
import com.dalvinix.pair.model.bean.wish.MovieList;
import com.dalvinix.pair.model.bus.MessageEvent;
import com.dalvinix.pair.tool.ToolUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton reached only through instance(), since the constructor is private; logout() drops the
 * current instance so the next call rebuilds it.
 */
public class AppCache {

    private static final String CELLPHONE_KEY = "cellphone";
    private static final String PASSWORD_KEY = "password";

    /**
     * The user JSON lives in the per-user file; reading back the "0" default means no user has
     * been saved.
     */
    private static final String USER_KEY = "user";
    private static final String MATCH_INFO = "match_info";
    /**
     * Per-user preference file, chosen when the user flag is true; logout() clears it, so every
     * value written with user=true is gone after sign-out.
     */
    private SharedPreferences mUserSharedPreferences;
    /**
     * Only touched in logout(), where it is cleared alongside the user file; nothing else in this
     * class reads or writes it.
     */
    private SharedPreferences mUserLabelPreferences;

    private static final String CONTACT_KEY = "contact_key";
    private static final String CONTACT_ON = "contact_on";

    private static final String GPS_KEY = "gps";
    private static final String CITYCODE_KEY = "cityCode";
    private static final String CITY_INFO = "city_info";
    private static final String EVENT_CITY_INFO = "event_city_info";
    private static final String CITIES = "cities";
    private static final String FIRST_LAUNCH_KEY = "first_launch";
    private static final String GROUP_FILTER = "group_filter";
    private static final String NEARBY_FILTER = "nearby_filter";
    private static final String CLASSIFIES = "classifies";
    private static final String APP_VERSION = "app_version";
    private static final String BIS_UPDATE_TIME = "bis_time";
    private static final String VERSION_CODE = "version_code";
    private static final String EVENT_FILTER = "event_filter";
    private static final String GUIDE_PROPERTY = "guide_property";
    private static final String NEW_JOIN_EVENT = "new_join_event";
    private static final String LAST_START_TIME = "last_start_time";
    private static final String IMAGE_LATLNG = "image_latlng";
    private static final String MESSAGE_ITEM_CLICK_HINT = "message_item_click_hint";

    private static final String PUBLISH_MOMENT_PROPERTY_KEY = "moment_property_key";

    private static final String UPGRADE_MARK = "upgrade_mark";
    private static final String UPGRADE_INFO = "upgrade_info";

    // 我发表的论坛的id
    private static final String PUBLISH_FORUM_ID = "publish_forum_id";
    private static final String PUBLISH_FORUM_TIME = "publish_forum_time";
    private static final String HOT_FORUM = "hot_forum";
    private static final String FORUM_STATUS = "forum_status";
    private static final String FORUM_ROLE = "forum_role";
    private static final String PUSH_SETTINGS = "push_settings";

    private static final String CONFLICT_LOGIN = "conflict_login";

    /**
     * In-memory copy of the signed-in user; profile setters mutate it and then rewrite the whole
     * JSON under USER_KEY, keeping field and file in step.
     */
    private User mCurUser = new User();
    private MatchInfo mMatchInfo;
    /**
     * App-wide preference file, used when the user flag is false; it outlives logout, so city,
     * GPS, version and first-launch values persist.
     */
    private SharedPreferences mAppSharedPreferences;
    private String mGpsString;
    private List<CityInfo> mCities;

    private List<Classifies> mClassifiesList;
    private Context mContext;
    /**
     * Values stored under CONFLICT_LOGIN; a key never written reads back as 0, which is neither of
     * these.
     */
    public static final int CONFLICT = 1;
    public static final int NORMAL = 2;
    private static AppCache mAppCache;

    private static final String WISH_MOVIE = "wish_movie";
    private static final String WISH_COOKING = "wish_cooking";

    private static final String WEEKENDS = "weekends";
    private static final String WEEKEND_WISHES = "weekend_wishes";

    /**
     * Message code for notifyCacheChanged; the handler maps only this code to an EventBus action.
     */
    public static final int WHAT_UPDATE_MESSAGE = 0;
    private SharedPreferences mWishPreferences;
    
    /**
     * Debounce window, in milliseconds, used by notifyCacheChanged.
     */
    public static final int HANDLER_DELAY_TIME = 500;

    /**
     * Weekend wishes keyed by id, loaded lazily from WEEKEND_WISHES; null means not loaded yet.
     */
    private Map<String, Wish> mWishMap;
    /**
     * Opens the four preference files in private mode and restores the current user at once, so
     * getCurUser() is usable as soon as instance() returns.
     */
    private AppCache(Context context) {
        mContext = context;
        mUserSharedPreferences = mContext.getSharedPreferences("som", Context.MODE_PRIVATE);
        mAppSharedPreferences = mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        mUserLabelPreferences = mContext.getSharedPreferences("label", Context.MODE_PRIVATE);
        mWishPreferences = mContext.getSharedPreferences("wish", Context.MODE_PRIVATE);

        initCurUser();
    }

    /**
     * Routes a string read to the user or app file; the default comes back only when the key is
     * absent.
     */
    private String getString(boolean user, String key, String defaultVal) {
        String value;
        if (user) {
            value = mUserSharedPreferences.getString(key, defaultVal);
        } else {
            value = mAppSharedPreferences.getString(key, defaultVal);
        }
        return value;
    }

    private Set<String> getStringSet(boolean user, String key, Set<String> defaultVal) {
        Set<String> value;
        if (user) {
            value = mUserSharedPreferences.getStringSet(key, defaultVal);
        } else {
            value = mAppSharedPreferences.getStringSet(key, defaultVal);
        }
        return value;
    }

    /**
     * Uses "0" as the not-saved marker; with nothing saved, for example after logout has cleared
     * the user file, a blank User is used instead.
     */
    private void initCurUser() {
        Logger.log("initCurUser");
        String cacheUser = getString(true, USER_KEY, "0");
        if (!cacheUser.equals("0")) {
            mCurUser = Utils.parse(cacheUser, User.class);
        } else {
            mCurUser = new User();
        }
    }

    /**
     * Rebuilds mWishMap from the stored JSON list; with duplicate ids the later entry wins, and a
     * missing key leaves the map empty rather than null.
     */
    private void initWish() {
        mWishMap = new HashMap<>();
        String wishStr = getString(false, WEEKEND_WISHES, null);
        if (wishStr != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Wish
            // objects rather than raw maps.
            Type type = new TypeToken<ArrayList<Wish>>() {
            }.getType();
            List<Wish> wishes = Utils.parse(wishStr, type);
            if (wishes != null) {
                for (Wish o : wishes) {
                    mWishMap.put(o.getId(), o);
                }
            }
        }
    }

    /**
     * Builds the instance on first use from the application object; after logout() nulls the
     * field, the next call creates a fresh cache that rereads the preference files.
     */
    public static AppCache instance() {
        if (mAppCache == null) {
            mAppCache = new AppCache(SysApplication.getInstance());
        }
        return mAppCache;
    }

    /**
     * A null value removes the key, so later reads fall back to their default; commit() writes
     * synchronously before returning.
     */
    private void putString(boolean user, String key, String value) {
        SharedPreferences.Editor editor;
        if (user) {
            editor = mUserSharedPreferences.edit();
        } else {
            editor = mAppSharedPreferences.edit();
        }
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * Same null-removes rule as putString, applied to string sets.
     */
    private void putStringSet(boolean user, String key, Set<String> value) {
        SharedPreferences.Editor editor;
        if (user) {
            editor = mUserSharedPreferences.edit();
        } else {
            editor = mAppSharedPreferences.edit();
        }
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putStringSet(key, value);
        }
        editor.commit();
    }

    /**
     * Adds a uid to the block list without duplicates, creating the list on first use, then
     * persists the whole user. Example: with no list, addBlock("a") gives ["a"]; calling it again
     * leaves the list unchanged but still rewrites the JSON.
     */
    public void addBlock(String buid) {
        if (mCurUser.getBlocks() == null) {
            List<String> blocks = new ArrayList<>();
            blocks.add(buid);
            mCurUser.setBlocks(blocks);
        } else if (!mCurUser.isBlock(buid)) {
            mCurUser.getBlocks().add(buid);
        }
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public String getAppVersion() {
        return getString(false, APP_VERSION, "0");
    }

    public String getBisUpdateTime() {
        return getString(true, BIS_UPDATE_TIME, "0");
    }

    public boolean getBoolean(boolean user, String key, boolean defaultValue) {
        boolean value;
        if (user) {
            value = mUserSharedPreferences.getBoolean(key, defaultValue);
        } else {
            value = mAppSharedPreferences.getBoolean(key, defaultValue);
        }
        return value;
    }

    public String getCellphone() {
        return getString(true, CELLPHONE_KEY, "0");
    }

    /**
     * Prefers the database copy and falls back to the object passed in; the event, group, moment
     * and potluck lookups below follow the same pattern.
     */
    public Channel getChannelByCache(Channel o) {
        Channel c = getChannelById(o.getChannelId());
        if (c != null) {
            return c;
        } else {
            return o;
        }
    }

    public Channel getChannelById(String id) {
        return ObjectDBOperator.getInstance().getChannel(id);
    }

    /**
     * Reads the city chosen for events; when nothing is saved, the "0" default is what gets handed
     * to Utils.parse.
     */
    public CityInfo getChooseCityInfo() {
        return Utils.parse(getString(false, EVENT_CITY_INFO, "0"), CityInfo.class);
    }

    /**
     * Parsed once and then held in mCities; setCities replaces both the memo and the stored JSON
     * together.
     */
    public List<CityInfo> getCities() {
        if (mCities == null) {
            Type type = new TypeToken<ArrayList<CityInfo>>() {
            }.getType();
            mCities = Utils.parse(getString(false, CITIES, null), type);
        }
        return mCities;
    }

    /**
     * Prefers the stored code. When ToolUtils.isEmpty rejects it, the chosen city's code is used
     * instead; any exception on that path, such as no chosen city, is printed and the stored value
     * is returned unchanged.
     */
    public String getCityCode() {
        String cityCode = getString(false, CITYCODE_KEY, "0");
        if (ToolUtils.isEmpty(cityCode)) {
            try {
                cityCode = getChooseCityInfo().getCityCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cityCode;
    }

    public CityInfo getCityInfo() {
        return Utils.parse(getString(false, CITY_INFO, "0"), CityInfo.class);
    }

    /**
     * Memoised like getCities; setClassifiesList updates memo and file together.
     */
    public List<Classifies> getClassifiesList() {
        if (mClassifiesList == null) {
            Type type = new TypeToken<ArrayList<Classifies>>() {
            }.getType();
            mClassifiesList = Utils.parse(getString(false, CLASSIFIES, null), type);
        }
        return mClassifiesList;
    }

    /**
     * Returns CONFLICT or NORMAL once set, and 0 when never set or after logout.
     */
    public int getConflict() {
        return getInt(true, CONFLICT_LOGIN);
    }

    public Set<String> getContactSet() {
        // Copies the stored set because the instance returned by getStringSet must not be
        // modified; callers may change the copy freely.
        return new HashSet<>(getStringSet(true, CONTACT_KEY, new HashSet<String>()));
    }

    /**
     * The user's chosen event city takes priority; the saved current city is used only when that
     * parse gives null.
     */
    public CityInfo getCurCityInfo() {
        CityInfo city = getChooseCityInfo();
        if (city == null) {
            city = getCityInfo();
        }
        return city;
    }

    /**
     * Returns the live object, so changes made by a caller stay in memory only until a setter or
     * saveCurUser persists them.
     */
    public User getCurUser() {
        return mCurUser;
    }

    public Event getEventByCache(Event o) {
        Event c = getEventById(o.getId(), o.getSource());
        if (c != null) {
            return c;
        } else {
            return o;
        }
    }

    public Event getEventById(String id, String source) {
        return ObjectDBOperator.getInstance().getEvent(id, source);
    }

    /**
     * With no saved filter, a fresh default NearbyFilter is returned.
     */
    public NearbyFilter getEventFilter() {
        String filterStr = getString(true, EVENT_FILTER, null);
        if (filterStr == null) {
            return new NearbyFilter();
        } else {
            return Utils.parse(filterStr, NearbyFilter.class);
        }
    }

    /**
     * Memoised on the first read; setGps updates the memo and the file together.
     */
    public String getGps() {
        if (mGpsString == null) {
            mGpsString = getString(false, GPS_KEY, "0");
        }
        return mGpsString;
    }

    public Group getGroupByCache(Group o) {
        Group c = getGroupById(o.getGroupId());
        if (c != null) {
            return c;
        } else {
            return o;
        }
    }

    public Group getGroupById(String id) {
        return ObjectDBOperator.getInstance().getGroup(id);
    }

    /**
     * Unlike the event filter, this one reads with the "0" default and lets ToolUtils.isEmpty
     * decide when to build a default GroupFilter.
     */
    public GroupFilter getGroupFilter() {
        String filterStr = getString(true, GROUP_FILTER, "0");
        if (ToolUtils.isEmpty(filterStr)) {
            return new GroupFilter();
        } else {
            return Utils.parse(filterStr, GroupFilter.class);
        }
    }

    public GuideProperty getGuideProperty() {
        return Utils.parse(getString(false, GUIDE_PROPERTY, "0"), GuideProperty.class);
    }

    public String getHotForum() {
        return getString(true, HOT_FORUM, "0");
    }

    public LatLng getImageLatLng() {
        return Utils.parse(getString(false, IMAGE_LATLNG, null), LatLng.class);
    }

    /**
     * Missing keys read as 0 in either file; getLong below does the same.
     */
    public int getInt(boolean user, String key) {
        int value = 0;
        if (user) {
            value = mUserSharedPreferences.getInt(key, 0);
        } else {
            value = mAppSharedPreferences.getInt(key, 0);
        }
        return value;
    }

    public long getLastStartTime() {
        return getLong(true, LAST_START_TIME);
    }

    public long getLong(boolean user, String key) {
        long value = 0;
        if (user) {
            value = mUserSharedPreferences.getLong(key, 0L);
        } else {
            value = mAppSharedPreferences.getLong(key, 0L);
        }
        return value;
    }

    /**
     * Never returns null: when parsing yields null, an empty MatchInfo is used, and either result
     * is memoised.
     */
    public MatchInfo getMatchInfo() {
        if (mMatchInfo == null) {
            mMatchInfo = Utils.parse(getString(true, MATCH_INFO, null), MatchInfo.class);
            if (mMatchInfo == null) {
                mMatchInfo = new MatchInfo();
            }
        }
        return mMatchInfo;
    }

    public boolean getMessageItemClickHint() {
        return getBoolean(true, MESSAGE_ITEM_CLICK_HINT, false);
    }

    public Moment getMomentByCache(Moment o) {
        Moment c = getMomentById(o.getMomentId());
        if (c != null) {
            return c;
        } else {
            return o;
        }
    }

    public Moment getMomentById(String id) {
        return ObjectDBOperator.getInstance().getMoment(id);
    }

    /**
     * When no filter is saved and a current user exists, this builds a default filter and calls
     * setGender(false, true) on it if the user's gender is "1". Otherwise it parses the saved
     * JSON.
     */
    public NearbyFilter getNearbyFilter() {
        NearbyFilter f;
        String nearbyFilter = getString(true, NEARBY_FILTER, null);
        if (nearbyFilter == null && mCurUser != null) {
            f = new NearbyFilter();
            if (mCurUser.getGender().equals("1")) {
                f.setGender(false, true);
            }
        } else {
            f = Utils.parse(nearbyFilter, NearbyFilter.class);
        }
        return f;
    }

    public String getPassword() {
        return getString(true, PASSWORD_KEY, "0");
    }

    public Potluck getPotluckByCache(Potluck o) {
        Potluck c = getPotluckById(o.getPotluckId());
        if (c != null) {
            return c;
        } else {
            return o;
        }
    }

    public Potluck getPotluckById(String id) {
        return ObjectDBOperator.getInstance().getPotluck(id);
    }

    public String getPublishForumId() {
        return getString(true, PUBLISH_FORUM_ID, "0");
    }

    /**
     * Returns null when nothing usable is stored; setPublishMomentProperty removes the key for
     * empty input, so the "0" default then reaches the isEmpty check.
     */
    public MomentPublishProperty getPublishMomentProperty() {
        String propertyString = getString(false, PUBLISH_MOMENT_PROPERTY_KEY, "0");
        if (ToolUtils.isEmpty(propertyString)) {
            return null;
        } else {
            return Utils.parse(propertyString, MomentPublishProperty.class);
        }
    }

    public String getPulbishForumTime() {
        return getString(true, PUBLISH_FORUM_TIME, "0");
    }

    public String getUpgradeInfo() {
        return getString(false, UPGRADE_INFO, "0");
    }

    public Boolean getUpgradeMark() {
        return getBoolean(false, UPGRADE_MARK, false);
    }

    /**
     * The current user is answered from memory rather than the database, so edits not yet synced
     * elsewhere are seen.
     */
    public User getUserById(String buid) {
        if (isMe(buid)) {
            return mCurUser;
        }
        return ObjectDBOperator.getInstance().getUser(buid);
    }

    /**
     * Returns a new list, so callers may modify it without touching the map; its order follows the
     * HashMap, not the order the wishes were saved in.
     */
    public List<Wish> getWeekendWishes() {
        if (mWishMap == null) {
            initWish();
        }
        return new ArrayList<>(mWishMap.values());
    }

    /**
     * Returns null when no weekends data has been saved.
     */
    public Weekends getWeekends() {
        String weekendsJson = getString(true, WEEKENDS, null);
        if (weekendsJson != null) {
            return Utils.parse(weekendsJson, Weekends.class);
        }
        return null;
    }

    public Wish getWish(String id) {
        if (mWishMap == null) {
            initWish();
        }
        return mWishMap.get(id);
    }

    /**
     * An empty CookingList stands in when nothing usable is stored; getWishMovie does the same
     * with MovieList.
     */
    public CookingList getWishCooking() {
        String wish = getString(true, WISH_COOKING, "0");
        if (ToolUtils.isEmpty(wish)) {
            return new CookingList();
        } else {
            return Utils.parse(wish, CookingList.class);
        }
    }

    public MovieList getWishMovie() {
        String wish = getString(true, WISH_MOVIE, "0");
        if (ToolUtils.isEmpty(wish)) {
            return new MovieList();
        } else {
            return Utils.parse(wish, MovieList.class);
        }
    }

    public boolean isBlock(String buid) {
        return mCurUser.isBlock(buid);
    }

    public boolean isContactOn() {
        return getBoolean(false, CONTACT_ON, false);
    }

    /**
     * Defaults to true, so a fresh install counts as a first launch until login() or
     * setFirstLaunch(false) runs.
     */
    public boolean isFirstLaunch() {
        return getBoolean(false, FIRST_LAUNCH_KEY, true);
    }

    /**
     * Needs both a password marker and a user uid other than "0". Example: after login with a
     * non-empty password the marker reads "1"; after logout the key is gone, it reads "0", and the
     * result is false without checking the uid.
     */
    public boolean isLogged() {
        return !(getPassword().equals("0") || mCurUser.getUid().equals("0"));
    }

    public boolean isMe(String buid) {
        return mCurUser.getUid().equals(buid);
    }

    /**
     * Stores the phone number first, then continues with the password-only login.
     */
    public void login(String cellphone, String password, User curUser) {
        setCellphone(cellphone);
        login(password, curUser);
    }

    /**
     * Writes the password marker and the user JSON, then clears first launch and resets the
     * conflict state to NORMAL. After this returns, isLogged() depends only on the saved user's
     * uid.
     */
    public void login(String password, User curUser) {
        setPassword(password);
        saveCurUser(curUser);
        setFirstLaunch(false);
        setConflict(AppCache.NORMAL);
    }

    /**
     * Closes the contact database instance and wipes the user and label files, leaving the app
     * file intact. Nulling the singleton makes the next instance() start with a blank user; any
     * caller still holding this object keeps the old in-memory user.
     */
    public void logout() {
        ContactDBOperator.destoryInstance();
        SharedPreferences.Editor editor = mUserSharedPreferences.edit();
        SharedPreferences.Editor labelEditor = mUserLabelPreferences.edit();

        editor.clear();
        editor.commit();

        labelEditor.clear();
        labelEditor.commit();

        mAppCache = null;
    }

    // 更新消息
    public void notifyCacheChanged(int what) {
        // Debounces: a pending message with the same code is dropped and a new one is scheduled
        // HANDLER_DELAY_TIME ms later, so bursts collapse into one post. Example: calls at 0, 200
        // and 400 ms produce a single post at about 900 ms.
        mUpdateHandler.removeMessages(what);
        mUpdateHandler.sendEmptyMessageDelayed(what, HANDLER_DELAY_TIME);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * constructs the cache; codes other than WHAT_UPDATE_MESSAGE produce no event.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String action = null;

            switch (msg.what) {
                case AppCache.WHAT_UPDATE_MESSAGE:
                    action = "android.intent.action.MESSAGE_UPDATE_ACTION";
                    break;
            }

            if (action != null) {
                // Subscribers receive the action string wrapped in a MessageEvent on the default
                // EventBus.
                EventBus.getDefault().post(new MessageEvent(action));
                Logger.log("handleMessage action = " + action);
            }
        };
    };

    /**
     * Primitive values have no null case, so unlike putString this never removes a key.
     */
    public void putBoolean(boolean user, String key, boolean value) {
        SharedPreferences.Editor editor;
        if (user) {
            editor = mUserSharedPreferences.edit();
        } else {
            editor = mAppSharedPreferences.edit();
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(boolean user, String key, int value) {
        SharedPreferences.Editor editor;
        if (user) {
            editor = mUserSharedPreferences.edit();
        } else {
            editor = mAppSharedPreferences.edit();
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(boolean user, String key, long value) {
        SharedPreferences.Editor editor;
        if (user) {
            editor = mUserSharedPreferences.edit();
        } else {
            editor = mAppSharedPreferences.edit();
        }
        editor.putLong(key, value);
        editor.commit();
    }

    public void putPublishForumId(String id) {
        putString(true, PUBLISH_FORUM_ID, id);
    }

    public void putPulbishForumTime(String time) {
        putString(true, PUBLISH_FORUM_TIME, time);
    }

    public void setForumStatus(String status) {
        putString(true, FORUM_STATUS, status);
    }

    public void setForumRole(String role) {
        putString(true, FORUM_ROLE, role);
    }

    /**
     * 发布活动时的推送设置; 没有保存过时各项为空.
     */
    public UserSettings getPushSettings() {
        // The "{}" default parses to an object rather than null, so callers always get an instance
        // even when nothing has been saved.
        return Utils.parse(getString(true, PUSH_SETTINGS, "{}"), UserSettings.class);
    }

    /**
     * Keeps the given object itself, not a copy, and persists it; later changes to that object
     * reach the file only on the next save.
     */
    public void saveCurUser(User curUser) {
        this.mCurUser = curUser;
        putString(true, USER_KEY, Utils.json(this.mCurUser));
    }

    public void setAppVersion(String appVersion) {
        putString(false, APP_VERSION, appVersion);
    }

    /**
     * Like the other profile setters, this mutates mCurUser and rewrites the whole user JSON, so
     * one field change costs a full serialise and a synchronous commit.
     */
    public void setAvatar(String avatarUrl) {
        mCurUser.setAvatar(avatarUrl);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setAvatartime(String avatartime) {
        mCurUser.setAvatartime(avatartime);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setBirthday(String birthday) {
        mCurUser.setBirthday(birthday);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setBisUpdateTime(String time) {
        putString(true, BIS_UPDATE_TIME, time);
    }

    public void setCellphone(String cellphone) {
        putString(true, CELLPHONE_KEY, cellphone);
    }

    public void setChooseCityInfo(CityInfo cityInfo) {
        putString(false, EVENT_CITY_INFO, Utils.json(cityInfo));
    }

    /** 同 getChooseCityInfo / setChooseCityInfo (都存在 event_city_info) */
    public CityInfo getEventCityInfo() {
        return getChooseCityInfo();
    }

    public void setEventCityInfo(CityInfo cityInfo) {
        setChooseCityInfo(cityInfo);
    }

    /**
     * Replaces the memo and the stored JSON together, keeping getCities consistent with the file.
     */
    public void setCities(List<CityInfo> cities) {
        mCities = cities;
        putString(false, CITIES, Utils.json(mCities));
    }

    public void setCityCode(String cityCode) {
        putString(false, CITYCODE_KEY, cityCode);
    }

    public void setCityInfo(CityInfo cityInfo) {
        putString(false, CITY_INFO, Utils.json(cityInfo));
    }

    public void setClassifiesList(List<Classifies> list) {
        mClassifiesList = list;
        putString(false, CLASSIFIES, Utils.json(mClassifiesList));
    }

    /**
     * Expects CONFLICT or NORMAL; login() writes NORMAL.
     */
    public void setConflict(int value) {
        putInt(true, CONFLICT_LOGIN, value);
    }

    public void setContactOn(boolean contactOn) {
        putBoolean(false, CONTACT_ON, contactOn);
    }

    public void setContactSet(Set<String> contactUids) {
        putStringSet(true, CONTACT_KEY, contactUids);
    }

    public void setEventFilter(NearbyFilter nearbyFilter) {
        putString(true, EVENT_FILTER, Utils.json(nearbyFilter));
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        putBoolean(false, FIRST_LAUNCH_KEY, isFirstLaunch);
    }

    public void setGender(String gender) {
        mCurUser.setGender(gender);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    /**
     * Updates memo and file together; a null value also removes the stored key through putString.
     */
    public void setGps(String gps) {
        mGpsString = gps;
        putString(false, GPS_KEY, mGpsString);
    }

    public void setGroupFilter(GroupFilter groupFilter) {
        putString(true, GROUP_FILTER, Utils.json(groupFilter));
    }

    public void setGuideProperty(GuideProperty guideProperty) {
        putString(false, GUIDE_PROPERTY, Utils.json(guideProperty));
    }

    public void setHotForum(String hotForum) {
        putString(true, HOT_FORUM, hotForum);
    }

    public void setImageLatLng(LatLng latlng) {
        putString(false, IMAGE_LATLNG, Utils.json(latlng));
    }

    public void setLastStartTime(long time) {
        putLong(true, LAST_START_TIME, time);
    }

    /**
     * A null argument stores and memoises an empty MatchInfo, keeping getMatchInfo non-null.
     */
    public void setMatchInfo(MatchInfo matchInfo) {
        mMatchInfo = matchInfo;
        if (mMatchInfo == null) {
            mMatchInfo = new MatchInfo();
        }
        putString(true, MATCH_INFO, Utils.json(mMatchInfo));
    }

    public void setMessageItemClickHint(boolean isClicked) {
        putBoolean(true, MESSAGE_ITEM_CLICK_HINT, isClicked);
    }

    public void setName(String name) {
        mCurUser.setName(name);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setNearbyFilter(NearbyFilter nearbyFilter) {
        putString(true, NEARBY_FILTER, Utils.json(nearbyFilter));
    }

    public void setPassword(String password) {
        // Only whether a password is set is read back (isLogged), so the credential itself is not kept.
        putString(true, PASSWORD_KEY, ToolUtils.isEmpty(password) ? password : "1");
    }

    public void setPhotos(List<String> photos) {
        mCurUser.setPhotos(photos);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setPublishMomentProperty(String property) {
        // Empty input becomes null, which removes the key, so getPublishMomentProperty then
        // returns null.
        putString(false, PUBLISH_MOMENT_PROPERTY_KEY, ToolUtils.isEmpty(property) ? null : property);
    }

    public void setSetting(UserSetting setting) {
        mCurUser.setSetting(setting);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setUid(String buid) {
        mCurUser.setUid(buid);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    public void setUpgradeInfo(String values) {
        putString(false, UPGRADE_INFO, values);
    }

    public void setUpgradeMark(boolean mark) {
        putBoolean(false, UPGRADE_MARK, mark);
    }

    public void setUserLevel(Level level) {
        mCurUser.setLevel(level);
        putString(true, USER_KEY, Utils.json(mCurUser));
    }

    /**
     * Rebuilds the in-memory map in place and stores the list as given. With duplicate ids, the
     * map keeps the last entry while the JSON keeps all of them until initWish reloads it.
     */
    public void setWeekendWishes(List<Wish> wishes) {
        if (mWishMap == null) {
            mWishMap = new HashMap<>();
        } else {
            mWishMap.clear();
        }

        if (wishes != null) {
            for (Wish o : wishes) {
                mWishMap.put(o.getId(), o);
            }
        }
        putString(false, WEEKEND_WISHES, Utils.json(wishes));
    }

    public void setWeekends(Weekends weekends) {
        putString(true, WEEKENDS, Utils.json(weekends));
    }

    public void setWishCooking(CookingList wishCooking) {
        putString(true, WISH_COOKING, Utils.json(wishCooking));
    }

    /**
     * Unlike setWeekendWishes, this list lives inside the user JSON in the per-user file, so
     * logout clears it.
     */
    public void setWishList(List<Wish> wishes) {
        mCurUser.setWishList(wishes);
        putString(true, USER_KEY, Utils.json(mCurUser));
        System.out.println(hashCode() + "  wishLog-set  " + wishes.size());
    }

    public void setWishMovie(MovieList wishMovie) {
        putString(true, WISH_MOVIE, Utils.json(wishMovie));
    }

    /**
     * Compares against the stored code (0 when never stored) and, on any difference, stores the
     * new code and turns first launch back on. Example: stored 11 and code 12 sets first launch; a
     * second call with 12 does nothing.
     */
    public void updateVersionCode(int code) {
        int oldCode = getInt(false, VERSION_CODE);
        if (oldCode != code) {
            putInt(false, VERSION_CODE, code);
            setFirstLaunch(true);
        }
    }

}
