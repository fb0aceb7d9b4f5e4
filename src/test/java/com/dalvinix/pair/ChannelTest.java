/*
 * Runs the app's channel features end to end under Robolectric and checks both the screens and the
 * records the local ApiServer keeps. Each test gets a fresh phone and a newly started server
 * seeded with two categories, and tearDown stops it, so no test sees another's data. Setup data
 * enters through server.answer() calls made as another phone would make them. The screens then
 * request it, and what the app sends back is read from server.records(). The helpers chain
 * screens: next() takes the started Intent of the wanted class out of the starting activity's and
 * the application's queues and builds it, returnResult() hands a finished screen's result back,
 * and waitFor polls until asynchronous answers have arrived.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.pair.model.RequestResult.CategoryChannel;
import com.dalvinix.pair.ui.activity.CategoryChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelAnnounceActivity;
import com.dalvinix.pair.ui.activity.ChannelDesEditActivity;
import com.dalvinix.pair.ui.activity.ChannelFollowersActivity;
import com.dalvinix.pair.ui.activity.ChannelInfoActivity;
import com.dalvinix.pair.ui.activity.ChannelNoticePublishActivity;
import com.dalvinix.pair.ui.activity.ChannelNoticeSettingActivity;
import com.dalvinix.pair.ui.activity.ChannelListActivity;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.CityChannelActivity;
import com.dalvinix.pair.ui.activity.SelfChannelListActivity;
import com.dalvinix.pair.ui.activity.FavoriteChannelActivity;
import com.dalvinix.pair.ui.activity.FoodieChannelActivity;
import com.dalvinix.pair.ui.activity.QRCodeActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.ShareActivity;
import com.dalvinix.pair.ui.activity.ChannelClassifiesEditActivity;
import com.dalvinix.pair.ui.activity.ChannelLabelEditActivity;
import com.dalvinix.pair.ui.activity.CreateChannelActivity;
import com.dalvinix.pair.ui.activity.CreateChannelTagsActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.UserLevelActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Channels (主题社区): create, browse, view, follow, share, edit as admin and announce, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Started anew in each setUp and stopped in tearDown; tests and helpers read and change its
     * record lists ("user", "channel", "announce", "channelShare") directly.
     */
    private ApiServer server;

    @Before
    public void setUp() throws IOException {
        TestApp.freshPhone();
        server = new ApiServer().start();
        // Marks external storage as mounted for any app code that checks it before reading or
        // writing files.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The categories a channel can be filed under, as the real server holds them.
        for (String[] c : new String[][]{{"food", "美食"}, {"travel", "旅行"}}) {
            // The order matters: rows of the category picker are clicked by index, so row 0 gives
            // "food" (createChannelWithTagsAndCategory) and row 1 gives "travel" (editAsAdmin).
            JsonObject classifies = new JsonObject();
            classifies.addProperty("category", c[0]);
            classifies.addProperty("category_name", c[1]);
            server.records("classifies").add(classifies);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user on the stand-in with the given score (10 makes LV2, enough to create channels), logged in on this phone. */
    private JsonObject login(String cellphone, String name, int score) {
        // TestApp.user registers the account on the server; the level is then added to that
        // account's server record, not to the phone.
        JsonObject user = TestApp.user(server, cellphone, "secret1", name);
        JsonObject level = new JsonObject();
        level.addProperty("score", score);
        // Matches on uid with JsonElement equality, which compares values; every record with that
        // uid gets the same level object.
        for (JsonObject u : server.records("user")) {
            if (u.get("uid").equals(user.get("uid"))) u.add("level", level);
        }
        // Done last so the phone holds the new account; tests that call login twice run as
        // whichever user was logged in last.
        TestApp.loggedIn(user, "secret1");
        return user;
    }

    private static Toolbar toolbar(Activity activity) {
        // Each screen under test places its Toolbar under the id actionBar.
        return (Toolbar) activity.findViewById(R.id.actionBar);
    }

    /** Presses the menu item with this id (also inside a sub menu) of a toolbar. */
    private static void menu(Toolbar toolbar, final int id) {
        // Waits until the item exists and is visible, because a screen may inflate or show its
        // menu only after a server answer; performIdentifierAction also finds items inside a sub
        // menu.
        waitFor(() -> toolbar.getMenu().findItem(id) != null && toolbar.getMenu().findItem(id).isVisible(), 15000);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** Answers the alert dialog on screen and returns its message. */
    private static void answerDialog(int button) {
        // Only an AlertDialog that is showing counts, so an earlier dismissed dialog or a
        // non-alert dialog is not answered by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the work the click posted to the main looper (the dialog's listener, any screen it
        // starts) before the caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the screen of this type that the given one starts and builds it; screens that the
     * app opens by itself meanwhile (e.g. the daily score on the main screen) are passed over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, because the lambda below cannot assign a local variable of the
        // enclosing method.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the activity's queue first, then the application's, since some screens are
            // started through the application context; every Intent of another class is taken off
            // and dropped, so it cannot be found by a later call either.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null
                    || (i = shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            // Both queues are empty without a match, so waitFor polls again until the wanted
            // screen is started or its limit runs out.
            return false;
        }, 15000);
        // TestApp.open builds the found screen so the test can work with its views.
        return TestApp.open(found[0]);
    }

    /** Hands the result that the started screen set back to the screen that started it. */
    private static void returnResult(Activity caller, Activity callee) {
        // Robolectric pairs the callee's starting Intent with the request code the caller used, so
        // the caller's onActivityResult gets its own request together with the code and data the
        // callee set before it finished.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private MainActivity main() {
        // City code "289" is the one channel() puts city channels into, so the city page lists
        // them, and its name becomes the city screen's title in browseCategoriesAndTheCity.
        CityInfo city = new CityInfo();
        city.setCityCode("289");
        city.setName("上海");
        AppCache.instance().setCityInfo(city);
        TestApp.scoreCheckedToday();
        // Can be called again within a test to get a new main screen whose follow tab loads the
        // list afresh, as the tests do after following a channel.
        return (MainActivity) TestApp.start();
    }

    /** A channel made on the stand-in by its owner's phone, in a city when cityCode is given. */
    private String channel(JsonObject owner, String subject, String category, String cityCode) {
        String uid = owner.get("uid").getAsString();
        // Creates the channel through the endpoint with mid set to the owner's uid and takes
        // channelId from data[0] of the answer; the description is the subject plus a fixed
        // suffix, e.g. 2 + 11 = 13 characters for a two-character subject.
        String id = server.answer("Channel/creatchannel", params("mid", uid, "subject", subject, "des", subject + "的社区简介, 欢迎大家",
                "tags", "好吃", "category", category)).getAsJsonArray("data").get(0).getAsJsonObject().get("channelId").getAsString();
        // Only with a city code does a second call place the channel in a city; with null it
        // appears in category lists but not on the city page.
        if (cityCode != null) server.answer("Channel/editchannel", params("mid", uid, "channelId", id, "cityCode", cityCode, "city_name", "上海"));
        return id;
    }

    private JsonObject record(String channelId) {
        // The list is scanned again on every call, so a waitFor that calls it sees changes the
        // app's later requests make; null when no record has that id.
        for (JsonObject c : server.records("channel")) if (c.get("channelId").getAsString().equals(channelId)) return c;
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity, int id, int atLeast) {
        ListView list = (ListView) activity.findViewById(id);
        // Counts data rows only (see adapterCount), so a header or a load-more footer does not
        // satisfy atLeast early.
        waitFor(() -> list.getAdapter() != null && adapterCount(list) >= atLeast, 15000);
        return list;
    }

    private static int adapterCount(ListView list) {
        // Adding a header or footer wraps the list's adapter in a HeaderViewListAdapter; counting
        // the wrapped adapter leaves them out, e.g. a page of 20 channels plus a footer counts 20.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /** Clicks row i (counting the list's own rows, not its header) as a finger would. */
    private static void clickRow(ListView list, int i) {
        // performItemClick takes adapter positions, which include headers: with one header, row 0
        // is position 1; the row view is built fresh with getView and no convert view.
        int at = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
    }

    /** Opens a channel from the follow tab's channel page, where a user finds the channels he follows or runs. */
    private ChannelActivity openFollowedChannel(MainActivity main, String subject) {
        // The follow tab's list is ready once it shows at least one channel.
        ListView followed = list(main, R.id.list_view, 1);
        for (int i = 0; i < adapterCount(followed); i++) {
            // Items are read at the same header offset that clickRow uses, so the index i found
            // here is the one clicked.
            if (subject.equals(((Channel) followed.getAdapter().getItem(followed.getHeaderViewsCount() + i)).getSubject())) {
                clickRow(followed, i);
                // The channel screen is started by main, so it is looked up from main's queues.
                return next(main, ChannelActivity.class);
            }
        }
        throw new AssertionError(subject + " is not listed");
    }

    /** Hands photos (made in the app's cache) back to the screen as the gallery picker that it started would. */
    private static void pickPhotos(Activity screen, String... names) throws IOException {
        // Must follow the click that starts the picker: the picker Intent is taken as the screen's
        // next started activity, and the result is matched to it.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A 400 by 300 JPEG at quality 90, so the app has a real image file to read and
                // upload.
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(photo.getPath());
        }
        // Paths go in the string list extra "select_result" with RESULT_OK, the form in which the
        // screen receives picked photos.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /** The stand-in serves this address (the image loaders ask it for the file). */
    private static void assertServed(String address) throws IOException {
        // A real HTTP GET: the address must answer 200; the assertion message carries the address
        // so a failure shows which one.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        assertEquals(address, 200, get.getResponseCode());
        get.disconnect();
    }

    private static void waitForChannel(ChannelActivity channel) {
        // Both the loaded Channel and the visible content view are required, so checks on the
        // screen do not run before the channel is drawn.
        waitFor(() -> channel.getChannel() != null && channel.findViewById(R.id.dragContentView).getVisibility() == View.VISIBLE, 15000);
    }

    @Test
    public void createChannelWithTagsAndCategory() {
        // Score 10 passes the level check for creating a channel.
        JsonObject alice = login("13800000001", "alice", 10);
        MainActivity main = main();
        menu(main.getToolbar(), R.id.createChannel);
        CreateChannelActivity create = next(main, CreateChannelActivity.class);
        ((EditText) create.findViewById(R.id.channel_title)).setText("火锅");
        ((EditText) create.findViewById(R.id.channel_des)).setText("成都火锅爱好者的聚集地, 分享好店");
        menu(toolbar(create), R.id.action_save);
        // Saving the first step asks for confirmation; only the positive answer moves on to the
        // tags step.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        CreateChannelTagsActivity tags = next(create, CreateChannelTagsActivity.class);

        tags.findViewById(R.id.label_layout).performClick();
        ChannelLabelEditActivity labels = next(tags, ChannelLabelEditActivity.class);
        for (String tag : new String[]{"麻辣", "聚餐"}) {
            ((EditText) labels.findViewById(R.id.label)).setText(tag);
            // Each Enter key release adds the text in the field as one tag, so this loop adds two.
            labels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        // Menu item 0 saves the tags and finishes the screen with its result.
        shadowOf(labels).clickMenuItem(0);
        returnResult(tags, labels);

        tags.findViewById(R.id.category_layout).performClick();
        ChannelClassifiesEditActivity classifies = next(tags, ChannelClassifiesEditActivity.class);
        // Row 0 is the first seeded category, "food"; the field shows its category_name.
        clickRow(list(classifies, R.id.list_view, 2), 0);
        returnResult(tags, classifies);
        assertEquals("美食", text(tags, R.id.category_view));

        menu(toolbar(tags), R.id.action_save);
        // Saving on the tags step sends the channel to the server and opens the new channel's
        // screen.
        ChannelActivity channel = next(tags, ChannelActivity.class);
        // The server starts empty in each test, so record 0 is the channel just made.
        JsonObject saved = server.records("channel").get(0);
        assertEquals("火锅", saved.get("subject").getAsString());
        // Tags are kept as objects with a "tag" field in the order they were entered; size 2 shows
        // that both Enter presses counted.
        assertEquals("麻辣", saved.getAsJsonArray("tags").get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals(2, saved.getAsJsonArray("tags").size());
        assertEquals("food", saved.get("category").getAsString());
        assertEquals(alice.get("uid").getAsString(), saved.get("uid").getAsString());
        assertTrue("both creation steps are closed", tags.isFinishing() && create.isFinishing());
        waitForChannel(channel);
        // The creator of a channel is given the role "owner".
        assertEquals("owner", channel.getChannel().getRole());
        // its owner runs it, so it is listed on his follow tab
        assertEquals("火锅", ((Channel) list(main(), R.id.list_view, 1).getAdapter().getItem(0)).getSubject());
    }

    @Test
    public void levelTooLowOffersTheLevelScreen() {
        // Score 0 is below the level needed to create.
        login("13800000002", "bob", 0);
        MainActivity main = main();
        menu(main.getToolbar(), R.id.createChannel);
        // The positive answer starts the level screen directly from main.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent[] started = new Intent[1];
        // Read straight from main's queue instead of through next(), because only the class of the
        // started screen is checked and it is not built.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 15000);
        assertEquals(UserLevelActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(server.records("channel").isEmpty());
    }

    @Test
    public void emptyFieldsAndTakenNamesAreRefused() {
        JsonObject alice = login("13800000001", "alice", 10);
        // A channel with the same subject exists before the create screen opens.
        channel(alice, "火锅", "food", null);
        MainActivity main = main();
        menu(main.getToolbar(), R.id.createChannel);
        CreateChannelActivity create = next(main, CreateChannelActivity.class);
        ((EditText) create.findViewById(R.id.channel_title)).setText("火锅");
        menu(toolbar(create), R.id.action_save);
        // Only the title is filled, so the save is refused with a toast and nothing is sent.
        assertEquals("信息未填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.channel_des)).setText("太短了");
        menu(toolbar(create), R.id.action_save);
        // A three-character description is refused by the length rule.
        assertEquals("社区简介不能少于12个字", ShadowToast.getTextOfLatestToast());

        // twelve characters are enough; the name is taken: the existing channel is offered instead
        ((EditText) create.findViewById(R.id.channel_des)).setText("成都火锅爱好者的聚集地呀");
        menu(toolbar(create), R.id.action_save);
        // The hint must name the taken subject between # signs before it is clicked.
        waitFor(() -> create.findViewById(R.id.repeat_layout).getVisibility() == View.VISIBLE
                && text(create, R.id.repeat_hint).contains("#火锅#"), 15000);
        create.findViewById(R.id.repeat_hint).performClick();
        ChannelActivity taken = next(create, ChannelActivity.class);
        // The opened screen loads the existing channel; its subject proves it is the one with the
        // taken name.
        waitFor(() -> taken.getChannel() != null, 15000);
        assertEquals("火锅", taken.getChannel().getSubject());

        // the tags screen asks for tags, then for a category
        ((EditText) create.findViewById(R.id.channel_title)).setText("烧烤");
        menu(toolbar(create), R.id.action_save);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        CreateChannelTagsActivity tags = next(create, CreateChannelTagsActivity.class);
        menu(toolbar(tags), R.id.action_save);
        // Saving the tags step with no tags added is refused.
        assertEquals("请添加标签", ShadowToast.getTextOfLatestToast());
        // Still only the channel made before the test's screens ran.
        assertEquals(1, server.records("channel").size());
    }

    @Test
    public void browseCategoriesAndTheCity() {
        JsonObject alice = login("13800000001", "alice", 10);
        // 21 food channels: one more than a first page of 20, so the category list needs a
        // load-more to show them all.
        for (int i = 1; i <= 21; i++) channel(alice, "美食" + i, "food", null);
        // The only channel placed in city 289, in the other category.
        channel(alice, "上海小吃", "travel", "289");
        // A second user with score 0 who follows nothing.
        login("13800000002", "bob", 0);
        MainActivity main = main();
        // bob follows nothing yet: the follow tab offers to discover channels
        waitFor(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 15000);
        main.findViewById(R.id.discoverLayout).performClick();
        FoodieChannelActivity foodie = next(main, FoodieChannelActivity.class);
        // At least three rows; row 0 is the city row and the rows after it are categories.
        ListView rows = list(foodie, R.id.listView, 3);
        assertEquals("同城", ((CategoryChannel) rows.getAdapter().getItem(0)).getCate_category_name());

        // Row 1's "more" opens the food category, as the subjects checked below show.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.moreView).performClick();
        CategoryChannelActivity category = next(foodie, CategoryChannelActivity.class);
        ListView channels = list(category, R.id.listView, 20);
        TestApp.loadMore(channels);
        waitFor(() -> adapterCount(channels) == 21, 15000);
        // pulled down, it starts again from the first page
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) category.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Back to 20 shows that the refresh replaced the rows with the first page instead of
        // adding to them.
        waitFor(() -> adapterCount(channels) == 20, 15000);
        TestApp.loadMore(channels);
        waitFor(() -> adapterCount(channels) == 21, 15000);
        // Row 20, the 21st, is the channel made last in the loop above.
        clickRow(channels, 20);
        ChannelActivity opened = next(category, ChannelActivity.class);
        waitFor(() -> opened.getChannel() != null, 15000);
        assertEquals("美食21", opened.getChannel().getSubject());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.moreView).performClick();
        // Row 0's "more" opens the city page, titled with the name set in main().
        CityChannelActivity city = next(foodie, CityChannelActivity.class);
        assertEquals("上海", toolbar(city).getTitle().toString());
        ListView cityChannels = list(city, R.id.listView, 1);
        // Exactly one, since the food channels were never placed in a city.
        assertEquals(1, adapterCount(cityChannels));
        assertEquals("上海小吃", ((Channel) cityChannels.getAdapter().getItem(0)).getSubject());
    }

    @Test
    public void viewFollowAndUnfollow() {
        JsonObject alice = login("13800000001", "alice", 10);
        // Placed in city 289, so it is shown in the city row (row 0) of the discover screen.
        String id = channel(alice, "火锅", "food", "289");
        login("13800000002", "bob", 0);
        MainActivity main = main();
        main.findViewById(R.id.discoverLayout).performClick();
        FoodieChannelActivity foodie = next(main, FoodieChannelActivity.class);
        ListView rows = list(foodie, R.id.listView, 1);
        // itemView1 is the first channel inside that row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.itemView1).performClick();
        ChannelActivity channel = next(foodie, ChannelActivity.class);
        waitForChannel(channel);
        // the list's copy shows at once; the server's answer, which would redraw the button, comes first
        TestApp.settle();
        assertEquals("关注主题", text(channel, R.id.follow_text));
        ViewPager pages = (ViewPager) channel.findViewById(R.id.id_stickynavlayout_viewpager);
        // Page 1 of the channel's pager is the activities page.
        assertEquals("社区活动", pages.getAdapter().getPageTitle(1).toString());

        // The follow button sends the follow; its text changes once the server answers.
        channel.findViewById(R.id.channel_follow).performClick();
        waitFor(() -> "取消关注".equals(text(channel, R.id.follow_text)), 15000);
        // The server counts the follow.
        assertEquals(1, record(id).get("follower_count").getAsInt());
        // now it is on bob's follow tab
        ChannelActivity again = openFollowedChannel(main(), "火锅");
        waitForChannel(again);
        // it opens with the copy kept on the phone; the server's answer shows that bob follows it
        waitFor(() -> "取消关注".equals(text(again, R.id.follow_text)), 15000);
        // Lets the server's answer be drawn before clicking, so it cannot redraw the button after
        // the click.
        TestApp.settle();
        again.findViewById(R.id.channel_follow).performClick();
        // Clicking again unfollows, and the server count drops back to 0.
        waitFor(() -> "关注主题".equals(text(again, R.id.follow_text)), 15000);
        assertEquals(0, record(id).get("follower_count").getAsInt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAndQrCode() {
        JsonObject alice = login("13800000001", "alice", 10);
        String id = channel(alice, "火锅", "food", null);
        // The owner runs the channel, so it is on her follow tab.
        ChannelActivity channel = openFollowedChannel(main(), "火锅");
        waitForChannel(channel);
        menu(toolbar(channel), R.id.action_share);
        ShareActivity share = next(channel, ShareActivity.class);
        // The share screen is told the kind of content through the "type" extra.
        assertEquals(ShareActivity.ShareType.CHANNEL.name(), share.getIntent().getStringExtra("type"));
        // The potluck part of the share screen stays hidden for a channel share.
        assertEquals(View.GONE, share.findViewById(R.id.potluck).getVisibility());

        menu(toolbar(channel), R.id.action_qrcode);
        QRCodeActivity code = next(channel, QRCodeActivity.class);
        // The code screen gets the channel's id through the "channelId" extra.
        assertEquals(id, code.getIntent().getStringExtra("channelId"));
        // centerView becomes visible once the code is shown.
        waitFor(() -> code.findViewById(R.id.centerView).getVisibility() == View.VISIBLE, 15000);
        // the code, read by the app's scanner, opens this channel
        QrCodeCaptureActivity scan = TestApp.open(new Intent(code, QrCodeCaptureActivity.class));
        // The decoded text of the drawn code is handed to the scanner as if it had read it from
        // the camera.
        scan.handleDecode(TestApp.decodeQrCode((android.widget.ImageView) code.findViewById(R.id.codeImage)));
        // The scanner opens the channel screen with the id the code was made for.
        assertEquals(id, next(scan, ChannelActivity.class).getIntent().getStringExtra("channelId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void editAsAdmin() throws IOException {
        JsonObject alice = login("13800000001", "alice", 10);
        String id = channel(alice, "火锅", "food", null);
        // The second account is only registered; it follows through the server as its own phone
        // would.
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "bob");
        server.answer("Channel/follow", params("mid", bob.get("uid").getAsString(), "channelId", id));
        // The phone is logged in as the owner again before the screens open.
        TestApp.loggedIn(alice, "secret1");
        ChannelActivity channel = openFollowedChannel(main(), "火锅");
        waitForChannel(channel);
        menu(toolbar(channel), R.id.action_channel_info);
        ChannelInfoActivity info = next(channel, ChannelInfoActivity.class);
        // the copy kept on the phone shows first; the follow button comes with the server's answer
        waitFor(() -> "1".equals(text(info, R.id.followCountView)) && info.findViewById(R.id.followView).isShown(), 15000);
        // its rows show below the toolbar, in a scroll view
        for (int row : new int[] {R.id.ownerLayout, R.id.followLayout, R.id.descLayout, R.id.categoryLayout, R.id.labelLayout, R.id.followView})
            TestApp.assertOnScreen(info.findViewById(row));
        // The owner's follow button shows this text and does not offer unfollowing.
        assertEquals("管理员不能取消关注", text(info, R.id.followView));
        info.findViewById(R.id.followLayout).performClick();
        ChannelFollowersActivity followers = next(info, ChannelFollowersActivity.class);
        ListView fans = list(followers, R.id.listView, 1);
        // The first data row after the header is the follower added through the server.
        assertEquals("bob", ((User) fans.getAdapter().getItem(fans.getHeaderViewsCount())).getName());

        // Edit mode comes first; the rows below then open their editors.
        shadowOf(info).clickMenuItem(R.id.action_edit);
        info.findViewById(R.id.descLayout).performClick();
        ChannelDesEditActivity des = next(info, ChannelDesEditActivity.class);
        ((EditText) des.findViewById(R.id.editText)).setText("");
        shadowOf(des).clickMenuItem(0);
        // Saving an empty description keeps the editor open.
        assertFalse("an empty description is refused", des.isFinishing());
        ((EditText) des.findViewById(R.id.editText)).setText("重庆和成都的火锅, 哪家最好吃");
        shadowOf(des).clickMenuItem(0);
        returnResult(info, des);
        info.findViewById(R.id.categoryLayout).performClick();
        ChannelClassifiesEditActivity classifies = next(info, ChannelClassifiesEditActivity.class);
        // Row 1 is the second seeded category, "travel".
        clickRow(list(classifies, R.id.list_view, 2), 1);
        returnResult(info, classifies);
        // a new background: the save waits for its upload
        info.findViewById(R.id.channel_background_layout).performClick();
        // Answers the gallery picker that the background row's click started.
        pickPhotos(info, "cover.jpg");
        shadowOf(info).clickMenuItem(R.id.action_save);
        // The description, category and background are saved in one request, which is sent only
        // after the background upload.
        waitFor(() -> "travel".equals(record(id).get("category").getAsString()), 15000);
        assertEquals("重庆和成都的火锅, 哪家最好吃", record(id).get("des").getAsString());
        // The server stores the category's display name next to its key.
        assertEquals("旅行", record(id).get("category_name").getAsString());
        // then a new icon
        shadowOf(info).clickMenuItem(R.id.action_edit);
        info.findViewById(R.id.channel_icon_layout).performClick();
        pickPhotos(info, "logo.jpg");
        shadowOf(info).clickMenuItem(R.id.action_save);
        // The icon starts empty on the server; a new value shows the upload and the save went
        // through.
        waitFor(() -> !record(id).get("icon").getAsString().isEmpty(), 15000);
        // The icon address must serve the uploaded file.
        assertServed(record(id).get("icon").getAsString());
        // the channel's screen, told of the change, shows the new background
        String background = record(id).get("background").getAsString();
        // The background address from the first save must serve the file too.
        assertServed(background);
        waitFor(() -> background.equals(channel.getChannel().getBackground()), 15000);
    }

    @Test
    public void notAdminCannotEditOrAnnounce() {
        JsonObject alice = login("13800000001", "alice", 10);
        String id = channel(alice, "火锅", "food", null);
        JsonObject bob = login("13800000002", "bob", 0);
        // The second user follows through the server and is the phone's user, so the channel is on
        // his follow tab.
        server.answer("Channel/follow", params("mid", bob.get("uid").getAsString(), "channelId", id));
        ChannelActivity channel = openFollowedChannel(main(), "火锅");
        waitForChannel(channel);
        // The publish button is hidden for a member who is not the admin.
        assertEquals(View.GONE, channel.findViewById(R.id.publish_notice).getVisibility());
        menu(toolbar(channel), R.id.action_channel_info);
        ChannelInfoActivity info = next(channel, ChannelInfoActivity.class);
        // Waits for the server's answer, after which the follow text offers unfollowing, before
        // checking the menu.
        waitFor(() -> "取消关注".equals(text(info, R.id.followView)), 15000);
        // The edit item is hidden for a member.
        assertFalse(shadowOf(info).getOptionsMenu().findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void publishNoticeAndSeeIt() throws IOException {
        JsonObject alice = login("13800000001", "alice", 10);
        String id = channel(alice, "火锅", "food", null);
        MainActivity main = main();
        ChannelActivity channel = openFollowedChannel(main, "火锅");
        waitForChannel(channel);
        channel.findViewById(R.id.publish_notice).performClick();
        ChannelNoticePublishActivity publish = next(channel, ChannelNoticePublishActivity.class);
        // Opens the notice settings.
        publish.findViewById(R.id.sort).performClick();
        ChannelNoticeSettingActivity setting = next(publish, ChannelNoticeSettingActivity.class);
        ((CompoundButton) setting.findViewById(R.id.rankings_switch)).setChecked(true);
        // Menu item 1 saves the settings and finishes with the result.
        shadowOf(setting).clickMenuItem(1);
        returnResult(publish, setting);
        // with two photos from the gallery
        publish.findViewById(R.id.image_btn).performClick();
        RecyclerView images = (RecyclerView) publish.findViewById(android.R.id.list);
        // Before any photo is picked the grid holds a single cell, the one that opens the gallery.
        waitFor(() -> images.getChildCount() == 1, 15000);
        // Its click starts the gallery picker that pickPhotos answers.
        images.getChildAt(0).performClick();
        pickPhotos(publish, "hotpot.jpg", "table.jpg");
        ((EditText) publish.findViewById(R.id.title)).setText("周末火锅聚餐报名");
        ((EditText) publish.findViewById(R.id.notice)).setText("本周六晚上七点, 老地方见");
        menu(toolbar(publish), R.id.action_publish);
        // Publishing asks for confirmation; the screen finishes once the server has taken the
        // notice.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(publish::isFinishing, 15000);
        JsonObject announce = server.records("announce").get(0);
        assertEquals(id, announce.get("channelId").getAsString());
        // "1" follows from the rankings switch set above.
        assertEquals("1", announce.get("rankOpen").getAsString());
        assertEquals("1", announce.get("isPush").getAsString());
        // Both picked photos were sent with the notice.
        assertEquals(2, announce.getAsJsonArray("images").size());
        // 21 moments published after the notice: one more than a page of 20, for the ranking list
        // below.
        for (int i = 0; i < 21; i++) {
            server.answer("Moment/publish", params("mid", alice.get("uid").getAsString(), "channelId", id, "images", "[{\"pic\":\"a.jpg\"}]"));
        }

        ChannelActivity again = openFollowedChannel(main, "火锅");
        // Waits until the reopened channel carries the notice, which is needed before its menu
        // item can be pressed.
        waitFor(() -> again.getChannel() != null && again.getChannel().getAnnounce() != null, 15000);
        menu(toolbar(again), R.id.action_notice);
        // The notice item shows a popup window; clicking its content opens the notice's screen.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        ChannelAnnounceActivity announced = next(again, ChannelAnnounceActivity.class);
        assertEquals("周末火锅聚餐报名", text(announced, R.id.titleView));
        // its two pictures, at addresses the stand-in serves
        ViewGroup row = (ViewGroup) ((ViewGroup) announced.findViewById(R.id.imageGridView)).getChildAt(0);
        // Each of the two images must be on screen, and each one's "small" address must serve a
        // file.
        for (int i = 0; i < 2; i++) {
            TestApp.assertOnScreen(row.getChildAt(i));
            assertServed(announce.getAsJsonArray("images").get(i).getAsJsonObject().get("small").getAsString());
        }
        // its ranking of the channel's moments since then: a page of 20, and the footer brings the 21st
        ListView rank = (ListView) announced.findViewById(R.id.listView);
        // A first page of 20.
        waitFor(() -> adapterCount(rank) == 20, 15000);
        // The list's footer brings in the 21st moment.
        TestApp.loadMore(rank);
        waitFor(() -> adapterCount(rank) == 21, 15000);
    }

    @Test
    public void listsOfMyChannels() {
        JsonObject bob = login("13800000002", "bob", 10);
        // The second user's channel, which the logged-in user will follow.
        String bbq = channel(bob, "烧烤", "food", null);
        // Logged in last, so the screens below run as the owner of the other channel.
        JsonObject alice = login("13800000001", "alice", 10);
        channel(alice, "火锅", "food", null);
        // Follows the other user's channel through the server.
        server.answer("Channel/follow", params("mid", alice.get("uid").getAsString(), "channelId", bbq));
        MainActivity main = main();
        // from the me tab: the channels she follows, then those she runs
        waitFor(() -> main.findViewById(R.id.follow_layout) != null, 15000);
        main.findViewById(R.id.follow_layout).performClick();
        SelfChannelListActivity self = next(main, SelfChannelListActivity.class);
        ViewPager pager = (ViewPager) self.findViewById(R.id.pager);
        ListView member = list(self, R.id.listView, 1);
        // Page 0 lists the channels she follows; its first data row is the followed one.
        assertEquals("烧烤", ((Channel) member.getAdapter().getItem(member.getHeaderViewsCount())).getSubject());
        pager.setCurrentItem(1);
        // instantiateItem returns the fragment for page 1 so its list can be reached;
        // setCurrentItem above makes sure that page is set up.
        ListView admin = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.listView);
        // Exactly one channel is run by this user.
        waitFor(() -> adapterCount(admin) == 1, 15000);
        assertEquals("火锅", ((Channel) admin.getAdapter().getItem(admin.getHeaderViewsCount())).getSubject());

        // the moments she keeps from channels: none yet
        main.findViewById(R.id.favorite_layout).performClick();
        FavoriteChannelActivity favorite = next(main, FavoriteChannelActivity.class);
        // Nothing was kept yet, so the empty view is shown.
        waitFor(() -> favorite.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, 15000);

        // the channels she runs, as the messages tab opens them on a channel update
        ChannelListActivity managed = TestApp.open(new Intent(main, ChannelListActivity.class).putExtra("type", "adminFresh"));
        ListView managedList = list(managed, R.id.list_view, 1);
        // Only her own channel appears.
        assertEquals(1, adapterCount(managedList));

        // sharing a potluck into a channel she follows (as the channel's potluck page does)
        String potluck = server.answer("Potluck/publish", params("mid", bob.get("uid").getAsString(), "title", "周五烧烤局"))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("potluckId").getAsString();
        ChooseChannelActivity choose = TestApp.open(new Intent(main, ChooseChannelActivity.class)
                .putExtra("source", "potluck").putExtra("sourceId", potluck));
        ListView follows = list(choose, R.id.list_view, 1);
        // Row 0 is a channel she follows; clicking it shares the potluck and opens that channel.
        clickRow(follows, 0);
        ChannelActivity channel = next(choose, ChannelActivity.class);
        // The share is recorded as a channelShare record once the request arrives.
        waitFor(() -> server.records("channelShare").size() == 1, 15000);
        assertEquals(potluck, server.records("channelShare").get(0).get("eventId").getAsString());
        // The record names the potluck as its event and the channel that was opened.
        assertEquals(channel.getChannelId(), server.records("channelShare").get(0).get("channelId").getAsString());
    }
}
