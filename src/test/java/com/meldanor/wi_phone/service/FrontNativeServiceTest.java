/*
 * Starts the SIP engine against the test backend and checks how FrontNativeService reacts. A
 * successful registration sends an activate request and shows a running notification; a refused
 * one shows a red-state notification and sends none. An alarm, an account sync, a network change
 * and a removed task each lead to further backend calls. startLine writes the identity into the
 * engine configuration, commits, starts the engine and returns the running service. activations
 * waits for a given number of activate requests beyond the count at the moment it is called. setUp
 * stores the phone number that activate requests carry as mdn.
 */
package com.meldanor.wi_phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.DiskCacheHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import host.Device;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontNativeServiceTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
        TestBackend.serviceUrl();
        Device.setUp();
        // This number is what the first test expects as mdn in the activate request.
        DiskCacheHelper.setPhone("18900000002");
    }

    /** The engine started with a SIP identity as MainActivity configures it; the service runs. */
    private FrontNativeService startLine(String password) {
        INgnConfigurationService config = Engine.getInstance().getConfigurationService();
        // The identity uses the +86 form of the phone, with the loopback address as both realm and
        // proxy.
        config.putString(NgnConfigurationEntry.IDENTITY_IMPI, "+8618900000002@127.0.0.1");
        config.putString(NgnConfigurationEntry.IDENTITY_IMPU, "sip:+8618900000002@127.0.0.1");
        config.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, password);
        config.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "127.0.0.1");
        // Committed before start so the engine reads these values when it starts.
        config.commit();
        Engine.getInstance().start();
        Device.waitFor(0, () -> true);
        // The service is looked up only after the engine has started it.
        return Device.service(FrontNativeService.class);
    }

    private boolean activations(int more) {
        // The target is counted from now, so activations(0) holds at once and activations(1) needs
        // a request sent after the call.
        int n = backend.requests("activate").size() + more;
        return Device.waitFor(5000, () -> backend.requests("activate").size() >= n);
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void registrationActivatesAndForegroundNotificationShowsLineState() {
        // Taken before the start, so get(before) below is the first request this start sent.
        int before = backend.requests("activate").size();
        FrontNativeService service = startLine("secret");
        assertTrue(activations(1));
        assertTrue(Engine.getInstance().getSipService().isRegistered());
        assertEquals("18900000002", backend.requests("activate").get(before).get("mdn"));
        assertEquals("电话服务运行中...", text(shadowOf(service).getLastForegroundNotification()));

        // A registration the server refuses (no password): red line state, no activation.
        Engine.getInstance().stop();
        int registered = backend.requests("activate").size();
        FrontNativeService again = startLine("");
        // A condition that never holds turns this into a fixed 500 ms pause for the refusal to
        // arrive.
        Device.waitFor(500, () -> false);
        Notification refused = shadowOf(again).getLastForegroundNotification();
        assertFalse(Engine.getInstance().getSipService().isRegistered());
        assertEquals("电话服务异常...", text(refused));
        assertEquals(R.mipmap.bullet_ball_glass_red_16, refused.getSmallIcon().getResId());
        // The activate count is unchanged by the refused registration.
        assertEquals(registered, backend.requests("activate").size());
    }

    @Test
    public void alarmAndAccountSyncRepeatActivation() {
        startLine("secret");
        assertTrue(activations(0));
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        // The next alarm should be 15 minutes ahead, within a tolerance of one second.
        long in = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertEquals(TimeUnit.MINUTES.toMillis(15), in, 1000);

        // The alarm broadcast and the sync adapter each have to add one activate request.
        Device.app().sendBroadcast(new Intent("alarm_event"));
        assertTrue(activations(1));
        new AccountSyncService.AccountSyncAdapter(Device.app(), true).onPerformSync(null, null, null, null, null);
        assertTrue(activations(1));
    }

    @Test
    public void networkChangeReRegistersAfterActivation() {
        startLine("secret");
        assertTrue(activations(0));
        final List<NgnRegistrationEventTypes> events = new ArrayList<>();
        Device.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
                events.add(args.getEventType());
            }
        }, new IntentFilter(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT));

        // The first (sticky) connectivity event is ignored.
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling 11 s moves past the 10 s wait, so no re-registration came from the first event.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());

        // Then after 10 s the activation request goes out and, on its success, the line reconnects.
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Device.waitFor(15000, () -> events.contains(NgnRegistrationEventTypes.REGISTRATION_OK)));
        // Re-registration unregisters fully before it registers again, in this order.
        assertEquals(Arrays.asList(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS,
                NgnRegistrationEventTypes.UNREGISTRATION_OK, NgnRegistrationEventTypes.REGISTRATION_INPROGRESS,
                NgnRegistrationEventTypes.REGISTRATION_OK), events);
    }

    @Test
    public void secondStartKeepsOneSetOfReceiversAndIncomingCallWakesScreen() throws Exception {
        FrontNativeService service = startLine("secret");
        assertTrue(activations(0));
        // Starting the engine a second time must not register the exit receiver again.
        Engine.getInstance().start();
        Device.waitFor(0, () -> true);
        assertEquals(1, shadowOf(Device.app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("com.meldanor.wi_phone.params.exit_event")).count());

        // The wake lock is a private field, so reflection reads it.
        java.lang.reflect.Field lock = FrontNativeService.class.getDeclaredField("mWakeLock");
        lock.setAccessible(true);
        NgnAVSession.simulateIncomingCall("sip:13800000003@127.0.0.1");
        Device.waitFor(0, () -> true);
        // One incoming call holds the wake lock exactly once.
        assertEquals(1, shadowOf((PowerManager.WakeLock) lock.get(service)).getTimesHeld());
    }

    @Test
    public void taskRemovedDeactivatesAndNotifies() {
        FrontNativeService service = startLine("secret");
        assertTrue(activations(0));
        NotificationManager notifications = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted first so the wait below needs a new deactivate request.
        int before = backend.requests("deactivate").size();

        service.onTaskRemoved(new Intent());
        assertTrue(Device.waitFor(5000, () -> backend.requests("deactivate").size() > before));
        // The notice is posted with id 10000.
        assertEquals("WiPhone已无法为您服务，请检查重启", text(shadowOf(notifications).getNotification(10000)));

        // After an exit the notice is not posted.
        notifications.cancelAll();
        // With the exit flag set, a removed task posts no notice.
        DiskCacheHelper.setExit("true");
        service.onTaskRemoved(new Intent());
        Device.waitFor(0, () -> true);
        assertNull(shadowOf(notifications).getNotification(10000));
    }
}
