// Plays the Android system around the app under Robolectric: a phone on Wi-Fi with a SIM, the
// system's contacts and call-log providers, the system's permission dialog, and the running of the
// services the app starts and stops (Robolectric only records those calls).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;

import com.yanzhenjie.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.fenvavia.ngn.NgnEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class Device {
    public static final String IMEI = "860000000000001";
    public static final String IMSI = "460030000000001";

    private static final Map<String, ServiceController<?>> sRunning = new HashMap<>();
    private static Application sApp;

    /**
     * A fresh process (the SIP engine singleton starts anew) on a phone with a SIM, on Wi-Fi, with the
     * system's contacts and call-log providers.
     */
    public static void setUp() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        java.lang.reflect.Field engine = NgnEngine.class.getDeclaredField("sInstance");
        engine.setAccessible(true);
        engine.set(null, null);
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSubscriberId(IMSI);
        wifi(true);
    }

    /** Wi-Fi up, or no network at all. */
    public static void wifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The user answers the system permission dialog opened by intent: all granted but the refused. */
    public static void answerPermissions(Intent intent, String... refused) {
        Activity dialog = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        Intent system = shadowOf(dialog).peekNextStartedActivity();
        if (system != null && system.getComponent() == null) {
            shadowOf(dialog).getNextStartedActivity(); // the system's own request screen, answered here
        }
        int[] results = new int[asked.length];
        List<String> granted = new ArrayList<>(Arrays.asList(asked));
        granted.removeAll(Arrays.asList(refused));
        for (int i = 0; i < asked.length; i++) {
            results[i] = granted.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        shadowOf(app()).grantPermissions(granted.toArray(new String[0]));
        dialog.onRequestPermissionsResult(shadowOf(dialog).getLastRequestedPermission().requestCode, asked, results);
    }

    /** The user has granted every permission the app's manifest asks for. */
    public static void grantAll() throws Exception {
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** A contact the user saved on the phone (mail may be null); returns its raw contact id. */
    public static long addContact(String name, String mail, String... phones) {
        ContentResolver resolver = app().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String phone : phones) {
            addData(resolver, raw, Phone.CONTENT_ITEM_TYPE, phone);
        }
        if (mail != null) {
            addData(resolver, raw, Email.CONTENT_ITEM_TYPE, mail);
        }
        return raw;
    }

    private static void addData(ContentResolver resolver, long raw, String mimeType, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, raw);
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, value);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** A column of the contact's data rows of that mimetype, in the order they were written. */
    public static List<String> contactData(long raw, String mimeType, String column) {
        List<String> list = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(Data.CONTENT_URI, new String[]{column}, Data.RAW_CONTACT_ID
                + "=? AND " + Data.MIMETYPE + "=?", new String[]{String.valueOf(raw), mimeType}, Data._ID)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** Starts (or delivers to) the services the app asked for and destroys those it stopped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runServices() {
        if (sApp != app()) {
            sRunning.clear();
            sApp = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<?> running = sRunning.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
            } else if (sRunning.containsKey(name)) {
                sRunning.get(name).withIntent(intent).startCommand(0, 2);
            } else {
                sRunning.put(name, Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            }
        }
    }

    /** The running service of that class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<?> running = sRunning.get(cls.getName());
        return running == null ? null : cls.cast(running.get());
    }

    /**
     * Lets the device run until cond holds (false after timeoutMs of real time): the main looper
     * advances 100 ms of its clock per step, background threads get real time, services are run.
     */
    public static boolean waitFor(long timeoutMs, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
