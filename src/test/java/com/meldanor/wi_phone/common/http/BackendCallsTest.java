package com.meldanor.wi_phone.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.ActivityCollector;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.entity.UpgradeEntity;
import com.meldanor.wi_phone.utils.AppUpdateManager;
import com.meldanor.wi_phone.utils.LogReport;
import com.meldanor.wi_phone.utils.VersionUtil;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    /** Thrown by the last activity ActivityCollector.finishAll() closes: the step before System.exit. */
    static class ExitReached extends RuntimeException {
    }

    private final Activity exitGuard = new Activity() {
        @Override
        public void finish() {
            throw new ExitReached();
        }
    };

    @After
    public void dropGuard() {
        ActivityCollector.removeActivity(exitGuard);
    }

    private static String failureOf(io.reactivex.Observable<?> call) {
        final String[] msg = new String[1];
        call.subscribe(new HttpDisposable<Object>() {
            @Override
            public void success(Object o) {
            }

            @Override
            public void error(String m) {
                msg[0] = m;
            }
        });
        return msg[0];
    }

    @Test
    public void converterGivesEntitiesBooleansAndTheTwoTextsCallersCompare() {
        TestBackend.serviceUrl();
        assertFalse(HttpClient.getPlatformApi().getAppId().blockingFirst().getAppId().isEmpty());
        assertTrue(HttpClient.getInstance().activate(new HashMap<String, String>()).blockingFirst());

        Map<String, String> unserved = new HashMap<>();
        unserved.put("mdn", "999");
        assertEquals("End of input at line 1 column 1 path $",
                failureOf(HttpClient.getPlatformApi().getServiceIp(unserved)));

        DiskCacheHelper.setServiceIp("http://127.0.0.1:1/wiphone/mobile/");
        assertEquals("Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference",
                failureOf(HttpClient.getInstance().activate(new HashMap<String, String>())));
    }

    @Test
    public void logReportReachesTheReportEndpoint() throws InterruptedException {
        BackendServer backend = TestBackend.get();
        TestBackend.serviceUrl();
        String text = "report " + System.nanoTime();
        LogReport.report("13800000001", text);
        BooleanSupplier reported = () -> backend.requests("report").stream()
                .anyMatch(r -> text.equals(r.get("content")) && "13800000001".equals(r.get("mdn")));
        for (int i = 0; i < 100 && !reported.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reported.getAsBoolean());
    }

    private static UpgradeEntity checkUpgrade() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "Android");
        map.put("version", String.valueOf(VersionUtil.getVersionCode()));
        return HttpClient.getInstance().upgrade(map).blockingFirst();
    }

    @Test
    public void upgradeStrategyOneOffersTwoForcesAndDownloadsZeroDoesNothing() {
        BackendServer backend = TestBackend.get();
        TestBackend.serviceUrl();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        DownloadManager dm = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        int code = VersionUtil.getVersionCode();
        String url = "http://127.0.0.1:" + backend.port() + "/wiphone/update.apk";

        backend.setUpgrade(code, url, 2);
        assertEquals(0, checkUpgrade().getStrategy());

        backend.setUpgrade(code + 1, url, 1);
        UpgradeEntity offer = checkUpgrade();
        assertEquals(1, offer.getStrategy());
        AppUpdateManager.getInstance(host).update(offer.getUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(dm).getRequestCount());

        backend.setUpgrade(code + 1, url, 2);
        UpgradeEntity forced = checkUpgrade();
        assertEquals(2, forced.getStrategy());
        AppUpdateManager.getInstance(host).update(forced.getUrl(), true);
        ActivityCollector.addActivity(exitGuard);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(ExitReached.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }
}
