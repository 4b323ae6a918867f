/*
 * Robolectric tests of the settings tab and the screens it opens: its navigation rows, the help
 * and about pages, general settings saved in DiskCacheHelper and the engine configuration,
 * feedback posted to the test backend, the logout and system-exit paths, and the exit progress
 * dialog. Helpers host a SetupFragment in a bare AppCompatActivity, click a view, then drain the
 * main looper, because most reactions are posted rather than run at once. The exit tests first
 * call loggedIn, which registers exitGuard with ActivityCollector. The exit sequence then surfaces
 * as ExitReached thrown out of idle, and dropGuard unregisters the guard after every test.
 */
package com.meldanor.wi_phone.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.about.AboutActivity;
import com.meldanor.wi_phone.common.ActivityCollector;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.dialog.ExitProgressDialog;
import com.meldanor.wi_phone.feedback.FeedbackActivity;
import com.meldanor.wi_phone.helper.HelperActivity;
import com.meldanor.wi_phone.login.LoginActivity;
import com.meldanor.wi_phone.service.DeactivateIntentService;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.service.FrontNativeService;
import com.meldanor.wi_phone.utils.VersionUtil;

import backend.BackendServer;

import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Saved as the user's number; the feedback request's mdn field and the operator SMS text are
     * both checked against it.
     */
    private static final String PHONE = "13800000001";

    /** Thrown by the last activity ActivityCollector.finishAll() closes: the step before System.exit. */
    static class ExitReached extends RuntimeException {
    }

    /**
     * Never goes through a lifecycle; only its finish override matters. Because loggedIn adds it
     * last, finishing the collected activities throws from here and stops the exit sequence inside
     * the test.
     */
    private final Activity exitGuard = new Activity() {
        @Override
        public void finish() {
            throw new ExitReached();
        }
    };

    /**
     * Runs after every test, including those that never added the guard, so a throwing activity
     * does not stay in ActivityCollector for the next test.
     */
    @After
    public void dropGuard() {
        ActivityCollector.removeActivity(exitGuard);
    }

    /**
     * Runs every task queued on the main looper; an exception from a task, such as ExitReached,
     * propagates out of this call, which the exit tests catch with assertThrows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The theme is set on the unstarted activity because setup runs onCreate; commitNow adds the
     * fragment synchronously, so getView is already non-null when this returns.
     */
    private static View hostSetupTab() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        SetupFragment fragment = new SetupFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Idling after the click lets posted work, such as starting an activity or showing a dialog,
     * finish before the caller asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Throws ClassCastException if the most recently shown dialog is not an AppCompat AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void setupRowsOpenTheirScreens() {
        View tab = hostSetupTab();
        int[] rows = {R.id.setup_tv_general, R.id.setup_tv_feedback, R.id.setup_tv_help, R.id.setup_tv_about};
        Class<?>[] screens = {GeneralActivity.class, FeedbackActivity.class, HelperActivity.class, AboutActivity.class};
        // Rows and screens are paired by index; getNextStartedActivity removes each intent from
        // the queue, so every iteration reads only the intent its own click started.
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpShowsTheSavedPageAndAboutTheVersion() {
        // HelperActivity loads whatever URL was saved here; the WebView shadow only records the
        // last URL it was asked to load.
        DiskCacheHelper.setHelpWebUrl("http://127.0.0.1:18080/wiphone/help");
        HelperActivity help = Robolectric.buildActivity(HelperActivity.class).setup().get();
        WebView web = (WebView) help.findViewById(R.id.helper_web);
        assertEquals("http://127.0.0.1:18080/wiphone/help", shadowOf(web).getLastLoadedUrl());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString();
        // Uses contains rather than equals, so the label may have other text around the version.
        assertTrue(version.contains(VersionUtil.getVersion()));
    }

    @Test
    public void generalSettingsAreStoredAppliedAndReadBack() throws Exception {
        DiskCacheHelper.setPhone(PHONE);
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) general.findViewById(R.id.general_tv_phone)).getText().toString());

        Switch sms = (Switch) general.findViewById(R.id.general_sc_sms);
        assertTrue(sms.isChecked());
        // The new switch state is stored as the string "false", not as a boolean.
        sms.performClick();
        assertEquals("false", DiskCacheHelper.getSendSms());

        // Opens the voice-quality chooser and picks position 1, passing a null view with position
        // and id both 1.
        click(general.getWindow().getDecorView(), R.id.general_voice_layout);
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("清晰", ((TextView) general.findViewById(R.id.general_tv_voice)).getText().toString());
        // The chosen codecs are read through reflection from SipStack's private static sCodecs;
        // position 1 must leave exactly the PCMA|PCMU bitmask.
        Field codecs = SipStack.class.getDeclaredField("sCodecs");
        codecs.setAccessible(true);
        assertEquals(tdav_codec_id_t.tdav_codec_id_pcma.swigValue() | tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(),
                codecs.getInt(null));

        Switch net = (Switch) general.findViewById(R.id.general_sc_g);
        // A single ACTION_DOWN at (0,0) is enough to bring up a confirmation dialog. Confirming it
        // sets NETWORK_USE_3G and broadcasts the net_change_4g action.
        long now = SystemClock.uptimeMillis();
        net.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Engine.getInstance().getConfigurationService().getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.meldanor.wi_phone.params.net_change_4g".equals(i.getAction())));

        // A second GeneralActivity must show all three stored values, so they outlive the instance
        // that set them.
        GeneralActivity again = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.general_sc_g)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.general_sc_sms)).isChecked());
        assertEquals("清晰", ((TextView) again.findViewById(R.id.general_tv_voice)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndClosesButEmptyTextIsRefused() throws InterruptedException {
        BackendServer backend = TestBackend.get();
        TestBackend.serviceUrl();
        DiskCacheHelper.setPhone(PHONE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View root = feedback.getWindow().getDecorView();
        // Counts the feedback requests already recorded, so the asserts below look only at this
        // test's request, at index sent.
        int sent = backend.requests("feedback").size();

        // With no content the submit is refused with a toast, and the backend count stays
        // unchanged.
        click(root, R.id.feedback_tv_submit);
        assertEquals("请输入意见内容", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.requests("feedback").size());

        ((EditText) feedback.findViewById(R.id.feedback_et_content)).setText("通话有回声");
        ((EditText) feedback.findViewById(R.id.feedback_et_contacts)).setText("me@example.com");
        click(root, R.id.feedback_tv_submit);
        // The submit result arrives from another thread, so this polls up to 100 times at 50 ms
        // (about 5 s), idling each round so the posted result runs, until the activity is
        // finishing.
        for (int i = 0; i < 100 && !feedback.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(feedback.isFinishing());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The request at index sent carries the two edit texts as content and email, and the saved
        // phone as mdn.
        Map<String, String> request = backend.requests("feedback").get(sent);
        assertEquals("通话有回声", request.get("content"));
        assertEquals("me@example.com", request.get("email"));
        assertEquals(PHONE, request.get("mdn"));
    }

    /** Logged in and registered on the SIP stand-in, with the operator SMS details the login saves. */
    private void loggedIn(String sendSms) {
        // Saves the credentials and the operator SMS number and text; sendSms decides whether an
        // exit sends that SMS.
        DiskCacheHelper.setPhone(PHONE);
        DiskCacheHelper.setPassword("pw");
        DiskCacheHelper.setMcc("460");
        DiskCacheHelper.setSmsNum("0001");
        DiskCacheHelper.setSmsContent("BACK " + PHONE);
        DiskCacheHelper.setSendSms(sendSms);
        INgnConfigurationService config = Engine.getInstance().getConfigurationService();
        // Each identity field and the proxy host get "x" before the service starts; registration
        // is asserted right after.
        for (String key : new String[]{NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.IDENTITY_IMPU,
                NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.NETWORK_PCSCF_HOST}) {
            config.putString(key, "x");
        }
        config.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, true, true);
        // SEND_SMS is granted so the logout path can send the operator message.
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // Creates and starts FrontNativeService with startId 1; the idle that follows lets the
        // engine start and register.
        Robolectric.buildService(FrontNativeService.class).create().startCommand(0, 1);
        idle();
        assertTrue(Engine.getInstance().getSipService().isRegistered());
        // Added last so that it is the final activity the exit sequence finishes.
        ActivityCollector.addActivity(exitGuard);
    }

    /**
     * Drains the started-service queue; each getNextStartedService call removes one intent, so a
     * second call on the same state returns an empty list.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void accountLogoutUnregistersClearsPasswordOpensLoginAndSendsOperatorSms() {
        loggedIn("true");
        View tab = hostSetupTab();
        // The exit row opens a confirmation dialog; its positive button starts the logout, and
        // idle runs it until the guard throws.
        click(tab, R.id.setup_tv_exit);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(ExitReached.class, SetupTest::idle);

        // Logout clears the password to an empty string, unregisters, stops the engine, and opens
        // LoginActivity with the exit_dialog text as toast_content.
        assertEquals("", DiskCacheHelper.getPassword());
        assertFalse(Engine.getInstance().getSipService().isRegistered());
        assertFalse(Engine.getInstance().isStarted());
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app().getString(R.string.exit_dialog), login.getStringExtra("toast_content"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Joining destination and text with a space gives "0001 BACK 13800000001", the saved SMS
        // number and content.
        assertEquals("0001 BACK " + PHONE, sms.getDestinationAddress() + " " + sms.getText());
        assertTrue(startedServices().contains(DeactivateIntentService.class.getName()));
    }

    @Test
    public void exitProgressCancelledOnOneScreenShowsOnTheNext() {
        // The dialog is shown over this activity, cancelled, and the activity is then destroyed
        // before the second show.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ExitProgressDialog.show(first.get());
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.cancel();
        idle();
        first.pause().stop().destroy();

        // Showing again over a new activity must create a new, visible dialog rather than reuse
        // the cancelled one tied to the destroyed activity.
        ExitProgressDialog.show(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotSame(cancelled, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void systemExitKeepsPasswordAndSmsSwitchedOffSendsNothing() {
        loggedIn("false");
        // Unlike logout, the exit_event broadcast keeps the password and opens no LoginActivity;
        // with sendSms "false" no SMS goes out, but the engine still stops and
        // DeactivateIntentService still starts.
        app().sendBroadcast(new Intent("com.meldanor.wi_phone.params.exit_event"));
        assertThrows(ExitReached.class, SetupTest::idle);

        assertEquals("pw", DiskCacheHelper.getPassword());
        assertFalse(Engine.getInstance().isStarted());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(startedServices().contains(DeactivateIntentService.class.getName()));
    }
}
