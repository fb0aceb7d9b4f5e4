/*
 * Drives the app's image flows under Robolectric with native graphics: choosing and cropping an
 * avatar, picking gallery photos and a camera shot for a potluck, editing a moment's photo, and
 * loading uploaded images into full-screen views. Each test starts a new ApiServer and resets the
 * phone through TestApp, then seeds photos through a replacement MediaStore provider and files
 * through PUT uploads before walking the screens. Screens are chained with next(), used here to
 * get the screen a caller has just opened, and returnResult() passes a finished screen's result
 * back up the chain, so steps run in the order the screens open one another. Decoding, uploads and
 * image loading finish asynchronously, so checks poll with waitFor and a timeout.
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.library.image.choose.MultiImageSelectorActivity;
import com.dalvinix.pair.model.PhotoType;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.tool.crop.CropImageActivity;
import com.dalvinix.pair.ui.activity.ImageAccessoryActivity;
import com.dalvinix.pair.ui.activity.ImageBrowserActivity;
import com.dalvinix.pair.ui.activity.ImageShowActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.PerfectActivity;
import com.dalvinix.pair.ui.activity.PotluckActivity;
import com.dalvinix.pair.ui.activity.PotluckInfoActivity;
import com.dalvinix.pair.ui.activity.PotluckPublishActivity;
import com.dalvinix.pair.ui.fragment.FollowFragment;
import com.dalvinix.pair.ui.fragment.MomentListFragment;
import com.dalvinix.pair.ui.views.LabelControllView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Images: picking from the gallery and the camera, cropping an avatar, uploading, showing them from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown, so records and uploads are
     * per test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws IOException {
        server = new ApiServer().start();
        // photo() writes into the external cache directory, which needs external storage reported
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.freshPhone();
        TestApp.scoreCheckedToday();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Photos in the phone's gallery (the media store), newest first. */
    private static void gallery(final String... paths) {
        // Registering under MediaStore.AUTHORITY replaces the media provider that the shadow
        // content resolver uses, so the picker's gallery query lands here.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Every query gets the same rows in the order the paths were given, whatever the
            // selection or sort order; callers therefore list the newest photo first.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Each row holds the path and a 0, and MatrixCursor.addRow throws unless the row
                // length matches the projection, so this answers only a two-column projection.
                for (String path : paths) cursor.addRow(new Object[]{path, 0});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** A JPEG photo on the phone. */
    private static String photo(String name, int width, int height) throws IOException {
        // Files go to the external cache directory; the same name a second time overwrites the
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is blank; only its size matters to the checks, such as the 320-pixel
            // width expected after browsing or the 640-pixel camera shot.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** A file that the app uploaded earlier, kept by the stand-in under the key. */
    private void uploaded(String key, String path) throws IOException {
        // The key follows oss/ in the URL, so uploaded("avatar/15678/45678/a.jpg", p) stores the
        // file at <baseUrl>oss/avatar/15678/45678/a.jpg.
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "oss/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Files.readAllBytes(new File(path).toPath()));
        }
        // Fails here if the server refused the file, rather than later when an image never loads.
        assertEquals(200, put.getResponseCode());
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** A user who has registered but not yet set a name and an avatar, logged in on this phone. */
    private JsonObject newUser() {
        // The code has to be requested first: server.vcode then reads the code issued for that
        // number, which registration needs.
        server.answer("System/vcode", params("cellphone", "13800000001"));
        // Registration sends the MD5 hex of the password; the new user is the first element of the
        // answer's data array.
        JsonObject user = server.answer("System/register", params("cellphone", "13800000001",
                "password", ToolUtils.md5Hex("secret1"), "verifycode", server.vcode("13800000001")))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        TestApp.loggedIn(user, "secret1");
        return user;
    }

    private static void returnResult(Activity caller, Activity callee) {
        // Robolectric finds the request by the callee's launching intent, so the callee must have
        // been started for a result by the caller; the code and intent it set before finishing
        // reach the caller's onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static GridView grid(MultiImageSelectorActivity picker, int cells) {
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // The camera takes cell 0 ahead of the photos, so two gallery photos make three cells;
        // waiting for the exact count ensures the asynchronous gallery load is done before a cell
        // is clicked.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == cells, 15000);
        return grid;
    }

    /** Picks the gallery photo in the given cell of the picker that the avatar view opens, crops it and returns it to the caller. */
    private static void pickAndCropAvatar(PerfectActivity perfect, int cell, int cells) {
        perfect.findViewById(R.id.iv_avatar).performClick();
        MultiImageSelectorActivity picker = next(perfect);
        // With cell 0 the camera, cell 1 is the first, newest photo that gallery() listed.
        shadowOf(grid(picker, cells)).performItemClick(cell);
        CropImageActivity crop = next(picker);
        // the crop region is placed once the picture is shown; 完成 then crops
        waitFor(() -> {
            crop.findViewById(R.id.done).performClick();
            return crop.isFinishing();
        }, 15000);
        // Results flow back in reverse: the crop's result goes to the picker, which must finish in
        // turn before its own result reaches the profile screen.
        returnResult(picker, crop);
        assertTrue(picker.isFinishing());
        returnResult(perfect, picker);
    }

    @Test
    public void anAvatarPickedAndCroppedAtTheStartIsUploadedAndShownOnTheProfile() throws Exception {
        // Two photos plus the camera make three cells; cell 1 picks me.jpg.
        gallery(photo("me.jpg", 800, 600), photo("old.jpg", 400, 300));
        String uid = uid(newUser());
        PerfectActivity perfect = (PerfectActivity) TestApp.start();
        pickAndCropAvatar(perfect, 1, 3);

        // uploaded (a square crop), then set as the user's avatar on the stand-in
        waitFor(() -> !ToolUtils.isEmpty(AppCache.instance().getCurUser().getAvatar()), 10000);
        // Only this test's user is registered, so the first user record is theirs, and its avatar
        // name must match the one cached for the logged-in user.
        String avatar = server.records("user").get(0).get("avatar").getAsString();
        assertEquals(avatar, AppCache.instance().getCurUser().getAvatar());
        // Downloads the stored avatar through the app's own URL builder: an 800x600 photo comes
        // back as a 480x480 square, so the crop was square and scaled down from at most 600.
        try (InputStream in = new URL(ToolUtils.getAvatarUrl(uid, avatar)).openStream()) {
            Bitmap kept = BitmapFactory.decodeStream(in);
            assertEquals(480, kept.getWidth());
            assertEquals(480, kept.getHeight());
        }

        ((EditText) perfect.findViewById(R.id.et_name)).setText("Alice");
        // Menu item 1 saves the profile; with a name and an avatar set it opens the main screen.
        shadowOf(perfect).clickMenuItem(1);
        MainActivity main = next(perfect);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tab tags are compared as Integer objects, so only the tab tagged 3 is clicked and
            // the others are left alone.
            if (Integer.valueOf(3).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        // the profile's head shows it, loaded from the stand-in
        Uri shown = Uri.parse(ToolUtils.getAvatarUrl(uid, avatar, PhotoType.Type.ORIGINAL));
        // The ORIGINAL-size URL must still point at the server's oss/avatar/ path, not elsewhere.
        assertTrue(shown.toString().startsWith(server.baseUrl() + "oss/avatar/"));
        // Being in Fresco's decoded bitmap cache shows the profile view requested and decoded this
        // exact URL.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(shown), 10000);
    }

    @Test
    public void anAvatarThatCannotBeUploadedIsNotSet() throws Exception {
        // One photo makes two cells, so cell 1 below picks it.
        gallery(photo("me.jpg", 800, 600));
        newUser();
        PerfectActivity perfect = (PerfectActivity) TestApp.start();
        // Stopped after the profile screen is up, so only the avatar upload that follows cannot
        // reach the server.
        server.stop();
        pickAndCropAvatar(perfect, 1, 2);
        waitFor(() -> perfect.getString(R.string.operate_fail_describe).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A failed upload leaves the cached user without an avatar.
        assertTrue(ToolUtils.isEmpty(AppCache.instance().getCurUser().getAvatar()));

        ((EditText) perfect.findViewById(R.id.et_name)).setText("Alice");
        shadowOf(perfect).clickMenuItem(1);
        // Saving with a name but no avatar shows the avatar-required toast and opens no other
        // screen.
        assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(perfect).getNextStartedActivity());
    }

    /** The city's potlucks, from the friends tab of the main screen (in Beijing). */
    private static PotluckActivity potlucks() {
        // Beijing's city info and code 010 are cached before the main screen starts, so the
        // potluck list is for that city.
        AppCache.instance().setCityInfo(Utils.parse("{name:'北京',cityCode:'010'}", CityInfo.class));
        AppCache.instance().setCityCode("010");
        MainActivity main = (MainActivity) TestApp.start();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs_rg);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        // The potluck entry on that tab opens the city's potluck screen.
        main.findViewById(R.id.potluckImageView).performClick();
        return next(main);
    }

    private static PotluckPublishActivity potluckPublish() {
        PotluckActivity potlucks = potlucks();
        // Menu item 1 on the potluck screen opens the publishing screen.
        shadowOf(potlucks).clickMenuItem(1);
        return next(potlucks);
    }

    /** Taps the potluck screen's "add a photo" cell (the last one). */
    private static MultiImageSelectorActivity addPhotos(PotluckPublishActivity publish) {
        RecyclerView list = (RecyclerView) publish.findViewById(android.R.id.list);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The holder is created but not bound, so the click works only while the add cell's
        // handler is set when its holder is created; the last item's view type selects that cell.
        adapter.createViewHolder(list, adapter.getItemViewType(adapter.getItemCount() - 1)).itemView.performClick();
        return next(publish);
    }

    @Test
    public void severalPhotosAndACameraShotArePickedForAPotluck() throws Exception {
        String a = photo("a.jpg", 300, 200), b = photo("b.jpg", 300, 200);
        // The grid then holds camera, a, b, c in cells 0 to 3.
        gallery(a, b, photo("c.jpg", 300, 200));
        TestApp.loggedIn(TestApp.user(server, "13800000001", "secret1", "alice"), "secret1");
        PotluckPublishActivity publish = potluckPublish();
        MultiImageSelectorActivity picker = addPhotos(publish);
        TextView done = (TextView) picker.findViewById(R.id.commit);
        // Done stays disabled until a photo is ticked.
        assertFalse(done.isEnabled());
        GridView grid = grid(picker, 4);
        // Cell 2 is b and cell 1 is a; ticking b first gives the result order b, a checked below.
        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(1);
        // The label counts ticked photos against 9.
        assertEquals("完成2/9", done.getText().toString());
        done.performClick();
        returnResult(publish, picker);
        // The publishing screen shows the same count once the picker's result reaches it.
        assertEquals("2/9", ((TextView) publish.findViewById(R.id.select_count)).getText().toString());

        // again: the two are ticked already; a photo taken with the camera is added to them
        picker = addPhotos(publish);
        assertEquals("完成2/9", ((TextView) picker.findViewById(R.id.commit)).getText().toString());
        // Cell 0 starts the camera instead of ticking a photo.
        shadowOf(grid(picker, 4)).performItemClick(0);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera would write to the Uri that the picker passed as EXTRA_OUTPUT; copying a
        // 640x480 JPEG there plays that part.
        Files.copy(new File(photo("shot.jpg", 640, 480)).toPath(), new File(shot.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // RESULT_OK with no data intent: the picker takes the shot from its own output path and
        // finishes at once with it added.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // Pick order is kept and the camera shot comes last: b, a, then the shot.
        assertEquals(Arrays.asList(b, a, shot.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
        returnResult(publish, picker);
        assertEquals("3/9", ((TextView) publish.findViewById(R.id.select_count)).getText().toString());
    }

    @Test
    public void aPotluckPhotoIsBrowsedFullScreen() throws Exception {
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "alice");
        // The key is potluck/<uid mod 30000>/<uid>/<name>; uid 45678 would give
        // potluck/15678/45678/dish.jpg.
        uploaded("potluck/" + Integer.parseInt(uid(alice)) % 30000 + "/" + uid(alice) + "/dish.jpg", photo("dish.jpg", 320, 240));
        // Published directly on the server, naming the picture dish.jpg, the file just uploaded,
        // for city 010 as potlucks() selects.
        server.answer("Potluck/publish", params("mid", uid(alice), "title", "周末吃火锅", "content", "来我家",
                "cityCode", "010", "images", "[{pic:'dish.jpg'}]", "stime", "1900000000", "limit", "6", "fee", "0"));
        TestApp.loggedIn(alice, "secret1");
        PotluckActivity potlucks = potlucks();
        ListView list = null;
        for (Fragment f : potlucks.getSupportFragmentManager().getFragments()) {
            // The last fragment with a view whose user-visible hint is set wins, taken as the tab
            // on screen.
            if (f.getView() != null && f.getUserVisibleHint()) list = (ListView) f.getView().findViewById(R.id.id_stickynavlayout_listview);
        }
        ListView rows = list;
        // A count above the footers means at least one potluck row, the one published above, has
        // loaded.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getFooterViewsCount(), 15000);
        shadowOf(rows).performItemClick(0);
        PotluckInfoActivity info = next(potlucks);
        ImageView image = (ImageView) info.findViewById(R.id.imageView);
        // A width of 320 shows the uploaded 320x240 file itself was decoded into the view.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320, 10000);
        image.performClick();
        ImageBrowserActivity browser = next(info);
        ImageView original = (ImageView) browser.findViewById(R.id.original_image);
        waitFor(() -> original.getDrawable() instanceof BitmapDrawable, 10000);
        // The full-screen browser decodes the same file at its full 320-pixel width.
        assertEquals(320, ((BitmapDrawable) original.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPhotoForAMomentIsCroppedAndEditedBeforeItIsLabelled() throws Exception {
        // One photo: two cells, and cell 1 picks it.
        gallery(photo("dinner.jpg", 800, 600));
        TestApp.loggedIn(TestApp.user(server, "13800000001", "secret1", "alice"), "secret1");
        AppCache.instance().setCityInfo(Utils.parse("{name:'北京',cityCode:'010'}", CityInfo.class));
        MainActivity main = (MainActivity) TestApp.start();
        main.findViewById(R.id.action_publish).performClick();
        Activity channels = next(main);
        // Answers the channel chooser with a channel, which makes the main screen open the photo
        // picker next.
        shadowOf(main).receiveResult(channels.getIntent(), Activity.RESULT_OK, new Intent().putExtra("channel", "{channelId:'1000'}"));
        MultiImageSelectorActivity picker = next(main);
        shadowOf(grid(picker, 2)).performItemClick(1);
        CropImageActivity crop = next(picker);
        // Same repeated click as in pickAndCropAvatar, since the crop region is placed only once
        // the picture shows.
        waitFor(() -> {
            crop.findViewById(R.id.done).performClick();
            return crop.isFinishing();
        }, 15000);
        returnResult(picker, crop);
        // the photo editor (Pinguo) hands the cropped photo back
        Activity editor = next(picker);
        // The editor's result is passed on as it stands; the picker then returns its own result to
        // the main screen.
        returnResult(picker, editor);
        returnResult(main, picker);
        ImageAccessoryActivity accessory = next(main);
        String path = accessory.getIntent().getStringExtra("path");
        // The path handed to the label screen names the cropped file.
        assertTrue(path.contains("cropped_"));
        Bitmap edited = BitmapFactory.decodeFile(path);
        // Equal sides after decoding show the square crop survived the editor step.
        assertEquals(edited.getWidth(), edited.getHeight());
    }

    @Test
    public void theFollowFeedShowsTheAuthorsAvatarAndTheMomentsPhotoFullScreen() throws Exception {
        // Two users: the first writes the moment, the second follows them and is logged in.
        JsonObject alice = TestApp.user(server, "13800000001", "secret1", "alice"), bob = TestApp.user(server, "13800000002", "secret1", "bob");
        // Same <uid mod 30000>/<uid>/ layout as the potluck key, used here for the avatar and the
        // moment photo.
        String dir = Integer.parseInt(uid(alice)) % 30000 + "/" + uid(alice) + "/";
        uploaded("avatar/" + dir + "alice.jpg", photo("alice.jpg", 200, 200));
        uploaded("moment/" + dir + "m.jpg", photo("m.jpg", 640, 480));
        server.answer("Moment/publish", params("mid", uid(alice), "channelId", "1000", "text", "周末的火锅", "images", "[{pic:'m.jpg'}]"));
        // The second user follows the first, so the first user's moment belongs in their follow
        // feed.
        server.answer("Moment/userFollow", params("mid", uid(bob), "uid", uid(alice)));
        TestApp.loggedIn(bob, "secret1");
        AppCache.instance().setCityInfo(Utils.parse("{name:'北京',cityCode:'010'}", CityInfo.class));
        MainActivity main = (MainActivity) TestApp.start();
        // Index 0 of mFragments holds the follow fragment.
        FollowFragment follow = (FollowFragment) main.mFragments.get(0);
        // The moment list is a child fragment created later; polling moments() waits for both it
        // and its view.
        waitFor(() -> moments(follow) != null && moments(follow).getView() != null, 15000);
        ((ViewPager) follow.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView feed = (ListView) moments(follow).getView().findViewById(R.id.id_stickynavlayout_listview);
        // A count above headers plus footers means the published moment has a row.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount(), 15000);
        Uri avatar = Uri.parse(ToolUtils.getAvatarUrl(uid(alice), "alice.jpg"));
        // The moment's large image URL is read from the server's own record rather than built
        // here.
        Uri image = Uri.parse(server.records("moment").get(0).getAsJsonArray("images").get(0).getAsJsonObject().get("large").getAsString());
        // getAvatarUrl adds the @!avatar suffix after the file name.
        assertTrue(avatar.toString().endsWith("alice.jpg@!avatar"));
        // Both URLs in Fresco's memory cache mean the row has loaded the author's avatar and the
        // photo.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(avatar) && Fresco.getImagePipeline().isInBitmapMemoryCache(image), 10000);

        // Taken as the first data row, which holds while the list shows from its top.
        View row = feed.getChildAt(feed.getHeaderViewsCount());
        ((LabelControllView) row.findViewById(R.id.moment_image)).getImageView().performClick();
        ImageShowActivity show = next(main);
        ImageView photo = (ImageView) show.findViewById(R.id.photoView);
        // A 640-pixel width shows the full-screen view decoded the uploaded 640x480 photo.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 640, 10000);
    }

    private static MomentListFragment moments(FollowFragment follow) {
        // Returns the first child MomentListFragment, or null while none is attached, which
        // waitFor polls on.
        for (Fragment f : follow.getChildFragmentManager().getFragments()) {
            if (f instanceof MomentListFragment) return (MomentListFragment) f;
        }
        return null;
    }
}
