/*
 * Exercises the me tab and the screens it leads to: the profile editor, another user's profile,
 * levels, follows and friends, events, likes, sharing and settings. Each test creates users and
 * data on a fresh test server, logs in through startAs and walks screens by clicking views.
 * started waits for the next activity of a class and open builds it, while finishInto relays a
 * finished screen's result to the screen that asked for it. provider and jpeg put phone-book rows
 * and photos on the device. Assertions read both the views and the records or acts the server
 * kept, polling with WAIT as the limit.
 */
package com.dalvinix.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.Event;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.tool.crop.CropImageActivity;
import com.dalvinix.pair.ui.activity.BindWeChatActivity;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.ChooseChannelActivity;
import com.dalvinix.pair.ui.activity.ChooseLabelActivity;
import com.dalvinix.pair.ui.activity.EditTagInfoActivity;
import com.dalvinix.pair.ui.activity.EventSimpleInfoActivity;
import com.dalvinix.pair.ui.activity.FeedbackActivity;
import com.dalvinix.pair.ui.activity.LevelUpFollowDisposeActivity;
import com.dalvinix.pair.ui.activity.LevelUpPraiseDisposeActivity;
import com.dalvinix.pair.ui.activity.LikeAcquisitionActivity;
import com.dalvinix.pair.ui.activity.LoginActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.ObtainScoreActivity;
import com.dalvinix.pair.ui.activity.PrivacySettingActivity;
import com.dalvinix.pair.ui.activity.QuestionListActivity;
import com.dalvinix.pair.ui.activity.SelfForumListActivity;
import com.dalvinix.pair.ui.activity.SelfFriendListActivity;
import com.dalvinix.pair.ui.activity.SelfInfoEditActivity;
import com.dalvinix.pair.ui.activity.ShareActivity;
import com.dalvinix.pair.ui.activity.UserInfoActivity;
import com.dalvinix.pair.ui.activity.UserLevelActivity;
import com.dalvinix.pair.ui.activity.UserSetActivity;
import com.dalvinix.pair.ui.views.InfoItemView.InfoItemLayout;
import com.dalvinix.pair.ui.views.InfoItemView.InfoView;
import com.dalvinix.pair.ui.views.dialog.DatePickerDialogPro;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The me tab: profile, editing, levels and score, friends, settings, sharing. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** The longest wait for the app or the stand-in (long only when the machine is busy). */
    private static final long WAIT = 15000;

    /**
     * A new test server per test, started before the phone is reset and stopped in tearDown.
     */
    private ApiServer server;

    @Before
    public void setUp() throws IOException {
        server = new ApiServer().start();
        TestApp.freshPhone();
        try {
            // the phone's object cache is a singleton per uid, and each test's server hands out the same uids
            java.lang.reflect.Field cache = ObjectDBOperator.class.getDeclaredField("mOperator");
            cache.setAccessible(true);
            // Clears the static operator so this test does not reuse the instance an earlier test
            // built for the same uid.
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails setup at once instead of letting tests share cached
            // objects.
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** Logs the user in, starts the app and opens the me tab. */
    private MainActivity startAs(JsonObject user) {
        // The password secret1 must match the one each test passes to TestApp.user.
        TestApp.loggedIn(user, "secret1");
        MainActivity main = (MainActivity) TestApp.start();
        // Tab 3 is the me tab; me() reads the fragment at the same index.
        tab(main, 3);
        return main;
    }

    private static void tab(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tags are compared as Integer values, and every child tagged with the index is
            // clicked.
            if (Integer.valueOf(index).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        // Waits until the fragment at the same index in mFragments is visible, so tab tags and
        // fragment order must agree.
        TestApp.waitFor(() -> main.mFragments.get(index).isVisible(), WAIT);
    }

    /** A content provider of the phone (the phone book, the gallery) that answers every query with these rows. */
    private static void provider(String authority, final Object[]... rows) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // The uri, selection and sort order are ignored: the cursor takes the caller's
            // projection as its columns and adds every given row, so each row needs as many values
            // as the app projects, or MatrixCursor.addRow throws.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] row : rows) cursor.addRow(row);
                return cursor;
            }
            // Type lookups and writes do nothing, returning null or 0.
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** A JPEG photo on the phone. */
    private static File jpeg(String name, int width, int height) throws IOException {
        // The file goes in the app's external cache directory, which relies on the mounted storage
        // state set in setUp.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, compressed to JPEG at quality 90; e.g. 300 x 200
            // for the event image.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View me(MainActivity main) {
        return main.mFragments.get(3).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void menu(Toolbar toolbar, int id) {
        // Invokes the toolbar item by id without opening any overflow, with flags 0.
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with "no dialog" when none was shown; the cast throws if the latest dialog is not
        // a support AlertDialog.
        assertNotNull("no dialog", d);
        return (AlertDialog) d;
    }

    /** The intent that starts a screen of this class (other screens started meanwhile are passed over). */
    private static Intent started(Class<?> type) {
        final Intent[] found = new Intent[1];
        TestApp.waitFor(() -> {
            // Each poll drains the whole queue of started activities and keeps the last one of the
            // wanted class; other intents are consumed and lost. E.g. with UserInfo and Chat
            // queued, started(Chat) returns Chat and drops UserInfo, so a later started(UserInfo)
            // would time out.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        }, WAIT);
        return found[0];
    }

    private static <T extends Activity> T open(Class<T> type) {
        return TestApp.open(started(type));
    }

    /** The list's row that shows this name, once the list shows it. */
    private static View row(ListView list, String name) {
        final View[] row = new View[1];
        TestApp.waitFor(() -> {
            // Only the list's attached children are searched, so a row scrolled out of view is
            // never found; when several rows match, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                View shown = list.getChildAt(i).findViewById(R.id.name);
                if (shown != null && name.equals(((TextView) shown).getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }, WAIT);
        return row[0];
    }

    private static void click(ListView list, String name) {
        View row = row(list, name);
        // The position comes from the row view itself; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static void chooseItem(int position) {
        // Clicks that position in the latest dialog's list, passing no view.
        dialog().getListView().performItemClick(null, position, 0);
    }

    /** Returns the started screen's result to the one that started it for a result. */
    private static void finishInto(Activity from, Activity to) {
        // from's own intent identifies which request of to it answers, and from's result code and
        // data are passed on; call this only after from has finished.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void birthday(SelfInfoEditActivity edit, int year, int month, int day) {
        edit.findViewById(R.id.age_edit).performClick();
        DatePickerDialogPro picker = (DatePickerDialogPro) dialog();
        // The month is zero-based, as in DatePicker: 5 means June, so 1995, 5, 15 shows as
        // 1995-06-15.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before the caller reads
        // the label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void editProfileAndSeeIt() {
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        MainActivity main = startAs(alice);
        menu(main.getToolbar(), R.id.item_edit);
        SelfInfoEditActivity edit = open(SelfInfoEditActivity.class);
        assertEquals("Alice", text(edit.getWindow().getDecorView(), R.id.tv_nick));

        edit.findViewById(R.id.name_edit).performClick();
        EditTagInfoActivity name = open(EditTagInfoActivity.class);
        ((TextView) name.findViewById(R.id.edit_text)).setText("Alicia");
        // The save handler is called directly with a null item, which works only while the handler
        // does not read that item.
        name.onOptionsItemSelected(null);
        assertTrue(name.isFinishing());
        // The name screen's result goes back to the edit screen, which then shows the new
        // nickname.
        finishInto(name, edit);
        assertEquals("Alicia", text(edit.getWindow().getDecorView(), R.id.tv_nick));

        birthday(edit, 1995, 5, 15);
        assertEquals("1995-06-15", text(edit.getWindow().getDecorView(), R.id.tv_age));

        edit.findViewById(R.id.label_sport).performClick();
        ChooseLabelActivity labels = open(ChooseLabelActivity.class);
        // A custom label goes through the label chooser: the text screen returns to the chooser,
        // and the chooser's save returns to the edit screen.
        labels.findViewById(R.id.add_label).performClick();
        EditTagInfoActivity tag = open(EditTagInfoActivity.class);
        ((TextView) tag.findViewById(R.id.edit_text)).setText("攀岩");
        tag.onOptionsItemSelected(null);
        finishInto(tag, labels);
        labels.onOptionsItemSelected(null);
        finishInto(labels, edit);

        for (InfoView row : ((InfoItemLayout) edit.findViewById(R.id.info_item_layout)).getInfoViews()) {
            // The school row is found among the info rows by view id and set directly.
            if (row.getId() == R.id.school) row.setText("复旦大学");
        }
        edit.findViewById(R.id.question_edit).performClick();
        QuestionListActivity questions = open(QuestionListActivity.class);
        ViewGroup asked = (ViewGroup) questions.findViewById(R.id.question_layout);
        // The second question is answered, and its answer shows on that row once the result is
        // relayed.
        asked.getChildAt(1).performClick();
        EditTagInfoActivity answer = open(EditTagInfoActivity.class);
        ((TextView) answer.findViewById(R.id.edit_text)).setText("三体");
        answer.onOptionsItemSelected(null);
        finishInto(answer, questions);
        assertEquals("三体", text(asked.getChildAt(1), R.id.answer));

        // Saving the whole profile sends it to the server, whose first user record then holds
        // every change.
        edit.onOptionsItemSelected(null);
        TestApp.waitFor(edit::isFinishing, WAIT);
        JsonObject saved = server.records("user").get(0);
        assertEquals("Alicia", saved.get("name").getAsString());
        assertEquals("攀岩", saved.getAsJsonObject("tags").getAsJsonArray("sport").get(0).getAsString());
        Calendar born = Calendar.getInstance();
        // The stored birthday is in seconds, so it is multiplied by 1000 before Calendar reads it;
        // only the year is checked.
        born.setTimeInMillis(saved.get("birthday").getAsLong() * 1000);
        assertEquals(1995, born.get(Calendar.YEAR));
        assertEquals("复旦大学", saved.get("school").getAsString());
        // The me tab shows the name followed by a comma.
        TestApp.waitFor(() -> "Alicia,".equals(text(me(main), R.id.user_name)), WAIT);
        assertEquals(View.VISIBLE, me(main).findViewById(R.id.label_sport).getVisibility());
        for (int id : new int[]{R.id.user_name, R.id.checkFaceView, R.id.level_enter, R.id.followers_layout, R.id.fans_layout,
                R.id.events_layout, R.id.potluck_layout, R.id.label_sport}) {
            TestApp.assertOnScreen(me(main).findViewById(id));
        }
        assertEquals("我的Potluck", text(me(main), R.id.potluck_text));
        // A second user, created afterwards, reads the profile through User/userinfo, which shows
        // the changes to other users.
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "Bob");
        JsonObject seen = server.answer("User/userinfo", TestApp.params("mid", uid(bob), "uid", uid(alice)))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Alicia", seen.get("name").getAsString());
        // The sport tags come back as a JSON array holding the single new label.
        assertEquals("[\"攀岩\"]", seen.getAsJsonObject("tags").get("sport").toString());
    }

    @Test
    public void anEmptyNameIsRefused() {
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        MainActivity main = startAs(alice);
        menu(main.getToolbar(), R.id.item_edit);
        SelfInfoEditActivity edit = open(SelfInfoEditActivity.class);
        edit.findViewById(R.id.name_edit).performClick();
        EditTagInfoActivity name = open(EditTagInfoActivity.class);
        ((TextView) name.findViewById(R.id.edit_text)).setText("  ");
        // A name of spaces only is refused: the screen stays open and shows a toast.
        name.onOptionsItemSelected(null);
        assertFalse(name.isFinishing());
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBirthdayUnderFiveYearsIsRefused() {
        MainActivity main = startAs(TestApp.user(server, "13800000001", "secret1", "Alice"));
        menu(main.getToolbar(), R.id.item_edit);
        SelfInfoEditActivity edit = open(SelfInfoEditActivity.class);
        String shown = text(edit.getWindow().getDecorView(), R.id.tv_age);
        // January 1 two years ago makes the user 2 years old, under the limit of 5, so the shown
        // age must stay as it was.
        birthday(edit, Calendar.getInstance().get(Calendar.YEAR) - 2, 0, 1);
        assertEquals("用户年龄不得小于5岁", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, text(edit.getWindow().getDecorView(), R.id.tv_age));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anotherUsersProfileFollowChatBlock() {
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "Bob");
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        // The other user follows the first one before login, so he is listed among her fans.
        server.answer("Moment/userFollow", TestApp.params("mid", uid(bob), "uid", uid(alice)));
        MainActivity main = startAs(alice);
        me(main).findViewById(R.id.fans_layout).performClick();
        SelfFriendListActivity fans = open(SelfFriendListActivity.class);
        click((ListView) fans.findViewById(R.id.friend_list), "Bob");
        UserInfoActivity profile = open(UserInfoActivity.class);
        View bobView = profile.findViewById(R.id.content_layout);
        // The follow button turning visible is taken as the sign that the profile has loaded.
        TestApp.waitFor(() -> bobView.findViewById(R.id.followView).getVisibility() == View.VISIBLE, WAIT);
        assertEquals("Bob,", text(bobView, R.id.user_name));
        assertEquals("Ta的粉丝", text(bobView, R.id.fans_text));
        for (int id : new int[]{R.id.user_name, R.id.followView, R.id.chatLayout, R.id.level_enter, R.id.followers_layout,
                R.id.fans_layout, R.id.events_layout, R.id.potluck_layout}) {
            TestApp.assertOnScreen(bobView.findViewById(id));
        }
        assertEquals("关注", text(bobView, R.id.followView));
        assertEquals("聊天", text(bobView, R.id.chatLayout));

        TestApp.settle();
        bobView.findViewById(R.id.followView).performClick();
        // The follow counts as done once the button turns selected.
        TestApp.waitFor(() -> bobView.findViewById(R.id.followView).isSelected(), WAIT);
        assertEquals(1, server.records("momentFollow").stream().filter(f -> f.get("uid").getAsString().equals(uid(alice))).count());

        bobView.findViewById(R.id.chatLayout).performClick();
        // The chat intent's from extra must hold the other user's uid in double quotes, as JSON
        // text would.
        assertTrue(started(ChatActivity.class).getStringExtra("from").contains("\"" + uid(bob) + "\""));

        menu(profile.getToolbar(), R.id.info_block);
        // Item 2 of the block dialog's list is chosen, and the server records that reason's text.
        chooseItem(2);
        TestApp.waitFor(() -> !server.acts("Contact/blockUser").isEmpty(), WAIT);
        assertEquals("垃圾广告", server.acts("Contact/blockUser").get(0).get("reason").getAsString());
        TestApp.waitFor(() -> AppCache.instance().getCurUser().isBlock(uid(bob)), WAIT);
    }

    @Test
    public void levelUpByFollowingThreeChannels() {
        JsonObject owner = TestApp.user(server, "13800000009", "secret1", "Owner");
        server.records("user").get(0).add("level", JsonParser.parseString("{\"score\":10}"));
        // A third user creates 21 channels, so the follow list needs a second page.
        for (int i = 1; i <= 21; i++) {
            server.answer("Channel/creatchannel", TestApp.params("mid", uid(owner), "subject", "主题" + i, "des", "主题" + i));
        }
        MainActivity main = startAs(TestApp.user(server, "13800000001", "secret1", "Alice"));
        me(main).findViewById(R.id.level_enter).performClick();
        UserLevelActivity level = open(UserLevelActivity.class);
        TestApp.waitFor(() -> level.findViewById(R.id.fast_up_layout).getVisibility() == View.VISIBLE, WAIT);
        assertEquals("LV1", text(level.getWindow().getDecorView(), R.id.level_text));
        level.findViewById(R.id.fast_level).performClick();
        LevelUpFollowDisposeActivity follow = open(LevelUpFollowDisposeActivity.class);
        assertEquals("关注3个你感兴趣的主题", text(follow.getWindow().getDecorView(), R.id.level_des));
        ((Toolbar) follow.findViewById(R.id.actionBar)).getMenu().getItem(0).getActionView().performClick();
        // Moving on before three follows only shows a toast.
        assertEquals("还没有完成三个主题的关注", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) follow.findViewById(R.id.list_view);
        // a page of 20 and the footer; the footer brings the 21st
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21, WAIT);
        // loadMore fetches the second page, and 21 channels plus the footer make 22 adapter items.
        TestApp.loadMore(list);
        TestApp.waitFor(() -> list.getAdapter().getCount() == 22, WAIT);
        for (int i = 0; i < 3; i++) {
            // Rows 0 to 2 are built straight from the adapter and their follow buttons pressed;
            // the third follow opens the score screen.
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.channel_follow_layout).performClick();
        }
        ObtainScoreActivity score = open(ObtainScoreActivity.class);
        assertEquals("恭喜\n您已成功领取20积分", text(score.getWindow().getDecorView(), R.id.textView3));
        // the menu, prepared again, still moves on to the next step
        follow.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Toolbar) follow.findViewById(R.id.actionBar)).getMenu().getItem(0).getActionView().performClick();
        // After the menu is prepared again, its action view leads to the praise step; started only
        // confirms that intent.
        started(LevelUpPraiseDisposeActivity.class);
        // The channel owner was created first, so the logged-in user is record 1.
        JsonObject alice = server.records("user").get(1);
        // After the follow step, the server reports level 2.
        assertEquals(2, server.answer("User/userLevel", TestApp.params("mid", uid(alice))).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("level").get("level").getAsInt());
    }

    @Test
    public void followsAndAFriendFromThePhoneBook() {
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "Bob");
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        server.answer("Moment/userFollow", TestApp.params("mid", uid(alice), "uid", uid(bob)));
        // One contact row of three values, which must fit the columns the app projects.
        provider(ContactsContract.AUTHORITY, new Object[]{1, "Bobby", "+86 138-0000-0002"});
        AppCache.instance().setContactOn(true);
        MainActivity main = startAs(alice);
        JsonObject me = server.records("user").get(1);
        TestApp.waitFor(() -> me.has("phonebook"), WAIT);
        // The uploaded phone book holds the number reduced to digits without its country prefix:
        // "+86 138-0000-0002" becomes "13800000002".
        assertEquals("[\"13800000002\"]", me.get("phonebook").toString());

        me(main).findViewById(R.id.followers_layout).performClick();
        SelfFriendListActivity follows = open(SelfFriendListActivity.class);
        click((ListView) follows.findViewById(R.id.friend_list), "Bob");
        UserInfoActivity profile = open(UserInfoActivity.class);
        View bobView = profile.findViewById(R.id.content_layout);
        // The relation line names the contact as it is saved in the phone book.
        TestApp.waitFor(() -> text(bobView, R.id.friend_relation).contains("Bobby"), WAIT);
        assertEquals(View.VISIBLE, bobView.findViewById(R.id.friend_relation_layout).getVisibility());
    }

    @Test
    public void myEventsAreListed() {
        JsonObject owner = TestApp.user(server, "13800000009", "secret1", "Owner");
        // Another user creates the event in city 010, and the logged-in user joins it.
        String event = server.answer("Event/save", TestApp.params("mid", uid(owner), "title", "周末徒步", "cityCode", "010"))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        server.answer("Event/join", TestApp.params("mid", uid(alice), "source", "pair", "sourceId", event));
        MainActivity main = startAs(alice);
        me(main).findViewById(R.id.events_layout).performClick();
        SelfForumListActivity mine = open(SelfForumListActivity.class);
        ListView joined = (ListView) mine.findViewById(R.id.event_list);
        // The adapter's first item must be an Event, not some other kind of row, before its id is
        // compared.
        TestApp.waitFor(() -> joined.getAdapter() != null && joined.getAdapter().getCount() > 0
                && joined.getAdapter().getItem(0) instanceof Event, WAIT);
        assertEquals(event, ((Event) joined.getAdapter().getItem(0)).getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likesAtAnEventAndSharingIt() throws IOException {
        // The JPEG is uploaded with PUT to the server's oss path, so the event's image URL can be
        // fetched.
        File jpeg = jpeg("walk.jpg", 300, 200);
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "oss/event/walk.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Files.readAllBytes(jpeg.toPath()));
        }
        assertEquals(200, put.getResponseCode());
        JsonObject owner = TestApp.user(server, "13800000009", "secret1", "Owner");
        // begin_time and end_time are epoch seconds, 7200 s or two hours apart.
        String event = server.answer("Event/save", TestApp.params("mid", uid(owner), "title", "周末徒步", "cityCode", "010",
                "image_middle", server.baseUrl() + "oss/event/walk.jpg", "begin_time", "1900000000", "end_time", "1900007200"))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "Bob");
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        for (JsonObject u : new JsonObject[]{bob, alice}) {
            server.answer("Event/join", TestApp.params("mid", uid(u), "source", "pair", "sourceId", event));
        }
        // The like of one event member for the other makes like_count read 1 on the me tab.
        server.answer("Event/like", TestApp.params("mid", uid(bob), "uid", uid(alice), "source", "pair", "sourceId", event));

        MainActivity main = startAs(alice);
        TestApp.waitFor(() -> me(main).findViewById(R.id.like_jump) != null, WAIT);
        assertEquals("1", text(me(main), R.id.like_count));
        me(main).findViewById(R.id.like_jump).performClick();
        LikeAcquisitionActivity likes = open(LikeAcquisitionActivity.class);
        ListView list = (ListView) likes.findViewById(R.id.list_view);
        TestApp.waitFor(() -> "1".equals(text(likes.getWindow().getDecorView(), R.id.events)), WAIT);
        assertEquals("周末徒步", text(likes.getWindow().getDecorView(), R.id.popularity));
        click(list, "周末徒步");
        EventSimpleInfoActivity info = open(EventSimpleInfoActivity.class);

        // The share handler is called directly with a RoboMenuItem of the share id.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.share_event));
        ShareActivity share = open(ShareActivity.class);
        TestApp.waitFor(() -> share.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE, WAIT);
        share.findViewById(R.id.wechat).performClick();
        // Sharing to WeChat without the app installed shows a toast and closes the sheet.
        assertEquals("未安装微信,请安装后再分享", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        info.onOptionsItemSelected(new RoboMenuItem(R.id.share_event));
        ShareActivity again = open(ShareActivity.class);
        TestApp.waitFor(() -> again.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE, WAIT);
        again.findViewById(R.id.potluck).performClick();
        Intent toChannel = started(ChooseChannelActivity.class);
        // The channel chooser receives the event's id and the source pair, the same keys used to
        // join the event.
        assertEquals(event, toChannel.getStringExtra("sourceId"));
        assertEquals("pair", toChannel.getStringExtra("source"));
        // nothing to share: the sheet says so and closes
        Intent empty = new Intent(info, ShareActivity.class).putExtra("type", ShareActivity.ShareType.EVENT.name());
        assertTrue(TestApp.open(empty).isFinishing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    private UserSetActivity settingsAs(String name) {
        // Creates the user under the given name, logs in and opens settings from the toolbar.
        MainActivity main = startAs(TestApp.user(server, "13800000001", "secret1", name));
        menu(main.getToolbar(), R.id.item_settings);
        return open(UserSetActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void privacyIsKeptOnTheServer() {
        UserSetActivity set = settingsAs("Alice");
        set.findViewById(R.id.privacy_setting_layout).performClick();
        PrivacySettingActivity privacy = open(PrivacySettingActivity.class);
        int[] switches = {R.id.privacy_switch, R.id.explode_switch, R.id.stranger_switch};
        String[] labels = {"隐私保护", "屏蔽爆灯", "不接收陌生人消息"};
        for (int i = 0; i < switches.length; i++) {
            TestApp.assertOnScreen(privacy.findViewById(switches[i]));
            assertEquals(labels[i], text(privacy.getWindow().getDecorView(), switches[i]));
        }
        ((CompoundButton) privacy.findViewById(R.id.stranger_switch)).setChecked(true);
        // The setting object is read once and then polled, so the wait relies on the server
        // updating this same object.
        JsonObject setting = server.records("user").get(0).getAsJsonObject("setting");
        TestApp.waitFor(() -> setting.has("strangerOff"), WAIT);
        assertTrue(setting.get("strangerOff").getAsBoolean());
        // The cached current user must show the same switch state.
        TestApp.waitFor(() -> AppCache.instance().getCurUser().getSetting().isStrangerOff(), WAIT);
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        UserSetActivity set = settingsAs("Alice");
        set.findViewById(R.id.rLay_suggest).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // A RoboMenuItem with id 1 triggers the send action; with no text it only shows a toast.
        feedback.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("还没有填写意见... (＞﹏＜)", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.et_suggest)).setText("希望有夜宵主题");
        feedback.onOptionsItemSelected(new RoboMenuItem(1));
        TestApp.waitFor(feedback::isFinishing, WAIT);
        assertEquals("希望有夜宵主题", server.acts("System/feedback").get(0).get("content").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void updateCheckCacheAndWeChatRows() {
        UserSetActivity set = settingsAs("Alice");
        int[] rows = {R.id.bind_wechat_layoutt, R.id.privacy_setting_layout, R.id.rLay_clear, R.id.rLay_suggest, R.id.rLay_upgrade, R.id.rLay_vote};
        String[] labels = {"绑定微信", "隐私设置", "清除缓存", "意见反馈", "检查更新", "给我们评分"};
        for (int i = 0; i < rows.length; i++) {
            View row = set.findViewById(rows[i]);
            TestApp.assertOnScreen(row);
            assertEquals(labels[i], ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
            // Each row must be at least 48 dp tall, which is 96 px or more at the density of 2
            // given by xhdpi.
            assertTrue(row.getHeight() >= 48 * row.getResources().getDisplayMetrics().density);
        }
        TestApp.assertOnScreen(set.findViewById(R.id.btn_exit));
        assertEquals("退出登录", text(set.getWindow().getDecorView(), R.id.btn_exit));
        set.findViewById(R.id.rLay_upgrade).performClick();
        // Checking for updates must report the installed version as the newest.
        TestApp.waitFor(() -> "当前版本为最新版本".equals(text(set.getWindow().getDecorView(), R.id.tv_upgrade_version)), WAIT);
        set.findViewById(R.id.rLay_clear).performClick();
        TestApp.waitFor(() -> set.getString(R.string.hint_clear_success).equals(ShadowToast.getTextOfLatestToast()), WAIT);

        set.findViewById(R.id.bind_wechat_layoutt).performClick();
        BindWeChatActivity bind = open(BindWeChatActivity.class);
        assertEquals("未绑定微信", text(bind.getWindow().getDecorView(), R.id.bind_state));
        // With WeChat not bound, the jump button stays hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.btn_jump).getVisibility());
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("未安装微信,请安装后再绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutGoesBackToLogin() {
        UserSetActivity set = settingsAs("Alice");
        set.findViewById(R.id.btn_exit).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen opens with the logged-out user's phone number already filled in.
        Intent login = started(LoginActivity.class);
        assertEquals("13800000001", login.getStringExtra("number"));
        assertFalse(AppCache.instance().isLogged());
        TestApp.waitFor(() -> !server.acts("System/logout").isEmpty(), WAIT);
        // The logout act on the server carries the logged-out user's uid as mid.
        assertEquals(uid(server.records("user").get(0)), server.acts("System/logout").get(0).get("mid").getAsString());
    }

    @Test
    public void friendsAreMutualFollowsAndCanBeUnfriended() {
        JsonObject bob = TestApp.user(server, "13800000002", "secret1", "Bob");
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "Alice");
        server.answer("Moment/userFollow", TestApp.params("mid", uid(alice), "uid", uid(bob)));
        // Following each other both ways makes the two users friends.
        server.answer("Moment/userFollow", TestApp.params("mid", uid(bob), "uid", uid(alice)));
        MainActivity main = startAs(alice);
        // Tab 2 carries the menu that opens the friends list, and that item is awaited before it
        // is invoked.
        tab(main, 2);
        TestApp.waitFor(() -> main.getToolbar().getMenu().findItem(R.id.action_menu) != null, WAIT);
        menu(main.getToolbar(), R.id.action_menu);
        SelfFriendListActivity friends = open(SelfFriendListActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.friend_list);
        // swipe the row left to show its delete button, and press it
        View row = row(list, "Bob");
        // The swipe starts 10 px from the list's right edge at the row's middle and moves left 150
        // px, then 300 px, lifting at x - 300.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x - 300, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // Confirming removes the friend; the server must then hold no follow record in either
        // direction.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> server.records("momentFollow").isEmpty(), WAIT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsAddedToTheProfile() throws IOException {
        // The gallery holds one photo row, its path and 0, which must fit the picker's projection.
        provider(MediaStore.AUTHORITY, new Object[]{jpeg("dinner.jpg", 800, 600).getAbsolutePath(), 0});
        MainActivity main = startAs(TestApp.user(server, "13800000001", "secret1", "Alice"));
        menu(main.getToolbar(), R.id.item_edit);
        SelfInfoEditActivity edit = open(SelfInfoEditActivity.class);
        RecyclerView photos = (RecyclerView) edit.findViewById(R.id.dynamic_grid);
        TestApp.waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null, WAIT);
        // Position 1 of the photo grid opens the image picker.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        MultiImageSelectorActivity picker = open(MultiImageSelectorActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // The picker shows two items, and clicking position 1 opens cropping.
        TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, WAIT);
        shadowOf(grid).performItemClick(1);
        CropImageActivity crop = open(CropImageActivity.class);
        // Done is pressed on each poll until the crop screen finishes, since one press may not be
        // enough.
        TestApp.waitFor(() -> {
            crop.findViewById(R.id.done).performClick();
            return crop.isFinishing();
        }, WAIT);
        // Results are relayed in order: from crop to picker, then from picker to the edit screen.
        finishInto(crop, picker);
        finishInto(picker, edit);

        JsonObject me = server.records("user").get(0);
        // The server's photo list must reach two, and the avatar is then named after the user.
        TestApp.waitFor(() -> me.getAsJsonArray("photos").size() == 2, WAIT);
        assertEquals("Alice.jpg", me.get("avatar").getAsString());
        TestApp.waitFor(() -> AppCache.instance().getCurUser().getPhotos().size() == 2, WAIT);
    }
}
