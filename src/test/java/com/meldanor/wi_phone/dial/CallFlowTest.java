package com.meldanor.wi_phone.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.contacts.ContactsAddActivity;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.service.FrontNativeService;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.utils.MakeCallUtils;

import backend.BackendServer;
import host.CallLogProvider;
import host.ContactsProvider;
import host.Device;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.utils.Log;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class CallFlowTest {
    /**
     * Used as digits typed on the pad, as the expected call log number and as the SIP user part,
     * so all three must stay the same string.
     */
    private static final String ALICE = "13800000002";
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() {
        // Reassigned before every test; lastCall() reads the call log through this application's
        // content resolver.
        app = RuntimeEnvironment.getApplication();
        // Registering the host providers under the real ContactsContract and CallLog authorities
        // makes the code's queries, and lastCall(), resolve to them.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // Calls go through with these permissions; one test later denies WRITE_CALL_LOG to reach
        // the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // TestBackend.get() hands back a backend that keeps its recorded requests between tests.
        backend = TestBackend.get();
        TestBackend.serviceUrl();
        DiskCacheHelper.setImsDomain("127.0.0.1");
        INgnConfigurationService config = Engine.getInstance().getConfigurationService();
        config.putString(NgnConfigurationEntry.IDENTITY_IMPI, "+8618900000001@127.0.0.1");
        config.putString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:+8618900000001@127.0.0.1");
        config.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, "secret");
        config.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "127.0.0.1");
        config.commit();
        Engine.getInstance().getSipService().register(app);
        // Runs the main-looper work queued by registration before the test body starts.
        idle();
    }

    @Test
    public void dialMatchesContactThenCallsThroughTheCallingScreen() throws Exception {
        Device.addContact("Alice", null, ALICE);
        // Initialized after the contact is added, so the manager's data includes it.
        ContactsManager.getInstance().initialize();
        FragmentActivity host = hostDial();
        View root = host.findViewById(R.id.dial_layout).getRootView();

        // The prefix "138" must narrow the match list to exactly one row.
        type(root, "138");
        RecyclerView list = root.findViewById(R.id.dial_rv_list);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without these two steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", text(list.getChildAt(0), R.id.item_dial_tv_name));
        // "138" followed by "00000002" completes ALICE.
        type(root, "00000002");
        click(root, R.id.dial_btn_call);

        // While registered, the call button opens CallingActivity instead of the system dialer.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallingActivity> controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
        CallingActivity calling = controller.get();
        assertEquals(ALICE, calling.tvPhone.getText().toString());
        assertEquals("Alice", calling.tvName.getText().toString());
        // Idling shows the Ringing state, then advancing the clock by ANSWER_DELAY_MS reaches the
        // simulated answer and the In_Call label.
        idle();
        assertEquals(calling.getString(R.string.Ringing), calling.tvTime.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NgnAVSession.ANSWER_DELAY_MS));
        assertEquals(calling.getString(R.string.In_Call), calling.tvTime.getText().toString());
        // The mm:ss timer text is polled, because waitFor sleeps real time between idles.
        waitFor(() -> calling.tvTime.getText().toString().matches("\\d\\d:\\d\\d"));

        AudioManager audio = (AudioManager) calling.getSystemService(Context.AUDIO_SERVICE);
        click(calling.cbMute.getRootView(), R.id.calling_cb_mute);
        click(calling.cbMute.getRootView(), R.id.calling_cb_speaker);
        // Both toggles are checked against the shadow AudioManager state.
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());

        // The in-call pad sends its keys as DTMF; a long press on 0 types "+" and sends the 0 tone.
        click(calling.ivDial.getRootView(), R.id.calling_iv_dial);
        PopupWindow pad = shadowOf(app).getLatestPopupWindow();
        assertTrue(pad.isShowing());
        StringBuilder stack = new StringBuilder();
        // Captures log messages so the DTMF sends can be seen. The captured text is the failure
        // message in the assert below.
        Log.setLogger((level, tag, msg) -> stack.append(msg).append('\n'));
        click(pad.getContentView(), R.id.number_5);
        pad.getContentView().findViewById(R.id.number_0).performLongClick();
        assertEquals("5+", text(pad.getContentView(), R.id.dial_calling_et_number));
        assertTrue(stack.toString(), stack.indexOf("DTMF 5") >= 0 && stack.indexOf("DTMF 0") >= 0);

        // the backend outlives the test: an earlier test's call reports may be there already
        int reports = backend.requests("callReport").size();
        click(calling.ivDial.getRootView(), R.id.calling_tv_hangup);
        assertTrue(calling.isFinishing());
        // The audio state is checked only after the full pause, stop and destroy teardown of the
        // calling screen.
        controller.pause().stop().destroy();
        assertTrue(!audio.isMicrophoneMute() && !audio.isSpeakerphoneOn());
        // The report and the call log row may arrive at different times, so the wait needs both of
        // them.
        waitFor(() -> backend.requests("callReport").size() > reports && lastCall() != null);
        // The row format is number,type,new: 2 is CallLog.Calls.OUTGOING_TYPE and 0 is the NEW
        // flag.
        assertEquals(ALICE + ",2,0", lastCall());
        Map<String, String> report = last(backend.requests("callReport"));
        assertEquals("0", report.get("type"));
        assertEquals(ALICE, report.get("cd"));
    }

    @Test
    public void callButtonFillsLastNumberDialsSystemWhenUnregisteredAndAddsContact() {
        FragmentActivity host = hostDial();
        View root = host.findViewById(R.id.dial_layout).getRootView();
        App.setLastPhone("13800000009");
        // With an empty number field, the first press only fills in the last phone and starts
        // nothing.
        click(root, R.id.dial_btn_call);
        assertEquals("13800000009", text(root, R.id.dial_et_number));
        assertNull(shadowOf(host).getNextStartedActivity());

        // Once the SIP stack is stopped, the same press hands the number to the system dialer as a
        // tel: URI.
        Engine.getInstance().getSipService().stopStack();
        click(root, R.id.dial_btn_call);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000009", dial.getDataString());

        click(root, R.id.dial_btn_add);
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactsAddActivity.class.getName(), add.getComponent().getClassName());
        // The add button passes the field's number to ContactsAddActivity under this extra key.
        assertEquals("13800000009", add.getStringExtra("contacts_add_phone_number"));
    }

    @Test
    public void voiceCallNumberDropsPlus86AndTurnsOtherPlusInto00() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Spaces and hyphens are dropped. The last phone keeps the +86 ("+8613800000002"), but the
        // remote URI uses only "13800000002".
        MakeCallUtils.makeVoiceCall(host, "+86 138-0000-0002");
        assertEquals("+8613800000002", App.getLastPhone());
        assertEquals("sip:" + ALICE + "@127.0.0.1;user=phone", remoteUri(shadowOf(host).getNextStartedActivity()));
        MakeCallUtils.makeVoiceCall(host, "+44 20-1234");
        // "+44 20-1234" becomes "00" + "44" + "201234" = "0044201234".
        assertEquals("sip:0044201234@127.0.0.1;user=phone", remoteUri(shadowOf(host).getNextStartedActivity()));
    }

    @Test
    public void incomingCallIsAnsweredOrRejectedThenLoggedAndReported() throws Exception {
        // The service is started so that a simulated incoming call opens IncomingActivity through
        // the application.
        Robolectric.buildService(FrontNativeService.class).create().startCommand(0, 0);
        idle();

        NgnAVSession.simulateIncomingCall("sip:13800000003@127.0.0.1");
        ActivityController<IncomingActivity> controller = incoming();
        IncomingActivity activity = controller.get();
        assertEquals("13800000003", activity.tvPhone.getText().toString());
        assertEquals(activity.getString(R.string.Incoming), activity.tvTime.getText().toString());
        click(activity.tvAnswer.getRootView(), R.id.incoming_tv_answer);
        assertEquals(activity.getString(R.string.In_Call), activity.tvTime.getText().toString());
        waitFor(() -> activity.tvTime.getText().toString().matches("\\d\\d:\\d\\d"));
        click(activity.tvAnswer.getRootView(), R.id.incoming_tv_hangup);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Type 1 is CallLog.Calls.INCOMING_TYPE. The report for this call carries the caller in
        // "cg", where the outgoing test checks "cd".
        waitFor(() -> "13800000003,1,0".equals(lastCall()) && !backend.requests("callReport").isEmpty());
        Map<String, String> report = last(backend.requests("callReport"));
        assertEquals("1", report.get("type"));
        assertEquals("13800000003", report.get("cg"));

        // A rejected call is logged as missed.
        NgnAVSession.simulateIncomingCall("sip:13800000004@127.0.0.1");
        ActivityController<IncomingActivity> rejected = incoming();
        click(rejected.get().tvAnswer.getRootView(), R.id.incoming_tv_reject);
        assertTrue(rejected.get().isFinishing());
        rejected.pause().stop().destroy();
        // Type 3 is CallLog.Calls.MISSED_TYPE.
        waitFor(() -> "13800000004,3,0".equals(lastCall()));
    }

    @Test
    public void callLogPermissionIsAskedWhenTheCallScreenCloses() throws Exception {
        Robolectric.buildService(FrontNativeService.class).create().startCommand(0, 0);
        // With WRITE_CALL_LOG denied, closing the screen must show a dialog asking for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        NgnAVSession.simulateIncomingCall("sip:13800000005@127.0.0.1");
        ActivityController<IncomingActivity> controller = incoming();
        click(controller.get().tvAnswer.getRootView(), R.id.incoming_tv_reject);
        controller.pause().stop().destroy();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The positive button starts a permission request activity, and Device.answerPermissions
        // answers it. Only then is the missed row written.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Device.answerPermissions(shadowOf(controller.get()).getNextStartedActivity());
        waitFor(() -> "13800000005,3,0".equals(lastCall()));
    }

    @Test
    public void answeredCallIsReportedFromItsAnswerAfterTheScreenComesBack() throws Exception {
        Robolectric.buildService(FrontNativeService.class).create().startCommand(0, 0);
        NgnAVSession.simulateIncomingCall("sip:13800000006@127.0.0.1");
        ActivityController<IncomingActivity> controller = incoming();
        IncomingActivity activity = controller.get();
        click(activity.tvAnswer.getRootView(), R.id.incoming_tv_answer);
        // Waiting until the timer reads 00:02 before pausing and resuming means a duration of at
        // least 2 seconds can only be counted from the answer, not from the resume.
        waitFor(() -> "00:02".equals(activity.tvTime.getText().toString()));
        controller.pause().resume();
        int reports = backend.requests("callReport").size();
        click(activity.tvAnswer.getRootView(), R.id.incoming_tv_hangup);
        controller.pause().stop().destroy();
        waitFor(() -> backend.requests("callReport").size() > reports);
        assertTrue(Integer.parseInt(last(backend.requests("callReport")).get("duration")) >= 2);
    }

    @Test
    public void callScreenDestroyedMidCallStopsItsTimer() throws Exception {
        Robolectric.buildService(FrontNativeService.class).create().startCommand(0, 0);
        NgnAVSession session = NgnAVSession.simulateIncomingCall("sip:13800000007@127.0.0.1");
        ActivityController<IncomingActivity> controller = incoming();
        click(controller.get().tvAnswer.getRootView(), R.id.incoming_tv_answer);
        controller.pause().stop().destroy();
        // The text is blanked after destroy and 1.5 s is allowed to pass. If a timer were still
        // ticking, the idle would write a new time and the assert would fail.
        controller.get().tvTime.setText("");
        Thread.sleep(1500);
        idle();
        assertEquals("", controller.get().tvTime.getText().toString());
        // The simulated session is still open after the screen is destroyed, so it is hung up at
        // the end.
        session.hangUpCall();
        idle();
    }

    private ActivityController<IncomingActivity> incoming() {
        // Idling first lets the activity start posted for the incoming call reach the shadow
        // application's started-activity queue.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingActivity.class, intent).setup();
    }

    private FragmentActivity hostDial() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches DialFragment synchronously, so its views can be found as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DialFragment()).commitNow();
        idle();
        return host;
    }

    /**
     * Maps each character to a pad button by c - '0'. For example, '5' gives index 5, which is
     * number_5. A non-digit falls outside the array and throws ArrayIndexOutOfBoundsException.
     */
    private static void type(View root, String digits) {
        for (char c : digits.toCharArray()) {
            click(root, new int[]{R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
                    R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9}[c - '0']);
        }
    }

    /**
     * Clicks, then idles so the click's own work and its debounce reset run.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks that are already due. It does not move the looper clock forward the
        // way idleFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds, idling after each sleep, then asserts once
     * more. A condition that is already true passes at once.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so callers wait for at least one request first.
        return list.get(list.size() - 1);
    }

    private static String remoteUri(Intent calling) {
        // Looks up the session through the "SipSession" extra, with -1 when it is missing. It
        // hangs the call up before reading the remote party URI, so calls opened by makeVoiceCall
        // end.
        NgnAVSession session = NgnAVSession.getSession(calling.getLongExtra("SipSession", -1));
        session.hangUpCall();
        return session.getRemotePartyUri();
    }

    /**
     * The newest call log row as "number,type,new", or null.
     */
    private String lastCall() {
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.NEW}, null, null,
                CallLog.Calls._ID + " DESC")) {
            // Sorting by _ID DESC makes the first row the newest. An empty log returns null, and
            // try-with-resources closes the cursor.
            return c.moveToFirst() ? c.getString(0) + "," + c.getInt(1) + "," + c.getInt(2) : null;
        }
    }
}
