/*
 * These Robolectric tests drive the moment features end to end against a local API server. Each
 * test seeds users, channels, moments and follows directly through server.answer, then logs a user
 * in and starts MainActivity. Screens are followed by taking the next activity that was started,
 * using next, started and forResult. Where a screen returns a result, the test hands it back with
 * returnResult or receiveResult, because Robolectric does not deliver activity results by itself.
 * Server replies arrive asynchronously, so checks poll with waitFor under time limits, and the
 * main looper is idled after taps and menu actions. Assertions check both the widgets and the
 * records the server stored.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.next;
import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.ui.activity.ChannelActivity;
import com.dalvinix.pair.ui.activity.ChannelListActivity;
import com.dalvinix.pair.ui.activity.CommentListActivity;
import com.dalvinix.pair.ui.activity.FollowRecommendActivity;
import com.dalvinix.pair.ui.activity.ImageAccessoryActivity;
import com.dalvinix.pair.ui.activity.ImageInfoActivity;
import com.dalvinix.pair.ui.activity.ImageLabelActivity;
import com.dalvinix.pair.ui.activity.LabelMomentActivity;
import com.dalvinix.pair.ui.activity.LinkChooseActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.MomentListActivity;
import com.dalvinix.pair.ui.activity.MomentPraiseActivity;
import com.dalvinix.pair.ui.activity.MomentPublishActivity;
import com.dalvinix.pair.ui.activity.PraiseListActivity;
import com.dalvinix.pair.ui.activity.UserBlockSettingActivity;
import com.dalvinix.pair.ui.fragment.FollowFragment;
import com.dalvinix.pair.ui.fragment.MomentListFragment;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.dalvinix.pair.ui.views.LabelView;
import com.dalvinix.pair.ui.views.SearchView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Moments (吃货说): publish with a label and a link, the feeds, one moment, comments and praise, recommendations. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    /**
     * Each test gets its own server instance, created in setUp and stopped in tearDown, so records
     * written by one test are not seen by the next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws IOException {
        server = new ApiServer().start();
        // Makes Environment.getExternalStorageState report mounted storage to the code under test.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so the server started in setUp
        // is always stopped.
        server.stop();
    }

    /**
     * Every user gets the same password, which start() passes again when it logs the user in.
     */
    private JsonObject user(String cellphone, String name) {
        return TestApp.user(server, cellphone, "secret1", name);
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** Logs the user in on this phone (in Beijing, the day's score already asked) and starts the app. */
    private static MainActivity start(JsonObject user) {
        // The login and the cache entries below are all set before TestApp.start, so the app
        // already holds them when MainActivity is created.
        TestApp.loggedIn(user, "secret1");
        AppCache.instance().setChooseCityInfo(Utils.parse("{name:'北京',cityCode:'010'}", CityInfo.class));
        AppCache.instance().setLastStartTime(System.currentTimeMillis());
        return (MainActivity) TestApp.start();
    }

    /** A channel that the user runs (with 10 points, at level 2, a user may create one). */
    private String channel(JsonObject owner, String subject) {
        // Edits the stored user record in place: only the record whose uid equals the owner's gets
        // a level with score 10, before the server is asked to create the channel.
        for (JsonObject u : server.records("user")) {
            if (u.get("uid").equals(owner.get("uid"))) u.add("level", Utils.parse("{score:10}", JsonObject.class));
        }
        // The new channel's id is read from the first element of the answer's data array.
        return server.answer("Channel/creatchannel", params("mid", uid(owner), "subject", subject))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("channelId").getAsString();
    }

    /** A moment published on the stand-in, as MomentPublishActivity's request leaves it. */
    private String moment(JsonObject author, String channelId, String text, String label) {
        // Builds one image carrying one tag at x 0.5, y 0.5, with the label text placed inside the
        // single-quoted tag value.
        String images = "[{pic:'m.jpg',tags:[{tag:'" + label + "',type:'tag',x:0.5,y:0.5,direction:1}]}]";
        return server.answer("Moment/publish", params("mid", uid(author), "channelId", channelId, "text", text,
                "images", images)).getAsJsonArray("data").get(0).getAsJsonObject().get("momentId").getAsString();
    }

    /** The follow tab's moment page (个人) and its list, once it has loaded the given number of rows. */
    private static ListView followFeed(MainActivity main, int rows) {
        // Index 0 of mFragments is cast to FollowFragment; the follow tab is the first fragment.
        FollowFragment follow = (FollowFragment) main.mFragments.get(0);
        // The child MomentListFragment and its view must exist before the pager is switched and
        // the list is looked up, so this polls until both are present.
        waitFor(() -> feedFragment(follow) != null && feedFragment(follow).getView() != null, 15000);
        ((ViewPager) follow.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // The list is taken from the feed fragment's view only after the pager has been moved to
        // page 1.
        ListView list = (ListView) feedFragment(follow).getView().findViewById(R.id.id_stickynavlayout_listview);
        // Waits for exactly the given number of rows, not at least that many, so a page that loads
        // more rows than expected keeps the wait going until it times out.
        waitFor(() -> rows(list) == rows, 15000);
        return list;
    }

    private static MomentListFragment feedFragment(FollowFragment follow) {
        // Returns the first MomentListFragment among the follow fragment's children, or null while
        // none has been added yet; callers poll this through waitFor.
        for (Fragment f : follow.getChildFragmentManager().getFragments()) {
            if (f instanceof MomentListFragment) return (MomentListFragment) f;
        }
        return null;
    }

    private static int rows(ListView list) {
        // Returns -1 while there is no adapter, so a wait for 0 rows cannot pass before the list
        // is set up. Header and footer views are subtracted: an adapter count of 22 with one
        // header and one footer gives 20 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of row i (after the headers), as the list would draw it. */
    private static View row(ListView list, int i) {
        // Asks the adapter for a fresh view (null convertView) at the position shifted past the
        // headers: with one header, row 0 is adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static void menu(Activity activity, int id) {
        // The toolbar's menu may be inflated after the activity starts, so the item is awaited
        // before its action is performed.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.actionBar);
        waitFor(() -> toolbar.getMenu().findItem(id) != null, 15000);
        toolbar.getMenu().performIdentifierAction(id, 0);
        // Idling runs whatever the menu action posted to the main thread before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Waits until the latest dialog is both an AlertDialog and showing, then returns that same
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        // Reads the dialog's body from the platform's android.R.id.message view.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        // button is one of the DialogInterface button constants, such as BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        AlertDialog dialog = dialog();
        // Clicks list entry item of the dialog, passing it as both position and id, with no row
        // view.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result that the started screen set back to the screen that started it. */
    private static void returnResult(Activity caller, Activity callee) {
        // The callee's own launching intent is used as the request intent, which Robolectric
        // matches against the caller's pending requests to find the request code.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The next screen of this class that the activity started for a result (earlier ones are skipped). */
    private static Intent forResult(Activity from, Class<?> screen) {
        // Each polled entry is removed from the activity's queue, so any screen skipped here can
        // no longer be found by a later call. Returns null once the queue is empty without a
        // match.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent().getClassName().equals(screen.getName())) return r.intent;
        }
        return null;
    }

    /** The next screen of this class that the activity starts within a while (others are skipped), or null. */
    private static Intent started(Activity from, Class<?> screen) {
        // Polls for up to 3 seconds of wall time. Each round drains the started-activity queue and
        // discards intents for other screens, then advances the main looper by 50 ms. It also
        // parks for 20 ms so that background threads can post their work.
        long end = System.currentTimeMillis() + 3000;
        do {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) return i;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** A tap (down, up) at x, y of the view. */
    private static void tap(View view, float x, float y) {
        // Both events share the same down time, with the up event 50 ms later. The coordinates are
        // relative to the view that receives them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets click or label handlers that the touch posted run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo on the phone, as the image picker returns it. */
    private static String photo() throws IOException {
        // Writes a real 600x400 JPEG at quality 90 into the cache directory, replacing any earlier
        // photo.jpg, so that code reading the returned path finds a file it can decode.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishFromTheMainScreenWithALabelALinkAndText() throws IOException {
        JsonObject alice = user("13800000001", "alice");
        String hotpot = channel(alice, "火锅");
        MainActivity main = start(alice);
        // Publishing first asks for a channel: ChannelListActivity is the first screen started.
        main.findViewById(R.id.action_publish).performClick();
        ChannelListActivity channels = next(main);
        ListView list = (ListView) channels.findViewById(R.id.list_view);
        // One row is expected because alice has created exactly one channel.
        waitFor(() -> rows(list) == 1, 15000);
        shadowOf(list).performItemClick(0);
        // Hands the chosen channel back to MainActivity, which then starts the image picker for a
        // result; that picker is answered on the next line.
        returnResult(main, channels);
        // the picker answers with one photo
        shadowOf(main).receiveResult(forResult(main, com.dalvinix.library.image.choose.MultiImageSelectorActivity.class),
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo()))));
        // After the picker result, ImageAccessoryActivity is started without a result request, so
        // it is found with started rather than forResult.
        ImageAccessoryActivity accessory = TestApp.open(started(main, ImageAccessoryActivity.class));
        assertEquals("#火锅#", text(accessory, R.id.channelLabel));

        // a label where the image is tapped: a new one, typed in
        LabelControllView image = (LabelControllView) accessory.findViewById(R.id.controllView);
        // The tap at the image's centre sets the point for the label before the label button is
        // pressed.
        tap(image, image.getWidth() / 2f, image.getHeight() / 2f);
        accessory.findViewById(R.id.labelView).performClick();
        ImageLabelActivity labels = next(accessory);
        ((SearchView) labels.findViewById(R.id.searchView)).getInputView().setText("麻辣");
        ListView found = (ListView) labels.findViewById(R.id.listView);
        // With typed text that matches no existing label, row 0 is the entry that creates a new
        // label from that text.
        View create = row(found, 0);
        assertEquals("添加一个新标签：麻辣", ((TextView) create.findViewById(R.id.searchNameView)).getText().toString());
        // Choosing the entry sets the label screen's result, which returnResult then hands to the
        // accessory screen.
        create.findViewById(R.id.searchContentLayout).performClick();
        returnResult(accessory, labels);
        // getLabelCount counts labels of the given type; the new label is of type tag.
        assertEquals(1, image.getLabelCount("tag"));

        // a shop link: the search page for the labels, where the user opens an item
        tap(image, image.getWidth() / 3f, image.getHeight() / 3f);
        accessory.findViewById(R.id.linkView).performClick();
        LinkChooseActivity link = TestApp.open(started(accessory, LinkChooseActivity.class));
        WebView web = (WebView) link.findViewById(R.id.webView);
        // The link page opens a search for the label chosen above, its text URL-encoded as UTF-8.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("q=" + java.net.URLEncoder.encode("麻辣", "UTF-8")));
        // Loading an item detail page whose id query value is 5201314 lets the toolbar offer its
        // confirm action; the stored trade below carries that id.
        web.loadUrl("https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=5201314");
        Toolbar bar = (Toolbar) link.findViewById(R.id.actionBar);
        // The toolbar's menu gets its item only after the page has loaded, so the test waits for
        // it before clicking the item's action view.
        waitFor(() -> bar.getMenu().size() > 0, 15000);
        ((ViewGroup) bar.getMenu().getItem(0).getActionView()).getChildAt(0).performClick();
        returnResult(accessory, link);

        // Finishing the accessory step starts MomentPublishActivity, where the text is entered.
        menu(accessory, R.id.action_finish);
        MomentPublishActivity publish = TestApp.open(started(accessory, MomentPublishActivity.class));
        ((EditText) publish.findViewById(R.id.inputView)).setText("周末的火锅");
        menu(publish, R.id.action_publish);
        // After publishing, the app moves on to the chosen channel's screen.
        ChannelActivity channel = next(publish);
        // The publish request completes asynchronously, so the test polls for the stored record
        // before reading it.
        waitFor(() -> !server.records("moment").isEmpty(), 10000);
        JsonObject saved = server.records("moment").get(0);
        assertEquals(hotpot, saved.get("channelId").getAsString());
        assertEquals("周末的火锅", saved.get("text").getAsString());
        JsonObject tag = saved.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonArray("tags").get(0).getAsJsonObject();
        assertEquals("麻辣", tag.get("tag").getAsString());
        // Besides its text, the stored tag carries a tagId.
        assertTrue(tag.has("tagId"));
        JsonObject trade = saved.getAsJsonArray("trades").get(0).getAsJsonObject();
        assertEquals("5201314", trade.get("business_id").getAsString());
        // the uploaded photo is served where the moment says
        String large = saved.getAsJsonArray("images").get(0).getAsJsonObject().get("large").getAsString();
        // The large image URL points into the server's own oss/moment/ path, so the photo was
        // uploaded to this server.
        assertTrue(large.startsWith(server.baseUrl() + "oss/moment/"));
        waitFor(() -> ShadowToast.showedToast("动态发布成功"), 10000);
        // the channel's moments now begin with it
        waitFor(() -> feedOf(channel) != null && rows(feedOf(channel)) == 1, 10000);
        assertEquals("周末的火锅", ((TextView) row(feedOf(channel), 0).findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void publishingWithoutAnImageIsRefused() {
        JsonObject alice = user("13800000001", "alice");
        MainActivity main = start(alice);
        main.findViewById(R.id.action_publish).performClick();
        // The channel result is delivered directly, without opening ChannelListActivity, using a
        // channel given as a JSON string extra.
        shadowOf(main).receiveResult(forResult(main, ChannelListActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("channel", "{channelId:'1000'}"));
        Intent picker = forResult(main, com.dalvinix.library.image.choose.MultiImageSelectorActivity.class);
        // An empty selection gives the pick error toast, and no accessory screen is started.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        assertEquals(main.getString(R.string.crop__pick_error), ShadowToast.getTextOfLatestToast());
        assertNull(started(main, ImageAccessoryActivity.class));

        // a picked file that is gone by then
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/sdcard/gone.jpg"))));
        // The accessory screen is still started for that path, but it shows a toast and finishes
        // itself, and nothing is stored.
        ImageAccessoryActivity accessory = TestApp.open(started(main, ImageAccessoryActivity.class));
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(accessory.isFinishing());
        assertTrue(server.records("moment").isEmpty());
    }

    @Test
    public void theFollowFeedLoadsMoreAndOpensAMoment() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        String hotpot = channel(alice, "火锅");
        // Publishes 21 moments. With the newest first, the first page holds 20 rows with moment 21
        // on top, and loading more appends moment 1 as row 20.
        for (int i = 1; i <= 21; i++) moment(alice, hotpot, "第" + i + "锅", "麻辣");
        // bob follows alice on the server side, so alice's moments make up his follow feed.
        server.answer("Moment/userFollow", params("mid", uid(bob), "uid", uid(alice)));
        MainActivity main = start(bob);
        ListView feed = followFeed(main, 20);
        assertEquals("第21锅", ((TextView) row(feed, 0).findViewById(R.id.subject)).getText().toString());
        TestApp.loadMore(feed);
        waitFor(() -> rows(feed) == 21, 15000);
        assertEquals("第1锅", ((TextView) row(feed, 20).findViewById(R.id.subject)).getText().toString());
        // Clicking row 0 opens that moment in ImageInfoActivity.
        shadowOf(feed).performItemClick(0);
        ImageInfoActivity info = next(main);
        waitFor(() -> "alice".equals(text(info, R.id.userNameView)), 15000);
        assertEquals("#火锅#", text(info, R.id.subjectView));
        assertEquals("第21锅", text(info, R.id.infoView));
    }

    @Test
    public void aMomentIsPraisedAndCommentedAndItsAuthorSeesWho() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        String id = moment(alice, channel(alice, "火锅"), "周末的火锅", "麻辣");
        server.answer("Moment/userFollow", params("mid", uid(bob), "uid", uid(alice)));
        MainActivity main = start(bob);
        shadowOf(followFeed(main, 1)).performItemClick(0);
        ImageInfoActivity info = next(main);
        // The input row becoming visible is the signal that the moment has been loaded.
        waitFor(() -> info.findViewById(R.id.inputLayout).getVisibility() == View.VISIBLE, 15000);
        info.findViewById(R.id.praiseView).performClick();
        // The praise button turns selected once the praise has gone through, after which the count
        // reads one.
        waitFor(() -> info.findViewById(R.id.praiseView).isSelected(), 15000);
        assertEquals("共1赞", text(info, R.id.praiseCountView));
        ((EditText) info.findViewById(R.id.inputView)).setText("看着就辣");
        info.findViewById(R.id.sendView).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("看着就辣", server.records("comment").get(0).get("content").getAsString());
        // The praise row opens the list of users who praised the moment.
        info.findViewById(R.id.praiseLayout).performClick();
        MomentPraiseActivity praises = next(info);
        ListView likers = (ListView) praises.findViewById(R.id.listView);
        waitFor(() -> rows(likers) == 1, 15000);
        assertEquals("bob", ((TextView) row(likers, 0).findViewById(R.id.nameView)).getText().toString());

        // alice, on the message tab: who commented, who praised, and back to the moment
        main.finish();
        MainActivity hers = start(alice);
        // On alice's message list, entry 0 leads to the comments on her moments and entry 1 to the
        // praises.
        ListView messages = (ListView) hers.findViewById(R.id.forum_list);
        shadowOf(messages).performItemClick(0);
        CommentListActivity comments = next(hers);
        ListView commented = (ListView) comments.findViewById(R.id.listView);
        waitFor(() -> rows(commented) == 1, 15000);
        View c = row(commented, 0);
        assertEquals("bob", ((TextView) c.findViewById(R.id.userNameView)).getText().toString());
        assertEquals("看着就辣", ((TextView) c.findViewById(R.id.commentContentView)).getText().toString());
        c.findViewById(R.id.contentLayout).performClick();
        // The comment row opens a screen that receives the moment as a JSON string extra named
        // moment; its momentId must be the moment bob commented on.
        assertEquals(id, Utils.parse(next(comments).getIntent().getStringExtra("moment"), JsonObject.class).get("momentId").getAsString());
        shadowOf(messages).performItemClick(1);
        PraiseListActivity praised = next(hers);
        ListView likes = (ListView) praised.findViewById(R.id.listView);
        waitFor(() -> rows(likes) == 1, 15000);
        assertEquals("bob 赞了", ((TextView) row(likes, 0).findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void theAuthorDeletesHerMomentAndOthersCannot() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        String id = moment(alice, channel(alice, "火锅"), "周末的火锅", "麻辣");
        // someone else is not offered the delete menu
        MainActivity his = start(bob);
        // The moment screen is opened directly, with only the momentId as an extra.
        ImageInfoActivity seen = TestApp.open(new Intent(his, ImageInfoActivity.class).putExtra("momentId", id));
        waitFor(() -> seen.findViewById(R.id.inputLayout).getVisibility() == View.VISIBLE, 15000);
        // For a user other than the author, the overflow menu item is hidden.
        assertFalse(((Toolbar) seen.findViewById(R.id.actionBar)).getMenu().findItem(R.id.action_menu).isVisible());
        his.finish();

        MainActivity main = start(alice);
        ImageInfoActivity info = TestApp.open(new Intent(main, ImageInfoActivity.class).putExtra("momentId", id));
        waitFor(() -> info.findViewById(R.id.inputLayout).getVisibility() == View.VISIBLE, 15000);
        assertTrue(((Toolbar) info.findViewById(R.id.actionBar)).getMenu().findItem(R.id.action_menu).isVisible());
        // The delete action is performed directly by its id, after the menu has been shown to be
        // visible to the author.
        menu(info, R.id.deleteMoment);
        waitFor(info::isFinishing, 15000);
        assertEquals("动态删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("moment").isEmpty());
    }

    @Test
    public void aLabelOnTheImageOpensItsMoments() {
        JsonObject alice = user("13800000001", "alice");
        String hotpot = channel(alice, "火锅");
        // Three moments, two of them with the same label, so the label's list below holds 2 rows
        // with the newest one first.
        moment(alice, hotpot, "一锅", "麻辣");
        moment(alice, hotpot, "二锅", "清汤");
        String id = moment(alice, hotpot, "三锅", "麻辣");
        MainActivity main = start(alice);
        ImageInfoActivity info = TestApp.open(new Intent(main, ImageInfoActivity.class).putExtra("momentId", id));
        LabelControllView image = (LabelControllView) info.findViewById(R.id.imageView);
        // A one-element array lets the lambda store the view it finds; the loop keeps the last
        // LabelView among the image's children.
        final LabelView[] labels = new LabelView[1];
        waitFor(() -> {
            for (int i = 0; i < image.getChildCount(); i++) {
                if (image.getChildAt(i) instanceof LabelView) labels[0] = (LabelView) image.getChildAt(i);
            }
            // A width above zero means the label has been laid out, so its getLeft and getTop
            // values are valid for the tap.
            return labels[0] != null && labels[0].getWidth() > 0;
        }, 15000);
        LabelView mala = labels[0];
        // The label is a child of the image view, so its left and top are already in the image's
        // frame; tapping 2 px inside its corner hits the label.
        tap(image, mala.getLeft() + 2, mala.getTop() + 2);
        LabelMomentActivity labelled = next(info);
        assertEquals("麻辣", ((Toolbar) labelled.findViewById(R.id.actionBar)).getTitle().toString());
        ListView list = (ListView) ((ViewPager) labelled.findViewById(R.id.id_stickynavlayout_viewpager)).getChildAt(0)
                .findViewById(R.id.id_stickynavlayout_listview);
        waitFor(() -> rows(list) == 2, 15000);
        assertEquals("三锅", ((TextView) row(list, 0).findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void aUsersMomentsFromHisProfileAndUnfollowing() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        moment(alice, channel(alice, "火锅"), "周末的火锅", "麻辣");
        server.answer("Moment/userFollow", params("mid", uid(bob), "uid", uid(alice)));
        MainActivity main = start(bob);
        // The author block in a feed row opens the author's profile screen.
        row(followFeed(main, 1), 0).findViewById(R.id.user_info_layout).performClick();
        Activity profile = next(main);
        waitFor(() -> profile.findViewById(R.id.publish_layout) != null, 15000);
        // The profile screen is given time to settle before its moments entry is clicked.
        TestApp.settle();
        profile.findViewById(R.id.publish_layout).performClick();
        MomentListActivity moments = next(profile);
        Toolbar bar = (Toolbar) moments.findViewById(R.id.actionBar);
        assertEquals("alice的吃货说", bar.getTitle().toString());
        // The moment list is nested somewhere under list_view, so the first ListView is searched
        // for through the whole subtree.
        ListView list = firstList((ViewGroup) moments.findViewById(R.id.list_view));
        waitFor(() -> rows(list) == 1, 15000);
        assertEquals("周末的火锅", ((TextView) row(list, 0).findViewById(R.id.subject)).getText().toString());
        // The follow action view starts in the followed state for bob. Clicking it unfollows
        // alice, which the label change and the empty momentFollow records confirm.
        View follow = bar.getMenu().findItem(R.id.action_follow).getActionView();
        assertEquals("已关注", ((TextView) follow.findViewById(R.id.followView)).getText().toString());
        follow.performClick();
        waitFor(() -> "关注".equals(((TextView) follow.findViewById(R.id.followView)).getText().toString()), 15000);
        assertTrue(server.records("momentFollow").isEmpty());
    }

    /**
     * Searches depth first in child order and returns the first ListView found, or null if there
     * is none. A child group holding one is searched once to test and again to return.
     */
    private static ListView firstList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup && firstList((ViewGroup) child) != null) return firstList((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void anAdminBlocksAnAuthorWhoThenCannotComment() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        String hotpot = channel(alice, "火锅");
        moment(bob, hotpot, "路过", "清汤");
        MainActivity main = start(alice);
        ChannelActivity channel = TestApp.open(new Intent(main, ChannelActivity.class).putExtra("channelId", hotpot));
        waitFor(() -> feedOf(channel) != null && rows(feedOf(channel)) == 1, 10000);
        // The delete control on a row opens a list dialog. Entry 1 of that list leads to the block
        // settings for the moment's author.
        row(feedOf(channel), 0).findViewById(R.id.delete).performClick();
        choose(1);
        UserBlockSettingActivity block = next(channel);
        // The moment switch is toggled, then the settings are saved through the toolbar action.
        block.findViewById(R.id.momentSwitch).performClick();
        ((Toolbar) block.findViewById(R.id.actionBar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Blocking the author also removes his moment from the server.
        assertTrue(server.records("moment").isEmpty());

        // bob, blocked in the channel, may not comment there: the server's word is shown
        String other = moment(alice, hotpot, "新的一锅", "麻辣");
        main.finish();
        MainActivity his = start(bob);
        ImageInfoActivity info = TestApp.open(new Intent(his, ImageInfoActivity.class).putExtra("momentId", other));
        waitFor(() -> info.findViewById(R.id.inputLayout).getVisibility() == View.VISIBLE, 15000);
        ((EditText) info.findViewById(R.id.inputView)).setText("路过");
        info.findViewById(R.id.sendView).performClick();
        // The refusal comes back as the server's message, shown in a dialog; no comment record is
        // written.
        assertEquals("你已被该主题的管理员屏蔽, 暂时不能评论", message());
        assertTrue(server.records("comment").isEmpty());
    }

    private static ListView feedOf(Activity activity) {
        // Returns null until the channel screen has inflated its list, or when the view with that
        // id is not a ListView.
        View list = activity.findViewById(R.id.id_stickynavlayout_listview);
        return list instanceof ListView ? (ListView) list : null;
    }

    @Test
    public void withNoOneFollowedTheFeedRecommendsFoodies() {
        JsonObject alice = user("13800000001", "alice"), bob = user("13800000002", "bob");
        moment(alice, channel(alice, "火锅"), "周末的火锅", "麻辣");
        MainActivity main = start(bob);
        FollowFragment follow = (FollowFragment) main.mFragments.get(0);
        waitFor(() -> feedFragment(follow) != null && feedFragment(follow).getView() != null, 15000);
        ((ViewPager) follow.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("你暂时还没有关注的人，我们将为你推荐一些有趣的“吃货”", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        FollowRecommendActivity recommend = next(main);
        ListView list = (ListView) recommend.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 1, 15000);
        assertEquals("alice", ((TextView) row(list, 0).findViewById(R.id.nameView)).getText().toString());
        Toolbar bar = (Toolbar) recommend.findViewById(R.id.actionBar);
        waitFor(() -> bar.getMenu().size() > 0, 15000);
        ((ViewGroup) bar.getMenu().getItem(0).getActionView()).getChildAt(0).performClick();
        waitFor(recommend::isFinishing, 15000);
        ListView feed = followFeed(main, 1);
        assertEquals("周末的火锅", ((TextView) row(feed, 0).findViewById(R.id.subject)).getText().toString());
    }
}
