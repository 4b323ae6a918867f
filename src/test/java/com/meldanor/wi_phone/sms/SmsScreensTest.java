/*
 * Robolectric tests of the SMS screens: the conversation list in SmsFragment, the SmsNewActivity
 * composer with its recipient field, and the SmsDetailActivity conversation view, through to
 * editing the thread's contact. Before each test, a contacts provider is registered under
 * ContactsContract.AUTHORITY and holds one contact, Alice. Messages go straight into
 * SmsManager.SMS_URI through insert and are read back in _id order through column. Each send is
 * checked twice: in the sendMsg requests TestBackend records and in the type=2 rows stored
 * afterwards. Lists load off the main thread, so the tests mix idle, which advances the main
 * looper 100 ms, with waitUntil, which polls for up to 5 seconds.
 */
package com.meldanor.wi_phone.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldanor.wi_phone.R;
import com.meldanor.wi_phone.TestBackend;
import com.meldanor.wi_phone.contacts.ContactsDetailActivity;
import com.meldanor.wi_phone.contacts.ContactsEditActivity;
import com.meldanor.wi_phone.contacts.ContactsSelectActivity;
import com.meldanor.wi_phone.utils.ContactsManager;
import com.meldanor.wi_phone.utils.SmsManager;
import com.meldanor.wi_phone.widget.SmsContactsEditText;

import host.ContactsProvider;
import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest {

    private Application app;
    private ContentResolver resolver;
    /**
     * Contact id returned by Device.addContact; the last test reads this contact's name data to
     * confirm the rename was saved.
     */
    private long alice;

    /** Hosts the SMS tab the way MainActivity does. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Applied before super.onCreate, which builds the window decor from the current theme;
            // commitNow makes the fragment's views exist once setup returns.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SmsFragment()).commitNow();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The provider has to exist before addContact writes to it and before ContactsManager
        // reads from it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        alice = Device.addContact("Alice", null, "13900000001");
        // Initialized after Alice is added, so names the screens look up through the manager can
        // resolve her number to "Alice".
        ContactsManager.getInstance().initialize();
        TestBackend.serviceUrl();
    }

    @Test
    public void conversationsShowGroupedNewestFirstAndEditModeDeletesThem() throws Exception {
        // Arguments are address, body, date in ms, read flag and type (1 received, 2 sent).
        // Alice's thread has a read message at 1000 and an unread one now; 10086 has one read
        // message at 2000. The list should hold two rows, Alice's first because now is later than
        // 2000.
        insert("13900000001", "old", 1000, 1, 2);
        insert("10086", "from 10086", 2000, 1, 1);
        long now = System.currentTimeMillis();
        insert("13900000001", "newest", now, 0, 1);
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.sms_rv_list);
        // The adapter fills asynchronously, so the test waits for both thread rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // one row per thread, its latest message, newest thread first, the contact's name, unread marked
        assertEquals("Alice", text(rv, 0, R.id.item_sms_tv_name));
        assertEquals("newest", text(rv, 0, R.id.item_sms_tv_content));
        // today's newest message shows its time, an older thread its date
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(rv, 0, R.id.item_sms_tv_created));
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(2000)), text(rv, 1, R.id.item_sms_tv_created));
        // Row 0's latest message has read=0, so its marker is visible; 10086's only message has
        // read=1, so its marker is gone.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.item_sms_read).getVisibility());
        assertEquals("10086", text(rv, 1, R.id.item_sms_tv_name));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.item_sms_read).getVisibility());
        // Tapping a row opens the detail screen with the thread's address as sms_contacts_phone.
        row(rv, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10086", detail.getStringExtra("sms_contacts_phone"));

        TextView edit = activity.findViewById(R.id.sms_tv_edit);
        // Edit mode renames the toggle; select-all shows the delete button; deleting empties the
        // list, restores the label, and removes every stored row, including Alice's older message,
        // since a null selection matches all rows.
        click(activity, R.id.sms_tv_edit);
        assertEquals("完成", edit.getText().toString());
        click(activity, R.id.sms_tv_all);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sms_tv_deltet).getVisibility());
        click(activity, R.id.sms_tv_deltet);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("编辑", edit.getText().toString());
        assertEquals(Collections.emptyList(), column("body", null));
    }

    @Test
    public void aNewConversationReachesTheListOnlyWhenTheListIsTold() throws Exception {
        insert("10086", "from 10086", 2000, 1, 1);
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.sms_rv_list);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // Nothing is broadcast after this insert; the idle and the one-second sleep do not change
        // the count, while the polling in waitUntil does reach 2.
        insert("10010", "from 10010", 3000, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the io thread reloads meanwhile; its result is not handed to the main thread yet
        Thread.sleep(1000);
        assertEquals(1, rv.getAdapter().getItemCount());
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void newSmsGoesToATypedAndAPickedRecipientEachStoredAsSent() throws Exception {
        // The backend is shared across tests, so only requests after this count belong to this
        // test.
        int before = TestBackend.get().requests("sendMsg").size();
        SmsNewActivity activity = Robolectric.buildActivity(SmsNewActivity.class).setup().get();
        EditText to = activity.findViewById(R.id.sms_new_et_to);
        // An ACTION_DOWN at x = width - 1, the right edge where the field's icon sits, starts
        // ContactsSelectActivity for a result instead of placing the cursor.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, to.getWidth() - 1, 5, 0));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactsSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Returns a picked number as if chosen in the picker; it becomes the first chip in the
        // strip.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked("+8613700000002"));
        // Typing "Ali" fills the suggestion list; tapping its first row adds Alice as the second
        // chip.
        to.setText("Ali");
        RecyclerView suggestions = activity.findViewById(R.id.sms_new_rv_list);
        idle();
        row(suggestions, 0).performClick();
        idle();
        RecyclerView strip = activity.findViewById(R.id.sms_new_rv_contacts);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) row(strip, 1)).getText().toString());

        ((EditText) activity.findViewById(R.id.sms_new_et_content)).setText("hello");
        click(activity, R.id.sms_new_tv_send);
        // Waits until both sent copies are stored, then checks the backend got exactly two
        // requests with the text as smsText and one recipient each as cd.
        waitUntil(() -> column("address", "type=2").size() == 2);
        List<Map<String, String>> sent = TestBackend.get().requests("sendMsg");
        assertEquals(before + 2, sent.size());
        List<String> recipients = new ArrayList<>();
        for (Map<String, String> request : sent.subList(before, sent.size())) {
            assertEquals("hello", request.get("smsText"));
            recipients.add(request.get("cd"));
        }
        // Sorted because the test does not fix the order in which recipients are sent.
        Collections.sort(recipients);
        assertEquals(Arrays.asList("+8613700000002", "13900000001"), recipients);
        // the stored copy drops "+86"
        List<String> stored = column("address", "type=2");
        Collections.sort(stored);
        // "+8613700000002" is stored as "13700000002", while the backend above still received the
        // number with "+86".
        assertEquals(Arrays.asList("13700000002", "13900000001"), stored);
    }

    @Test
    public void newSmsAsksForTextAndRecipientAndARemovedRecipientGetsNothing() throws Exception {
        int before = TestBackend.get().requests("sendMsg").size();
        SmsNewActivity activity = Robolectric.buildActivity(SmsNewActivity.class).setup().get();
        // The content check comes first: with neither content nor recipient, the content toast is
        // the one shown.
        click(activity, R.id.sms_new_tv_send);
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.sms_new_et_content)).setText("x");
        click(activity, R.id.sms_new_tv_send);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());

        // Opens the picker directly rather than by touch; both picked numbers become chips, and
        // tapping chip 0 removes "10086", leaving only the "+44" number.
        activity.selectContacts();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, picked("10086", "+4420000000"));
        idle();
        RecyclerView strip = activity.findViewById(R.id.sms_new_rv_contacts);
        row(strip, 0).performClick();
        idle();
        assertEquals(1, strip.getAdapter().getItemCount());
        click(activity, R.id.sms_new_tv_send);
        // any other "+" becomes "00" in the stored copy
        waitUntil(() -> column("address", "type=2").equals(Collections.singletonList("004420000000")));
        List<Map<String, String>> sent = TestBackend.get().requests("sendMsg");
        assertEquals(before + 1, sent.size());
        // The backend gets the number unchanged; only the stored copy has "+" rewritten to "00".
        assertEquals("+4420000000", sent.get(before).get("cd"));
    }

    @Test
    public void aTypedNumberChangedAfterARefusedSendGetsTheMessage() throws Exception {
        int before = TestBackend.get().requests("sendMsg").size();
        SmsNewActivity activity = Robolectric.buildActivity(SmsNewActivity.class).setup().get();
        EditText to = activity.findViewById(R.id.sms_new_et_to);
        // Sending with a number but no content is refused; the number is then changed before the
        // real send.
        to.setText("10010");
        click(activity, R.id.sms_new_tv_send);
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
        to.setText("10086");
        ((EditText) activity.findViewById(R.id.sms_new_et_content)).setText("x");
        click(activity, R.id.sms_new_tv_send);
        // waiting for the stored copy also keeps its late insert out of the next test
        waitUntil(() -> column("address", "type=2").equals(Collections.singletonList("10086")));
        assertEquals("10086", TestBackend.get().requests("sendMsg").get(before).get("cd"));
    }

    @Test
    public void aTapOnTheRecipientTextFocusesIt() {
        SmsNewActivity activity = Robolectric.buildActivity(SmsNewActivity.class).setup().get();
        EditText to = activity.findViewById(R.id.sms_new_et_to);
        // Focus is moved to the content field first, so the assert shows the tap moved it back; x
        // = 5 is on the left, away from the icon, so no picker opens.
        activity.findViewById(R.id.sms_new_et_content).requestFocus();
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(to.hasFocus());
    }

    @Test
    public void aRecipientFieldMadeInCodeOpensThePickerFromItsIcon() {
        SmsNewActivity activity = Robolectric.buildActivity(SmsNewActivity.class).setup().get();
        // Built in code rather than inflated; layout gives it 400x60 bounds, so x = 399 lands on
        // the right edge, and setAddListener routes that tap to the activity's picker.
        SmsContactsEditText field = new SmsContactsEditText(activity);
        field.setAddListener(activity);
        field.layout(0, 0, 400, 60);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 399, 5, 0));
        assertEquals(ContactsSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aConversationReloadedEmptyShowsNoMessages() {
        insert("10086", "only", 1000, 1, 1);
        Intent intent = new Intent(app, SmsDetailActivity.class).putExtra("sms_contacts_phone", "10086");
        SmsDetailActivity activity = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.sms_detail_rv_list);
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // Deletes the single message by appending its _id to SMS_URI; the new_message broadcast
        // then makes the open detail screen reload and show zero items.
        resolver.delete(Uri.parse(SmsManager.SMS_URI + column("_id", null).get(0)), null, null);
        app.sendBroadcast(new Intent("com.meldanor.wi_phone.params.new_message"));
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void conversationDetailShowsTheThreadSendsAReplyDeletesAndForwards() throws Exception {
        // Alice's thread has "first" (received, unread) and "second" (sent, read); "other thread"
        // belongs to 10086 and stays unread.
        insert("13900000001", "first", 1000, 0, 1);
        insert("10086", "other thread", 1500, 0, 1);
        insert("13900000001", "second", 2000, 1, 2);
        Intent intent = new Intent(app, SmsDetailActivity.class).putExtra("sms_contacts_phone", "13900000001");
        SmsDetailActivity activity = Robolectric.buildActivity(SmsDetailActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.sms_detail_rv_list);
        idle();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.sms_detail_tv_title)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Received messages fill the from bubble and sent ones the to bubble, in date order.
        assertEquals("first", text(rv, 0, R.id.item_sms_detail_tv_content_from));
        assertEquals("second", text(rv, 1, R.id.item_sms_detail_tv_content_to));
        // opening the thread marks it read, other threads stay unread
        assertEquals(Collections.singletonList("other thread"), column("body", "read=0"));

        // The reply must appear as item 2, reach the backend addressed to Alice's number, and then
        // be stored after the other two messages, since column orders by _id.
        int before = TestBackend.get().requests("sendMsg").size();
        ((EditText) activity.findViewById(R.id.sms_detail_et_content)).setText("third");
        click(activity, R.id.sms_detail_tv_send);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("third", text(rv, 2, R.id.item_sms_detail_tv_content_to));
        assertEquals("13900000001", TestBackend.get().requests("sendMsg").get(before).get("cd"));
        waitUntil(() -> column("body", "address='13900000001'").equals(Arrays.asList("first", "second", "third")));

        // A long press on "first", list item 2, then the positive button deletes it from both the
        // list and the provider.
        row(rv, 0).performLongClick();
        chooseItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(Arrays.asList("second", "third"), column("body", "address='13900000001'"));

        // List item 0 forwards: it opens SmsNewActivity with the message body as sms_content.
        row(rv, 0).performLongClick();
        chooseItem(0);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsNewActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("second", forward.getStringExtra("sms_content"));

        // 详情 shows the thread's contact, and its 编辑 edits that contact
        click(activity, R.id.sms_detail_tv_info);
        // Started activities are only recorded, so each recorded intent is used to build the next
        // screen by hand: detail, then edit.
        ContactsDetailActivity detail = Robolectric.buildActivity(ContactsDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> "13900000001".equals(((TextView) detail.findViewById(R.id.contacts_detail_tv_phone)).getText().toString()));
        click(detail, R.id.contacts_detail_tv_edit);
        ContactsEditActivity edit = Robolectric.buildActivity(ContactsEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.contacts_edit_et_name);
        ViewGroup phones = edit.findViewById(R.id.contacts_edit_layout_phone);
        waitUntil(() -> phones.getChildCount() == 1);
        assertEquals("Alice", name.getText().toString());
        assertEquals("13900000001", ((EditText) phones.getChildAt(0)).getText().toString());
        name.setText("Alicia");
        // WRITE_CONTACTS is granted just before saving; the rename is confirmed by reading Alice's
        // StructuredName DATA1 row from the provider.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        click(edit, R.id.contacts_edit_btn_save);
        waitUntil(() -> Device.contactData(alice, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1)
                .equals(Collections.singletonList("Alicia")));
    }

    /**
     * Builds the result intent the contact picker returns, with the numbers under
     * sms_select_contacts_data.
     */
    private static Intent picked(String... phones) {
        return new Intent().putStringArrayListExtra("sms_select_contacts_data", new ArrayList<>(Arrays.asList(phones)));
    }

    /**
     * Writes straight into the SMS provider with no app code involved; date is in milliseconds,
     * which the list formats as a time or a date.
     */
    private void insert(String address, String body, long date, int read, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        values.put("type", type);
        resolver.insert(Uri.parse(SmsManager.SMS_URI), values);
    }

    /**
     * Returns one column as strings in _id order, which is insertion order; where is a raw
     * selection, and null matches every row. The cursor is closed by try-with-resources.
     */
    private List<String> column(String name, String where) {
        List<String> list = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(SmsManager.SMS_URI), new String[]{name}, where, null, "_id")) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /**
     * Only works for positions the RecyclerView has bound; any other position yields a null holder
     * and a NullPointerException here.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void chooseItem(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms, so tasks posted with delays inside that window
        // also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitUntil(BooleanSupplier done) {
        // Fails the test if done is still false after 5000 ms.
        assertTrue(Device.waitFor(5000, done));
    }
}
