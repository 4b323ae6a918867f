/*
 * Drives LoginActivity in Robolectric against the backend from TestBackend and checks five things:
 * field validation, the SIP settings cached after a login, the switch to an SMS code after three
 * wrong passwords, a failure on an encrypted line and a delayed login behind a countdown popup.
 * setUp resets the backend delay and App's static counters before it builds a fresh activity,
 * because those values live outside the activity. The static helpers type, clickAndWait, waitFor
 * and login are public and are reused by RegisterForgetTest. clickAndWait clears the toast shadow,
 * clicks, then idles the main looper until a toast appears or an activity has been started.
 */
package com.meldanor.wi_phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.utils.MD5;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Kept as a class-name string because started intents are compared through
     * getComponent().getClassName().
     */
    static final String MAIN = "com.meldanor.wi_phone.common.MainActivity";

    private BackendServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestBackend.get();
        // Set to zero so each test gets immediate answers; only
        // delayedLoginCountsDownThenOpensMain raises it.
        server.setDelay(0);
        // Resets the wrong-password count read through App.getErrorCount, so
        // threeWrongPasswordsThenLoginWithSmsCode can expect 1, 2, 3. clearDelay does the same for
        // the value read through App.getDelayLogin.
        App.countClean();
        App.clearDelay();
        // setup() runs the lifecycle through resume, so findViewById works at once.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Idles the main looper until cond holds (at most 5 s of real time for the backend). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The condition is tested before each idle, so a condition that already holds costs no
        // sleep. A timeout does not fail here; the caller's assertions do.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle lets callbacks posted after the condition turned true run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and waits until the request it sends has been answered (a toast or a start). */
    public static void clickAndWait(Activity aty, int id) throws InterruptedException {
        // Cleared first so a toast from an earlier step cannot satisfy the wait below.
        ShadowToast.reset();
        aty.findViewById(id).performClick();
        // Either outcome ends the wait, because a refused request shows a toast while a success
        // starts an activity.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(aty).peekNextStartedActivity() != null);
    }

    public static void type(Activity aty, int id, String text) {
        ((TextView) aty.findViewById(id)).setText(text);
    }

    /** Logs in through a fresh LoginActivity; returns the started activity's class name, or null. */
    public static String login(String phone, String password) throws InterruptedException {
        // A fresh activity per call keeps the helper independent of any test's own activity, so
        // other classes can call it.
        LoginActivity aty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(aty, R.id.login_et_account, phone);
        type(aty, R.id.login_et_password, password);
        clickAndWait(aty, R.id.login_btn_login);
        // getNextStartedActivity removes the intent from the shadow's queue, unlike
        // peekNextStartedActivity used in clickAndWait.
        Intent next = shadowOf(aty).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Reads the error text from a TextInputLayout of the activity built in setUp.
     */
    private CharSequence error(int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void registeredNumberLogsInAndCachesSipSettings() throws Exception {
        // The backend is given the MD5Hash of the password, not the plain text.
        server.addAccount("13300000001", MD5.MD5Hash("Passw0rd!"));
        assertEquals(MAIN, login("13300000001", "Passw0rd!"));
        // a Shanghai Telecom number: its SIP account carries "+86"
        assertEquals("+8613300000001", DiskCacheHelper.getSipAccount());
        // The SIP password is only checked to be non-empty; its value is not fixed by the test.
        assertFalse(DiskCacheHelper.getSipPassword().isEmpty());
        assertEquals("127.0.0.1", DiskCacheHelper.getImsDomain());
        assertEquals("127.0.0.1", DiskCacheHelper.getSipProxy());
        assertEquals("13300000001", DiskCacheHelper.getPhone());
    }

    @Test
    public void fieldErrorsShowInOrderWithoutRequest() {
        // Counting first lets the last assert prove that none of the three invalid clicks reached
        // the server.
        int logins = server.requests("login").size();
        activity.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With both fields empty, the account error is the one shown.
        assertEquals(activity.getString(R.string.error_account_null), error(R.id.login_account));

        // A number that is present but refused still gives an account error, so the account checks
        // run before the password check.
        type(activity, R.id.login_et_account, "13800000001");
        activity.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.tips_please_input_sh_tel), error(R.id.login_account));

        // An accepted number with an empty password moves the error to the password field.
        type(activity, R.id.login_et_account, "18900000001");
        activity.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_password_null), error(R.id.login_password));
        assertEquals(logins, server.requests("login").size());
    }

    @Test
    public void threeWrongPasswordsThenLoginWithSmsCode() throws Exception {
        server.addAccount("18900000002", MD5.MD5Hash("Passw0rd!"));
        View codeRow = activity.findViewById(R.id.login_verify_layout);
        type(activity, R.id.login_et_account, "18900000002");
        type(activity, R.id.login_et_password, "wrong");
        // The row stays hidden before each of attempts 1 to 3, and the counter equals the attempt
        // number after each one; it appears only once the third failure is counted.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, codeRow.getVisibility());
            clickAndWait(activity, R.id.login_btn_login);
            assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
            assertEquals(i, App.getErrorCount());
        }
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_line).getVisibility());

        // From now on a code is needed, and asked for before any request.
        type(activity, R.id.login_et_password, "Passw0rd!");
        activity.findViewById(R.id.login_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_input_verify), error(R.id.login_input_verify_layout));

        TextView get = activity.findViewById(R.id.login_tv_get);
        get.performClick();
        // A sent code disables the get button, so that is what is waited on rather than a toast.
        waitFor(() -> !get.isEnabled());
        // Login codes are requested with opType 2; RegisterForgetTest expects 1 for registration
        // and 3 for reset.
        assertEquals("2", server.requests("getVerify").get(server.requests("getVerify").size() - 1).get("opType"));
        assertNotEquals(activity.getString(R.string.btn_get_verify), get.getText().toString());
        String code = server.lastCode("18900000002");

        // Picks a six-digit code that cannot equal the real one.
        type(activity, R.id.login_et_verify, "000000".equals(code) ? "111111" : "000000");
        clickAndWait(activity, R.id.login_btn_login);
        assertEquals(activity.getString(R.string.error_login_verify), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.login_et_verify, code);
        clickAndWait(activity, R.id.login_btn_login);
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A login with the right code resets the wrong-password counter to 0.
        assertEquals(0, App.getErrorCount());
    }

    @Test
    public void encryptedLineWithUnresolvableProxyNameIsNoLogin() throws Exception {
        server.addAccount("13300000006", MD5.MD5Hash("Passw0rd!"));
        // The finally block turns encryption off again so later tests see a plain line.
        server.setEncryption(true);
        try {
            assertNull(login("13300000006", "Passw0rd!"));
            assertEquals("网络或服务器异常，请确保网络畅通", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setEncryption(false);
        }
    }

    @Test
    public void delayedLoginCountsDownThenOpensMain() throws Exception {
        server.addAccount("17700000003", MD5.MD5Hash("Passw0rd!"));
        // The 3 pairs with the 3 seconds idled below.
        server.setDelay(3);
        type(activity, R.id.login_et_account, "17700000003");
        type(activity, R.id.login_et_password, "Passw0rd!");
        activity.findViewById(R.id.login_btn_login).performClick();
        // Only the popup is waited for; the asserts after it show no activity has started yet.
        waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // idleFor advances the simulated clock by 3 s, so the countdown ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());
        // Once main opens, App's delay value is back to 0.
        assertEquals(0, App.getDelayLogin());
    }
}
