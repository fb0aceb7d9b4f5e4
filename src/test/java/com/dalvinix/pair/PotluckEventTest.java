/*
 * Drives the potluck and city-event screens end to end under Robolectric. Each test seeds users,
 * events and potlucks through a local ApiServer, then taps through real activities. A screen is
 * reached by logging a user in, launching the splash, finding the intent the previous screen
 * started, and building it with TestApp.open; waitFor bridges each screen's network work. Dialogs,
 * toasts, list rows and the server's stored records are read back to check outcomes. Results
 * between screens are handed back by hand, since nothing delivers them automatically. setUp gives
 * every test a fresh server, mounted storage and phone, and tearDown stops the server.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.CityEventActivity;
import com.dalvinix.pair.ui.activity.EnterCaptchaActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.EventListActivity;
import com.dalvinix.pair.ui.activity.EventMatchActivity;
import com.dalvinix.pair.ui.activity.EventSimpleInfoActivity;
import com.dalvinix.pair.ui.activity.GroupChatActivity;
import com.dalvinix.pair.ui.activity.PotluckActivity;
import com.dalvinix.pair.ui.activity.PotluckInfoActivity;
import com.dalvinix.pair.ui.activity.PotluckPublishActivity;
import com.dalvinix.pair.ui.activity.PotluckSettingActivity;
import com.dalvinix.pair.ui.activity.QRCodeActivity;
import com.dalvinix.pair.ui.activity.QrCodeCaptureActivity;
import com.dalvinix.pair.ui.activity.RegisterNumberActivity;
import com.dalvinix.pair.ui.activity.SelfPotluckActivity;
import com.dalvinix.pair.ui.activity.UniversityCheckActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.activity.WebReadActivity;
import com.dalvinix.pair.ui.activity.WishChooseActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Potlucks and city events, from the start after a login, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PotluckEventTest {

    /**
     * One server per test, shared by the event and potluck helpers and by the assertions that read
     * its records.
     */
    private ApiServer server;
    /**
     * User records from TestApp.user; helpers read their "uid" as the mid of each API call.
     */
    private JsonObject ann, bob;

    @Before
    public void setUp() throws Exception {
        // Started first because TestApp.user registers the users through it.
        server = new ApiServer().start();
        // Reports external storage as mounted to any code that checks the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.freshPhone();
        // Both users share the password "secret" that friendsTabAs logs in with; records("user")
        // holds them in creation order, so index 1 is Bob.
        ann = TestApp.user(server, "13800000001", "secret", "Ann");
        bob = TestApp.user(server, "13800000002", "secret", "Bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user logged in on this phone in Wuhan; returns the main screen on the friends tab (吃货活动). */
    private Activity friendsTabAs(JsonObject user) {
        // Logging out first lets one test switch users by calling this again, as several tests do
        // between ann and bob.
        AppCache.instance().logout();
        TestApp.loggedIn(user, "secret");
        // City code 027 matches the cityCode the event and potluck helpers save with, so the
        // friends tab lists what a test seeded.
        CityInfo city = new CityInfo();
        city.setName("武汉");
        city.setCityCode("027");
        AppCache.instance().setCityInfo(city);
        AppCache.instance().setCityCode("027");
        // A launcher intent starts the splash, whose own start of MainActivity is then picked up
        // by next.
        Activity splash = org.robolectric.Robolectric.buildActivity(com.dalvinix.pair.ui.activity.SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity main = next(splash, com.dalvinix.pair.ui.activity.MainActivity.class);
        tab(main, 1);
        return main;
    }

    /**
     * Selects a tab by its Integer tag, not its position, and clicks every child whose tag
     * matches; if none matches, nothing is clicked.
     */
    private static void tab(Activity main, int index) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Equals on an Integer is false for a null tag or a tag of another type, so such
            // children are skipped without error.
            if (Integer.valueOf(index).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
    }

    /**
     * Extra arguments are key/value pairs that add to or override the defaults; with an odd count
     * the last key is dropped, e.g. {"linkOpen","1","link"} sets only linkOpen.
     */
    private JsonObject event(JsonObject organizer, String title, String... more) {
        java.util.Map<String, String> p = params("mid", organizer.get("uid").getAsString(), "title", title,
                "cityCode", "027", "begin_time", "2030-05-01 10:00:00", "end_time", "2030-05-01 18:00:00");
        for (int i = 0; i + 1 < more.length; i += 2) p.put(more[i], more[i + 1]);
        // The saved event is the first element of the answer's data array.
        return server.answer("Event/save", p).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * stime is in seconds and limit is passed as text, the same form the publish screen sends.
     */
    private JsonObject potluck(JsonObject owner, String title, String limit) {
        return server.answer("Potluck/publish", params("mid", owner.get("uid").getAsString(), "title", title,
                "content", "一起吃", "gps", "114.3,30.6", "location", "江汉路", "stime", "1900000000", "limit", limit,
                "fee", "50", "cityCode", "027")).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Waits for a list row whose text shows, and taps it. */
    private static void tapRow(final ListView list, final String text) {
        // The row index is looked up again after waiting, since the lambda's result is not kept;
        // the click uses a freshly built row view and the position as id.
        waitFor(() -> row(list, text) >= 0, 8000);
        int i = row(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Builds each row with a null convertView and returns the first whose view tree contains the
     * text, or -1 when there is no adapter yet or no match.
     */
    private static int row(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && hasText(v, text)) return i;
        }
        return -1;
    }

    private static boolean hasText(View v, String text) {
        // A substring match, so "Bob" also matches any longer text containing it.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            // Depth-first over all descendants; the first match ends the search.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The newest dialog of the app's kind (DialogWrapper) that is showing. */
    private static AlertDialog dialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end because getShownDialogs keeps dialogs in the order they were shown,
        // so the newest showing AlertDialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** Presses the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handler before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with this message. */
    private static AlertDialog dialog(final String message) {
        // Calls dialog() again on each check because a newer dialog can replace the one seen
        // before; the message must equal the text exactly.
        waitFor(() -> dialog() != null && dialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()), 15000);
        return dialog();
    }

    /** Waits for the screen of that kind that the given one (or anything since) started, and builds it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(from, type)) != null, 15000);
        return TestApp.open(found[0]);
    }

    /** Opens a potluck from the city's list (PotluckActivity, first tab). */
    private PotluckInfoActivity openFromCityList(Activity main, String title) {
        // Before opening, the potluck list is the first screen the main screen starts after this
        // click.
        main.findViewById(R.id.potluckImageView).performClick();
        PotluckActivity list = next(main, PotluckActivity.class);
        tapRow((ListView) list.findViewById(R.id.id_stickynavlayout_listview), title);
        return next(list, PotluckInfoActivity.class);
    }

    /** Opens a potluck from the user's own list (me tab → 我的Potluck). */
    private PotluckInfoActivity openFromMine(Activity main, String title) {
        // Tab tag 3 is the me tab holding the user's own potluck entry.
        tab(main, 3);
        main.findViewById(R.id.potluck_layout).performClick();
        SelfPotluckActivity mine = next(main, SelfPotluckActivity.class);
        tapRow((ListView) mine.findViewById(R.id.id_stickynavlayout_listview), title);
        return next(mine, PotluckInfoActivity.class);
    }

    /** The applicant's operate button (报名参加) and the apply dialog. */
    private static void apply(PotluckInfoActivity info, String text) {
        final TextView operate = (TextView) info.findViewById(R.id.operateView);
        // The apply label only appears once the potluck has loaded, so clicking earlier could hit
        // another state of the button.
        waitFor(() -> "报名参加".equals(operate.getText().toString()), 15000);
        operate.performClick();
        ((EditText) dialog().findViewById(R.id.applyDesView)).setText(text);
        dialog().findViewById(R.id.doView).performClick();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void result(Activity caller, Activity callee) {
        // The callee's starting intent is what the caller's shadow uses to look up the request
        // this result answers.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The next screen of that kind started from anywhere (screens start each other with NEW_TASK). */
    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so intents of other types passed
        // over here are gone for any later lookup.
        for (Intent i; (i = shadowOf(from.getApplication()).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Lets the screens and the stand-in work for a while. */
    private static void settle(long millis) {
        // waitFor gets five seconds more than the wait itself, so its own timeout cannot end the
        // wait early.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end, millis + 5000);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void friendsTabShowsTheCityModules() {
        // One event and one potluck, so both module counters should read 1.
        event(ann, "江滩音乐节");
        potluck(bob, "火锅局", "4");
        Activity main = friendsTabAs(ann);
        final TextView events = (TextView) main.findViewById(R.id.cityEventTextView);
        // The event count is waited on because it loads asynchronously; the potluck count is then
        // expected to be loaded too.
        waitFor(() -> events.getText().toString().equals("同城活动 · 1个"), 15000);
        assertEquals("Potluck聚会 · 1个", ((TextView) main.findViewById(R.id.potluckTextView)).getText().toString());
        for (int id : new int[]{R.id.cityEventImageView, R.id.matchLayout, R.id.weekendView, R.id.potluckImageView}) {
            TestApp.assertOnScreen(main.findViewById(id));
        }
        // Each module's click must start its own screen; next drains the started intents up to it.
        main.findViewById(R.id.cityEventImageView).performClick();
        next(main, CityEventActivity.class);
        main.findViewById(R.id.matchLayout).performClick();
        next(main, WishChooseActivity.class);
        // the city's list shows the potluck's own day (stime is in seconds)
        main.findViewById(R.id.potluckImageView).performClick();
        ListView list = (ListView) next(main, PotluckActivity.class).findViewById(R.id.id_stickynavlayout_listview);
        // Built from the same stime, in seconds, times 1000 for milliseconds, formatted with the
        // default time zone, as the list row is expected to show it.
        String day = "时间: " + new java.text.SimpleDateFormat("MM月-dd日").format(new java.util.Date(1900000000L * 1000));
        // The title and the day must be on the same row, not just somewhere in the list.
        waitFor(() -> row(list, "火锅局") >= 0 && row(list, "火锅局") == row(list, day), 8000);
    }

    @Test
    public void publishedPotluckIsAppliedAcceptedAndListedForBoth() throws Exception {
        // Ann publishes with time, place, settings and an image
        Activity main = friendsTabAs(ann);
        main.findViewById(R.id.potluckImageView).performClick();
        PotluckActivity potlucks = next(main, PotluckActivity.class);
        // Menu item id 1 on the potluck list opens the publish screen.
        potlucks.onOptionsItemSelected(new RoboMenuItem(1));
        PotluckPublishActivity publish = next(potlucks, PotluckPublishActivity.class);
        ((EditText) publish.findViewById(R.id.title)).setText("周五火锅局");
        ((EditText) publish.findViewById(R.id.content)).setText("江汉路吃火锅，AA");

        publish.findViewById(R.id.more_info).performClick();
        PotluckSettingActivity setting = next(publish, PotluckSettingActivity.class);
        setting.findViewById(R.id.timeLayout).performClick();
        // Accepts the time picker's preset value; the saved stime is later checked to lie in the
        // future.
        ok(dialog());
        setting.findViewById(R.id.locationLayout).performClick();
        // the place as PotluckLocationChooseActivity hands it back (its map is the location runtime's)
        shadowOf(setting).receiveResult(started(setting, com.dalvinix.pair.ui.activity.PotluckLocationChooseActivity.class), Activity.RESULT_OK, new Intent()
                .putExtra("latlng", "{\"latitude\":30.58,\"longitude\":114.29}").putExtra("address", "江汉路").putExtra("cityCode", "027"));
        ((EditText) setting.findViewById(R.id.limitView)).setText("4");
        ((EditText) setting.findViewById(R.id.feeView)).setText("60");
        // Item id 1 saves the settings, which must finish the screen at once, before its result is
        // handed back to publish.
        setting.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(setting.isFinishing());
        result(publish, setting);

        // A real 40 by 30 JPEG file, so the publish screen has an image it can read and upload;
        // exactly one image is then expected in the saved record.
        File photo = new File(publish.getCacheDir(), "hotpot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        publish.findViewById(R.id.image_btn).performClick();
        // The strip's item of view type 1 is built straight from the adapter and clicked; the
        // image chooser it starts is answered with the photo path under "select_result".
        android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) publish.findViewById(android.R.id.list);
        strip.getAdapter().createViewHolder(strip, 1).itemView.performClick();
        Intent choose = started(publish, com.dalvinix.library.image.choose.MultiImageSelectorActivity.class);
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        ((Toolbar) publish.findViewById(R.id.actionBar)).getMenu().performIdentifierAction(R.id.action_publish, 0);
        PotluckInfoActivity info = next(publish, PotluckInfoActivity.class);
        // The first potluck record is the one just published.
        JsonObject saved = server.records("potluck").get(0);
        assertEquals("江汉路", saved.get("location").getAsString());
        assertEquals("114.29,30.58", saved.get("gps").getAsString());
        assertEquals("4", saved.get("limit").getAsString());
        assertEquals(1, saved.getAsJsonArray("images").size());
        // stime is in seconds, so it is scaled to milliseconds before comparing with the clock.
        assertTrue(saved.get("stime").getAsLong() * 1000 > System.currentTimeMillis());
        // The fee of 60 entered in the settings is shown per person.
        assertEquals("每人60元", ((TextView) info.findViewById(R.id.priceView)).getText().toString());

        // Bob applies from the city's list
        PotluckInfoActivity bobs = openFromCityList(friendsTabAs(bob), "周五火锅局");
        apply(bobs, "我很会调蘸料！");
        final TextView operate = (TextView) bobs.findViewById(R.id.operateView);
        // The operate button turns into the cancel label only after the server accepts the
        // application.
        waitFor(() -> "取消报名".equals(operate.getText().toString()), 15000);

        // Ann accepts him from her own list
        PotluckInfoActivity anns = openFromMine(friendsTabAs(ann), "周五火锅局");
        // The applicant list view is created after loading, so both its presence and Bob's row are
        // waited on.
        waitFor(() -> anns.findViewById(R.id.listView) != null && row((ListView) anns.findViewById(R.id.listView), "Bob") >= 0, 10000);
        final ListView applicants = (ListView) anns.findViewById(R.id.listView);
        // Clicking the operate view inside Bob's row accepts him.
        applicants.getAdapter().getView(row(applicants, "Bob"), null, applicants).findViewById(R.id.operateView).performClick();
        String id = saved.get("potluckId").getAsString();
        // The owner counts as a member, so 2 means the owner plus Bob.
        waitFor(() -> server.answer("Potluck/members", params("mid", ann.get("uid").getAsString(), "potluckId", id))
                .getAsJsonArray("data").size() == 2, 15000);

        // both find it in their own lists, Bob now as a member
        PotluckInfoActivity member = openFromMine(friendsTabAs(bob), "周五火锅局");
        final TextView quit = (TextView) member.findViewById(R.id.operateView);
        // As a member, Bob's operate button offers quitting instead of applying.
        waitFor(() -> "退出聚会".equals(quit.getText().toString()), 15000);
    }

    @Test
    public void potluckWithoutTimeOrPlaceIsRefused() {
        Activity main = friendsTabAs(ann);
        main.findViewById(R.id.potluckImageView).performClick();
        PotluckActivity potlucks = next(main, PotluckActivity.class);
        potlucks.onOptionsItemSelected(new RoboMenuItem(1));
        PotluckPublishActivity publish = next(potlucks, PotluckPublishActivity.class);
        ((EditText) publish.findViewById(R.id.title)).setText("周五火锅局");
        ((EditText) publish.findViewById(R.id.content)).setText("江汉路吃火锅");
        ((Toolbar) publish.findViewById(R.id.actionBar)).getMenu().performIdentifierAction(R.id.action_publish, 0);
        // Publishing without time and place asks to complete the details; confirming opens the
        // settings screen and nothing is saved.
        ok(dialog("完善更多资料?"));
        next(publish, PotluckSettingActivity.class);
        assertTrue(server.records("potluck").isEmpty());
    }

    @Test
    public void applyingNeedsSixCharactersAndABoundPhone() {
        potluck(ann, "火锅局", "4");
        PotluckInfoActivity info = openFromCityList(friendsTabAs(bob), "火锅局");
        // "hello" has 5 characters, one short of the 6 required, so only a toast follows.
        apply(info, "hello");
        assertEquals("请输入最少6个字符", ShadowToast.getTextOfLatestToast());
        // a user without a phone (e.g. signed in by WeChat) is sent to bind one
        server.records("user").get(1).remove("cellphone");
        // Six characters passes the length rule, so the phone check is reached.
        apply(info, "hello!");
        ok(dialog("报名聚会前请先绑定手机号"));
        final Intent[] bind = new Intent[1];
        waitFor(() -> (bind[0] = started(info, RegisterNumberActivity.class)) != null, 15000);
        assertEquals("BIND_PHONE", bind[0].getStringExtra("intype"));

        // binding: a wrong code is refused with the server's message, the right one binds the phone
        RegisterNumberActivity number = TestApp.open(bind[0]);
        ((EditText) number.findViewById(R.id.et_phone)).setText("13800000099");
        // Item id 1 sends the number to get a verification code.
        number.onOptionsItemSelected(new RoboMenuItem(1));
        EnterCaptchaActivity captcha = next(number, EnterCaptchaActivity.class);
        // The code exists on the server only after the request arrives.
        waitFor(() -> server.vcode("13800000099") != null, 10000);
        ((EditText) captcha.findViewById(R.id.et_code)).setText("0000".equals(server.vcode("13800000099")) ? "1111" : "0000");
        ((EditText) captcha.findViewById(R.id.et_pwd)).setText("secret");
        captcha.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A wrong code keeps the screen open and leaves the phone unbound.
        assertFalse(captcha.isFinishing());
        assertFalse(server.records("user").get(1).has("cellphone"));
        ((EditText) captcha.findViewById(R.id.et_code)).setText(server.vcode("13800000099"));
        captcha.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> "绑定手机成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("13800000099", server.records("user").get(1).get("cellphone").getAsString());
    }

    @Test
    public void applicantCancelsAndMemberQuits() {
        String id = potluck(ann, "火锅局", "4").get("potluckId").getAsString();
        PotluckInfoActivity info = openFromCityList(friendsTabAs(bob), "火锅局");
        apply(info, "我很会调蘸料！");
        final TextView operate = (TextView) info.findViewById(R.id.operateView);
        waitFor(() -> "取消报名".equals(operate.getText().toString()), 15000);
        // Cancelling the application needs the confirm dialog accepted.
        operate.performClick();
        ok(dialog());
        waitFor(() -> "报名参加".equals(operate.getText().toString()), 15000);
        // After cancelling, the owner sees no applications left.
        assertEquals(0, server.answer("Potluck/applys", params("mid", ann.get("uid").getAsString(), "potluckId", id))
                .getAsJsonArray("data").size());

        // Applying and accepting straight through the server makes Bob a member without the
        // screens.
        server.answer("Potluck/apply", params("mid", bob.get("uid").getAsString(), "potluckId", id, "potluck_des", "再来一次"));
        server.answer("Potluck/acceptJoin", params("mid", ann.get("uid").getAsString(), "potluckId", id, "uid", bob.get("uid").getAsString()));
        PotluckInfoActivity member = openFromMine(friendsTabAs(bob), "火锅局");
        final TextView quit = (TextView) member.findViewById(R.id.operateView);
        waitFor(() -> "退出聚会".equals(quit.getText().toString()), 15000);
        quit.performClick();
        ok(dialog());
        waitFor(() -> "报名参加".equals(quit.getText().toString()), 15000);
        // quitting twice is refused by the server with the code the screen tells the user about
        assertEquals(70054, server.answer("Potluck/quitJoin", params("mid", bob.get("uid").getAsString(), "potluckId", id))
                .get("code").getAsInt());
    }

    @Test
    public void ownerKicksAMemberAndAFullPotluckTakesNoOneMore() {
        // A limit of 2 is filled by the owner plus one accepted member.
        String id = potluck(ann, "火锅局", "2").get("potluckId").getAsString();
        JsonObject cat = TestApp.user(server, "13800000003", "secret", "Cat");
        // Both apply, but only Bob is accepted: owner plus Bob equals the limit of 2, so accepting
        // Cat must be refused as full.
        for (JsonObject u : new JsonObject[]{bob, cat}) {
            server.answer("Potluck/apply", params("mid", u.get("uid").getAsString(), "potluckId", id, "potluck_des", "带我一个吧"));
        }
        server.answer("Potluck/acceptJoin", params("mid", ann.get("uid").getAsString(), "potluckId", id, "uid", bob.get("uid").getAsString()));
        PotluckInfoActivity info = openFromMine(friendsTabAs(ann), "火锅局");
        waitFor(() -> info.findViewById(R.id.listView) != null, 15000);
        final ListView applicants = (ListView) info.findViewById(R.id.listView);
        waitFor(() -> row(applicants, "Cat") >= 0, 15000);
        applicants.getAdapter().getView(row(applicants, "Cat"), null, applicants).findViewById(R.id.operateView).performClick();
        // The full dialog is dismissed rather than confirmed.
        dialog("聚会人数已满").dismiss();

        // The members list lives in the second fragment, whose view exists only once it has been
        // created.
        waitFor(() -> info.getSupportFragmentManager().getFragments().size() > 1
                && info.getSupportFragmentManager().getFragments().get(1).getView() != null, 15000);
        final ListView members = (ListView) info.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        waitFor(() -> row(members, "Bob") >= 0, 15000);
        // Kicking Bob needs the confirm dialog accepted; afterwards only the owner remains, so the
        // count drops to 1.
        members.getAdapter().getView(row(members, "Bob"), null, members).findViewById(R.id.operateView).performClick();
        ok(dialog());
        waitFor(() -> server.answer("Potluck/members", params("mid", ann.get("uid").getAsString(), "potluckId", id))
                .getAsJsonArray("data").size() == 1, 15000);
    }

    @Test
    public void ownerSavesNewSettingsThenCancelsThePotluck() {
        String id = potluck(ann, "火锅局", "4").get("potluckId").getAsString();
        PotluckInfoActivity info = openFromMine(friendsTabAs(ann), "火锅局");
        final TextView members = (TextView) info.findViewById(R.id.memberView);
        // The member line starts with the current limit of 4 once loaded.
        waitFor(() -> members.getText().toString().startsWith("人数上限4人"), 15000);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        PotluckSettingActivity setting = next(info, PotluckSettingActivity.class);
        ((EditText) setting.findViewById(R.id.limitView)).setText("8");
        setting.onOptionsItemSelected(new RoboMenuItem(1));
        // Saving changed settings goes through the server, so finishing is waited on rather than
        // checked at once.
        waitFor(setting::isFinishing, 15000);
        result(info, setting);
        // The result handed back must update the shown limit to 8 without a reload.
        assertTrue(members.getText().toString().startsWith("人数上限8人"));
        assertEquals("8", server.records("potluck").get(0).get("limit").getAsString());

        // only its owner may cancel it
        assertEquals(70052, server.answer("Potluck/cancelPotluck", params("mid", bob.get("uid").getAsString(), "potluckId", id))
                .get("code").getAsInt());
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        setting = next(info, PotluckSettingActivity.class);
        // The cancel entry sits on the settings screen and asks for confirmation.
        setting.findViewById(R.id.cancelView).performClick();
        ok(dialog());
        waitFor(setting::isFinishing, 15000);
        result(info, setting);
        // Handing the cancel result back must close the potluck screen and drop it from Bob's city
        // list.
        assertEquals("聚会已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        assertEquals(0, server.answer("Potluck/cityPotlucks", params("mid", bob.get("uid").getAsString(), "cityCode", "027"))
                .getAsJsonArray("data").size());
    }

    @Test
    public void potluckIsSharedToAChannelAndHasAGroupChat() {
        String id = potluck(ann, "火锅局", "4").get("potluckId").getAsString();
        PotluckInfoActivity info = openFromMine(friendsTabAs(ann), "火锅局");
        final TextView chat = (TextView) info.findViewById(R.id.chatView);
        // The chat entry becomes visible only once the potluck has loaded for its owner.
        waitFor(() -> chat.getVisibility() == View.VISIBLE, 15000);
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Sharing passes the potluck's kind and id to the channel chooser.
        Intent share = started(info, ChooseChannelActivity.class);
        assertEquals("potluck", share.getStringExtra("source"));
        assertEquals(id, share.getStringExtra("sourceId"));
        chat.performClick();
        Intent group = started(info, GroupChatActivity.class);
        // The group chat's id is "potluck_" followed by the potluck id, inside the "from" JSON.
        assertTrue(group.getStringExtra("from").contains("\"groupId\":\"potluck_" + id + "\""));
    }

    @Test
    public void cityEventIsJoinedAndMatched() {
        JsonObject e = event(bob, "江滩音乐节");
        // Bob joins his own event so he shows among its members later.
        server.answer("Event/join", params("mid", bob.get("uid").getAsString(), "source", "pair", "sourceId", e.get("id").getAsString()));
        Activity main = friendsTabAs(ann);
        main.findViewById(R.id.cityEventImageView).performClick();
        CityEventActivity events = next(main, CityEventActivity.class);
        tapRow((ListView) events.findViewById(R.id.listView), "江滩音乐节");
        EventInfoActivity info = next(events, EventInfoActivity.class);
        final TextView button = (TextView) info.findViewById(R.id.match_button);
        // The match button first offers joining; TestApp.settle lets pending work finish before
        // the click.
        waitFor(() -> button.getText().toString().contains("想去"), 15000);
        TestApp.settle();
        button.performClick();
        next(info, EventMatchActivity.class);
        // After joining, the button's label changes and the server stores joinStatus 2 for Ann.
        waitFor(() -> button.getText().toString().contains("继续邂逅"), 15000);
        JsonObject joined = server.answer("Event/eventinfo", params("mid", ann.get("uid").getAsString(),
                "source", "pair", "sourceId", e.get("id").getAsString())).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(2, joined.get("joinStatus").getAsInt());

        // who joined it, and the events a user joined (her page's 活动)
        info.findViewById(R.id.matchLayout).performClick();
        EventSimpleInfoActivity who = next(info, EventSimpleInfoActivity.class);
        tapRow((ListView) who.findViewById(R.id.event_list), "Bob");
        UserInfoActivity his = next(who, UserInfoActivity.class);
        his.findViewById(R.id.events_layout).performClick();
        EventListActivity bobs = next(his, EventListActivity.class);
        final ListView list = (ListView) bobs.findViewById(R.id.listView);
        waitFor(() -> row(list, "江滩音乐节") >= 0, 15000);
    }

    @Test
    public void eventAsksForTheUniversityCheck() {
        // Turning identityOpen on with a university list makes joining require a school check.
        event(bob, "校园歌会", "identityOpen", "1", "universities", "[{\"id\":1,\"name\":\"武汉大学\"},{\"id\":2,\"name\":\"华中科技大学\"}]");
        Activity main = friendsTabAs(ann);
        main.findViewById(R.id.cityEventImageView).performClick();
        CityEventActivity events = next(main, CityEventActivity.class);
        tapRow((ListView) events.findViewById(R.id.listView), "校园歌会");
        EventInfoActivity info = next(events, EventInfoActivity.class);
        info.findViewById(R.id.match_button).performClick();
        ok(dialog("参加这个活动需要先验证学校身份"));
        // Gives the screen time to start the check screen after the dialog is confirmed.
        settle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult check;
        // Started-for-result intents are popped until the school check turns up; earlier ones are
        // discarded.
        do {
            check = shadowOf(info).getNextStartedActivityForResult();
        } while (!UniversityCheckActivity.class.getName().equals(check.intent.getComponent().getClassName()));
        // The check must be started with request code 101, and Ann must not be a member yet.
        assertEquals(101, check.requestCode);
        assertTrue(server.answer("Event/members", params("mid", ann.get("uid").getAsString(), "source", "pair",
                "sourceId", server.records("event").get(0).get("id").getAsString())).getAsJsonArray("data").size() == 0);

        // she picks her school, comes back and joins
        UniversityCheckActivity school = TestApp.open(check.intent);
        // Picking a school finishes the check screen with RESULT_OK; the next join click then
        // opens matching.
        tapRow((ListView) school.findViewById(R.id.listView), "华中科技大学");
        waitFor(school::isFinishing, 15000);
        assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
        info.findViewById(R.id.match_button).performClick();
        next(info, EventMatchActivity.class);
        // Ann's uid must now appear among the event's members.
        assertTrue(server.answer("Event/members", params("mid", ann.get("uid").getAsString(), "source", "pair",
                "sourceId", server.records("event").get(0).get("id").getAsString())).toString().contains("\"uid\":\"" + ann.get("uid").getAsString() + "\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyEventShowsItsQrCodeAndItsWebPage() {
        // Only the first event gets a web link; the loop covers both, with and without one.
        JsonObject withLink = event(bob, "江滩音乐节", "linkOpen", "1", "link", "http://example.org/jiangtan");
        JsonObject withoutLink = event(bob, "校园歌会");
        Activity main = friendsTabAs(ann);
        main.findViewById(R.id.cityEventImageView).performClick();
        CityEventActivity events = next(main, CityEventActivity.class);
        // each event's code, read by the app's scanner, opens that event
        for (JsonObject event : new JsonObject[]{withoutLink, withLink}) {
            tapRow((ListView) events.findViewById(R.id.listView), event.get("title").getAsString());
            EventInfoActivity info = next(events, EventInfoActivity.class);
            info.onOptionsItemSelected(new RoboMenuItem(R.id.qr_code));
            QRCodeActivity qr = next(info, QRCodeActivity.class);
            // centerView is shown once the code image is ready; the native graphics mode renders
            // real pixels for decoding.
            waitFor(() -> qr.findViewById(R.id.centerView).getVisibility() == View.VISIBLE, 15000);
            TestApp.assertOnScreen(qr.findViewById(R.id.codeImage));
            TestApp.assertOnScreen(qr.findViewById(R.id.text_hint));
            // The scanner is opened straight from an intent, and the text decoded from the shown
            // image is fed to it.
            QrCodeCaptureActivity scan = TestApp.open(new Intent(qr, QrCodeCaptureActivity.class));
            scan.handleDecode(TestApp.decodeQrCode((android.widget.ImageView) qr.findViewById(R.id.codeImage)));
            Intent opened = next(scan, EventInfoActivity.class).getIntent();
            assertEquals("pair", opened.getStringExtra("event_source"));
            assertEquals(event.get("id").getAsString(), opened.getStringExtra("event_id"));
            // Each pass finishes its event screen before the next opens another.
            info.finish();
        }
        // a code for an event that is no more is refused
        QrCodeCaptureActivity scan = TestApp.open(new Intent(main, QrCodeCaptureActivity.class));
        // A code for an event id with no stored event.
        scan.handleDecode(server.baseUrl() + "qr/event/pair/404");
        waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()), 15000);

        tapRow((ListView) events.findViewById(R.id.listView), "江滩音乐节");
        EventInfoActivity info = next(events, EventInfoActivity.class);
        info.findViewById(R.id.web_info_layout).performClick();
        WebReadActivity web = next(info, WebReadActivity.class);
        // The web page entry loads the event's stored link.
        assertEquals("http://example.org/jiangtan", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
