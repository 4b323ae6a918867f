/*
 * Robolectric tests of the HTTP client against the test backend. Responses become entities and
 * booleans, failures reach HttpDisposable's error callback with exact message texts, and a log
 * report arrives at the backend's report endpoint.
 */
package com.meldanor.wi_phone.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.utils.LogReport;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    /**
     * msg is read right after subscribe, so this returns null unless the error callback ran before
     * subscribe returned.
     */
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
        // For a number the backend does not serve, the converter fails with this end-of-input
        // text.
        assertEquals("End of input at line 1 column 1 path $",
                failureOf(HttpClient.getPlatformApi().getServiceIp(unserved)));

        // With the service address moved to port 1, away from the backend, activate fails with
        // this text.
        DiskCacheHelper.setServiceIp("http://127.0.0.1:1/wiphone/mobile/");
        assertEquals("Attempt to invoke virtual method 'okhttp3.ResponseBody okhttp3.Response.body()' on a null object reference",
                failureOf(HttpClient.getInstance().activate(new HashMap<String, String>())));
    }

    @Test
    public void logReportReachesTheReportEndpoint() throws InterruptedException {
        BackendServer backend = TestBackend.get();
        TestBackend.serviceUrl();
        // nanoTime keeps the text unique, because the backend is shared across tests and keeps the
        // reports it received.
        String text = "report " + System.nanoTime();
        LogReport.report("13800000001", text);
        BooleanSupplier reported = () -> backend.requests("report").stream()
                .anyMatch(r -> text.equals(r.get("content")) && "13800000001".equals(r.get("mdn")));
        // Polls for up to 100 × 50 ms = 5 s, idling the main looper each time so the report's
        // main-thread work can run.
        for (int i = 0; i < 100 && !reported.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reported.getAsBoolean());
    }
}
