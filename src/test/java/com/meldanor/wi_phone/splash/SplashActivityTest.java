/*
 * Drives SplashActivity under Robolectric through four start-up paths: a first start through the
 * permission tips and the permission request, a refused permission that leads to a settings
 * dialog, a saved login that goes straight to MainActivity with SIP registration, and a failed app
 * id request that offers a retry. Each test first calls TestBackend.get() and Device.setUp(). The
 * helper firstStartToPermissionDialog assigns the screen and splash fields. nextActivity reads
 * splash, so splash must be set before nextActivity is called.
 */
package com.meldanor.wi_phone.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.APIConstants;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.common.MainActivity;
import com.meldanor.wi_phone.common.http.HttpClient;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.service.Engine;

import java.lang.reflect.Field;

import host.Device;
import host.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Set only by firstStartToPermissionDialog. savedLoginGoesStraightToMainWithEngineRegistered
     * uses a local controller of its own instead.
     */
    private ActivityController<SplashActivity> screen;
    /**
     * The started Intents and the snackbar views are read from this activity. It must be assigned
     * before nextActivity is called.
     */
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        Device.setUp();
    }

    private static AlertDialog dialog() {
        // The cast assumes the most recently shown dialog is a support-library AlertDialog. A
        // dialog of any other type would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's standard message view. A dialog without android.R.id.message would
        // throw NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A first start up to the system permission dialog, through the tips. */
    private Intent firstStartToPermissionDialog() {
        // setup() takes the activity through create, start and resume, so the tips dialog is
        // already showing when the next line looks for it.
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = screen.get();
        assertTrue(message(dialog()).contains("-录音、麦克风。"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the started Intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent nextActivity() {
        Intent[] next = new Intent[1];
        // Robolectric's getNextStartedActivity removes the Intent it returns, so the one found is
        // kept in the array. The lambda can only capture an effectively final local. If nothing
        // starts within the wait, the method returns null.
        Device.waitFor(10000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstStartStoresDeviceDataCachesAppIdAndOpensLogin() {
        // The count is taken before the start, so the last assertion proves that this start made
        // exactly one more getAppId request.
        int appIds = TestBackend.get().requests("getAppId").size();
        Intent permissions = firstStartToPermissionDialog();
        screen.pause(); // the system dialog covers the splash; onResume follows the answer's callback
        Device.answerPermissions(permissions);
        screen.resume();
        assertEquals(Device.IMEI, DiskCacheHelper.getDeviceId());
        assertEquals("460", DiskCacheHelper.getMcc());
        assertEquals("03", DiskCacheHelper.getMnc());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertFalse(TextUtils.isEmpty(DiskCacheHelper.getAppId()));
        assertEquals(appIds + 1, TestBackend.get().requests("getAppId").size());
    }

    @Test
    public void refusedPermissionIsNamedInSettingsDialog() {
        Device.answerPermissions(firstStartToPermissionDialog(), Manifest.permission.RECORD_AUDIO);
        assertTrue(dialog().isShowing());
        // The whole text is compared exactly, including the line breaks, and it names the refused
        // RECORD_AUDIO permission.
        assertEquals("未授予重要权限，WiPhone无法运行\n\n-录音、麦克风权限\n\n请到设置给予权限。", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an Intent whose data is this app's package URI.
        assertEquals("package:com.meldanor.wi_phone", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedLoginGoesStraightToMainWithEngineRegistered() throws Exception {
        StartApp.laterStartWithSavedLogin(TestBackend.get(), "18900000004", "12345678");

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is built from the Intent the splash started, so it receives the same
        // extras.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(Device.waitFor(10000, () -> Engine.getInstance().getSipService().isRegistered()));
        // Destroys the MainActivity controller built in this test.
        screen.destroy();
    }

    @Test
    public void appIdFailureOffersRetry() throws Exception {
        Field api = HttpClient.class.getDeclaredField("sPlatformApi");
        api.setAccessible(true);
        api.set(null, null);
        // Port 1 on the loopback address normally has no listener, so the app id request fails to
        // connect.
        APIConstants.BASE_URL[1] = "http://127.0.0.1:1/wiphone/platform/";
        try {
            Device.answerPermissions(firstStartToPermissionDialog());
            TextView[] bar = new TextView[1];
            // The failure arrives asynchronously, so the test polls until the snackbar text view
            // exists.
            assertTrue(Device.waitFor(10000, () -> (bar[0] = splash.findViewById(R.id.snackbar_text)) != null));
            assertEquals("获取APPID失败，请检查网络。", bar[0].getText().toString());
            splash.findViewById(R.id.snackbar_action).performClick();
            // The retry action finishes this splash and starts a fresh SplashActivity.
            assertTrue(splash.isFinishing());
            assertEquals(SplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The field is cleared again after the test, whether or not it passed.
            api.set(null, null);
            TestBackend.get();
        }
    }
}
