/*
 * Checks the call-records tab against fake contacts and call-log providers. setUp runs RxJava's io
 * work on one thread, clears ContactsManager's static state, installs the providers, grants
 * permissions and inserts five calls over three numbers. hostRecords loads the log, attaches
 * RecordFragment to a plain host activity and sends the reload broadcast. Tests reach the two
 * child lists through list (type 0 for all calls, 1 for missed) and read rows through column. They
 * cover edit-mode deletion, the detail screen's dial and SMS actions, recreation, a denied
 * permission, and ContactsManager's duration text and grouping. tearDown restores RxJava's
 * schedulers.
 */
package com.meldanor.wi_phone.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.sms.SmsNewActivity;
import com.meldanor.wi_phone.utils.ContactsManager;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.CallLogProvider;
import host.ContactsProvider;
import host.Device;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * ALICE is saved as a contact; UNKNOWN and LANDLINE are not, so they show as unsaved numbers.
     */
    private static final String ALICE = "13800138000";
    private static final String UNKNOWN = "13912345678";
    private static final String LANDLINE = "02087654321";

    private ContentResolver resolver;
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // The two lists load at once and share ContactsManager's cache: run the loads one by one.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.single());
        // The singleton and its cached call-log count are reset by reflection, so each test reads
        // only this test's providers.
        ReflectionHelpers.setStaticField(ContactsManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ContactsManager.class, "mCallLogCount", 0);
        // A fresh process: no stale click lock left by an earlier test's unfinished looper.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The fakes are registered under the real authorities, so the app's resolver queries reach
        // them.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // READ_CALL_LOG is granted here and denied again only in
        // withoutCallLogPermissionTheListsSayWhy.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.RECORD_AUDIO);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Device.addContact("Alice", null, ALICE);
        // Durations are in seconds: 3725 = 3600 + 120 + 5 shows as 01:02:05, 125 as 00:02:05 and
        // 42 as 00:00:42.
        addCall(ALICE, CallLog.Calls.INCOMING_TYPE, "2020-01-01 09:00", 3725);
        addCall(UNKNOWN, CallLog.Calls.OUTGOING_TYPE, "2020-01-01 12:00", 42);
        addCall(LANDLINE, CallLog.Calls.MISSED_TYPE, "2020-01-02 08:30", 0);
        addCall(ALICE, CallLog.Calls.OUTGOING_TYPE, "2020-01-03 10:00", 125);
        addCall(UNKNOWN, CallLog.Calls.MISSED_TYPE, "2020-01-04 18:45", 0);
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handler so the single-thread setting does not reach other test
        // classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void listsShowAllAndMissedCallsAndEditModeDeletesTheSelectedOnes() throws Exception {
        RecordFragment fragment = hostRecords();
        RecyclerView all = list(fragment, 0);
        RecyclerView missed = list(fragment, 1);
        // The all list holds one row per number (3); the missed list holds UNKNOWN and LANDLINE,
        // whose latest calls were missed, while ALICE's latest was outgoing.
        waitFor(() -> all.getChildCount() == 3 && missed.getChildCount() == 2);

        // Rows follow each number's latest call: UNKNOWN on 01-04, ALICE on 01-03, LANDLINE on
        // 01-02. The saved contact shows its name.
        assertEquals("[13912345678, Alice, 02087654321]", column(all, R.id.item_record_tv_name).toString());
        // Unsaved numbers show a placeholder, while a saved contact shows its number followed by a
        // location.
        assertEquals("[未保存的号码, 13800138000   Beijing, 未保存的号码]",
                column(all, R.id.item_record_tv_info).toString());
        // The list shows only the date of each number's latest call.
        assertEquals("[2020-01-04, 2020-01-03, 2020-01-02]", column(all, R.id.item_record_tv_time).toString());
        // Missed calls stand out in the all list; the missed list keeps the numbers whose last call
        // was missed.
        assertTrue(all.getChildAt(0).findViewById(R.id.item_record_tv_name).isSelected());
        assertFalse(all.getChildAt(1).findViewById(R.id.item_record_tv_name).isSelected());
        assertEquals("[13912345678, 02087654321]", column(missed, R.id.item_record_tv_name).toString());

        // Switches to the missed tab before editing, so the delete acts on the missed list.
        host.findViewById(R.id.record_rb_no).performClick();
        click(R.id.record_tv_edit);
        TextView edit = host.findViewById(R.id.record_tv_edit);
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, missed.getChildAt(0).findViewById(R.id.item_record_cb_select).getVisibility());
        // Selecting all is what makes the delete button visible.
        click(R.id.record_tv_all);
        assertTrue(host.findViewById(R.id.record_tv_all).isSelected());
        assertEquals(View.VISIBLE, host.findViewById(R.id.record_btn_delete).getVisibility());

        click(R.id.record_btn_delete);
        // The delete asks for confirmation; the positive button carries it out.
        positive();
        assertEquals(0, missed.getAdapter().getItemCount());
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.record_btn_delete).getVisibility());
        // Only the missed calls go; the other calls of those numbers stay in the log.
        List<String> left = new ArrayList<>();
        // Sorting by _ID gives insertion order: ALICE, UNKNOWN, LANDLINE, ALICE, UNKNOWN. With
        // rows 3 and 5 (the missed calls) gone, ALICE, UNKNOWN and ALICE remain.
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null,
                CallLog.Calls._ID)) {
            while (c.moveToNext()) left.add(c.getString(0));
        }
        assertEquals("[" + ALICE + ", " + UNKNOWN + ", " + ALICE + "]", left.toString());
        // The reload broadcast refreshes the lists; LANDLINE has no calls left, so the all list
        // drops to ALICE (01-03) and UNKNOWN (01-01).
        host.sendBroadcast(new Intent("com.shlj.wiphonetest.CallLogOk.Receiver"));
        host.findViewById(R.id.record_rb_all).performClick();
        waitFor(() -> all.getChildCount() == 2);
        assertEquals("[Alice, 13912345678]", column(all, R.id.item_record_tv_name).toString());
    }

    @Test
    public void rowOpensThatNumbersCallsWhichCallAndTextIt() throws Exception {
        RecyclerView all = list(hostRecords(), 0);
        waitFor(() -> all.getChildCount() == 3);
        // Child 1 is ALICE's row, per the order checked in the first test.
        all.getChildAt(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), intent.getComponent().getClassName());

        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        RecyclerView rv = detail.findViewById(R.id.record_detail_rv_list);
        // ALICE's two calls are listed newest first, each with its full date and time.
        waitFor(() -> rv.getChildCount() == 2);
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.record_detail_tv_title)).getText().toString());
        assertEquals("[呼出, 来电]", column(rv, R.id.item_record_detail_tv_state).toString());
        assertEquals("[2020-01-03 10:00, 2020-01-01 09:00]", column(rv, R.id.item_record_detail_tv_time).toString());
        assertEquals("13800138000   Beijing", column(rv, R.id.item_record_detail_tv_info).get(0));

        // SIP is not registered, so the call goes to the system dialer.
        rv.getChildAt(0).performClick();
        idle();
        positive();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:" + ALICE), intent.getData());

        detail.findViewById(R.id.record_detail_tv_sms).performClick();
        idle();
        intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SmsNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ALICE, intent.getStringExtra("sms_number"));
    }

    @Test
    public void recreatedScreenKeepsOneListOfEachType() {
        // A controller is kept so the activity can be recreated, which restores the fragment from
        // saved state.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecordFragment()).commitNow();
        controller.recreate();
        idle();
        Fragment records = controller.get().getSupportFragmentManager().getFragments().get(0);
        // Exactly two children after recreation means the restored lists are not added a second
        // time.
        assertEquals(2, records.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void withoutCallLogPermissionTheListsSayWhy() {
        // Denied before the tab is hosted, so the first load already lacks the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        RecyclerView all = list(hostRecords(), 0);
        idle();
        assertEquals(0, all.getAdapter().getItemCount());
        TextView bar = host.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("没有读取话记录的权限", bar.getText().toString());
    }

    @Test
    public void durationTextSplitsHoursMinutesAndSeconds() {
        // Each number's calls come newest first: UNKNOWN's 0 and 42 s, then ALICE's 125 and 3725
        // s, all as HH:MM:SS.
        ContactsManager manager = ContactsManager.getInstance();
        List<String> durations = new ArrayList<>();
        for (ContactsEntity e : manager.getCallLogs(UNKNOWN)) durations.add(e.getCallLogDuration());
        for (ContactsEntity e : manager.getCallLogs(ALICE)) durations.add(e.getCallLogDuration());
        assertEquals("[00:00:00, 00:00:42, 00:02:05, 01:02:05]", durations.toString());
    }

    @Test
    public void refreshAfterTwoNewCallsFromOneNumberShowsTheNewest() throws Exception {
        ContactsManager manager = ContactsManager.getInstance();
        // The first load fills the cache; the second must pick up the two calls inserted after it.
        manager.getCallLogs();
        addCall(UNKNOWN, CallLog.Calls.OUTGOING_TYPE, "2020-01-05 07:00", 10);
        addCall(UNKNOWN, CallLog.Calls.INCOMING_TYPE, "2020-01-06 08:00", 20);
        ContactsEntity top = manager.getCallLogs().get(0);
        // UNKNOWN's row takes the 01-06 call's date and its 20 s, and its count grows from 2 to 4.
        assertEquals(UNKNOWN + " 2020-01-06 00:00:20 4", top.getTelphone() + " " + top.getCallLogTime()
                + " " + top.getCallLogDuration() + " " + top.getCallLogCount());
    }

    /** Hosts the records tab and, as MainActivity does at start, loads the log and tells the lists. */
    private RecordFragment hostRecords() {
        // The cache is initialized, counted and loaded in this order before any view exists, so
        // the lists find it ready.
        ContactsManager.getInstance().initialize();
        ContactsManager.getInstance().getCallLogsCount();
        ContactsManager.getInstance().getCallLogs();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordFragment fragment = new RecordFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets RecordFragment attach its child lists before the broadcast reaches them.
        idle();
        host.sendBroadcast(new Intent("com.shlj.wiphonetest.CallLogOk.Receiver"));
        return fragment;
    }

    private static RecyclerView list(RecordFragment fragment, int type) {
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            // Lists are matched by getType, not by position, since the fragment manager's order is
            // not relied on.
            if (((RecordListFragment) f).getType() == type) return f.getView().findViewById(R.id.record_list);
        }
        // Fails the test clearly when a list of that type is not attached.
        throw new AssertionError("no list of type " + type);
    }

    /**
     * Reads only attached children, so it sees the rows on screen, not every adapter item.
     */
    private static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Advances simulated time by 100 ms, enough for posted UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) {
        // Unlike LoginTest.waitFor, a timeout of 2000 fails the test here.
        assertTrue("timed out", Device.waitFor(2000, done));
    }

    private void addCall(String number, int type, String date, long duration) throws Exception {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        // Parsed with the default time zone into epoch milliseconds, the unit the DATE column
        // holds.
        v.put(CallLog.Calls.DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(date).getTime());
        v.put(CallLog.Calls.DURATION, duration);
        resolver.insert(CallLog.Calls.CONTENT_URI, v);
    }
}
