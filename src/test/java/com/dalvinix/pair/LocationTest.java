/*
 * Checks how the app handles the phone's position: the first fix and later fixes sent to the
 * server, choosing a city when there is no fix, sorting and labelling by distance, and places
 * chosen for channels, potlucks, chat messages and photo labels. Each test runs against a new
 * ApiServer with one registered, logged-in user; the phone's fix comes from four pair.location
 * system properties that tearDown clears. The user's server record, read through myRecord and
 * mine, shows what the app has sent, and several tests wait for its gps before going on. Results
 * between screens pass through returnResult, and toolbar actions run through menu.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.assertOnScreen;
import static com.dalvinix.pair.TestApp.next;
import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.android.http.RequestMap;
import com.baidu.mapapi.model.LatLng;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.ui.activity.AChatActivity;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.ImageAccessoryActivity;
import com.dalvinix.pair.ui.activity.ImageLocationActivity;
import com.dalvinix.pair.ui.activity.LabelMomentActivity;
import com.dalvinix.pair.ui.activity.LocationChooseActivity;
import com.dalvinix.pair.ui.activity.LocationDisplayActivity;
import com.dalvinix.pair.ui.activity.ChannelInfoActivity;
import com.dalvinix.pair.ui.activity.ChannelLocationChooseActivity;
import com.dalvinix.pair.ui.activity.PotluckActivity;
import com.dalvinix.pair.ui.activity.PotluckLocationChooseActivity;
import com.dalvinix.pair.ui.activity.PotluckPublishActivity;
import com.dalvinix.pair.ui.activity.PotluckSettingActivity;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.MomentPublishActivity;
import com.dalvinix.pair.ui.fragment.MomentListFragment;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Location: where the user is (found at start and kept), places chosen and shown, distances. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * A new server per test, stopped in tearDown.
     */
    private ApiServer server;
    /**
     * The user registered and logged in by setUp; its uid finds its record among the server's
     * users and is sent as mid in direct server calls.
     */
    private JsonObject me;

    @Before
    public void setUp() throws IOException {
        server = new ApiServer().start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.freshPhone();
        me = TestApp.user(server, "13800000001", "secret1", "alice");
        TestApp.loggedIn(me, "secret1");
        TestApp.scoreCheckedToday();
    }

    @After
    public void tearDown() {
        server.stop();
        // All four properties are cleared so a fix set by one test cannot reach the next test,
        // which may depend on there being none.
        for (String key : new String[]{"lat", "lng", "city", "citycode"}) System.clearProperty("pair.location." + key);
    }

    /** Where the phone is (what its location service reports, GCJ-02). */
    private static void at(double lat, double lng, String city, String cityCode) {
        // Each value is stored as a string; calling at again moves the phone, as the test that
        // goes to Shanghai does.
        System.setProperty("pair.location.lat", String.valueOf(lat));
        System.setProperty("pair.location.lng", String.valueOf(lng));
        System.setProperty("pair.location.city", city);
        System.setProperty("pair.location.citycode", cityCode);
    }

    private static void inBeijing() {
        at(39.9087, 116.3975, "北京市", "010");
    }

    private JsonObject myRecord() {
        // Compares the uid JSON elements themselves; null when the server holds no such user.
        for (JsonObject u : server.records("user")) if (u.get("uid").equals(me.get("uid"))) return u;
        return null;
    }

    private String mine(String key) {
        JsonObject u = myRecord();
        // Null for a missing record or key, so tests can poll until the app has sent a field such
        // as gps or cityCode.
        return u != null && u.has(key) ? u.get(key).getAsString() : null;
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    private static void clickTab(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tags are compared as Integer objects; only the tab tagged with index is clicked.
            if (Integer.valueOf(index).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
    }

    private static AlertDialog dialog() {
        // Waits up to 15 seconds for the latest dialog to be a support AlertDialog that is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Looks the view up from the window's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the screen's text view shows the text. */
    private static void shows(Activity activity, int id, String expected) {
        try {
            // Polling alone would hide the last value on timeout; asserting again turns the
            // timeout into a message with the expected and actual text.
            waitFor(() -> expected.equals(text(activity, id)), 15000);
        } catch (AssertionError e) {
            assertEquals(expected, text(activity, id));
        }
    }

    @Test
    public void theLocationIsFoundAtStartAndKeptAndTheCityFollowsIt() {
        // The only potluck is in Shanghai (021), so Beijing's count starts at 0 and Shanghai's is
        // 1.
        server.answer("Potluck/publish", params("mid", uid(me), "title", "外滩野餐", "cityCode", "021"));
        inBeijing();
        MainActivity main = (MainActivity) TestApp.start();
        // The first fix reaches the server as the user's cityCode.
        waitFor(() -> "010".equals(mine("cityCode")), 15000);
        // The gps sent is the same string the app caches.
        assertEquals(AppCache.instance().getGps(), mine("gps"));
        // Split into longitude at index 0 and latitude at index 1.
        String[] gps = mine("gps").split(",");
        // kept in Baidu coordinates, longitude first: a little east and north of the phone's fix
        assertTrue(Double.parseDouble(gps[0]) > 116.3975 && Double.parseDouble(gps[0]) < 116.42);
        assertTrue(Double.parseDouble(gps[1]) > 39.9087 && Double.parseDouble(gps[1]) < 39.92);
        assertEquals("北京市", AppCache.instance().getCurCityInfo().getName());
        clickTab(main, 1);
        TextView potlucks = (TextView) main.findViewById(R.id.potluckTextView);
        // No potluck in Beijing, so the count is 0.
        waitFor(() -> "Potluck聚会 · 0个".equals(potlucks.getText().toString()), 15000);

        // the user goes to Shanghai: the next fix updates the city, and the friends tab offers to follow it
        at(31.2304, 121.4737, "上海市", "021");
        // Advances the main looper's clock five minutes, running tasks scheduled within it, so
        // that fix is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> "021".equals(mine("cityCode")), 15000);
        AlertDialog ask = dialog();
        assertEquals("当前定位城市是上海市，是否切换？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Accepting the switch reloads the tab for Shanghai.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Potluck聚会 · 1个".equals(potlucks.getText().toString()), 15000);
    }

    @Test
    public void withNoLocationTheUserChoosesACityAndNothingIsSent() {
        // No at() call, so there is no fix: the main screen opens city choice straight away.
        Activity first = TestApp.start();
        assertTrue(first instanceof MainActivity);
        ChooseCityActivity choose = next(first);
        assertTrue(choose.getIntent().getBooleanExtra("choose", true));
        // Nothing was sent as gps and no city is cached.
        assertNull(mine("gps"));
        assertNull(AppCache.instance().getCityInfo());
    }

    /** The moment list of a channel's screen, once it shows the given number of rows. */
    private static ListView moments(ChannelActivity channel, int rows) {
        // One-element array so the lambda can store the fragment it finds; the last matching
        // fragment with a view wins.
        MomentListFragment[] found = new MomentListFragment[1];
        waitFor(() -> {
            for (Fragment f : channel.getSupportFragmentManager().getFragments()) {
                if (f instanceof MomentListFragment && f.getView() != null) found[0] = (MomentListFragment) f;
            }
            return found[0] != null;
        }, 15000);
        ListView list = (ListView) found[0].getView().findViewById(R.id.id_stickynavlayout_listview);
        // Counts data rows only, removing headers and footers, and waits for exactly rows of them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows, 15000);
        return list;
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no convertView, so it shows current data
        // whether or not the row is on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** A channel that the user runs (a level-2 user may create one). */
    private String channel(String subject) {
        // The score is written into the server's record directly, before the create request.
        myRecord().add("level", Utils.parse("{score:10}", JsonObject.class));
        // Returns the new channel's id from the first element of the answer's data array.
        return server.answer("Channel/creatchannel", params("mid", uid(me), "subject", subject))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("channelId").getAsString();
    }

    private String moment(String channelId, String text, String gps) {
        // gps is a 'longitude,latitude' string; returns the new moment's id.
        return server.answer("Moment/publish", params("mid", uid(me), "channelId", channelId, "text", text, "gps", gps,
                "images", "[{pic:'m.jpg'}]")).getAsJsonArray("data").get(0).getAsJsonObject().get("momentId").getAsString();
    }

    @Test
    public void aChannelsMomentsAreSortedByTheirDistanceFromTheUser() {
        inBeijing();
        MainActivity main = (MainActivity) TestApp.start();
        // Waits for the first fix to reach the server, then reads it back as longitude, latitude.
        waitFor(() -> mine("gps") != null, 15000);
        String[] here = mine("gps").split(",");
        double lng = Double.parseDouble(here[0]), lat = Double.parseDouble(here[1]);
        String food = channel("美食");
        // 0.001° of latitude north is about 111 m at about 111 km per degree.
        moment(food, "楼下的面馆", lng + "," + (lat + 0.001));
        // 0.1° north is about 11.1 km.
        moment(food, "城外的农家菜", lng + "," + (lat + 0.1));
        ChannelActivity channel = TestApp.open(new Intent(main, ChannelActivity.class).putExtra("channelId", food));
        ListView list = moments(channel, 2);
        // Before distance sorting, the far moment comes first.
        assertEquals("城外的农家菜", text(row(list, 0), R.id.subject));
        // the filters get their listeners once the channel has loaded
        waitFor(() -> channel.getChannel() != null, 15000);
        // Filter 3 sorts by distance from the user, nearest first.
        channel.findViewById(R.id.filter3).performClick();
        waitFor(() -> "楼下的面馆".equals(text(row(list, 0), R.id.subject)), 15000);
        // Distances show in metres under a kilometre, 111m, and in kilometres with one decimal
        // above, 11.1km.
        assertEquals("111m", text(row(list, 0), R.id.distance_text));
        assertEquals("11.1km", text(row(list, 1), R.id.distance_text));
    }

    @Test
    public void withNoLocationMomentsAreNotSortedByDistance() {
        // A chosen city but no fix.
        AppCache.instance().setChooseCityInfo(Utils.parse("{name:'北京',cityCode:'010'}",
                CityInfo.class));
        String food = channel("美食");
        // The moment has a position, so only the missing fix keeps distances away.
        moment(food, "楼下的面馆", "116.41,39.92");
        MainActivity main = (MainActivity) TestApp.start();
        ChannelActivity channel = TestApp.open(new Intent(main, ChannelActivity.class).putExtra("channelId", food));
        ListView list = moments(channel, 1);
        waitFor(() -> channel.getChannel() != null, 15000);
        channel.findViewById(R.id.filter3).performClick();
        // Without a fix, distance sorting is refused with a toast.
        assertEquals("系统没能得到您当前的位置，无法使用距离排序（请检查系统相关设置）", ShadowToast.getTextOfLatestToast());
        // The filter is left unselected and the row hides its distance.
        assertFalse(channel.findViewById(R.id.filter3).isSelected());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.distanceLayout).getVisibility());
    }

    private JsonObject channelRecord(String channelId) {
        // Finds the channel record by id; null if the server has none.
        for (JsonObject c : server.records("channel")) if (c.get("channelId").getAsString().equals(channelId)) return c;
        return null;
    }

    /** Two "longitude,latitude" points a few metres apart at most (the pin is the map view's centre pixel). */
    private static void assertNear(String expected, String actual) {
        String[] a = expected.split(","), b = actual.split(",");
        // 5e-5° is about 5.6 m of latitude at 111 km per degree, checked on each axis.
        assertEquals(Double.parseDouble(a[0]), Double.parseDouble(b[0]), 5e-5);
        assertEquals(Double.parseDouble(a[1]), Double.parseDouble(b[1]), 5e-5);
    }

    private static void returnResult(Activity caller, Activity callee) {
        // The callee must have been started for a result by the caller; its result code and intent
        // go to the caller's onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void aPlaceChosenForAChannelIsKeptAndShown() {
        inBeijing();
        String food = channel("美食");
        // gpsSetting is set on the channel's record directly so the info screen offers a place.
        channelRecord(food).addProperty("gpsSetting", true);
        MainActivity main = (MainActivity) TestApp.start();
        waitFor(() -> mine("gps") != null, 15000);
        ChannelInfoActivity info = TestApp.open(new Intent(main, ChannelInfoActivity.class).putExtra("channelId", food));
        View unset = info.findViewById(R.id.gpsUnsetLayout);
        // the layout shows it before the channel is loaded (when a click does nothing): wait for the loaded channel
        waitFor(() -> unset.getVisibility() == View.VISIBLE && info.findViewById(R.id.gpsSetLayout).getVisibility() == View.GONE, 15000);
        unset.performClick();
        ChannelLocationChooseActivity choose = next(info);
        // centred on the user; the place under the pin is looked up (only the city is known there)
        shows(choose, R.id.addressView, "北京");
        shows(choose, R.id.cityView, "北京市");
        // Choosing the place under the pin finishes the chooser with it as the result.
        choose.findViewById(R.id.chooseView).performClick();
        returnResult(info, choose);
        // The channel's place reaches the server after the result returns, so its record is polled
        // for gps.
        waitFor(() -> channelRecord(food).has("gps"), 15000);
        // The pin sits on the user's fix, so the channel's gps lies within about 5 m of the
        // user's.
        assertNear(mine("gps"), channelRecord(food).get("gps").getAsString());
        assertEquals("北京", channelRecord(food).get("address").getAsString());
        // The info screen then shows the chosen address.
        shows(info, R.id.gpsTextView, "主题区域：北京附近");
    }

    @Test
    public void aPotluckPlaceIsChosenWhereTheFirstFixComesOnlyThen() {
        // no location at the start: the user chose Shanghai
        AppCache.instance().setChooseCityInfo(Utils.parse("{name:'上海',cityCode:'021'}",
                CityInfo.class));
        // Starts without a fix; the chosen city is Shanghai (021).
        MainActivity main = (MainActivity) TestApp.start();
        clickTab(main, 1);
        main.findViewById(R.id.potluckImageView).performClick();
        PotluckActivity potlucks = next(main);
        shadowOf(potlucks).clickMenuItem(1);
        PotluckPublishActivity publish = next(potlucks);
        publish.findViewById(R.id.more_info).performClick();
        PotluckSettingActivity setting = next(publish);
        // now the phone finds where it is (Beijing), while the place is being chosen
        inBeijing();
        // The fix is set only now, and the chooser opened next uses it rather than the chosen
        // city.
        setting.findViewById(R.id.locationLayout).performClick();
        PotluckLocationChooseActivity choose = next(setting);
        shows(choose, R.id.cityView, "北京市");
        shows(choose, R.id.addressView, "北京");
        choose.findViewById(R.id.chooseView).performClick();
        // The chooser finishes asynchronously, so its result is taken only once it is finishing.
        waitFor(choose::isFinishing, 15000);
        returnResult(setting, choose);
        assertEquals("北京", text(setting, R.id.locationView));
        // Menu item 1 on the settings screen confirms them and returns to the publishing screen.
        shadowOf(setting).clickMenuItem(1);
        returnResult(publish, setting);
        // the publishing screen keeps the place: its settings open with it
        publish.findViewById(R.id.more_info).performClick();
        PotluckSettingActivity again = next(publish);
        assertEquals("北京", text(again, R.id.locationView));
        // The settings carry a RequestMap extra with a gps near the cached fix and Beijing's code
        // 010, not the Shanghai city chosen at start.
        RequestMap map = again.getIntent().getParcelableExtra("map");
        assertNear(AppCache.instance().getGps(), map.get("gps"));
        assertEquals("010", map.get("cityCode"));
    }

    /** Picks the entry with this label on the chat screen's plus panel. */
    private static void plus(AChatActivity chat, int label) {
        // Opens the plus panel and waits until its grid has laid out entries.
        chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
        GridView grid = (GridView) chat.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 15000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Matches the entry by its shown text against the label's string.
            if (chat.getString(label).equals(text(grid.getChildAt(i), R.id.plug_text_item))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // No entry with that label fails the test.
        throw new AssertionError("no " + chat.getString(label));
    }

    private ChatActivity chatWithBob(MainActivity main) {
        // Registers a second user and opens a chat whose from extra is that user as ChatUser JSON.
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "bob");
        return TestApp.open(new Intent(main, ChatActivity.class).putExtra("from",
                Utils.json(new ChatUser(Utils.parse(bob.toString(), User.class)))));
    }

    /**
     * Runs on a 360x640 dp xhdpi screen, giving views real sizes for the on-screen checks.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPlaceIsSentInChatAndShownOnTheMap() {
        inBeijing();
        MainActivity main = (MainActivity) TestApp.start();
        waitFor(() -> mine("gps") != null, 15000);
        // The chat opens only after the fix has reached the server.
        ChatActivity chat = chatWithBob(main);
        plus(chat, R.string.plus_location);
        LocationChooseActivity choose = next(chat);
        shows(choose, R.id.addressView, "北京");
        choose.findViewById(R.id.chooseView).performClick();
        returnResult(chat, choose);

        RecyclerView rows = (RecyclerView) chat.findViewById(R.id.chat_list);
        View[] bubble = new View[1];
        // Scans the chat rows for a map message showing the chosen address; the last match is
        // kept.
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView place = (TextView) rows.getChildAt(i).findViewById(R.id.message_map_text);
                if (place != null && "北京".equals(place.getText().toString())) bubble[0] = rows.getChildAt(i);
            }
            return bubble[0] != null;
        }, 15000);
        // Tapping the bubble opens the map screen for that place.
        bubble[0].findViewById(R.id.content_layout).performClick();
        LocationDisplayActivity map = next(chat);
        assertEquals("北京", text(map, R.id.infoView));
        MapView view = (MapView) map.findViewById(R.id.mapView);
        assertOnScreen(view);
        assertOnScreen(map.findViewById(R.id.infoView));
        assertOnScreen(map.findViewById(R.id.direction));
        // The map's centre is set asynchronously, so it is polled before being read.
        waitFor(() -> view.getMap().getMapStatus().target != null, 15000);
        LatLng shown = view.getMap().getMapStatus().target;
        // The map is centred within about 5 m of the user's fix.
        assertNear(mine("gps"), shown.longitude + "," + shown.latitude);
    }

    @Test
    public void withNoLocationNoPlaceIsSentInChatAndNoDistanceIsShown() {
        AppCache.instance().setChooseCityInfo(Utils.parse("{name:'北京',cityCode:'010'}",
                CityInfo.class));
        MainActivity main = (MainActivity) TestApp.start();
        ChatActivity chat = chatWithBob(main);
        plus(chat, R.string.plus_location);
        LocationChooseActivity choose = next(chat);
        // With no fix, choosing shows the failure toast and the chooser stays open.
        choose.findViewById(R.id.chooseView).performClick();
        assertEquals(choose.getString(R.string.get_location_info_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        // nor how far away a place is
        LabelMomentActivity label = TestApp.open(new Intent(main, LabelMomentActivity.class).putExtra("tag", PLACE));
        // Without a fix the distance shows as unknown, while the address still shows.
        assertEquals("未知", text(label, R.id.distance));
        assertEquals("东城区东直门内大街", text(label, R.id.address));
    }

    /** A place label of a moment (AMap coordinates, 2 km north of the phone in Beijing). */
    private static final String PLACE = "{tag:'簋街小龙虾',tagId:'7',type:'place',address:'东城区东直门内大街',gps:'116.3975,39.9267'}";

    /**
     * Same fixed screen size as the chat map test, for the on-screen check on the map's name.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPlaceLabelShowsHowFarAwayItIsAndOpensTheMap() {
        inBeijing();
        MainActivity main = (MainActivity) TestApp.start();
        waitFor(() -> mine("gps") != null, 15000);
        LabelMomentActivity label = TestApp.open(new Intent(main, LabelMomentActivity.class).putExtra("tag", PLACE));
        // The place is 39.9267 − 39.9087 = 0.018° north, about 2.0 km, shown as 2公里.
        assertEquals("2公里", text(label, R.id.distance));
        // The location entry opens the map screen with the label's name and address.
        label.findViewById(R.id.location).performClick();
        LocationDisplayActivity map = next(label);
        assertEquals("簋街小龙虾", text(map, R.id.nameView));
        assertOnScreen(map.findViewById(R.id.nameView));
        assertEquals("东城区东直门内大街", text(map, R.id.infoView));
    }

    /** A tap (down, up) at x, y of the view. */
    private static void tap(View view, float x, float y) {
        // Both events carry the same down time, with the up 50 ms later.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs what the tap posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlaceIsChosenForAMomentsPhotoFromThePlacesTheAppKnows() throws IOException {
        inBeijing();
        // a channel that marks a place near the user (Baidu coordinates)
        String crayfish = channel("簋街小龙虾");
        // The channel marks an address and a position near the user, in city 010.
        server.answer("Channel/editchannel", params("mid", uid(me), "channelId", crayfish, "cityCode", "010",
                "address", "东直门内大街", "gps", "116.4167,39.9449"));
        MainActivity main = (MainActivity) TestApp.start();
        waitFor(() -> mine("gps") != null, 15000);
        ChannelActivity channel = TestApp.open(new Intent(main, ChannelActivity.class).putExtra("channelId", crayfish));
        // opened by id, the channel comes with the server's answer; a photo picked before it goes to no channel
        waitFor(() -> channel.getChannel() != null, 15000);
        // publish_moment asks for a photo through a picker that the test answers itself.
        channel.findViewById(R.id.publish_moment).performClick();
        // The picker is not run: a 600x400 JPEG written to the cache stands as the chosen photo.
        File photo = new File(channel.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Takes the request that publish_moment made, and answers it with the photo's path under
        // select_result.
        Intent picker = shadowOf(channel).getNextStartedActivityForResult().intent;
        shadowOf(channel).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ImageAccessoryActivity accessory = next(channel);
        LabelControllView image = (LabelControllView) accessory.findViewById(R.id.controllView);
        // Taps the middle of the image before choosing a place; the place label is counted on this
        // view afterwards.
        tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        accessory.findViewById(R.id.locationView).performClick();
        ImageLocationActivity places = next(accessory);
        shows(places, R.id.cityView, "北京市");
        ListView list = (ListView) places.findViewById(R.id.listView);
        // Exactly one row after the headers: the channel that marks a place near the user.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1, 15000);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("簋街小龙虾", text(row, R.id.nosearchNameView));
        row.findViewById(R.id.nosearchContentLayout).performClick();
        returnResult(accessory, places);
        // Returning the chosen row adds one place label to the image.
        assertEquals(1, image.getLabelCount("place"));

        // published with the photo, the place is kept with its position (AMap coordinates)
        menu(accessory, R.id.action_finish);
        // The finish action opens the publishing screen, whose publish action sends the moment.
        MomentPublishActivity publish = next(accessory);
        menu(publish, R.id.action_publish);
        // The screen opened after publishing is not used; the result is checked on the server.
        next(publish);
        // the stand-in files the moment first and adds its trades last
        waitFor(() -> !server.records("moment").isEmpty() && server.records("moment").get(0).has("trades"), 15000);
        // The first moment record's first trade is the place label.
        JsonObject trade = server.records("moment").get(0).getAsJsonArray("trades").get(0).getAsJsonObject();
        assertEquals("簋街小龙虾", trade.get("name").getAsString());
        String[] gps = trade.get("gps").getAsString().split(",");
        // The kept point lies about 0.0067° west and 0.0061° south of the channel's
        // 116.4167,39.9449, within 0.002°.
        assertEquals(116.41, Double.parseDouble(gps[0]), 0.002);
        assertEquals(39.9388, Double.parseDouble(gps[1]), 0.002);
    }

    private static void menu(Activity activity, int id) {
        // The toolbar's menu fills in later, so the item is polled for before it is run.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.actionBar);
        waitFor(() -> toolbar.getMenu().findItem(id) != null, 15000);
        toolbar.getMenu().performIdentifierAction(id, 0);
        // Idling the main looper lets the action's posted work run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
