/*
 * Runs the app's account flows under Robolectric against an ApiServer started fresh for each test.
 * Each test drives real activities by typing into EditTexts and choosing menu item 1. It moves to
 * the next screen with TestApp.next and polls with TestApp.waitFor for asynchronous results such
 * as toasts and server records. Assertions check both the app's state in AppCache and what the
 * server stored, so each test covers one flow from client to server.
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
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.dalvinix.pair.tool.ToolUtils;
import com.dalvinix.pair.ui.activity.AppGuideActivity;
import com.dalvinix.pair.ui.activity.EnterCaptchaActivity;
import com.dalvinix.pair.ui.activity.LoginActivity;
import com.dalvinix.pair.ui.activity.MainActivity;
import com.dalvinix.pair.ui.activity.PerfectActivity;
import com.dalvinix.pair.ui.activity.RegisterNumberActivity;
import com.dalvinix.pair.ui.activity.ResetPasswordActivity;
import com.google.gson.JsonObject;

import apistub.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the first launch: register, log in, forgot password, WeChat, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Resets app state before each test, and mounts external storage before the app starts.
        TestApp.freshPhone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new ApiServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private LoginActivity loginFromTheGuide() {
        AppGuideActivity guide = (AppGuideActivity) TestApp.start();
        guide.findViewById(R.id.btn_login).performClick();
        return next(guide);
    }

    @Test
    public void registerThenCompleteTheProfile() {
        AppGuideActivity guide = (AppGuideActivity) TestApp.start();
        guide.findViewById(R.id.btn_register).performClick();
        RegisterNumberActivity number = next(guide);
        // Seven digits is too short, so submitting must not open the captcha screen.
        type(number, R.id.et_phone, "1380000");
        number.onOptionsItemSelected(new RoboMenuItem(1));
        assertNull(shadowOf(number).getNextStartedActivity());

        type(number, R.id.et_phone, "13800000001");
        number.onOptionsItemSelected(new RoboMenuItem(1));
        EnterCaptchaActivity captcha = next(number);
        // The code only exists on the server after the request sent from the captcha screen
        // arrives.
        waitFor(() -> server.vcode("13800000001") != null, 10000);
        // Picks a code certain to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(captcha, R.id.et_code, "0000".equals(server.vcode("13800000001")) ? "1111" : "0000");
        type(captcha, R.id.et_pwd, "secret");
        captcha.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A rejected code must not create an account.
        assertTrue(server.records("user").isEmpty());

        type(captcha, R.id.et_code, server.vcode("13800000001"));
        captcha.onOptionsItemSelected(new RoboMenuItem(1));
        PerfectActivity perfect = next(captcha, 15000);
        assertEquals(1, server.records("user").size());
        assertTrue(AppCache.instance().isLogged());
        // The server keeps the MD5 hex of the typed password, not the plain text.
        assertEquals(ToolUtils.md5Hex("secret"), server.records("user").get(0).get("password").getAsString());
        assertTrue(perfect.findViewById(R.id.et_name) != null);
    }

    @Test
    public void loginShowsTheServersMessageForAWrongPassword() {
        JsonObject ann = TestApp.user(server, "13800000002", "secret", "Ann");
        LoginActivity login = loginFromTheGuide();
        // no WeChat on this phone: its login is not offered
        assertEquals(View.GONE, login.findViewById(R.id.weixin_login).getVisibility());
        type(login, R.id.et_phone, "13800000002");
        type(login, R.id.et_pwd, "wrong1");
        login.onOptionsItemSelected(new RoboMenuItem(1));
        // The wrong password must produce the server's error toast and leave the user logged out.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(AppCache.instance().isLogged());

        type(login, R.id.et_pwd, "secret");
        login.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor(() -> AppCache.instance().isLogged(), 10000);
        MainActivity main = next(login, 15000);
        assertEquals(ann.get("uid").getAsString(), AppCache.instance().getCurUser().getUid());
        assertFalse(main.isFinishing());
        // only that a password is set is kept, not the password's hash
        assertEquals("1", main.getSharedPreferences("som", 0).getString("password", null));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        TestApp.user(server, "13800000003", "secret", "Bob");
        // Read before the reset request so the wait below can detect that a new code has been
        // issued.
        String old = server.vcode("13800000003");
        LoginActivity login = loginFromTheGuide();
        login.findViewById(R.id.tv_forger_pwd).performClick();
        RegisterNumberActivity number = next(login);
        type(number, R.id.et_phone, "13800000003");
        number.onOptionsItemSelected(new RoboMenuItem(1));
        EnterCaptchaActivity captcha = next(number);
        waitFor(() -> !old.equals(server.vcode("13800000003")), 10000);
        type(captcha, R.id.et_code, server.vcode("13800000003"));
        captcha.onOptionsItemSelected(new RoboMenuItem(1));
        ResetPasswordActivity reset = next(captcha, 15000);
        type(reset, R.id.et_new_pwd, "newsecret");
        reset.onOptionsItemSelected(new RoboMenuItem(1));
        // Waits until the stored hash equals the new password's hash.
        waitFor(() -> ToolUtils.md5Hex("newsecret").equals(server.records("user").get(0).get("password").getAsString()), 10000);
        // The first 13 characters of the server's answer for a login with the old password must be
        // exactly the code field 10004.
        assertEquals("{\"code\":10004", server.answer("System/login", params("cellphone", "13800000003",
                "password", ToolUtils.md5Hex("secret"))).toString().substring(0, 13));
    }

    @Test
    public void logoutEndsOnTheLoginScreen() {
        // Creates and logs in a user, and sets the score check and chosen city, so that
        // MainActivity opens straight away.
        TestApp.loggedIn(TestApp.user(server, "13800000004", "secret", "Cat"), "secret");
        TestApp.scoreCheckedToday();
        AppCache.instance().setChooseCityInfo(com.dalvinix.core.utils.Utils.parse("{name:'武汉',cityCode:'027'}",
                com.dalvinix.core.model.common.CityInfo.class));
        MainActivity main = (MainActivity) TestApp.start();
        SysApplication.getInstance().logoutAndRelogin();
        LoginActivity login = next(main);
        assertFalse(AppCache.instance().isLogged());
        // After logout the login screen keeps the previous phone number filled in.
        assertEquals("13800000004", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
    }
}
