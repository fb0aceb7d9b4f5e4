/*
 * Robolectric tests drive the main screen after a login against a local ApiServer that each test
 * starts fresh in setUp and stops in tearDown. Most tests first store a chosen city with inCity
 * and call TestApp.scoreCheckedToday before TestApp.start. Without those two calls, the tests show
 * that the main screen opens the city chooser or the daily score screen first. The helpers build
 * server channel records, switch tabs by tag and poll for the next screen a given activity starts.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.next;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelListActivity;
import com.dalvinix.pair.ui.activity.ChooseCityActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.ObtainScoreActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.SearchActivity;
import com.dalvinix.pair.ui.views.SearchView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;
import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen after a login: its four tabs, the city choice, the daily score, search, the QR scan and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A new server per test, so record lists such as "channel" and "user" start from what setUp
     * created.
     */
    private ApiServer server;
    /**
     * The user record that setUp creates on the server and then logs in with.
     */
    private JsonObject me;

    @Before
    public void setUp() throws IOException {
        // Order matters: the phone is reset first, the server must be running before TestApp.user
        // can store the user in it, and only then can the login happen.
        TestApp.freshPhone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ApiServer().start();
        me = TestApp.user(server, "13800000001", "secret1", "小明");
        TestApp.loggedIn(me, "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the CityInfo from a single-quoted JSON string through Utils.parse and stores it as
     * the chosen city. Name and code are pasted into the string as given.
     */
    private static void inCity(String name, String cityCode) {
        AppCache.instance().setChooseCityInfo(Utils.parse("{name:'" + name + "',cityCode:'" + cityCode + "'}", CityInfo.class));
    }

    /**
     * Clicks each child of the tab group whose tag equals the Integer index. A child with no tag
     * or a non-Integer tag never matches, so an unknown index clicks nothing.
     */
    private static void clickTab(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        // Runs the queued main-thread work so the fragment switch and the toolbar title are done
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A channel that the stand-in holds. */
    private String channel(String subject) {
        // The id is the current channel count plus 501, so the first channel gets "501" and the
        // second "502". The city code is fixed at 010 to match inCity("北京", "010").
        JsonObject channel = new JsonObject();
        channel.addProperty("channelId", String.valueOf(server.records("channel").size() + 501));
        channel.addProperty("subject", subject);
        channel.addProperty("cityCode", "010");
        server.records("channel").add(channel);
        return channel.get("channelId").getAsString();
    }

    /** The screen that this one starts, without opening it. */
    private static Intent started(Activity from) {
        // A one-element array lets the lambda hand the intent out. Each getNextStartedActivity
        // call takes the intent off the shadow's queue, so a later call sees the following start.
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
        return intent[0];
    }

    @Test
    public void opensOnTheFollowTabAndEachTabShows() {
        inCity("北京", "010");
        // Marks today's score as already taken, so no score screen starts in between.
        TestApp.scoreCheckedToday();
        MainActivity main = (MainActivity) TestApp.start();
        assertTrue(main.isSplashLaunch());
        // The fragment checks below are only meaningful once the splash view is gone.
        waitFor(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE, 15000);
        assertTrue(main.mFragments.get(0).isVisible());
        assertTrue(main.getToolbar().getMenu().findItem(R.id.action_qrcode) != null);

        // The loop starts at tab 1, so entry 0 is never read.
        String[] titles = {null, "吃货活动", "消息", "我的信息"};
        for (int i = 1; i < 4; i++) {
            clickTab(main, i);
            // Exactly one fragment is visible per tab; for i = 2 only j = 2 may be true.
            for (int j = 0; j < 4; j++) assertEquals(i == j, main.mFragments.get(j).isVisible());
            assertEquals(titles[i], main.getToolbar().getTitle().toString());
        }
        // 我: the profile that the server holds
        waitFor(() -> "小明,".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString()), 15000);
        clickTab(main, 0);
        assertTrue(main.mFragments.get(0).isVisible());
        assertTrue(main.getToolbar().getMenu().findItem(R.id.action_qrcode) != null);
    }

    @Test
    public void publishPicksAChannelThenAnImage() {
        inCity("北京", "010");
        TestApp.scoreCheckedToday();
        MainActivity main = (MainActivity) TestApp.start();
        main.findViewById(R.id.action_publish).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChannelListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("publish", pick.intent.getStringExtra("type"));
        // A RESULT_OK carrying a channel JSON is what makes the main screen go on to the image
        // picker. started() polls because that start may come later.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("channel", "{channelId:'7'}"));
        assertEquals(MultiImageSelectorActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void withoutACityTheChosenCityIsKept() {
        MainActivity main = (MainActivity) TestApp.start();
        ChooseCityActivity choose = next(main, 10000);
        ListView list = (ListView) choose.findViewById(R.id.user_list);
        // The city list loads asynchronously, so this waits until more than 12 rows are present.
        waitFor(() -> list.getAdapter().getCount() > 12, 15000);
        // Null rows are skipped and the last match wins. If no row is 重庆, row stays -1 and the
        // lookup below fails.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && "重庆".equals(((com.dalvinix.pair.model.SortCity) item).getCity().getName())) row = i;
        }
        // sorted by the preset reading chong-qing, not zhong-qing
        assertEquals("C", ((com.dalvinix.pair.model.SortCity) list.getAdapter().getItem(row)).getSortLetters());
        shadowOf(list).performItemClick(row);
        assertTrue(choose.isFinishing());
        assertEquals("023", AppCache.instance().getCurCityInfo().getCityCode());

        // back on the main screen: no second city choice, the day's score check goes on
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(ObtainScoreActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void theDailyScoreIsOfferedOncePerDay() {
        inCity("北京", "010");
        MainActivity main = (MainActivity) TestApp.start();
        ObtainScoreActivity score = next(main, 10000);
        assertEquals("今日可领5积分", ((TextView) score.findViewById(R.id.textView1)).getText().toString());
        score.findViewById(R.id.getView).performClick();
        waitFor(score::isFinishing, 15000);
        // The first user record is taken to be the one setUp created; clicking getView must have
        // raised its score to 5 on the server.
        JsonObject user = server.records("user").get(0);
        assertEquals(5, user.getAsJsonObject("level").get("score").getAsInt());

        // a later resume the same day asks no more
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Three seconds of idle time give any delayed start the chance to happen before asserting
        // that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The qualifiers give the activity a 360 by 640 dp xhdpi screen, so the toolbar views have a
     * real size for assertOnScreen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void searchFindsTheChannelsTheServerHolds() {
        inCity("北京", "010");
        channel("川菜研究所");
        channel("日料小分队");
        TestApp.scoreCheckedToday();
        MainActivity main = (MainActivity) TestApp.start();
        // the toolbar's city and search box
        TestApp.assertOnScreen(main.getToolbar().findViewById(R.id.cityLayout));
        TestApp.assertOnScreen(main.getToolbar().findViewById(R.id.searchView));
        assertEquals("搜索", ((TextView) main.getToolbar().findViewById(R.id.searchView)).getHint().toString());
        // Only a touch-down is sent (time 0, position 0,0, no meta state), and that alone must
        // open the search screen.
        main.getToolbar().findViewById(R.id.searchView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SearchActivity search = next(main);
        EditText input = ((SearchView) search.findViewById(R.id.searchView)).getInputView();
        input.setText("川菜");
        ListView list = (ListView) search.findViewById(R.id.listView);
        // row 0 offers to create a channel, the results follow
        waitFor(() -> list.getAdapter().getCount() == 2, 15000);
        // Inflates a fresh view for row 1 instead of reading one the list laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("川菜研究所", ((TextView) row.findViewById(R.id.searchNameView)).getText().toString());
        row.findViewById(R.id.searchContentLayout).performClick();
        assertEquals(ChannelActivity.class.getName(), started(search).getComponent().getClassName());
    }

    @Test
    public void qrScanOpensWhatTheCodeNames() {
        inCity("北京", "010");
        String channelId = channel("川菜研究所");
        TestApp.scoreCheckedToday();
        MainActivity main = (MainActivity) TestApp.start();
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_qrcode, 0);
        QrCodeCaptureActivity scan = next(main);
        // the stand-in camera: no preview, no scan
        assertEquals("没有可用的相机，无法扫描二维码", ((TextView) scan.findViewById(R.id.capture_hint)).getText().toString());

        // Text that is not a known code shows a toast and leaves the scanner open.
        scan.handleDecode("not a code");
        waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertFalse(scan.isFinishing());

        // A server URL of the form qr/channel/<id> must open that channel, pass the id as the
        // "channelId" extra and close the scanner.
        scan.handleDecode(server.baseUrl() + "qr/channel/" + channelId);
        Intent open = started(scan);
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(channelId, open.getStringExtra("channelId"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        inCity("北京", "010");
        TestApp.scoreCheckedToday();
        MainActivity main = (MainActivity) TestApp.start();
        // a phone has been up for a while (the last press time starts at 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A 3 second gap exceeds the two-second window, so the next press only counts as a first
        // press again and must not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        // This press comes straight after the previous one, inside the window, so the screen
        // finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
