/*
 * Drives the weekend matching flow end to end under Robolectric. Each test seeds the test server
 * with users, matching requests, likes or events, sets up the logged-in phone, then walks the
 * screens by clicking views. It asserts on both the UI and the records the server kept. The
 * helpers build on each other: annsPhone prepares the cache, friendsTab opens the match panel, and
 * chooseWish and chooseDish step through the wish and dish lists. shown, inShown, firstCard and
 * waitForNoMore read whichever fragment a match screen shows. Server-side state is seeded before
 * annsPhone, and every wait polls with a time limit.
 */
package com.dalvinix.pair;

import static com.dalvinix.pair.TestApp.next;
import static com.dalvinix.pair.TestApp.params;
import static com.dalvinix.pair.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.common.Wish;
import com.dalvinix.core.model.im.ChatPromptMessage;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.XMessage;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.db.MessageDBOperator;
import com.dalvinix.pair.model.GuideProperty;
import com.dalvinix.pair.model.MatchInfo;
import com.dalvinix.pair.ui.activity.ChatActivity;
import com.dalvinix.pair.ui.activity.CookingsExhibitionActivity;
import com.dalvinix.pair.ui.activity.EventInfoActivity;
import com.dalvinix.pair.ui.activity.EventMatchActivity;
import com.dalvinix.pair.ui.activity.EventMatchStatusActivity;
import com.dalvinix.pair.ui.activity.MatchGuideActivity;
import com.dalvinix.pair.ui.activity.MatchSuccessActivity;
import com.dalvinix.pair.ui.activity.MovieExhibitionActivity;
import com.dalvinix.pair.ui.activity.PairInfoActivity;
import com.dalvinix.pair.ui.activity.PairListActivity;
import com.dalvinix.pair.ui.activity.ScanFilterActivity;
import com.dalvinix.pair.ui.activity.ShareActivity;
import com.dalvinix.pair.ui.activity.WalkMatchActivity;
import com.dalvinix.pair.ui.activity.WeekendMatchActivity;
import com.dalvinix.pair.ui.activity.WishChooseActivity;
import com.dalvinix.pair.ui.activity.WishMatchStatusActivity;
import com.dalvinix.pair.ui.fragment.DoMatchFragment;
import com.dalvinix.pair.ui.fragment.MatchedFragment;
import com.dalvinix.pair.ui.fragment.NoMatchFragment;
import com.dalvinix.pair.ui.views.match.FrameContainer;
import com.google.gson.JsonObject;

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

/** Weekend matching (周末相约): wishes, candidates, likes, pairs, from the start against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * A fresh test server per test, stopped in tearDown; its records and answers are what most
     * assertions read.
     */
    private ApiServer server;
    /**
     * The two accounts created in setUp; their uid fields feed the params of every seeded request.
     */
    private JsonObject ann;
    private JsonObject bob;

    @Before
    public void setUp() throws Exception {
        TestApp.freshPhone();
        server = new ApiServer().start();
        // External storage is reported mounted, so code that checks
        // Environment.getExternalStorageState sees usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both users get the password that annsPhone later passes to TestApp.loggedIn; changing
        // one means changing the other.
        ann = TestApp.user(server, "13800000001", "secret", "Ann");
        bob = TestApp.user(server, "13800000002", "secret", "Bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the uid the server assigned to a user; a user object without a uid field throws here.
     */
    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** Ann's phone in Wuhan, logged in. */
    private void annsPhone() {
        // Logs in with the password from setUp, marks the first launch done and stores city code
        // 027 twice, as a CityInfo and as the bare code, matching the cityCode of every seeded
        // request.
        TestApp.loggedIn(ann, "secret");
        AppCache.instance().setFirstLaunch(false);
        CityInfo city = new CityInfo();
        city.setName("武汉");
        city.setCityCode("027");
        AppCache.instance().setCityInfo(city);
        AppCache.instance().setCityCode("027");
        TestApp.scoreCheckedToday();
    }

    /** Ann's main screen on the friends tab (its match panel). */
    private Activity friendsTab() {
        // Clicks the tab whose tag equals Integer 1; a tab tagged with the String "1" would never
        // match, and the method returns the main activity even if no tab was clicked.
        Activity main = TestApp.start();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        return main;
    }

    /** Another phone: the user chooses a wish (with a dish or film) and is matching in Wuhan. */
    private void matching(JsonObject user, String wishId, String favorite) {
        // Seeds a matching request directly on the server with isSave 1, type 1, local 1 and
        // gender -1 in city 027; the wish id decides whom a scan can meet, e.g. a film wish 2002
        // never shows up in a scan on dish wish 9001.
        server.answer("Nearby/users", params("mid", uid(user), "isSave", "1", "type", "1", "wishIds", wishId,
                "favorite", favorite, "cityCode", "027", "local", "1", "gender", "-1"));
    }

    private void like(JsonObject from, JsonObject to) {
        // A like seeded from one user to the other before the phone starts lets a single press of
        // the match button complete a mutual pair.
        server.answer("Pair/like", params("mid", uid(from), "uid", uid(to), "type", "1", "cityCode", "027"));
    }

    /** From the match panel to the list of the wish's dishes or films. */
    private <T extends Activity> T chooseWish(Activity main, String wishId) {
        // With no pair yet the panel leads to the wish list; pairedAnnsMatch shows that with a
        // pair it leads straight to the match screen instead.
        main.findViewById(R.id.matchLayout).performClick();
        WishChooseActivity choose = next(main);
        final ListView list = (ListView) choose.findViewById(R.id.listView);
        // The wish list must reach exactly two rows within 10 s; any other count keeps this wait
        // from passing.
        waitFor(() -> list.getCount() == 2, 10000);
        TestApp.assertOnScreen(list);
        // Row 0 is picked when its wish id equals wishId, otherwise row 1, so an id matching
        // neither row still clicks row 1; e.g. "2002" with 9001 in row 0 clicks row 1.
        int at = wishId.equals(((Wish) list.getItemAtPosition(0)).getId()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // next is generic, so the activity type comes from the caller's variable; a wrong
        // expectation fails there with a ClassCastException.
        return next(choose);
    }

    /** From the match panel to the dish list, picking the first dish (川菜); the weekend match screen opens. */
    private WeekendMatchActivity chooseDish(Activity main) {
        CookingsExhibitionActivity cook = chooseWish(main, "9001");
        // The dish screen's toolbar title must be readable before any dish is chosen.
        TestApp.assertTitleReadable((android.support.v7.widget.Toolbar) cook.findViewById(R.id.actionBar));
        final RecyclerView dishes = (RecyclerView) cook.findViewById(R.id.recycle_list);
        // RecyclerView children exist only after data and layout, so the first child is awaited;
        // clicking it chooses the first dish, which choosingADishStartsMatching expects to be 川菜.
        waitFor(() -> dishes.getChildCount() > 0, 10000);
        dishes.getChildAt(0).performClick();
        return next(cook);
    }

    /** The fragment a match screen shows. */
    private static Fragment shown(android.support.v4.app.FragmentActivity match) {
        // Returns the first visible fragment in manager order, or null while none is visible;
        // callers that go on to getView must first wait for a non-null result.
        for (Fragment f : match.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    private static View inShown(android.support.v4.app.FragmentActivity match, int id) {
        // Looks the id up inside the visible fragment's own view, so ids that several fragments
        // share resolve to the one on screen; throws NullPointerException when no fragment is
        // visible.
        return shown(match).getView().findViewById(id);
    }

    /** Waits for the first card of a scan and returns its text (name, wish). */
    private static String firstCard(android.support.v4.app.FragmentActivity match) {
        // The scan fragment must be the visible one before its card container is looked up.
        waitFor(() -> shown(match) instanceof DoMatchFragment, 10000);
        final FrameContainer cards = (FrameContainer) inShown(match, R.id.content);
        // Waits for a card that is both added and shown, not merely added.
        waitFor(() -> cards.getChildCount() > 0 && cards.getChildAt(0).isShown(), 10000);
        View card = cards.getChildAt(0);
        // Joins the name and wish texts with one space; tests match on the name's leading part,
        // which ends in a comma, or on the wish's trailing part.
        return ((TextView) card.findViewById(R.id.nameView)).getText() + " " + ((TextView) card.findViewById(R.id.wishView)).getText();
    }

    private static void waitForNoMore(android.support.v4.app.FragmentActivity match) {
        // The && order matters: inShown runs only after shown returned a DoMatchFragment, so it
        // never meets a null fragment while the screen is switching.
        waitFor(() -> shown(match) instanceof DoMatchFragment && inShown(match, R.id.nomoreLayout).isShown(), 10000);
    }

    private static void ok() {
        // Waits up to 15 s for the latest dialog to be a showing support AlertDialog, presses its
        // positive button, then idles the main looper so anything the click posted runs before the
        // caller's next check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void choosingADishStartsMatching() {
        annsPhone();
        WeekendMatchActivity match = chooseDish(friendsTab());
        // The server's matching records are polled until the app's request arrives, and only then
        // is entry 0 read.
        waitFor(() -> !server.records("matching").isEmpty(), 10000);
        JsonObject matching = server.records("matching").get(0);
        assertEquals(uid(ann), matching.get("uid").getAsString());
        assertEquals("9001", matching.get("wishId").getAsString());
        assertEquals("川菜", matching.get("favorite").getAsString());
        assertTrue(shown(match) instanceof DoMatchFragment);
        // The chosen dish is also kept in the local match info, not only on the server.
        assertEquals("川菜", AppCache.instance().getMatchInfo().getWish().getFavorite());
        // with no pair yet, the success screen closes at once
        assertTrue(TestApp.open(new Intent(match, MatchSuccessActivity.class)).isFinishing());
    }

    @Test
    public void choosingAFilmStartsMatching() {
        annsPhone();
        MovieExhibitionActivity films = chooseWish(friendsTab(), "2002");
        TestApp.assertTitleReadable((android.support.v7.widget.Toolbar) films.findViewById(R.id.actionBar));
        final RecyclerView grid = (RecyclerView) films.findViewById(R.id.recycle_list);
        // Exactly three film cells are expected; positions 0 to 2 are then read by adapter
        // position.
        waitFor(() -> grid.getChildCount() == 3, 10000);
        // each film with its poster from the stand-in (its placeholder is 30 px wide); the one not yet showing with its release date
        for (int i = 0; i < 3; i++) {
            final ImageView poster = (ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.poster);
            waitFor(() -> poster.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 30, 10000);
        }
        View unreleased = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("2016-01-29上映", ((TextView) unreleased.findViewById(R.id.putontime)).getText().toString());
        unreleased.performClick();
        WeekendMatchActivity match = next(films);
        waitFor(() -> !server.records("matching").isEmpty(), 10000);
        JsonObject matching = server.records("matching").get(0);
        assertEquals("2002", matching.get("wishId").getAsString());
        // The release-date film, at position 2, is the one whose title is sent as the favorite.
        assertEquals("功夫熊猫3", matching.get("favorite").getAsString());
        assertTrue(shown(match) instanceof DoMatchFragment);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void likingEachOtherPairsThemAndOpensTheirChat() {
        // The other user matches on the same dish wish and has already liked the first user, so
        // her like completes the pair.
        matching(bob, "9001", "火锅");
        like(bob, ann);
        annsPhone();
        WeekendMatchActivity match = chooseDish(friendsTab());

        // the first cards bring the guide; starting from its last page marks it seen
        final MatchGuideActivity guide = next(match, 10000);
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        // The pager jumps to page index 3 without animation; the start button is then polled for
        // until that page's view holds it.
        waitFor(() -> guide.findViewById(R.id.startMatch) != null, 15000);
        guide.findViewById(R.id.startMatch).performClick();
        assertTrue(GuideProperty.isMatchGuide());
        assertTrue(firstCard(match).startsWith("Bob,"));

        // Pressing match likes the shown candidate; with the seeded like back, the success screen
        // opens.
        match.findViewById(R.id.matchButton).performClick();
        MatchSuccessActivity success = next(match, 10000);
        // The stored pair's wish favorite is the other user's dish, 火锅, not the 川菜 the first user
        // chose.
        JsonObject pair = server.records("pair").get(0);
        assertEquals("火锅", pair.getAsJsonObject("wish").get("favorite").getAsString());
        assertEquals(uid(bob), AppCache.instance().getMatchInfo().getPairedUser().getUid());
        assertTrue(shown(match) instanceof MatchedFragment);
        // both users' heads show, on the success screen and on the matched page
        for (View head : new View[]{success.findViewById(R.id.leftUser), success.findViewById(R.id.rightUser),
                inShown(match, R.id.leftUser), inShown(match, R.id.rightUser)}) {
            TestApp.assertOnScreen(head);
            // Width equals height after layout under this test's 360x640 dp xhdpi qualifiers.
            assertEquals("a head as high as it is wide", head.getWidth(), head.getHeight());
        }

        success.findViewById(R.id.chat).performClick();
        ChatActivity chat = next(success);
        assertEquals(uid(bob), chat.getChatUserId());
    }

    /** Ann and Bob, matching on a dish, like each other; Ann's weekend match screen shows their pair. */
    private WeekendMatchActivity pairedAnnsMatch() {
        // Both sides match and like each other before the phone is set up, so the pair already
        // exists on the server when the app starts.
        matching(ann, "9001", "川菜");
        matching(bob, "9001", "火锅");
        like(ann, bob);
        like(bob, ann);
        annsPhone();
        Activity main = friendsTab();
        // The local paired message for the other user is awaited before the panel is opened, so
        // the panel leads to the match screen showing MatchedFragment.
        waitFor(() -> MessageDBOperator.getInstance().getLastPairedMessage(uid(bob)) != null, 10000);
        main.findViewById(R.id.matchLayout).performClick();
        WeekendMatchActivity match = next(main);
        assertTrue(shown(match) instanceof MatchedFragment);
        return match;
    }

    @Test
    public void theirPairShowsAndIsCancelledFromItsInfo() {
        WeekendMatchActivity match = pairedAnnsMatch();

        // from the pair's chat: its pairs list, then the pair's info
        inShown(match, R.id.rightUser).performClick();
        // Tapping the right-hand head opens the chat with the partner.
        ChatActivity chat = next(match);
        final Menu menu = ((Toolbar) chat.findViewById(R.id.actionBar)).getMenu();
        // The chat's wish menu item is polled for up to 15 s before it is invoked.
        waitFor(() -> menu.findItem(R.id.item_chat_wish) != null, 15000);
        menu.performIdentifierAction(R.id.item_chat_wish, 0);
        PairListActivity pairs = next(chat);
        ListView list = (ListView) pairs.findViewById(R.id.list);
        // One header precedes the rows, so one pair means count minus headers equals 1, and that
        // pair sits at adapter position 1.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PairInfoActivity info = next(pairs);
        assertEquals("本次主题：吃饭", ((TextView) info.findViewById(R.id.wish)).getText().toString());
        assertEquals("时间：本周末", ((TextView) info.findViewById(R.id.time)).getText().toString());

        info.findViewById(R.id.cancel).performClick();
        // Cancelling asks for confirmation, which ok() accepts.
        ok();
        waitFor(info::isFinishing, 10000);
        // The server keeps the cancelled pair, marked with isDel 1, while the local match info
        // drops its pair.
        assertEquals(1, server.records("pair").get(0).get("isDel").getAsInt());
        assertNull(AppCache.instance().getMatchInfo().getPair());
    }

    @Test
    public void whenTheOtherCancelsTheMatchEndsWithAPrompt() {
        WeekendMatchActivity match = pairedAnnsMatch();

        // The other user cancels on the server with the pair's id, with no action on the first
        // user's phone.
        server.answer("Pair/cancel", params("mid", uid(bob), "id", server.records("pair").get(0).get("id").getAsString()));
        // The phone has to notice the cancel by itself within 10 s.
        waitFor(() -> AppCache.instance().getMatchInfo().getPair() == null, 10000);
        assertEquals("对方已经取消了你们的约定", ShadowToast.getTextOfLatestToast());
        // the paired notice is not kept; the chat says so instead
        assertNull(MessageDBOperator.getInstance().getLastPairedMessage(uid(bob)));
        boolean said = false;
        for (XMessage m : MessageDBOperator.getInstance().getChatMsgByChatWith(uid(bob), MessageType.CHAT, 0, 10)) {
            // The |= keeps said true once any fetched message is a prompt with exactly this text.
            said |= m instanceof ChatPromptMessage && "Ta取消了周末与你的约定，聊天依然可以继续".equals(m.getContent());
        }
        assertTrue(said);
        // After the cancel, the match screen goes back to scanning.
        waitFor(() -> shown(match) instanceof DoMatchFragment, 10000);
    }

    @Test
    public void lastWeeksMatchIsQuitForANewWish() {
        matching(ann, "9001", "川菜");
        annsPhone();
        // Eight days back: 8 * 24 * 3600 = 691200 s, and the long factor 1000L turns that into
        // 691200000 ms; the int part fits, so nothing overflows.
        long lastWeek = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        // The stored match info holds only the old time and the 9001 wish, with no pair.
        AppCache.instance().setMatchInfo(Utils.parse("{time:" + lastWeek + ",wish:{id:'9001',name:'吃饭'}}", MatchInfo.class));
        Activity main = friendsTab();
        main.findViewById(R.id.matchLayout).performClick();
        assertTrue(next(main) instanceof WishChooseActivity);
        // The matching record seeded above must disappear, which shows that opening the panel quit
        // the week-old match on the server.
        waitFor(() -> server.records("matching").isEmpty(), 10000);
        assertNull(AppCache.instance().getMatchInfo().getWish());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void quittingShowsNoMatchWithWhoIsLooking() {
        // The other user matches on film wish 2002, so a scan on dish 9001 finds no cards and
        // reaches its end.
        matching(bob, "2002", "美人鱼");
        annsPhone();
        WeekendMatchActivity match = chooseDish(friendsTab());
        waitForNoMore(match);
        // Quitting goes through the toolbar's exit item and then a confirm dialog.
        match.getToolbar().getMenu().performIdentifierAction(R.id.action_exit, 0);
        ok();
        waitFor(() -> shown(match) instanceof NoMatchFragment, 10000);
        // One record remains after the quit, the other user's, and the waiting text counts it as
        // 1人.
        waitFor(() -> server.records("matching").size() == 1, 10000);
        final TextView waiting = (TextView) inShown(match, R.id.waitDesc);
        waitFor(() -> waiting.getText().toString().equals("1人\n可以陪你过周末…"), 10000);
        for (int id : new int[]{R.id.city, R.id.weekDesc, R.id.waitDesc, R.id.match}) TestApp.assertOnScreen(inShown(match, id));
        inShown(match, R.id.match).performClick();
        assertTrue(next(match) instanceof WishChooseActivity);
    }

    @Test
    public void walkingShowsThoseWithAnotherWish() {
        matching(bob, "2002", "美人鱼");
        annsPhone();
        // Marks the match guide as seen up front, the state the guide test reaches through its
        // start button, so the flow runs without it.
        GuideProperty.setMatchGuide(true);
        WeekendMatchActivity match = chooseDish(friendsTab());
        waitForNoMore(match);
        // With the dish scan at its end, the walk button opens a scan that shows users with
        // another wish.
        inShown(match, R.id.walk).performClick();
        WalkMatchActivity walk = next(match);
        assertTrue(firstCard(walk).endsWith(" 她想看电影"));
    }

    @Test
    public void filterKeepsTheScanToOneGender() {
        matching(bob, "9001", "火锅");
        annsPhone();
        GuideProperty.setMatchGuide(true);
        WeekendMatchActivity match = chooseDish(friendsTab());
        assertTrue(firstCard(match).startsWith("Bob,"));

        match.getToolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
        ScanFilterActivity filter = next(match);
        ((CheckBox) filter.findViewById(R.id.female)).setChecked(false);
        // clickMenuItem(Menu.NONE) presses the item with id 0, the filter's save here; the screen
        // then finishes with a result.
        shadowOf(filter).clickMenuItem(Menu.NONE);
        assertTrue(filter.isFinishing());
        // The filter's result is handed back to the match screen by hand, with the filter's
        // starting intent identifying the request.
        shadowOf(match).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Unchecking female leaves gender "1" in the cached filter, and the scan then ends without
        // its one candidate.
        assertEquals("1", AppCache.instance().getNearbyFilter().getGender());
        waitForNoMore(match);
    }

    @Test
    public void wishStatusIsSavedAndReadBack() {
        annsPhone();
        WeekendMatchActivity match = chooseDish(friendsTab());
        waitForNoMore(match);
        inShown(match, R.id.statusView).performClick();
        WishMatchStatusActivity status = next(match, 10000);
        ((EditText) status.findViewById(R.id.editText)).setText("周六晚上有空");
        shadowOf(status).clickMenuItem(Menu.NONE);
        waitFor(status::isFinishing, 10000);

        // The status screen, opened a second time, must show the saved text read back, not text
        // left in the closed screen.
        inShown(match, R.id.statusView).performClick();
        status = next(match, 10000);
        assertEquals("周六晚上有空", ((EditText) status.findViewById(R.id.editText)).getText().toString());
    }

    /** The event's page on Ann's phone. */
    private EventInfoActivity info;

    /** Bob joins his event; Ann joins it from the friends tab and its match screen opens. */
    private EventMatchActivity annJoinsBobsEvent(String id) {
        // The event's owner joins first, so the event already has a member when the first user
        // opens it.
        server.answer("Event/join", params("mid", uid(bob), "source", "pair", "sourceId", id));
        annsPhone();
        GuideProperty.setMatchGuide(true);
        Activity main = friendsTab();
        // The city event image on the friends tab opens the events list.
        main.findViewById(R.id.cityEventImageView).performClick();
        Activity events = next(main);
        final ListView list = (ListView) events.findViewById(R.id.listView);
        // the list's footer counts too: wait for the event's own row
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0, 10000);
        // The first data row follows the headers; e.g. with one header it is adapter position 1.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The event page is kept in the field because
        // likingEachOtherAtAnEventTheyMeetThereUntilOneQuits returns to it after the match screen.
        info = next(events);
        final TextView button = (TextView) info.findViewById(R.id.match_button);
        // The join button is pressed only once its text offers going, and after TestApp.settle.
        waitFor(() -> button.getText().toString().contains("想去"), 10000);
        TestApp.settle();
        button.performClick();
        return next(info);
    }

    /** Bob's event in Wuhan (its id). */
    private String bobsEvent() {
        // Creates the event as its owner in city 027 and returns the id found at data[0].
        return server.answer("Event/save", params("mid", uid(bob), "title", "江滩音乐节", "cityCode", "027",
                "begin_time", "2030-05-01 10:00:00", "end_time", "2030-05-01 18:00:00")).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void likingEachOtherAtAnEventTheyMeetThereUntilOneQuits() {
        String id = bobsEvent();
        // The owner's like is stored before the first user joins, so her match press forms the
        // event pair at once.
        server.answer("Event/like", params("mid", uid(bob), "uid", uid(ann), "source", "pair", "sourceId", id));
        EventMatchActivity match = annJoinsBobsEvent(id);
        assertTrue(firstCard(match).startsWith("Bob,"));
        match.findViewById(R.id.matchButton).performClick();
        MatchSuccessActivity success = next(match, 10000);
        assertEquals(uid(bob), AppCache.instance().getEventById(id, "pair").getMyPair().getPairedUser().getUid());
        // The pair record is taken before quitting and checked again at the end, so the final
        // check relies on the server updating this same object.
        JsonObject pair = server.records("eventPair").get(0);

        // on the event's page the two are shown met; quitting the event cancels their meeting
        waitFor(() -> info.findViewById(R.id.match_button).getVisibility() == View.GONE, 10000);
        shadowOf(info).clickMenuItem(R.id.cancel_apply);
        ok();
        // Polls the event's members, asking as the owner, until only one member is left.
        waitFor(() -> server.answer("Event/members", params("mid", uid(bob), "source", "pair", "sourceId", id))
                .getAsJsonArray("data").size() == 1, 10000);
        assertEquals(1, pair.get("isDel").getAsInt());
    }

    @Test
    public void eventMatchStatusIsSavedAndShared() {
        String id = bobsEvent();
        EventMatchActivity match = annJoinsBobsEvent(id);
        waitFor(() -> shown(match) instanceof DoMatchFragment, 10000);
        inShown(match, R.id.statusView).performClick();
        EventMatchStatusActivity status = next(match, 10000);
        ((EditText) status.findViewById(R.id.editText)).setText("一起去听歌");
        shadowOf(status).clickMenuItem(Menu.NONE);
        final Intent[] share = new Intent[1];
        // Saving the status starts the share screen; the one-slot array lets the lambda keep the
        // intent it found.
        waitFor(() -> (share[0] = shadowOf(status).getNextStartedActivity()) != null, 10000);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // Reading with isSave 0 must return the text the app saved, which shows it reached the
        // server.
        assertEquals("一起去听歌", server.answer("Event/status", params("mid", uid(ann), "source", "pair", "sourceId", id,
                "isSave", "0")).getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());
    }
}
