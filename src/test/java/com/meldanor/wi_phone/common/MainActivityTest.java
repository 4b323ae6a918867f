/*
 * Robolectric tests that start MainActivity against the shared test backend, with SIP settings
 * saved in setUp. They check SIP registration, tab switching, the push alias, the reaction to a
 * lost network, the SIP configuration and codecs derived from saved settings, the handling of a
 * tapped push message, and the upgrade prompt's strategies. Helpers read the visible fragment, tab
 * views, the stored configuration and the native codec mask.
 */
package com.meldanor.wi_phone.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.dial.DialFragment;
import com.meldanor.wi_phone.service.Engine;
import com.meldanor.wi_phone.sms.SmsFragment;
import com.meldanor.wi_phone.splash.SplashActivity;
import com.meldanor.wi_phone.utils.AppUpdateManager;
import com.meldanor.wi_phone.utils.VersionUtil;

import host.Device;

import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by launch so that tearDown can destroy the activity; it stays null in a test that never
     * launches.
     */
    private ActivityController<MainActivity> main;

    /** Thrown by the first activity ActivityCollector.finishAll() closes: the step before System.exit. */
    static class ExitReached extends RuntimeException {
    }

    /**
     * Only the forced-upgrade test registers it. tearDown removes it in every test, so it cannot
     * stop a later one.
     */
    private final Activity exitGuard = new Activity() {
        @Override
        public void finish() {
            throw new ExitReached();
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh process: no update receiver left from an earlier test's application.
        ReflectionHelpers.setStaticField(AppUpdateManager.class, "sManager", null);
        // Points both the platform address and the service address at the test backend before the
        // activity reads them.
        TestBackend.serviceUrl();
        Device.setUp();
        Device.grantAll();
        // The SIP settings a login of a Shanghai Telecom number saved.
        DiskCacheHelper.setSipAccount("+8618900000005");
        DiskCacheHelper.setSipPassword("secret");
        DiskCacheHelper.setImsDomain("127.0.0.1");
        DiskCacheHelper.setSipProxy("127.0.0.1");
        // The push alias that the first test checks is this IMEI.
        DiskCacheHelper.setDeviceId(Device.IMEI);
    }

    private MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor's result is ignored here, so a failed registration only costs the 5 s wait, and
        // each test checks the title itself.
        Device.waitFor(5000, () -> Engine.getInstance().getSipService().isRegistered());
        return main.get();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
        ActivityCollector.removeActivity(exitGuard);
        // Resets the backend to strategy 0, so the next test starts with no upgrade offer.
        TestBackend.get().setUpgrade(0, "", 0);
    }

    private static Fragment shown(MainActivity main) {
        // Runs pending main-thread work first, so that fragment transactions from tab clicks are
        // committed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                // Fails if more than one fragment is visible; returns null if none is.
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The view of the navigation's tab at index. */
    private static View tab(MainActivity main, int index) {
        ViewGroup nav = main.findViewById(R.id.navigation);
        // The navigation's first child holds one view per menu item; the tests use index 0 for the
        // dial tab and index 3 for the SMS tab.
        return ((ViewGroup) nav.getChildAt(0)).getChildAt(index);
    }

    /** The SIP settings as the configuration service stored them. */
    private static SharedPreferences config() {
        return Device.app().getSharedPreferences("ngn_configuration", 0);
    }

    private static int codecs() throws Exception {
        // sCodecs is private static state of SipStack, holding the chosen codecs as a bit mask,
        // read here by reflection.
        java.lang.reflect.Field f = SipStack.class.getDeclaredField("sCodecs");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void startsEngineSwitchesTabsSetsPushAliasAndFollowsNetwork() throws Exception {
        MainActivity main = launch();
        assertEquals("已注册", text(main, R.id.dial_tv_title));
        assertTrue(shown(main) instanceof DialFragment);
        tab(main, 3).performClick();
        assertTrue(shown(main) instanceof SmsFragment);
        tab(main, 0).performClick();
        assertTrue(shown(main) instanceof DialFragment);

        // The alias is polled for up to 3 s, since it is not set by the time launch returns.
        assertTrue(Device.waitFor(3000, () -> Device.IMEI.equals(Device.app()
                .getSharedPreferences("push_agent", 0).getString("alias_WiPhone", null))));

        Device.wifi(false);
        // The broadcast is sent by hand after the Wi-Fi change so that the activity's receiver
        // runs; idling then delivers it.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络状态异常，请检查网络。", text(main, R.id.dial_tv_state));

        // Rules: IMPI/IMPU from account and domain; no encryption: port 5060; voice not "1": G.729.
        assertEquals("+8618900000005@127.0.0.1", config().getString(NgnConfigurationEntry.IDENTITY_IMPI, null));
        assertEquals("sip:+8618900000005@127.0.0.1", config().getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
        assertEquals(5060, config().getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 0));
        // A single codec here, against the two-codec mask in the encryption test.
        assertEquals(tdav_codec_id_t.tdav_codec_id_g729ab.swigValue(), codecs());
        assertEquals(null, ShadowDialog.getLatestDialog()); // upgrade strategy 0: no prompt
    }

    @Test
    public void recreatedScreenKeepsOneSetOfTabsAndTheShownOne() {
        MainActivity before = launch();
        tab(before, 3).performClick();
        main.recreate();
        // Five fragments, one per tab, means the restored fragments were reused instead of a
        // second set being added.
        assertEquals(5, main.get().getSupportFragmentManager().getFragments().size());
        assertTrue(shown(main.get()) instanceof SmsFragment);
    }

    @Test
    public void encryptionAndClearVoiceAndFailedRegistration() throws Exception {
        DiskCacheHelper.setEncryptionFlag("true");
        DiskCacheHelper.setVoice("1");
        // An empty password makes registration fail, so launch waits out its full 5 s before the
        // title is read.
        DiskCacheHelper.setSipPassword("");
        MainActivity main = launch();
        assertEquals(5070, config().getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 0));
        assertEquals(tdav_codec_id_t.tdav_codec_id_pcma.swigValue() | tdav_codec_id_t.tdav_codec_id_pcmu.swigValue(), codecs());
        assertEquals("注册失败", text(main, R.id.dial_tv_title));
    }

    @Test
    public void tappedPushMessageIsStoredAndOpensSmsTab() {
        Intent tap = new Intent(Device.app(), UmNotifyActivity.class)
                .putExtra("body", "{\"title\":\"8613300000001\",\"text\":\"hello\"}");
        // setup runs the activity's whole start, which stores the message and forwards before the
        // checks below.
        UmNotifyActivity notify = Robolectric.buildActivity(UmNotifyActivity.class, tap).setup().get();
        try (Cursor c = Device.app().getContentResolver().query(Uri.parse("content://com.beller.wiphone.db.p/wi_sms/"),
                new String[]{"address", "body", "type", "read"}, null, null, null)) {
            assertTrue(c.moveToLast());
            // The stored address is the title without its leading 86. Only the last row is
            // checked, so earlier rows do not matter.
            assertEquals("13300000001 hello 1 0", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
        }
        Intent next = shadowOf(notify).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(notify.isFinishing());

        MainActivity main = launch();
        // Launched after the tap, the main screen opens on the SMS tab instead of the dial tab.
        assertEquals(R.id.sms, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(shown(main) instanceof SmsFragment);
    }

    /** The upgrade prompt MainActivity's start shows once the backend answers. */
    private static AlertDialog upgradeDialog() {
        // The prompt appears only after the backend replies, so this polls for up to 5 s for a
        // showing dialog.
        Device.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeStrategyOneOffersTwoForcesDownloadBeforeExit() {
        String url = "http://127.0.0.1:" + TestBackend.get().port() + "/wiphone/update.apk";
        // One version code above the installed one makes the offer newer; strategy 1 lets the user
        // decline.
        TestBackend.get().setUpgrade(VersionUtil.getVersionCode() + 1, url, 1);
        ActivityCollector.addActivity(exitGuard);
        launch();
        AlertDialog offer = upgradeDialog();
        // Declining under strategy 1 closes the prompt and leaves the app running.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        main.destroy();
        // Under strategy 2, accepting starts the download and then finishes every collected
        // activity, which reaches exitGuard.
        TestBackend.get().setUpgrade(VersionUtil.getVersionCode() + 1, url, 2);
        DownloadManager dm = (DownloadManager) launch().getSystemService(Context.DOWNLOAD_SERVICE);
        upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The throw comes out of idle, which runs the queued work that finishes the activities.
        assertThrows(ExitReached.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // The first download request fetched the update URL that the backend offered.
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void secondUpgradeOfferBeforeTheDownloadEndsInstallsOnce() {
        String url = "http://127.0.0.1:" + TestBackend.get().port() + "/wiphone/update.apk";
        TestBackend.get().setUpgrade(VersionUtil.getVersionCode() + 1, url, 1);
        launch();
        // The first accepted offer queues download request 0. The screen is then destroyed and
        // launched again before that download completes.
        upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.destroy();
        DownloadManager dm = (DownloadManager) launch().getSystemService(Context.DOWNLOAD_SERVICE);
        upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second request, id 1 here, is marked done and announced.
        shadowOf(shadowOf(dm).getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Device.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        // After that one completion no completion receiver is left registered, so the two accepted
        // offers leave nothing waiting for a second one.
        assertFalse(shadowOf(Device.app()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }
}
