/*
 * Walks the registration and password-reset flows end to end and checks their refusals. Each flow
 * opens step 1, asks the backend for an SMS code and reads it back with lastCode. It then builds
 * the step 2 activity from the intent step 1 started, since Robolectric starts no activity by
 * itself, and judges the result by logging in with LoginTest.login. A wrong code does not stop
 * step 1; the error arrives when step 2 submits. Other refusals cover a known number on register,
 * an unknown number on reset and passwords that fail ToolsUtil.PasswordVerify, whose rules the
 * code checks directly.
 */
package com.meldanor.wi_phone.login;

import static com.meldanor.wi_phone.login.LoginTest.clickAndWait;
import static com.meldanor.wi_phone.login.LoginTest.login;
import static com.meldanor.wi_phone.login.LoginTest.type;
import static com.meldanor.wi_phone.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.forget.ForgetStep1Activity;
import com.meldanor.wi_phone.forget.ForgetStep2Activity;
import com.meldanor.wi_phone.register.RegisterStep1Activity;
import com.meldanor.wi_phone.register.RegisterStep2Activity;
import com.meldanor.wi_phone.utils.MD5;
import com.meldanor.wi_phone.utils.ToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterForgetTest {
    /**
     * Compared verbatim with the field error for a password that is long enough but lacks a kind
     * of character.
     */
    private static final String RULE = "请输入格式为8位大小写字母、数字及特殊符号等混组成的密码";

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.get();
        server.setDelay(0);
        // Unlike LoginTest, the delay value is not cleared here; these tests do not read it.
        App.countClean();
    }

    /** Opens a screen from LoginActivity's link, as the user does. */
    private static <T extends Activity> T openFromLogin(int linkId, Class<T> cls) {
        // Clicks the link on a real LoginActivity, checks that the intent targets cls, then builds
        // cls from that intent so any extras carry over.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(linkId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Step 1: phone, get code, wait for the answer. */
    private static void getCode(Activity step1, int phoneId, int getId, String phone) throws InterruptedException {
        type(step1, phoneId, phone);
        // Cleared so only a toast caused by this click can end the wait.
        ShadowToast.reset();
        step1.findViewById(getId).performClick();
        // A disabled get button means the code was sent and the countdown runs; a toast means a
        // refusal, such as a registered number.
        waitFor(() -> !step1.findViewById(getId).isEnabled() || ShadowToast.getLatestToast() != null);
    }

    /**
     * Any code other than 000000 maps to 000000 and 000000 maps to 111111, so the result is always
     * six digits and differs from the code; a null code gives 000000.
     */
    private static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void newNumberRegistersThenLogsIn() throws Exception {
        RegisterStep1Activity step1 = openFromLogin(R.id.login_tv_register, RegisterStep1Activity.class);
        getCode(step1, R.id.register_et_phone, R.id.register_tv_get, "15300000010");
        // Registration codes are requested with opType 1.
        assertEquals("1", server.requests("getVerify").get(server.requests("getVerify").size() - 1).get("opType"));
        type(step1, R.id.register_et_verify, server.lastCode("15300000010"));
        step1.findViewById(R.id.register_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(step1).getNextStartedActivity();
        // Step 1 finishes itself once it moves on, so back does not return to it.
        assertTrue(step1.isFinishing());

        RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, next).setup().get();
        type(step2, R.id.register_et_password, "Passw0rd!");
        step2.findViewById(R.id.register_btn_register).performClick();
        // Success is shown as an AlertDialog; its positive button leads back to LoginActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());

        // The password set in step 2 is the one the new account logs in with.
        assertEquals(LoginTest.MAIN, login("15300000010", "Passw0rd!"));
    }

    @Test
    public void registerRefusesKnownNumberWrongCodeAndBadPassword() throws Exception {
        server.addAccount("15300000011", MD5.MD5Hash("Passw0rd!"));
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        getCode(step1, R.id.register_et_phone, R.id.register_tv_get, "15300000011");
        assertEquals(App.getContext().getString(R.string.error_phone_is_register), ShadowToast.getTextOfLatestToast());
        // A refused number gets no code stored on the backend.
        assertNull(server.lastCode("15300000011"));

        getCode(step1, R.id.register_et_phone, R.id.register_tv_get, "15300000012");
        // The wrong code does not stop step 1 from moving on; the error only arrives from step 2.
        type(step1, R.id.register_et_verify, wrong(server.lastCode("15300000012")));
        step1.findViewById(R.id.register_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        TextInputLayout password = step2.findViewById(R.id.register_password);

        type(step2, R.id.register_et_password, "Pa0!");
        step2.findViewById(R.id.register_btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pa0! is 4 characters, so the length error comes first even though all four kinds of
        // character are present.
        assertEquals(App.getContext().getString(R.string.error_password_less_8), password.getError());
        type(step2, R.id.register_et_password, "password1!");
        step2.findViewById(R.id.register_btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // password1! is long enough but has no capital letter, so the rule text is shown instead.
        assertEquals(RULE, password.getError());

        type(step2, R.id.register_et_password, "Passw0rd!");
        clickAndWait(step2, R.id.register_btn_register);
        // A valid password with the bad code yields the error_verify toast, and the login below
        // returns null, so no account was made.
        assertEquals(App.getContext().getString(R.string.error_verify), ShadowToast.getTextOfLatestToast());
        assertNull(login("15300000012", "Passw0rd!"));
    }

    @Test
    public void passwordRuleNeedsEveryKindOfCharacter() {
        // Each false case breaks one rule: too short, no capital, no lowercase, no digit, no
        // special character, and a space inside.
        assertTrue(ToolsUtil.PasswordVerify("Passw0rd!"));
        assertFalse(ToolsUtil.PasswordVerify("Pa0!"));
        assertFalse(ToolsUtil.PasswordVerify("passw0rd!"));
        assertFalse(ToolsUtil.PasswordVerify("PASSW0RD!"));
        assertFalse(ToolsUtil.PasswordVerify("Password!"));
        assertFalse(ToolsUtil.PasswordVerify("Passw0rdd"));
        assertFalse(ToolsUtil.PasswordVerify("Pass w0rd!"));
    }

    @Test
    public void forgottenPasswordIsResetThenOnlyTheNewOneWorks() throws Exception {
        server.addAccount("18100000020", MD5.MD5Hash("OldPassw0rd!"));
        ForgetStep1Activity step1 = openFromLogin(R.id.login_tv_forget, ForgetStep1Activity.class);
        getCode(step1, R.id.forget_et_phone, R.id.forget_tv_get, "18100000020");
        // Reset codes are requested with opType 3.
        assertEquals("3", server.requests("getVerify").get(server.requests("getVerify").size() - 1).get("opType"));
        type(step1, R.id.forget_et_code, server.lastCode("18100000020"));
        step1.findViewById(R.id.forget_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ForgetStep2Activity step2 = Robolectric.buildActivity(ForgetStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        type(step2, R.id.forget_et_password, "NewPassw0rd!");
        clickAndWait(step2, R.id.forget_btn_complete);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());

        // After the reset the old password gets the wrong-credentials toast and no activity, while
        // the new one opens main.
        assertNull(login("18100000020", "OldPassw0rd!"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginTest.MAIN, login("18100000020", "NewPassw0rd!"));
    }

    @Test
    public void resetRefusesUnknownNumberAndWrongCode() throws Exception {
        ForgetStep1Activity step1 = Robolectric.buildActivity(ForgetStep1Activity.class).setup().get();
        getCode(step1, R.id.forget_et_phone, R.id.forget_tv_get, "18100000021");
        // A number with no account is refused when the code is requested.
        assertEquals(App.getContext().getString(R.string.erssro_no_exist), ShadowToast.getTextOfLatestToast());

        server.addAccount("18100000022", MD5.MD5Hash("OldPassw0rd!"));
        getCode(step1, R.id.forget_et_phone, R.id.forget_tv_get, "18100000022");
        type(step1, R.id.forget_et_code, wrong(server.lastCode("18100000022")));
        step1.findViewById(R.id.forget_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForgetStep2Activity step2 = Robolectric.buildActivity(ForgetStep2Activity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        type(step2, R.id.forget_et_password, "NewPassw0rd!");
        clickAndWait(step2, R.id.forget_btn_complete);
        // The wrong code from step 1 is only reported when step 2 submits.
        assertEquals("失败(验证码错误)", ShadowToast.getTextOfLatestToast());
    }
}
