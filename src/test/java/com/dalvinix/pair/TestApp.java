package com.dalvinix.pair;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.http.RequestManager;
import com.android.volley.RequestQueue;
import com.dalvinix.core.model.common.User;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.SplashActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import org.robolectric.Robolectric;

/** Test support: the API stand-in, users made on it, and following the screens from SplashActivity. */
public final class TestApp {

    private TestApp() {
    }

    /** Params for ApiServer.answer, as key, value, key, value... */
    public static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** Registers a user with a name and an avatar on the stand-in, as the account screens do. */
    public static JsonObject user(ApiServer server, String cellphone, String password, String name) {
        server.answer("System/vcode", params("cellphone", cellphone));
        JsonObject user = server.answer("System/register", params("cellphone", cellphone,
                "password", ToolUtils.md5Hex(password), "verifycode", server.vcode(cellphone)))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        String uid = user.get("uid").getAsString();
        server.answer("User/save", params("mid", uid, "name", name));
        return server.answer("User/avatar", params("mid", uid, "avatar", name + ".jpg", "upload", "1"))
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Keeps the user as logged in on this phone, as LoginActivity does after System/login. */
    public static User loggedIn(JsonObject user, String password) {
        User u = Utils.parse(user.toString(), User.class);
        AppCache.instance().login(user.get("cellphone").getAsString(), ToolUtils.md5Hex(password), u);
        return u;
    }

    /**
     * A phone as new: AppCache is a static singleton, so it would otherwise keep the preferences of the
     * test before (Robolectric gives each test fresh preferences, but the singleton holds the old ones).
     */
    public static void freshPhone() {
        try {
            java.lang.reflect.Field cache = AppCache.class.getDeclaredField("mAppCache");
            cache.setAccessible(true);
            cache.set(null, null);
            // the databases of the user's messages and objects are per phone too (same uid, new files)
            for (Class<?> db : new Class<?>[]{com.dalvinix.pair.db.MessageDBOperator.class, com.dalvinix.pair.db.ObjectDBOperator.class}) {
                java.lang.reflect.Field operator = db.getDeclaredField("mOperator");
                operator.setAccessible(true);
                operator.set(null, null);
            }
            java.lang.reflect.Field dbs = com.dalvinix.pair.db.DBManager.class.getDeclaredField("mDBManagers");
            dbs.setAccessible(true);
            ((java.util.Map<?, ?>) dbs.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Today's score check is done on this phone: otherwise MainActivity, once a city is set, asks the
     * server (User/checkScore) 2 s after it shows and ObtainScoreActivity comes up on a new day.
     */
    public static void scoreCheckedToday() {
        AppCache.instance().setLastStartTime(System.currentTimeMillis());
    }

    /** Starts the app from its launcher activity and returns the screen that the splash opens. */
    public static Activity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return next(splash, 10000);
    }

    /** Waits for the screen that the given one starts, and builds it from the started intent. */
    public static <T extends Activity> T next(Activity from, long timeoutMillis) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                || (started[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        return open(started[0]);
    }

    public static <T extends Activity> T next(Activity from) {
        return next(from, 15000);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list's "load more" footer. */
    public static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View v = adapter.getView(i, null, list);
            if (v.getClass().getSimpleName().equals("ClickFooterView")) {
                v.performClick();
                return;
            }
        }
    }

    /** Waits until each request the app has sent is answered and handed back to its screen. */
    public static void settle() {
        try {
            java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(RequestManager.getInstance().getRequestQueue());
            waitFor(() -> {
                synchronized (requests) {
                    return requests.isEmpty();
                }
            }, 15000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The QR code that the image view shows, read with zxing (its pixels are real under native graphics only). */
    public static String decodeQrCode(android.widget.ImageView view) {
        android.graphics.drawable.Drawable picture = view.getDrawable();
        int w = picture.getIntrinsicWidth(), h = picture.getIntrinsicHeight();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, w, h);
        picture.draw(new android.graphics.Canvas(bitmap));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                    new com.google.zxing.RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (com.google.zxing.ReaderException e) {
            throw new AssertionError("no QR code in the picture", e);
        }
    }

    /**
     * Asserts that a user can see and tap the view: it is shown, has a size, and lies above the screen's bottom
     * (or inside a list or scroll view, which brings it there).
     */
    public static void assertOnScreen(View view) {
        waitFor(() -> !view.isLayoutRequested(), 15000);
        assertTrue("not shown", view.isShown());
        assertTrue("no size", view.getWidth() > 0 && view.getHeight() > 0);
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof android.support.v4.widget.NestedScrollView
                    || p instanceof android.support.v7.widget.RecyclerView) return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("below the screen", at[1] < view.getRootView().getHeight());
    }

    /** The toolbar's title stands out from the toolbar's own background. */
    public static void assertTitleReadable(android.support.v7.widget.Toolbar bar) {
        waitFor(() -> !bar.isLayoutRequested(), 15000);
        android.widget.TextView title = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.TextView) title = (android.widget.TextView) bar.getChildAt(i);
        }
        assertNotNull("no title", title);
        assertTrue("no background", bar.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int back = ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor(), text = title.getCurrentTextColor();
        assertTrue("title unreadable", Math.abs(luma(back) - luma(text)) > 80);
    }

    private static double luma(int color) {
        return 0.299 * (color >> 16 & 0xff) + 0.587 * (color >> 8 & 0xff) + 0.114 * (color & 0xff);
    }

    /** Runs the main looper (and lets the network threads answer) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
