/*
 * Robolectric end-to-end tests of the app's chat features. They run against one local ApiServer
 * that lives for the whole class. Each test registers fresh users and logs one of them in on the
 * simulated phone through TestApp, then drives the real screens. A second user's phone is played
 * by direct IM calls (connect, send, poll) to the same server, and files move through its oss/
 * endpoint. setUp must run before every test: it reports storage as mounted, resets the phone and
 * clears MessageNotifier's static instance. Several tests read private activity fields by
 * reflection (mSoundMeter, mMessagePool, onRefreshListener), so renaming those fields breaks these
 * tests.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.assertOnScreen;
import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.im.ChatGroup;
import com.dalvinix.core.model.im.ChatMessage;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.ChatTextMessage;
import com.dalvinix.core.model.im.ChatUser;
import com.dalvinix.core.model.im.ChatVoiceMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.db.MessageCopyTask;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.im.manager.MessageManager;
import com.dalvinix.pair.im.manager.MessageNotifier;
import com.dalvinix.pair.im.service.IMCoreService;
import com.dalvinix.pair.tool.EmotionManager;
import com.dalvinix.pair.tool.lifecycle.VoiceRecorder;
import com.dalvinix.pair.ui.activity.AChatActivity;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.GroupApplysActivity;
import com.dalvinix.pair.ui.activity.GroupChatActivity;
import com.dalvinix.pair.ui.activity.GroupInfoActivity;
import com.dalvinix.pair.ui.activity.LocationChooseActivity;
import com.dalvinix.pair.ui.activity.LoginActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.util.AppPaths;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import apistub.ApiServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat through the IM stand-in (io.rong.imlib.HttpRelay → the API stand-in's /im/): the user on this
 * phone against another user whose phone is played here by IM calls to the same server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** One server for the class, so each test's users have their own uids (and message databases). */
    private static ApiServer server;
    /**
     * Counter behind newUser's phone numbers. It is static and never reset, so it keeps counting
     * across all tests of the class and every user on the shared server gets a distinct number.
     */
    private static int phones;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once for the class. All tests share it, which is why users and uids keep
        // accumulating on it.
        server = new ApiServer().start();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the shared server after the last test of the class.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The Robolectric environment shadow reports external storage as mounted for the rest of
        // the test. This is done before freshPhone resets the app state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.freshPhone();
        // MessageNotifier keeps the application of the test that made it; each test has its own
        Field notifier = MessageNotifier.class.getDeclaredField("instance");
        notifier.setAccessible(true);
        // The target argument is null because the field is static. Setting it to null drops the
        // notifier built under an earlier test's application.
        notifier.set(null, null);
    }

    private static JsonObject newUser(String name) {
        // The counter is zero-padded to four digits after a seven-digit prefix, so the third user
        // created gets 13900000003. Every user shares the password "secret", which mainAs and the
        // re-login test depend on.
        return TestApp.user(server, String.format("1390000%04d", ++phones), "secret", name);
    }

    private static String uid(JsonObject user) {
        // The uid is kept as a string here. chatFile later parses it as an int for the file-store
        // path.
        return user.get("uid").getAsString();
    }

    /** Logged in on this phone (in Wuhan); the main screen. */
    private static MainActivity mainAs(JsonObject user) {
        // Order matters: the login and the city (both the CityInfo and the code 027) are set up
        // before the main screen starts, so the screen sees them on its first launch.
        TestApp.loggedIn(user, "secret");
        AppCache.instance().setCityInfo(Utils.parse("{name:'武汉',cityCode:'027'}", CityInfo.class));
        AppCache.instance().setCityCode("027");
        TestApp.scoreCheckedToday();
        // Marks today's score check as done before the start, then returns the launched activity
        // cast to MainActivity.
        return (MainActivity) TestApp.start();
    }

    /** The other phone: the user connected to the IM stand-in; its session. */
    private static String otherPhone(JsonObject user) {
        // Connects with the uid as token and returns the session from the first data element. A
        // later connect for the same uid ends earlier sessions, which
        // aLoginElsewhereEndsThisOneUntilLoggingInAgain checks through failing polls.
        return server.im("connect", params("token", uid(user))).getAsJsonArray("data").get(0).getAsJsonObject()
                .get("session").getAsString();
    }

    /** The other phone sends a message the way the app does (its JSON in the RC:Wrapper content). */
    private static void send(String session, ChatMessage message, String targetId) {
        // A group-chat message goes out as GROUP and anything else as PRIVATE. targetId is the
        // receiving uid or the group id. The message is serialized with Utils.json and wrapped by
        // ApiServer.wrap under the RC:Wrapper object name.
        JsonObject sent = server.im("send", params("session", session, "conversationType",
                message.getMessageType() == MessageType.GROUP_CHAT ? "GROUP" : "PRIVATE", "targetId", targetId,
                "objectName", "RC:Wrapper", "content",
                ApiServer.wrap(JsonParser.parseString(Utils.json(message)).getAsJsonObject())));
        // A non-zero code means the server refused the send, and the test fails right here rather
        // than later while waiting for a reply.
        assertEquals(0, sent.get("code").getAsInt());
    }

    /** What has reached the other phone since last asked: the messages' JSON. */
    private static List<JsonObject> received(String session) {
        List<JsonObject> out = new ArrayList<>();
        // Each poll returns only what arrived since the previous poll for this session. Callers
        // that wait must therefore accumulate the results themselves.
        for (JsonElement m : server.im("poll", params("session", session)).getAsJsonArray("data")) {
            // Each item's content is Base64 of a UTF-8 JSON body.
            String body = new String(Base64.getDecoder().decode(m.getAsJsonObject().get("content").getAsString()), StandardCharsets.UTF_8);
            // The body's own "content" member is a JSON string holding the app message, so it is
            // parsed a second time. For example, a body of {"content":"{\"content\":\"好啊\"}"}
            // yields an object whose content is 好啊.
            out.add(JsonParser.parseString(JsonParser.parseString(body).getAsJsonObject().get("content").getAsString()).getAsJsonObject());
        }
        return out;
    }

    private static ChatTextMessage text(JsonObject from, JsonObject to, String content) {
        // A one-to-one text message. The sender and receiver are rebuilt from the users' JSON
        // through ChatUser. The send time is now; tests that need ordering overwrite it.
        ChatTextMessage message = new ChatTextMessage(MessageType.CHAT);
        message.setFromUser(Utils.parse(from.toString(), ChatUser.class));
        message.setToUser(Utils.parse(to.toString(), ChatUser.class));
        message.setContent(content);
        message.setSendTime(System.currentTimeMillis());
        return message;
    }

    /**
     * A group text message. The group id and title go into ChatGroup, and the title is what the
     * messages tab shows as the conversation row's title.
     */
    private static ChatTextMessage groupText(JsonObject from, String groupId, String title, String content) {
        ChatTextMessage message = new ChatTextMessage(MessageType.GROUP_CHAT);
        message.setFromUser(Utils.parse(from.toString(), ChatUser.class));
        // A group message has no single receiver, so it gets an empty ChatUser.
        message.setToUser(new ChatUser());
        message.setGroup(Utils.parse("{groupId:'" + groupId + "',title:'" + title + "'}", ChatGroup.class));
        message.setContent(content);
        message.setSendTime(System.currentTimeMillis());
        return message;
    }

    /** A notice as Pair's server sends it (an XMessage's JSON from the user "from"). */
    private static JsonObject notice(String contentType, String content, JsonObject from) {
        // System notices carry messageType SYSTEM and the given content type. Callers add any
        // extra fields, such as event or pair, to the returned object.
        JsonObject notice = JsonParser.parseString("{messageType:'SYSTEM',messageContentType:'" + contentType + "'}").getAsJsonObject();
        notice.addProperty("content", content);
        notice.addProperty("sendTime", System.currentTimeMillis());
        // The sender goes through ChatUser and back to JSON, so it keeps only the fields ChatUser
        // carries.
        notice.add("fromUser", JsonParser.parseString(Utils.json(Utils.parse(from.toString(), ChatUser.class))));
        return notice;
    }

    /** The next message that reaches the other phone. */
    private static JsonObject nextReceived(String session) {
        List<JsonObject> got = new ArrayList<>();
        // Results are collected across polls, because each poll drains what it returns.
        waitFor(() -> {
            got.addAll(received(session));
            return !got.isEmpty();
        }, 10000);
        // Exactly one message must have arrived by the time the first one is seen. Two arriving in
        // the same poll, for example a duplicate send, fail the test.
        assertEquals(1, got.size());
        return got.get(0);
    }

    /** A file kept on the stand-in's file store (OSS), as the other phone downloads it. */
    private static byte[] download(String key) throws IOException {
        // Reads the key from the server's oss/ path over plain HTTP, the same place the app
        // uploads to.
        try (InputStream in = new URL(server.baseUrl() + "oss/" + key).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops as soon as read returns 0 or -1, then hands back everything read so far.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void upload(String key, byte[] bytes) throws IOException {
        // PUTs the bytes straight to the file-store key, the way a file from the other phone would
        // get there.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new URL(server.baseUrl() + "oss/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(bytes);
        // Any status other than 200 fails the test before a message refers to the file.
        assertEquals(200, put.getResponseCode());
    }

    /** Where the user's chat files go on the file store (FileUploadManager's chatfiles/users/...). */
    private static String chatFile(JsonObject user, String name) {
        // The key layout is chatfiles/users/<uid mod 30000>/<uid>/<name>. For example, uid 30005
        // and reply.amr give chatfiles/users/5/30005/reply.amr.
        return "chatfiles/users/" + Integer.parseInt(uid(user)) % 30000 + "/" + uid(user) + "/" + name;
    }

    private static void offline(Runnable whileOffline) {
        // The API URL is pointed at port 9 on localhost while the runnable runs, so the app's
        // requests fail there.
        String api = System.getProperty("pair.api.url");
        System.setProperty("pair.api.url", "http://127.0.0.1:9/");
        try {
            whileOffline.run();
        } finally {
            // Restored in finally, so a failed assertion inside the runnable does not leave later
            // steps offline.
            System.setProperty("pair.api.url", api);
        }
    }

    /** Taps a tab of the main screen (0 follow, 1 friends, 2 messages, 3 me). */
    private static void tab(Activity main, int index) {
        // Tabs are matched by their Integer tag, not by child position. Every child whose tag
        // equals the index is clicked.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
    }

    /** The conversation rows of the messages tab (after the comment and praise headers). */
    private static View row(ListView list, int index) {
        // Adds 2 to skip the two header rows. Passing a null convertView builds a fresh row from
        // the adapter rather than reading a laid-out child.
        return list.getAdapter().getView(index + 2, null, list);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden view reads as "", so a hidden unread badge compares equal to the empty string.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_textditor_eet_editer)).setText(text);
        chat.findViewById(R.id.chat_textditor_btn_send).performClick();
    }

    private static int rowTitled(ListView list, String title) {
        // The i + 2 bound keeps the header-shifted position inside the adapter. The result is a
        // conversation index, or -1 when no row has the title.
        for (int i = 0; i + 2 < list.getCount(); i++) {
            if (title.equals(text(row(list, i), R.id.tv_forum_title))) return i;
        }
        return -1;
    }

    /** From the messages tab into the conversation whose row has this title. */
    private static <T extends Activity> T openConversation(MainActivity main, String title) {
        tab(main, 2);
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        waitFor(() -> rowTitled(list, title) >= 0, 15000);
        // Converts back to an adapter position by adding the two headers again before clicking the
        // row.
        int index = rowTitled(list, title) + 2;
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return TestApp.next(main);
    }

    /** The chat row showing this text. */
    private static View bubble(Activity chat, String content) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Only laid-out children are searched, so a bubble scrolled out of view yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.message_etv_msgtext);
            if (text != null && content.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Each message row shown: its bubble has a size and lies wholly on the screen, a received one at the left after
     * its sender's head, a sent one (the rows with a send state) at the right before the user's head.
     */
    private static void assertRowsPlaced(Activity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Positions are read only once no layout is pending, since a bubble not yet laid out could
        // report a zero size or a stale position.
        waitFor(() -> !list.isLayoutRequested(), 15000);
        int width = list.getRootView().getWidth(), rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a content_layout are not message bubbles; they are skipped and not
            // counted.
            View row = list.getChildAt(i), bubble = row.findViewById(R.id.content_layout), head = row.findViewById(R.id.user_head);
            if (bubble == null) continue;
            rows++;
            int[] b = new int[2], h = new int[2];
            bubble.getLocationInWindow(b);
            head.getLocationInWindow(h);
            assertTrue("bubble of no size", bubble.getWidth() > 0 && bubble.getHeight() > 0 && head.getWidth() > 0);
            assertTrue("bubble off the screen", b[0] >= 0 && b[0] + bubble.getWidth() <= width);
            // The mere presence of a message_send_fail view marks a row as sent, whether or not
            // the marker is visible.
            if (row.findViewById(R.id.message_send_fail) != null) {
                // At w360dp xhdpi the window is 720 px wide. A sent row's head must start right of
                // where the bubble ends and must end beyond 540 px.
                assertTrue("sent bubble not at the right", h[0] >= b[0] + bubble.getWidth() && h[0] + head.getWidth() > width * 3 / 4);
            } else {
                // For a received row the bubble starts after the head, and the head must start
                // left of 180 px in a 720 px window.
                assertTrue("received bubble not at the left", b[0] >= h[0] + head.getWidth() && h[0] < width / 4);
            }
        }
        // At least two placed bubbles are required, so both a sent and a received side get checked
        // in practice.
        assertTrue(rows > 1);
    }

    /** Opens the chat screen's plus panel and picks the entry with this label. */
    private static void plus(AChatActivity chat, int label) {
        // Opens the plus panel and waits for the grid to show. Entries are then compared by their
        // label text, resolved with getString.
        chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
        GridView grid = (GridView) chat.findViewById(R.id.gridView);
        waitFor(() -> grid.isShown(), 15000);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (chat.getString(label).equals(((TextView) item.findViewById(R.id.plug_text_item)).getText().toString())) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        // No entry matched, so the test fails with the missing label in the message.
        throw new AssertionError("no " + chat.getString(label));
    }

    private static void press(View view, int action) {
        int[] at = new int[2];
        // Touches 5 px inside the view's top-left corner in window coordinates. The down time and
        // the event time are the same.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void twoUsersChatOneToOne() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        MainActivity main = mainAs(ann);
        // The first service the main screen starts must be the IM service.
        assertEquals(IMCoreService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Bob connects only after Ann's app is up, so his message goes out to an already running
        // client.
        String bobPhone = otherPhone(bob);
        send(bobPhone, text(bob, ann, "周末一起吃饭吗"), uid(ann));

        tab(main, 2);
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        // A count of three means the two header rows plus exactly one conversation.
        waitFor(() -> list.getCount() == 3, 15000);
        assertEquals("Bob", text(row(list, 0), R.id.tv_forum_title));
        assertEquals("周末一起吃饭吗", text(row(list, 0), R.id.tv_message_content));
        // One unread message shows as badge "1" on Bob's row.
        assertEquals("1", text(row(list, 0), R.id.tv_message_size));

        // Adapter position 2 is the first conversation row, after the headers.
        list.performItemClick(row(list, 0), 2, 2);
        ChatActivity chat = TestApp.next(main);
        waitFor(() -> bubble(chat, "周末一起吃饭吗") != null, 15000);
        type(chat, "好啊");
        // Receiving the reply on Bob's session proves the text left the phone, not just that it
        // appeared locally.
        JsonObject atBob = nextReceived(bobPhone);
        assertEquals("好啊", atBob.get("content").getAsString());
        assertEquals(uid(ann), atBob.getAsJsonObject("fromUser").get("uid").getAsString());
        assertNotNull(bubble(chat, "好啊"));
        assertRowsPlaced(chat);
        TestApp.assertTitleReadable((Toolbar) chat.findViewById(R.id.actionBar));

        // 读过了: 会话不再有未读
        chat.finish();
        // After the chat closes the conversation is read. The badge is hidden and therefore reads
        // "".
        waitFor(() -> "".equals(text(row(list, 0), R.id.tv_message_size)), 15000);
        // The row's preview now shows Ann's reply, the latest message in the conversation.
        assertEquals("好啊", text(row(list, 0), R.id.tv_message_content));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void chatSendsEmojiImageVoiceAndLocation() throws Exception {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        MainActivity main = mainAs(ann);
        String bobPhone = otherPhone(bob);
        send(bobPhone, text(bob, ann, "发点东西看看"), uid(ann));
        ChatActivity chat = openConversation(main, "Bob");

        // 表情: 表情面板第一页的第一个, 以 [名字] 的文字发出
        chat.findViewById(R.id.chat_textditor_ib_emote).performClick();
        waitFor(() -> chat.findViewById(R.id.chat_eiv_inputview).isShown(), 15000);
        // The first page of the face pager is a GridView. Its item 0 is clicked without a view.
        GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.face_pager)).getChildAt(0);
        faces.performItemClick(null, 0, 0);
        chat.findViewById(R.id.chat_textditor_btn_send).performClick();
        // The emotion goes out as text equal to the first emotion name from EmotionManager.
        assertEquals(EmotionManager.getInstance().getEmotionNames().get(0), nextReceived(bobPhone).get("content").getAsString());

        // 图片: 加号 → 图片, 选图页交回一张照片; 先传到文件服务器, 再发消息
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400×300 JPEG at quality 90. Its bytes are read afterwards so the upload can be
            // compared byte for byte.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] photoBytes = Files.readAllBytes(photo.toPath());
        plus(chat, R.string.plus_picture);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Answers the picker with the photo's path under the "select_result" list extra, as the
        // app's picker result carries it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        JsonObject image = nextReceived(bobPhone);
        assertEquals(MessageContentType.IMAGE.getValue(), image.get("messageContentType").getAsString());
        // The upload must sit under Ann's chat files with the serverFileName the message names,
        // and match the photo's bytes exactly.
        assertArrayEquals(photoBytes, download(chatFile(ann, image.get("serverFileName").getAsString())));

        // 语音: 按住说话 1.5 秒以上再松开 (麦克风录下的声音由测试写进录音文件; 提示音这台手机都能放)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        chat.findViewById(R.id.chat_textditor_iv_audio).performClick();
        View talk = chat.findViewById(R.id.chat_textditor_recorder_audio);
        waitFor(talk::isShown, 15000);
        press(talk, MotionEvent.ACTION_DOWN);
        Field meter = AChatActivity.class.getDeclaredField("mSoundMeter");
        meter.setAccessible(true);
        // The recorder sits behind the private mSoundMeter field. Its shadow exposes the path the
        // app records to.
        ShadowMediaRecorder mic = shadowOf(((VoiceRecorder) meter.get(chat)).getRecorder());
        byte[] voice = new byte[3000];
        // Fills the recording with bytes 0 to 255 repeating, so a truncated or altered upload
        // shows up in the comparison.
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) i;
        Files.write(new File(mic.getOutputPath()).toPath(), voice);
        // Held for 1.6 s, longer than the 1.5 s the hold must last.
        Thread.sleep(1600);
        press(talk, MotionEvent.ACTION_UP);
        JsonObject sound = nextReceived(bobPhone);
        assertEquals(MessageContentType.VOICE.getValue(), sound.get("messageContentType").getAsString());
        // The reported duration must come out as at least one second.
        assertTrue(sound.get("duration").getAsLong() >= 1);
        assertArrayEquals(voice, download(chatFile(ann, sound.get("serverFileName").getAsString())));
        // nothing recorded (no microphone permission): within half a second a dialog says so
        press(talk, MotionEvent.ACTION_DOWN);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // The second press writes no audio, and the dialog's message must start with 录音出现了点问题.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("录音出现了点问题"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The release comes after the dialog is dismissed, ending that press.
        press(talk, MotionEvent.ACTION_UP);

        // 收到语音: 从文件服务器下载到语音目录, 显示成语音条
        upload(chatFile(bob, "reply.amr"), voice);
        ChatVoiceMessage reply = (ChatVoiceMessage) ChatMessage.instance(MessageType.CHAT, MessageContentType.VOICE);
        reply.setFromUser(Utils.parse(bob.toString(), ChatUser.class));
        reply.setToUser(Utils.parse(ann.toString(), ChatUser.class));
        reply.setServerFileName("reply.amr");
        reply.setDuration(2);
        send(bobPhone, reply, uid(ann));
        File downloaded = new File(AppPaths.audioDir + "reply.amr");
        // Waits until the downloaded file in audioDir has reached the full length, then compares
        // its content.
        waitFor(() -> downloaded.length() == voice.length, 15000);
        assertArrayEquals(voice, Files.readAllBytes(downloaded.toPath()));
        RecyclerView rows = (RecyclerView) chat.findViewById(R.id.chat_list);
        // The voice row is looked for second from the end of the laid-out children.
        waitFor(() -> rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.left_voice) != null, 15000);
        // Ann taps it: it plays, and its bubble shows the playing animation
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View voiceItem = rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.left_voice);
        voiceItem.performClick();
        View playing = voiceItem.findViewById(R.id.message_etv_left_msg_voice);
        waitFor(() -> playing.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) playing.getBackground()).isRunning(), 15000);

        // 位置: 加号 → 位置, 选位置的页面 (以缓存的位置为中心) 点发送
        AppCache.instance().setGps("114.4,30.5");
        plus(chat, R.string.plus_location);
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        LocationChooseActivity place = TestApp.open(choose);
        place.findViewById(R.id.chooseView).performClick();
        // The chooser's result code and intent are forwarded to the chat screen as its activity
        // result.
        shadowOf(chat).receiveResult(choose, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        JsonObject map = nextReceived(bobPhone);
        assertEquals(MessageContentType.MAP.getValue(), map.get("messageContentType").getAsString());
        assertEquals(30.5, map.get("latitude").getAsDouble(), 1e-3);
        assertEquals(114.4, map.get("longitude").getAsDouble(), 1e-3);
        assertRowsPlaced(chat);
    }

    @Test
    public void olderMessagesLoadPageByPageWithNoneLeftOut() throws Exception {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        MainActivity main = mainAs(ann);
        String bobPhone = otherPhone(bob);
        // The first message is a minute in the past.
        long first = System.currentTimeMillis() - 60000;
        for (int i = 1; i <= 12; i++) {
            ChatTextMessage message = text(bob, ann, "第" + i + "条");
            // Send times step by one second, so message i is first + i·1000 ms and all twelve keep
            // their order.
            message.setSendTime(first + i * 1000L);
            send(bobPhone, message, uid(ann));
        }
        tab(main, 2);
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        // All twelve must have arrived, shown as badge "12", before the chat opens.
        waitFor(() -> list.getCount() == 3 && "12".equals(text(row(list, 0), R.id.tv_message_size)), 15000);
        list.performItemClick(row(list, 0), 2, 2);
        ChatActivity chat = TestApp.next(main);
        Field pool = AChatActivity.class.getDeclaredField("mMessagePool");
        pool.setAccessible(true);
        // The pool is read through the private mMessagePool field, until the newest message is in
        // it.
        waitFor(() -> shownTexts(pool.get(chat)).contains("第12条"), 15000);

        // pulled down: the page before, the 11th newest message included
        Field refresh = AChatActivity.class.getDeclaredField("onRefreshListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(chat)).onRefresh();
        waitFor(() -> shownTexts(pool.get(chat)).contains("第1条"), 15000);
        // Every one of the twelve must be in the pool: the first page plus the older page together
        // leave none out.
        for (int i = 1; i <= 12; i++) assertTrue("第" + i + "条", shownTexts(pool.get(chat)).contains("第" + i + "条"));
    }

    private static List<String> shownTexts(Object pool) {
        List<String> texts = new ArrayList<>();
        // Iterates over a copy of the pool, not the live list. Non-text messages are skipped.
        for (Object message : new ArrayList<>((List<?>) pool)) {
            if (message instanceof ChatTextMessage) texts.add(((ChatTextMessage) message).getContent());
        }
        return texts;
    }

    @Test
    public void aMessageThatFailedIsResent() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        MainActivity main = mainAs(ann);
        String bobPhone = otherPhone(bob);
        send(bobPhone, text(bob, ann, "在吗"), uid(ann));
        ChatActivity chat = openConversation(main, "Bob");
        waitFor(() -> bubble(chat, "在吗") != null, 15000);

        // While offline the send fails and the failure marker must become visible on the bubble.
        offline(() -> {
            type(chat, "刚才没网");
            waitFor(() -> bubble(chat, "刚才没网") != null
                    && bubble(chat, "刚才没网").findViewById(R.id.message_send_fail).getVisibility() == View.VISIBLE, 15000);
        });
        // Nothing may have reached Bob from the failed send.
        assertTrue(received(bobPhone).isEmpty());

        // 长按发送失败的消息 → 重发
        bubble(chat, "刚才没网").findViewById(R.id.message_etv_msgtext).performLongClick();
        // The long click opens a popup. Its operate_layout children are TextViews labelled with
        // their actions.
        ViewGroup operates = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.operate_layout);
        for (int i = 0; i < operates.getChildCount(); i++) {
            // Clicks the entry labelled 重发.
            if ("重发".equals(((TextView) operates.getChildAt(i)).getText().toString())) operates.getChildAt(i).performClick();
        }
        assertEquals("刚才没网", nextReceived(bobPhone).get("content").getAsString());
        // The marker goes away once the resend succeeds.
        waitFor(() -> bubble(chat, "刚才没网").findViewById(R.id.message_send_fail).getVisibility() != View.VISIBLE, 15000);
    }

    @Test
    public void messagesTabShowsConversationsAndNoticesAndFollowsTheConnection() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        // Notices are pushed before login, so they are waiting when the app connects.
        server.push(uid(ann), notice("COMMENT", "Bob评论了你的动态", bob));
        server.push(uid(ann), notice("PRAISE", "Bob赞了你的动态", bob));
        server.push(uid(ann), notice("FANS", "Bob关注了你", bob));
        JsonObject applied = notice("EVENT_APPLY", "Bob报名了周末徒步", bob);
        applied.add("event", JsonParser.parseString("{id:'31',source:'pair',title:'周末徒步'}"));
        server.push(uid(ann), applied);
        MainActivity main = mainAs(ann);
        send(otherPhone(bob), text(bob, ann, "你好"), uid(ann));

        tab(main, 2);
        ListView list = (ListView) main.findViewById(R.id.forum_list);
        // Two header rows plus three conversations: Bob, 新人关注 and 活动提醒. The COMMENT and PRAISE
        // notices count in the headers instead.
        waitFor(() -> list.getCount() == 2 + 3, 15000);
        // Each header shows a badge of "1" for its single notice.
        assertEquals("1", text(list.getAdapter().getView(0, null, list), R.id.newView));
        assertEquals("1", text(list.getAdapter().getView(1, null, list), R.id.newView));
        for (String label : new String[]{"我的评论", "我的赞"}) {
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            assertOnScreen(found.get(0));
        }
        assertEquals("1", text(row(list, rowTitled(list, "Bob")), R.id.tv_message_size));
        assertEquals("Bob关注了你", text(row(list, rowTitled(list, "新人关注")), R.id.tv_message_content));
        assertEquals("Bob报名了周末徒步", text(row(list, rowTitled(list, "活动提醒")), R.id.tv_message_content));

        // 左滑会话露出删除, 点删除
        ViewGroup bobRow = (ViewGroup) list.getChildAt(2 + rowTitled(list, "Bob") - list.getFirstVisiblePosition());
        // Starts at 80% of the list width, at the row's vertical middle.
        float y = bobRow.getTop() + bobRow.getHeight() / 2f, x = list.getWidth() * 0.8f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves left in steps of 20, 80, 140 and 200 px, then releases 200 px left of the start.
        for (int dx = 20; dx <= 200; dx += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x - 200, y, 0));
        // The swipe has worked once the row's first child is translated left, uncovering its
        // second child.
        waitFor(() -> bobRow.getChildAt(0).getTranslationX() < 0, 15000);
        ((ViewGroup) bobRow.getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> rowTitled(list, "Bob") < 0, 15000);
        // Deleting the row must also leave no chat history in the database.
        assertTrue(MessageDBOperator.getInstance().getHisChatMsgInfos().isEmpty());

        // 标题跟着连接状态
        Toolbar toolbar = main.getToolbar();
        assertEquals("消息", toolbar.getTitle().toString());
        // While offline the title must switch to 网络不可用 within 5 s. It must return to 消息 once the
        // URL is restored.
        offline(() -> waitFor(() -> "网络不可用".equals(toolbar.getTitle().toString()), 5000));
        waitFor(() -> "消息".equals(toolbar.getTitle().toString()), 15000);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void groupChatWithItsInfoAndJoinRequests() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob"), carol = newUser("Carol");
        // Publishes a potluck starting one day ahead; stime is in seconds.
        String potluckId = server.answer("Potluck/publish", params("mid", uid(ann), "title", "周五火锅", "limit", "6",
                "cityCode", "027", "location", "光谷", "stime", String.valueOf(System.currentTimeMillis() / 1000 + 86400)))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("potluckId").getAsString();
        server.answer("Potluck/apply", params("mid", uid(bob), "potluckId", potluckId, "potluck_des", "我来"));
        // Bob applies and Ann accepts him, making him a member.
        server.answer("Potluck/acceptJoin", params("mid", uid(ann), "potluckId", potluckId, "uid", uid(bob)));
        // The group id is the potluck id with a "potluck_" prefix.
        String groupId = "potluck_" + potluckId;
        MainActivity main = mainAs(ann);
        String bobPhone = otherPhone(bob);
        send(bobPhone, groupText(bob, groupId, "周五火锅", "我带饮料"), groupId);

        GroupChatActivity chat = openConversation(main, "周五火锅");
        waitFor(() -> bubble(chat, "我带饮料") != null && chat.findViewById(R.id.chat_layout_editor).isShown(), 15000);
        type(chat, "好的");
        JsonObject atBob = nextReceived(bobPhone);
        assertEquals("好的", atBob.get("content").getAsString());
        assertEquals(groupId, atBob.getAsJsonObject("group").get("groupId").getAsString());
        waitFor(() -> bubble(chat, "好的") != null, 15000);
        assertRowsPlaced(chat);
        TestApp.assertTitleReadable((Toolbar) chat.findViewById(R.id.actionBar));

        // 入群申请: Bob 的 (已同意) 之后又来了 Carol 的
        TextView hint = (TextView) chat.findViewById(R.id.groupHintView);
        // Bob's accepted application is the first the hint shows.
        waitFor(() -> hint.isShown() && "Bob申请加入活动".equals(hint.getText().toString()), 15000);
        server.answer("Potluck/apply", params("mid", uid(carol), "potluckId", potluckId, "potluck_des", "带我一个"));
        // After Carol applies, the hint counts two applicants.
        waitFor(() -> "Bob等2名群友申请加入活动".equals(hint.getText().toString()), 15000);
        // Twenty more applications leave 21 pending: Carol's plus the twenty.
        for (int i = 0; i < 20; i++) {
            server.answer("Potluck/apply", params("mid", uid(newUser("U" + i)), "potluckId", potluckId, "potluck_des", "我也来"));
        }
        chat.findViewById(R.id.groupHintLayout).performClick();
        GroupApplysActivity applys = TestApp.next(chat);
        ListView applicants = (ListView) applys.findViewById(R.id.listView);
        waitFor(() -> applys.findViewById(android.R.id.empty).getVisibility() == View.GONE, 15000);
        assertEquals("Carol", ((com.dalvinix.core.model.common.User) applicants.getAdapter().getItem(0)).getName());
        // a page of 20 and the footer; the footer brings the 21st
        waitFor(() -> applicants.getAdapter().getCount() == 21, 15000);
        TestApp.loadMore(applicants);
        waitFor(() -> applicants.getAdapter().getCount() == 22, 15000);

        // 群信息
        shadowOf(chat).clickMenuItem(R.id.action_info);
        GroupInfoActivity info = TestApp.next(chat);
        TextView members = (TextView) info.findViewById(R.id.memberCountView);
        // Two members: Ann and the accepted Bob.
        waitFor(() -> "群成员2人".equals(members.getText().toString()), 15000);
        assertEquals("周五火锅", ((TextView) info.findViewById(R.id.titleView)).getText().toString());
        assertOnScreen(info.findViewById(R.id.titleView));
        // a group the server no longer has: a toast, and the screen still answers taps
        GroupInfoActivity gone = TestApp.open(new Intent(chat, GroupInfoActivity.class).putExtra("group", "{groupId:'g404',title:'旧群'}"));
        waitFor(() -> "获取群信息失败".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Tapping afterwards checks that the screen still responds after the failure toast.
        gone.findViewById(R.id.titleLayout).performClick();
    }

    @Test
    public void aNotificationOpensItsConversation() throws Exception {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob"), carol = newUser("Carol");
        MainActivity main = mainAs(ann);
        String bobPhone = otherPhone(bob);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        send(bobPhone, text(bob, ann, "在吗"), uid(ann));
        // Chat notifications are looked up under id 10000.
        waitFor(() -> shadowOf(notifications).getNotification(10000) != null, 15000);
        Notification notification = shadowOf(notifications).getNotification(10000);
        // The title is the sender's name followed by a full-width colon.
        assertEquals("Bob：", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("在吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the notification's intent must open the chat with Bob and clear the notification.
        notification.contentIntent.send();
        ChatActivity chat = TestApp.next(main);
        assertEquals(uid(bob), chat.getChatUserId());
        waitFor(() -> bubble(chat, "在吗") != null, 15000);
        assertNull(shadowOf(notifications).getNotification(10000));

        // 正在看的会话来消息: 直接显示, 已读, 不通知; 别的会话来消息照样通知
        send(bobPhone, text(bob, ann, "看到了吗"), uid(ann));
        waitFor(() -> bubble(chat, "看到了吗") != null, 15000);
        send(otherPhone(carol), text(carol, ann, "我是Carol"), uid(ann));
        waitFor(() -> shadowOf(notifications).getNotification(10000) != null, 15000);
        assertEquals("Carol：", shadowOf(notifications).getNotification(10000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Bob's messages were shown while his chat was open, so no unread count is left for him.
        assertEquals(0, MessageDBOperator.getInstance().getUnReadChatMsgCount(uid(bob), MessageType.CHAT).intValue());
    }

    @Test
    public void aLoginElsewhereEndsThisOneUntilLoggingInAgain() {
        JsonObject ann = newUser("Ann");
        // A session for Ann exists before the app logs in.
        String elsewhere = otherPhone(ann);
        MainActivity main = mainAs(ann);
        // 本机连上后, 别处那台就下线了
        waitFor(() -> server.im("poll", params("session", elsewhere)).get("code").getAsInt() != 0, 15000);

        // Connecting again from elsewhere kicks the app. The app then records the conflict and
        // shows a dialog.
        String again = otherPhone(ann);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        assertEquals(AppCache.CONFLICT, AppCache.instance().getConflict());
        // 先回到主界面, 再弹出对话框; 选重新登录到登录页
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = TestApp.next(main);
        // The login page comes prefilled with Ann's cellphone.
        assertEquals(ann.get("cellphone").getAsString(), ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret");
        // The menu item with id 1 submits the login form.
        login.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> AppCache.instance().isLogged(), 10000);
        TestApp.next(login, 10000);
        // The conflict state is back to NORMAL after logging in again.
        assertEquals(AppCache.NORMAL, AppCache.instance().getConflict());
        // The new login in turn ends the "again" session.
        waitFor(() -> server.im("poll", params("session", again)).get("code").getAsInt() != 0, 15000);
    }

    @Test
    public void receivedMessagesAreFiltered() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob"), carol = newUser("Carol");
        // No screen is started; messages go straight into MessageManager.
        TestApp.loggedIn(ann, "secret");
        // Carol is blocked before her message arrives.
        AppCache.instance().addBlock(uid(carol));
        MessageManager manager = MessageManager.getInstance();
        MessageDBOperator db = MessageDBOperator.getInstance();
        manager.receiveMessage(text(carol, ann, "拉黑的人发的"));
        ChatMessage card = ChatMessage.instance(MessageType.CHAT, MessageContentType.CARD);
        card.setFromUser(Utils.parse(bob.toString(), ChatUser.class));
        manager.receiveMessage(card);
        manager.receiveMessage(XMessage.instance(notice("RECOMMEND", "推荐", bob).toString()));
        manager.receiveMessage(text(bob, ann, "正常的"));
        // Waits for Bob's ordinary message to be stored. Only then are the three messages sent
        // before it checked as not stored.
        waitFor(() -> db.getChatMsgByChatWith(uid(bob), MessageType.CHAT, 0, 10).size() == 1, 15000);
        assertTrue(db.getChatMsgByChatWith(uid(carol), MessageType.CHAT, 0, 10).isEmpty());
        assertTrue(db.getMsgByContentType(MessageContentType.CARD, 0, 10).isEmpty());
        assertTrue(db.getMsgByContentType(MessageContentType.RECOMMEND, 0, 10).isEmpty());

        // 配对: 成了 → 存下并加一条提示; 取消 → 删掉配对消息, 换成取消的提示; 既有意向又有活动的不要
        String pair = "{id:7,deadline:" + (System.currentTimeMillis() + 86400000L) + ",users:[" + ann + "," + bob
                + "],wish:{id:'9001',name:'吃饭'},isDel:";
        manager.receiveMessage(paired(pair + "0}", bob));
        assertNotNull(db.getLastPairedMessage(uid(bob)));
        assertEquals(MessagePromptType.JOIN_PAIR, lastPrompt(db, bob));
        // isDel 1 removes the paired message and leaves a QUIT_PAIR prompt.
        manager.receiveMessage(paired(pair + "1}", bob));
        assertNull(db.getLastPairedMessage(uid(bob)));
        assertEquals(MessagePromptType.QUIT_PAIR, lastPrompt(db, bob));
        int saved = db.getChatMsgByChatWith(uid(bob), MessageType.CHAT, 0, 10).size();
        // A pair with both a wish and an event is dropped: nothing is stored and the count stays
        // the same.
        manager.receiveMessage(paired(pair + "0,event:{id:'31',source:'pair'}}", bob));
        assertNull(db.getLastPairedMessage(uid(bob)));
        assertEquals(saved, db.getChatMsgByChatWith(uid(bob), MessageType.CHAT, 0, 10).size());
    }

    private static XMessage paired(String pair, JsonObject from) {
        // A PAIRED notice from the given user, with the pair object attached.
        JsonObject notice = notice("PAIRED", "配对成功", from);
        notice.add("pair", JsonParser.parseString(pair));
        return XMessage.instance(notice.toString());
    }

    private static MessagePromptType lastPrompt(MessageDBOperator db, JsonObject with) {
        // Returns the first prompt message in the order the database query returns them, or null
        // when there is none.
        for (XMessage m : db.getChatMsgByChatWith(uid(with), MessageType.CHAT, 0, 10)) {
            if (m instanceof ChatPromptMessage) return ((ChatPromptMessage) m).getPromptType();
        }
        return null;
    }

    @Test
    public void everyMessageClassKeepsItsFieldsThroughTheDatabase() {
        JsonObject ann = newUser("Ann"), bob = newUser("Bob");
        TestApp.loggedIn(ann, "secret");
        // One JSON holding every field the message classes read, so each type has its own fields
        // present.
        String fields = "{content:'内容',sendTime:1000,messageStatus:'UNREAD',sendStatus:'SEND_FAILED',fromUser:" + bob + ",toUser:" + ann
                + ",group:{groupId:'g1',title:'饭局'},latitude:30.5,longitude:114.4,address:'光谷',localPath:'/sdcard/a.amr',"
                + "serverFileName:'a.amr',duration:3,played:true,thumbImageName:'t.jpg',width:120,height:90,title:'标题',"
                + "url:'http://example.com',activity:'channel',activityId:'7',promptType:'JOIN_PAIR',pushType:'EVENT',"
                + "pushEvent:{id:'e1',title:'徒步'},forumId:'9',simpleUser:{uid:'3',name:'Carol'},event:{id:'e2',source:'pair'},"
                + "isPush:true,avatar:'f.jpg',chatGroup:{groupId:'g2'},accept:true,"
                + "pair:{id:5,isDel:0,pairUser:" + bob + ",wish:{id:'9001',name:'吃饭'}}}";
        for (MessageContentType type : MessageContentType.values()) {
            // getValue must be numeric or parseInt throws.
            int value = Integer.parseInt(type.getValue());
            JsonObject json = JsonParser.parseString(fields).getAsJsonObject();
            // The message type is derived from the content-type value: below 200 gives CHAT, below
            // 400 SYSTEM, otherwise RECEIPT. For example, 150 gives CHAT and 250 gives SYSTEM.
            json.addProperty("messageType", value < 200 ? "CHAT" : value < 400 ? "SYSTEM" : "RECEIPT");
            json.addProperty("messageContentType", type.name());
            XMessage sent = XMessage.parseFromGsonString(type, json.toString());
            // saveMessage returns the stored message read back. Its class, content and extras must
            // match what was saved.
            XMessage back = MessageDBOperator.getInstance().saveMessage(sent);
            assertEquals(type.name(), sent.getClass(), back.getClass());
            assertEquals(type.name(), "内容", back.getContent());
            // Both sides are parsed as JSON, so the order of keys does not matter.
            assertEquals(type.name(), JsonParser.parseString(Utils.json(sent.getExtraProperty())),
                    JsonParser.parseString(Utils.json(back.getExtraProperty())));
        }
    }

    @Test
    public void anOldMessageFileThatFailsToCopyIsKeptForAnotherTry() {
        TestApp.loggedIn(newUser("Ann"), "secret");
        // The old database file is named by the current uid, under databaseDir.
        File old = new File(AppPaths.databaseDir + AppCache.instance().getCurUser().getUid());
        old.getParentFile().mkdirs();
        // an old table without its msg_other column: reading the row fails
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(old, null);
        // The table lacks msg_other, so reading the row fails during the copy.
        db.execSQL("create table msg_table(msg_id, msg_type, msg_content_type, msg_content, msg_time, msg_status)");
        db.execSQL("insert into msg_table values(1, 0, 100, '在吗', 1000, 0)");
        db.close();
        List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Progress values are collected in a thread-safe list, since they may be reported from
        // another thread.
        MessageCopyTask.doCopy(progress::add);
        // After -2 is reported, the old file must still exist.
        waitFor(() -> progress.contains(-2), 15000);
        assertTrue(old.exists());
        // Deletes the file that was kept.
        old.delete();
    }
}
